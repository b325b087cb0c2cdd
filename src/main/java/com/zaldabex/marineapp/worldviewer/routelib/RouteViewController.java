/*
 * Runs the route feature of the map screen. It lets the user draw new routes point by point, save,
 * edit, list, delete and preview stored routes, and then navigate along one with live distance,
 * bearing, speed and ETA readouts. One instance owns the route panel views given to its
 * constructor and is the click listener for them and for the dialog views passed to init,
 * initclickedview and initroutelist. startingRoute loads the points, places the red target marker
 * and starts two repeating timers, and rtedestfun and destinationdata then aim at the current
 * point. updateData recomputes distance and bearing and moves currentRtePnt on when the point is
 * about 20 seconds away, ending in a final-destination dialog after the last point. State is
 * shared with MainActivity through its static map view, dialogs and route manager and through
 * fields such as routefeature, a1 and gpsOn, which exitRouteFun and clearAnnotations put back.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.locationListners.CLocation;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static com.zaldabex.marineapp.worldviewer.MainActivity.mapView;
import static com.zaldabex.marineapp.worldviewer.MainActivity.routeclickeddia;
import static com.zaldabex.marineapp.worldviewer.MainActivity.routelistdia;
import static com.zaldabex.marineapp.worldviewer.MainActivity.routemaindia;
import static com.zaldabex.marineapp.worldviewer.MainActivity.width;

/**
 * All route-mode flags and navigation figures are instance fields, so the same instance must serve
 * the whole session. The flags rteStarted, rteEditBtnPressed, rteSaveBtnPressed and rteShowOnMap
 * decide which branch most click handlers take.
 */
public class RouteViewController implements View.OnClickListener {
    private MainActivity main;
    private RelativeLayout mRouteStartView;
    private RouteManagerDB mRouteMang;
    private Location lastRtePntLoc;
    /**
     * Milliseconds spent on the current point and on the whole route. The timers write these on
     * every tick and read them back as the starting offset when a timer is recreated, so a new
     * PointCountdown carries on from the stored value unless it was reset to 0 first.
     */
    private Long current_time, totalcurrent_time;
    /**
     * Timer length in milliseconds: 86,400,000 ms, which is 24 hours. Both countdown classes
     * subtract the remaining time from it to get elapsed time, and restart when it runs out.
     */
    private Long time1;
    /**
     * Player for the route sound. updateData loops it and pauses it after 2000 ms when a point is
     * reached, and the final-destination OK handler pauses it.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Colour flag passed to main.writeTextOnDrawable. It is false for the plain numbered route
     * markers and true for the marker of the point currently being steered to.
     */
    public boolean rteRedDestMarker;
    public Marker rteDestMarker, rteDirectionArrowMarker;
    /**
     * Index into mSelectedRteList of the point being steered to. startingRoute resets it to 0 and
     * updateData increments it, so after the final point it can equal the list size.
     */
    private int currentRtePnt;
    /**
     * rtePntEta is the time to the current point and rteETA the time to the route's end, both
     * found by dividing a distance by the raw speed. gpsDir keeps the last GPS bearing and is
     * reused when updateData runs without a fix.
     */
    private float rtePntEta = 0, rteETA = 0, gpsDir;
    /**
     * totdist is the remaining-route figure from destinationdata, which RouteCountdown redisplays.
     * lastRtePntBrgTo is the bearing from the user to the route's last point.
     */
    private float totdist, lastRtePntBrgTo;
    private int speedInt, speedDec;
    private Location rteDestloc;
    private float rtePntBrgTo, rtePntDistDesc;
    private String directionmark;
    public double speedFull, speed;
    private String speedUnit;
    /**
     * Name of the route being navigated. It is compared, ignoring case, with the selected route to
     * block deleting or restarting it. The sentinel RVCNULLRTE means no route is running.
     */
    private String runningRouteName = "RVCNULLRTE";
    /**
     * Full copy of the clicked route's point rows, read in initclickedview. editStopRouting writes
     * the route back from it when an edit is abandoned.
     */
    ArrayList<SingleRoutePojo> selectedRteItem;
    View alertMessageView;

    public LinearLayout mSaveRouteLay, mEditRouteLay, mStartRouteLay, mRouteDetailsLay;
    public TextView mRouteDistanceTV, mRmvLastPntTV, mSaveRoutePntTV, mStopRouting, mStopEditRouting;
    public TextView mEditRouteDistanceTV, mEditRmvLastPntTV, mUpdateRoutePntTV, mStartRoute, mExitRoute;

    public TextView rtePntTimeH, rtePntTimeM, rtePntTimeHunits, rtePntTimeMunits, rtePntBrg, rtePntDist, rtePntDistUnits, rteSpeed, rteSpeedUnits, rteCog, rteCogUnits;

    public TextView mRfdv_rtePntTimeH, mRfdv_rtePntTimeM, mRfdv_rtePntTimeHunits, mRfdv_rtePntTimeMunits, mRfdv_rtePntBrg, mRfdv_rtePntDist, mRfdv_rtePntDistUnits, mRfdv_rtePntTime;
    public TextView mRfdv_rteTotTimeH, mRfdv_rteTotTimeM, mRfdv_rteTotTimeHunits, mRfdv_rteTotTimeMunits, mRfdv_rteTotBrg, mRfdv_rteTotDist, mRfdv_rteTotDistUnits, mRfdv_rteTotTime;

    public TextView alertDialogTitle, alertDialogMessage, alertDialogCancelBtn, alertDialogOkBtn;
    private AlertDialog alertDialog;
    private Dialog alertMessageDialog;
    /**
     * Mode flags. rteShowOnMap is set while a saved route is previewed; rteStarted covers preview
     * and navigation; rteEditBtnPressed covers editing. rteSaveBtnPressed is set right after a
     * save or update, so that startingRoute sums leg lengths from index 0.
     */
    public boolean rteShowOnMap, rteStarted, rteEditBtnPressed, rteSaveBtnPressed;
    private Dialog rteFullDetDialog;
    /**
     * rteFullDetDia makes the updates also write into the full-details dialog views, which are
     * bound only in displayFullRouteDetDialog. routesounddialog keeps the final-destination dialog
     * from being opened a second time while one is showing.
     */
    public boolean rteFullDetDia = false, routesounddialog = false;
    /**
     * First position seen on the running route. startingRoute clears it, and destinationdata or
     * updateData sets it once.
     */
    private Location prevLoc = null;
    /**
     * mRouteTotalDistance holds the last result of distance or caldistance, and each call
     * overwrites it. mSelectedRteLength is the sum of the stored srtotalDistance values of the
     * route being navigated.
     */
    private float mRouteTotalDistance, mSelectedRteLength;
    /**
     * Points of the route being previewed or navigated, reloaded from the database by showSavedRte
     * and startingRoute; the index currentRtePnt points into this list.
     */
    private ArrayList<LatLng> mSelectedRteList = new ArrayList<>();
    /**
     * The route the next action applies to. init, initclickedview, saveBtnPressed and
     * updateBtnPressed set it; edit, show, delete and start read it.
     */
    private RoutePojo mSelectedRoute;
    private SingleRouteAdp sradp;
    private LocationManager locationManager;
    /**
     * routeCount holds the id from MainActivity.mRouteMang.getId() and is passed to routeingDone
     * when a new route is saved. alertDialogShow becomes 1 once the final-destination dialog is
     * confirmed, and startingRoute sets it back to 0.
     */
    private int routeCount, alertDialogShow = 0;
    public TextView mNewRoute;
    public LinearLayout rlBackground;
    public TextView rteMainShowOnMap;
    public TextView mRouteName;

    /**
     * Numbered markers drawn by showSavedRte. They are cleared at the start of an edit and handed
     * to the rebuilt currentRoute as its rtemarker list.
     */
    ArrayList<Marker> rtearr = new ArrayList<>();

    /**
     * Both timers stay null until startingRoute first calls set and totset, which is why the stop
     * paths test for null before cancelling.
     */
    private CountDownTimer pointTimer, routeTimer;

    /**
     * Binds the route panel views and makes this controller their click listener. The panel starts
     * on the save layout with the details strip hidden.
     */
    public RouteViewController(MainActivity main, RelativeLayout mRouteView) {
        this.main = main;
        this.mRouteStartView = mRouteView;
        // This controller keeps its own RouteManagerDB for most reads, while the shared route
        // state (currentRoute, map, saving, deleting) lives on MainActivity.mRouteMang, so the two
        // managers are used side by side.
        mRouteMang = new RouteManagerDB(this.main, main);
        current_time = totalcurrent_time = Long.valueOf(0);
        // Both timers get this length whenever they are created by set and totset.
        time1 = 86400000L;
        // MediaPlayer.create returns a player that is already prepared, so updateData can call
        // start on it directly.
        mMediaPlayer = MediaPlayer.create(main, R.raw.alarm);

        mSaveRouteLay = mRouteStartView.findViewById(R.id.saveroutelay);
        mEditRouteLay = mRouteStartView.findViewById(R.id.editroutelay);
        mStartRouteLay = mRouteStartView.findViewById(R.id.startroutelay);
        mRouteDetailsLay = mRouteStartView.findViewById(R.id.routedetails);
        mRouteDistanceTV = mRouteStartView.findViewById(R.id.routedistance);
        mRmvLastPntTV = mRouteStartView.findViewById(R.id.removelastpnt);
        mSaveRoutePntTV = mRouteStartView.findViewById(R.id.saveroute);
        mStopRouting = mRouteStartView.findViewById(R.id.stopRouting);
        mStopEditRouting = mRouteStartView.findViewById(R.id.editStopRouting);
        mEditRouteDistanceTV = mRouteStartView.findViewById(R.id.editroutedistance);
        mEditRmvLastPntTV = mRouteStartView.findViewById(R.id.editremovelastpnt);
        mUpdateRoutePntTV = mRouteStartView.findViewById(R.id.updateroute);
        mStartRoute = mRouteStartView.findViewById(R.id.startroute);
        mExitRoute = mRouteStartView.findViewById(R.id.exitroute);

        rtePntTimeH = mRouteStartView.findViewById(R.id.rtepnttimeh);
        rtePntTimeM = mRouteStartView.findViewById(R.id.rtepnttimemin);
        rtePntTimeHunits = mRouteStartView.findViewById(R.id.rtepnttimehunits);
        rtePntTimeMunits = mRouteStartView.findViewById(R.id.rtepnttimemunits);
        rtePntBrg = mRouteStartView.findViewById(R.id.rtepntbearing);
        rtePntDist = mRouteStartView.findViewById(R.id.rtepntdist);
        rtePntDistUnits = mRouteStartView.findViewById(R.id.rtepntdistunits);
        rteSpeed = mRouteStartView.findViewById(R.id.rteSpeed);
        rteSpeedUnits = mRouteStartView.findViewById(R.id.rteSpeedUnits);
        rteCog = mRouteStartView.findViewById(R.id.rteCog);
        rteCogUnits = mRouteStartView.findViewById(R.id.rteCogUnits);

        mSaveRouteLay.setVisibility(View.VISIBLE);
        mRouteDetailsLay.setVisibility(View.INVISIBLE);

        // Every panel button is handled by the single onClick switch below, which dispatches on
        // the view id.
        mStopRouting.setOnClickListener(this);
        mStopEditRouting.setOnClickListener(this);
        mRmvLastPntTV.setOnClickListener(this);
        mEditRmvLastPntTV.setOnClickListener(this);
        mSaveRoutePntTV.setOnClickListener(this);
        mUpdateRoutePntTV.setOnClickListener(this);
        mStartRoute.setOnClickListener(this);
        mExitRoute.setOnClickListener(this);
        mRouteDetailsLay.setOnClickListener(this);
    }

    /**
     * Fills the main route dialog from the most recently saved route. Only status 0 fills
     * anything; for other values v comes back with just the three click listeners set.
     */
    public View init(View v, int status, String rteName) {
        // The id fetched here is also what getLastrecord is asked for below.
        routeCount = MainActivity.mRouteMang.getId();
        mNewRoute = v.findViewById(R.id.newRoute);
        rteMainShowOnMap = v.findViewById(R.id.rteMainShowOnMap);
        mRouteName = v.findViewById(R.id.routename);
        TextView routeStartDate = v.findViewById(R.id.routestartdate);
        TextView totDist = v.findViewById(R.id.routetotaldist);
        final Button mapbutt = v.findViewById(R.id.routemapbutt);
        TextView savedListTV = v.findViewById(R.id.routesavedlistTv);
        rlBackground = v.findViewById(R.id.routelay);
        ListView detList = v.findViewById(R.id.routedetaillist);

        mNewRoute.setOnClickListener(this);
        rteMainShowOnMap.setOnClickListener(this);
        savedListTV.setOnClickListener(this);

        // In status 0 the dialog's map button only closes the dialog, and the new-route button is
        // shown.
        if (status == 0) {
            mapbutt.setText(main.getResources().getString(R.string.map));
            mNewRoute.setVisibility(View.VISIBLE);
            mapbutt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    routemaindia.dismiss();
                }
            });

            // A null cursor means there is no route to show. Every field becomes --- and the
            // show-on-map button is hidden, so nothing can be previewed from here.
            Cursor res = MainActivity.mRouteMang.getLastrecord(routeCount);
            if (res == null) {
                totDist.setText("---");
                mRouteName.setText("---");
                routeStartDate.setText("---");
                rteMainShowOnMap.setVisibility(View.INVISIBLE);
            } else {
                // rp_name is the key for the route's point rows and name is its display name. The
                // first point row is dropped from the list shown, while the total below still sums
                // every stored point.
                String rteNm = res.getString(res.getColumnIndex("rp_name"));
                ArrayList<SingleRoutePojo> list = mRouteMang.readSingleRoute(rteNm);
                list.remove(0);
                detList.setAdapter(sradp = new SingleRouteAdp(list));
                totDist.setText(showdistancemain(caldistance(rteNm)));
                String ename = res.getString(res.getColumnIndex("name"));
                mRouteName.setText(ename);
                routeStartDate.setText(res.getString(res.getColumnIndex("date")));
                // Setting mSelectedRoute here is what lets a rteMainShowOnMap click preview this
                // route.
                mSelectedRoute = MainActivity.mRouteMang.readFullRouteDetails(ename);
                rteMainShowOnMap.setVisibility(View.VISIBLE);
                rteMainShowOnMap.setOnClickListener(this);
                // The cursor is closed only on this path, after all its columns have been read.
                res.close();
            }
        }
        return v;
    }

    /**
     * Lists route points by name with each row's stored distance and bearing. Rows are recycled
     * through a tag holder, so a row view is inflated only when the list has none to reuse.
     */
    private class SingleRouteAdp extends BaseAdapter {
        ArrayList<SingleRoutePojo> recordlist;

        public SingleRouteAdp(ArrayList<SingleRoutePojo> recordlist) {
            this.recordlist = recordlist;
        }

        @Override
        public int getCount() {
            return recordlist.size();
        }

        @Override
        public Object getItem(int i) {
            return recordlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RouteListDet holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) main
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row layout's own size settings are not applied
                // against the list.
                view = inflater.inflate(R.layout.routewprow, null);
                holder = new RouteListDet();
                holder.wpname = view.findViewById(R.id.wplistname);
                holder.wpdist = view.findViewById(R.id.wplistdist);
                holder.wpbrg = view.findViewById(R.id.wplistbrg);
                view.setTag(holder);
            } else {
                holder = (RouteListDet) view.getTag();
            }

            holder.wpname.setText(recordlist.get(i).srwpname);
            // showdistancemain reads the configured units each time, so a unit change takes effect
            // the next time rows are redrawn.
            holder.wpdist.setText("Distance : " + (showdistancemain(recordlist.get(i).srtotalDistance)));
            // The int cast truncates the heading, so 45.8 shows as 45º.
            holder.wpbrg.setText("Bearing : " + (int) recordlist.get(i).srheading + "\u00ba");
            return view;
        }

        private class RouteListDet {
            TextView wpname, wpbrg, wpdist;
        }
    }

    /**
     * Builds a new dialog on every call and replaces the shared alertMessageDialog and button
     * fields. Callers must therefore attach button listeners after it returns, and any handler
     * refers to the newest dialog. The width is 90 percent of MainActivity.width.
     */
    private void createAlertDialog(String msg, String msgSource) {
        alertMessageView = main.getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
        alertMessageDialog = new Dialog(main, R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(alertMessageView);
        alertMessageDialog.setCancelable(true);
        alertMessageDialog.getWindow().setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
        // This second call is the one in effect, so the back button does not close the dialog;
        // only button handlers that call dismiss do.
        alertMessageDialog.setCancelable(false);
        alertMessageDialog.show();

        alertDialogTitle = alertMessageView.findViewById(R.id.alertTitleTxt);
        alertDialogMessage = alertMessageView.findViewById(R.id.alertMessageTxt);
        alertDialogCancelBtn = alertMessageView.findViewById(R.id.cancelBtn);
        alertDialogOkBtn = alertMessageView.findViewById(R.id.okBtn);

        // msg fills the title view and msgSource fills the message body.
        alertDialogTitle.setText(msg);
        alertDialogMessage.setText(msgSource);
    }

    /**
     * Fills the saved-routes list from the local manager's read of all routes.
     */
    public View initroutelist(View vlist) {
        ImageView closelist = vlist.findViewById(R.id.routelistclose);

        closelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the list redraws the routes on the map before dismissing, so any
                // switches toggled in the list show up at once.
                main.drawRoute();
                MainActivity.routelistdia.dismiss();
            }
        });

        ListView routelv = vlist.findViewById(R.id.routelv);
        ArrayList<RoutePojo> rplist = mRouteMang.read();
        routelv.setAdapter(new RoutelistAdap(rplist));
        return vlist;
    }

    /**
     * Adapter for the saved-routes list. Each row shows a switch for the route's map visibility
     * and a name that opens the route, with holders reused through view tags.
     */
    private class RoutelistAdap extends BaseAdapter {
        ArrayList<RoutePojo> rlp;

        public RoutelistAdap(ArrayList<RoutePojo> rlp) {
            this.rlp = rlp;
        }

        @Override
        public int getCount() {
            return rlp.size();
        }

        @Override
        public Object getItem(int i) {
            return rlp.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final RouteFullListDet holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) main
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.routelistrow, null);
                holder = new RouteFullListDet();
                holder.onoff = view.findViewById(R.id.routeonoff);
                holder.listItemText = view.findViewById(R.id.rtelistitemname);
                view.setTag(holder);
            } else {
                holder = (RouteFullListDet) view.getTag();
            }
            // The tab prefix indents the name within the row.
            holder.listItemText.setText("\t" + rlp.get(position).routename);
            // States ordered before RS_SAVED count as shown on the map, so the switch is on;
            // RS_SAVED and any later state leave it off.
            if (rlp.get(position).state < RouteState.RS_SAVED.ordinal()) {
                holder.onoff.setChecked(true);
            } else {
                holder.onoff.setChecked(false);
            }
            // The route currently being built or edited cannot be toggled from the list.
            if (rlp.get(position).state == RouteState.RS_CURRENT.ordinal()) {
                holder.onoff.setEnabled(false);
            } else {
                holder.onoff.setEnabled(true);
            }
            holder.onoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A SwitchMaterial has already flipped when its click listener runs, so
                    // isChecked gives the newly wanted state passed to setRoute.
                    MainActivity.mRouteMang.setRoute(rlp.get(position), holder.onoff.isChecked());
                }
            });

            holder.listItemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a route in RS_DISPLAYED state opens its detail view. Any other state
                    // shows the route_disabled alert with just an OK button.
                    if (rlp.get(position).state == RouteState.RS_DISPLAYED.ordinal()) {
                        routelistdia.dismiss();
                        main.displayClickedRoute(rlp.get(position));
                    } else {
                        createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.route_disabled));
                        alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                        alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();

                            }
                        });
                    }
                }
            });
            return view;
        }

        private class RouteFullListDet {
            TextView listItemText;
            SwitchMaterial onoff;
        }
    }

    /**
     * Fills the clicked-route dialog and makes selectedRoute the target of the show, edit and
     * delete views, whose clicks come back to onClick.
     */
    public View initclickedview(View vclick, RoutePojo selectedRoute) {
        TextView showonmap = vclick.findViewById(R.id.rteshowonmap);
        TextView delroute = vclick.findViewById(R.id.deleteroute);
        TextView editroute = vclick.findViewById(R.id.editroute);
        TextView rname = vclick.findViewById(R.id.rteclickname);
        TextView routestartdate = vclick.findViewById(R.id.rteclickstartdate);
        TextView totaldist = vclick.findViewById(R.id.rteclicktotaldist);
        final Button cliclbutt = vclick.findViewById(R.id.rteclickbutt);
        ListView detlist = vclick.findViewById(R.id.rteclickdetaillist);

        mSelectedRoute = selectedRoute;
        showonmap.setOnClickListener(this);
        delroute.setOnClickListener(this);
        editroute.setOnClickListener(this);

        cliclbutt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeclickeddia.dismiss();
            }
        });
        String name = selectedRoute.rtepnt_name;
        // The two reads are used differently. list has its first row removed for display, while
        // selectedRteItem is kept whole for editStopRouting to restore.
        ArrayList<SingleRoutePojo> list = mRouteMang.readSingleRoute(name);
        selectedRteItem = mRouteMang.readSingleRoute(name);
        list.remove(0);
        detlist.setAdapter(sradp = new SingleRouteAdp(list));
        // The total is recomputed from the stored points as the sum of each leg between
        // consecutive points.
        totaldist.setText(showdistancemain(caldistance(name)));
        rname.setText(selectedRoute.routename);
        routestartdate.setText(selectedRoute.date);
        return vclick;
    }

    /**
     * Opens the full-details dialog and binds its views to the mRfdv fields. Any exception is only
     * printed, so the dialog can be left partly set up.
     */
    public void displayFullRouteDetDialog() {
        try {
            // Set before the views are bound. From the next timer tick or fix, RouteCountdown,
            // PointCountdown and updateData write into these views.
            rteFullDetDia = true;
            MainActivity.inflater = main.getLayoutInflater();
            main.rteFullDetailsView = MainActivity.inflater.inflate(R.layout.route_full_details_view, null);

            rteFullDetDialog = new Dialog(main, R.style.Fade_MaterialDialogSheet);
            rteFullDetDialog.setContentView(main.rteFullDetailsView);
            rteFullDetDialog.setCancelable(true);
            rteFullDetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rteFullDetDialog.getWindow().setGravity(Gravity.CENTER);
            rteFullDetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rteFullDetDialog.show();

            // These fields stay null until this method first runs, which is why every writer
            // checks rteFullDetDia before using them.
            mRfdv_rtePntTimeH = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepnttimeh);
            mRfdv_rtePntTimeM = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepnttimemin);
            mRfdv_rtePntTimeHunits = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepnttimehunits);
            mRfdv_rtePntTimeMunits = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepnttimemunits);
            mRfdv_rtePntBrg = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepntbearing);
            mRfdv_rtePntDist = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepntdist);
            mRfdv_rtePntDistUnits = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepntdistunits);
            mRfdv_rtePntTime = main.rteFullDetailsView.findViewById(R.id.rfdv_rtepnttimetowp);
            mRfdv_rteTotTimeH = main.rteFullDetailsView.findViewById(R.id.rfdv_routetimeh);
            mRfdv_rteTotTimeM = main.rteFullDetailsView.findViewById(R.id.rfdv_routetimemin);
            mRfdv_rteTotTimeHunits = main.rteFullDetailsView.findViewById(R.id.rfdv_routetimehunits);
            mRfdv_rteTotTimeMunits = main.rteFullDetailsView.findViewById(R.id.rfdv_routetimemunits);
            mRfdv_rteTotBrg = main.rteFullDetailsView.findViewById(R.id.rfdv_routebearingto);
            mRfdv_rteTotDist = main.rteFullDetailsView.findViewById(R.id.rfdv_routedist);
            mRfdv_rteTotDistUnits = main.rteFullDetailsView.findViewById(R.id.rfdv_routedistunits);
            mRfdv_rteTotTime = main.rteFullDetailsView.findViewById(R.id.rfdv_routetimetowp);
            ImageView closeBtn = main.rteFullDetailsView.findViewById(R.id.rfdv_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rteFullDetDialog.dismiss();
                }
            });
        } catch (Exception e) {
            System.out.print("Exception Is :- " + e);
        }
    }

    /**
     * Single handler for every view registered with this listener, chosen by view id. The ids come
     * from the route panel and from the dialog layouts bound in init and initclickedview.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newRoute:
                // A new route is refused while rteStarted is set, which covers both preview and
                // navigation.
                if (!rteStarted) {

                    // With main.routefeature already on, an alert is shown. Its OK closes both
                    // dialogs, removes main's direction arrow when main.a1 is 2 and hides
                    // main.time.
                    if (main.routefeature) {
                        createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.route_ready_running));
                        alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                        alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();
                                routemaindia.dismiss();

                                if (main.a1 == 2) {
                                    mapView.removeMarker(main.directionArrowMarker);
                                    mapView.clearMarkerFocus();
                                }
                                main.time.setVisibility(View.INVISIBLE);
                                main.routefeature = true;
                            }
                        });
                    } else {
                        // Enters drawing mode. routefeature is turned on, the speed readout and
                        // distance text are hidden, and the save layout and route message are
                        // shown.
                        routemaindia.dismiss();
                        main.routefeature = true;
                        main.speedLayout.setVisibility(View.INVISIBLE);
                        mRouteDistanceTV.setVisibility(View.INVISIBLE);
                        mStartRouteLay.setVisibility(View.INVISIBLE);
                        mSaveRouteLay.setVisibility(View.VISIBLE);
                        mRouteStartView.setVisibility(View.VISIBLE);
                        main.mRouteMsgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(main, main.getResources().getString(R.string.route_ready_running), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.routesavedlistTv:
                try {
                    // An empty MainActivity.mRouteMang.map counts as no saved routes, and only a
                    // toast is shown. Exceptions are printed and ignored.
                    if (MainActivity.mRouteMang.map.size() != 0) {
                        routemaindia.dismiss();
                        main.displayRouteList();
                    } else {
                        Toast.makeText(main, "No Saved Routes", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
                break;

            // Abandons drawing. The map is cleared, and clearAnnotations hides the panel and,
            // outside edit mode, deletes the unsaved current route. The GPS follow mode and the
            // normal speed readout then come back with main.a1 set to 1.
            case R.id.stopRouting:
                Log.e("headingLine", "stopRouting Clear");
                MainActivity.mapView.clear();
                clearAnnotations();
                main.a1 = 1;
                main.speedLayout.setVisibility(View.VISIBLE);
                main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);

            // The centre cursor is hidden only when the display-cursor option is 1.
            if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) {
                main.centercurs.setVisibility(View.INVISIBLE);
            }
            mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
            main.updateSpeed(null, main.a1);
            main.routefeature = false;
            break;

            // Both remove buttons call the same method; removeLastAnno chooses between edit and
            // new-route deletion from rteEditBtnPressed.
            case R.id.removelastpnt:
                try {
                    removeLastAnno(MainActivity.mRouteMang.currentRoute);
                } catch (Exception e) {
                    System.out.print("exception");
                }
                break;

            case R.id.editremovelastpnt:
                try {
                    removeLastAnno(MainActivity.mRouteMang.currentRoute);
                } catch (Exception e) {
                    System.out.print("exception");
                }
                break;

            case R.id.saveroute:
                saveBtnPressed();
                break;

            // Abandons an edit. The edited copy is deleted, then the route is written back from
            // selectedRteItem, the full snapshot from initclickedview, under its original
            // rtepnt_name.
            case R.id.editStopRouting:
                mRouteMang.deleteEditedRoute(mSelectedRoute);
                mRouteMang.updateExistingRoute(selectedRteItem, mSelectedRoute.rtepnt_name);

                MainActivity.mapView.clear();
                // Reset so that no route counts as running when the delete and show guards next
                // compare names.
                runningRouteName = "RVCNULLRTE";

                clearAnnotations();
                main.a1 = 1;
                // drawRoute runs after the clear, so the saved routes appear again on the emptied
                // map.
                main.drawRoute();
                rteEditBtnPressed = false;
                main.speedLayout.setVisibility(View.VISIBLE);
                main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
                mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
                main.updateSpeed(null, main.a1);
                main.routefeature = false;
                break;

            case R.id.updateroute:
                updateBtnPressed();
                break;

            // Edit mode rebuilds MainActivity.mRouteMang.currentRoute from the stored points, so
            // the usual add and remove handlers can work on it. It is refused while a route is
            // running or previewed.
            case R.id.editroute:
                if (!rteStarted) {
                    // Emptied before showSavedRte refills it with one marker per stored point.
                    rtearr.clear();
                    rteEditBtnPressed = true;
                    mRouteStartView.setVisibility(View.VISIBLE);
                    mEditRouteLay.setVisibility(View.VISIBLE);
                    mStartRouteLay.setVisibility(View.INVISIBLE);

                    // Mode 1 zooms to 10 and dismisses the clicked-route dialog.
                    showSavedRte(1);
                    // Opens a writable database on the shared manager before the rebuilt route is
                    // edited.
                    MainActivity.mRouteMang.dbase = MainActivity.mRouteMang.getWritableDatabase();
                    ArrayList<SingleRoutePojo> selectedList = mRouteMang.readSingleRoute(mSelectedRoute.rtepnt_name);
                    MainActivity.mRouteMang.currentRoute = new RoutePojo();
                    MainActivity.mRouteMang.currentRoute.rtepnt_name = mSelectedRoute.rtepnt_name;
                    MainActivity.mRouteMang.currentRoute.routename = mSelectedRoute.routename;
                    // RS_CURRENT marks the route as the one in progress, which also disables its
                    // switch in the saved-routes list.
                    MainActivity.mRouteMang.currentRoute.state = RouteState.RS_CURRENT.ordinal();
                    MainActivity.mRouteMang.currentRoute.currSeg = new RouteSeg();
                    MainActivity.mRouteMang.currentRoute.currSeg.segID = 1;
                    // currPnt starts at the number of existing points. A single segment with segID
                    // 1 holds them all.
                    MainActivity.mRouteMang.currentRoute.currSeg.currPnt = selectedList.size();

                    if (MainActivity.mRouteMang.currentRoute.currSeg.rtepntlist == null)
                        MainActivity.mRouteMang.currentRoute.currSeg.rtepntlist = new ArrayList<>();

                    if (rtearr.size() > 0) {
                        // rtearr was just filled by showSavedRte, so the markers drawn for the
                        // stored points become the current route's markers.
                        MainActivity.mRouteMang.currentRoute.rtemarker = rtearr;
                    }
                    // One Location object is reused for every point. pos copies its coordinates
                    // into a new LatLng on each pass, and prevLoc ends up referring to loc holding
                    // the last point's coordinates.
                    Location loc = new Location("Null");
                    for (int i = 0; i < selectedList.size(); i++) {
                        RoutePnt tempPnt = new RoutePnt();
                        Date date = null;
                        try {
                            // srdate is parsed with the pattern EEE,MMM dd HH:mm in the default
                            // locale. A string that does not match leaves the point's date null
                            // after the stack trace is printed.
                            date = new SimpleDateFormat("EEE,MMM dd HH:mm").parse(selectedList.get(i).srdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        loc.setLatitude(selectedList.get(i).srlat);
                        loc.setLongitude(selectedList.get(i).srlon);
                        MainActivity.mRouteMang.currentRoute.prevLoc = loc;
                        tempPnt.name = selectedList.get(i).srname;
                        tempPnt.date = date;
                        tempPnt.pos = new LatLng(loc.getLatitude(), loc.getLongitude());
                        MainActivity.mRouteMang.currentRoute.currSeg.rtepntlist.add(tempPnt);
                    }
                    // The filled segment is appended to segments; distance(x, false) later reads
                    // segment 0.
                    MainActivity.mRouteMang.currentRoute.segments.add(MainActivity.mRouteMang.currentRoute.currSeg);
                } else {
                    Toast.makeText(main, main.getResources().getString(R.string.route_ready_running), Toast.LENGTH_SHORT).show();
                }
                break;

            // Navigation needs main.gpsOn. Otherwise the request goes to
            // main.checkGpsTrackPermission(2) and no route starts here.
            case R.id.startroute:
                if (main.gpsOn) {
                    startingRoute();
                } else {
                    main.checkGpsTrackPermission(2);
                }
                break;

            case R.id.exitroute:
                exitRouteFun();
                break;

            case R.id.routedetails:
                displayFullRouteDetDialog();
                break;

            // While another route runs, switching asks first. OK exits the running route through
            // exitRouteFun and then previews the selected one in mode 1. Names are compared
            // ignoring case, so names differing only in case count as the same route.
            case R.id.rteshowonmap:
                if (!rteStarted) {
                    rteShowOnMapFun(1);
                } else {
                    if (mSelectedRoute.routename.equalsIgnoreCase(runningRouteName)) {
                        Toast.makeText(main, "Selected Route Is Running", Toast.LENGTH_SHORT).show();
                    } else {
                        createAlertDialog(main.getResources().getString(R.string.alert), "Route is running...\nDo you really want to switch route?");
                        alertDialogCancelBtn.setVisibility(View.VISIBLE);
                        alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();
                            }
                        });
                        alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();
                                exitRouteFun();
                                rteShowOnMapFun(1);
                            }
                        });
                    }
                }
                break;

            // Same flow as rteshowonmap but with mode 3. That mode zooms to main.mZoomCount, adds
            // the red target marker and dismisses the main route dialog.
            case R.id.rteMainShowOnMap:
                if (!rteStarted) {
                    rteShowOnMapFun(3);
                } else {
                    if (mSelectedRoute.routename.equalsIgnoreCase(runningRouteName)) {
                        Toast.makeText(main, "Selected Route Is Running", Toast.LENGTH_SHORT).show();
                    } else {
                        createAlertDialog(main.getResources().getString(R.string.alert), "Route is running...\nDo you really want to switch route?");
                        alertDialogCancelBtn.setVisibility(View.VISIBLE);
                        alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();
                            }
                        });
                        alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessageDialog.dismiss();
                                exitRouteFun();
                                rteShowOnMapFun(3);
                            }
                        });
                    }
                }
                break;

            // The running route cannot be deleted. After a deletion, drawRoute refreshes the map
            // before the dialog closes.
            case R.id.deleteroute:
                if (mSelectedRoute.routename.equalsIgnoreCase(runningRouteName)) {
                    Toast.makeText(main, "Selected Route Is Running", Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.mRouteMang.deleteRoute(mSelectedRoute);
                    main.drawRoute();
                    routeclickeddia.dismiss();
                }
                break;
        }
    }

    /**
     * Ends navigation or preview. It clears every mode flag, cancels both timers, resets
     * runningRouteName, clears the map and returns the screen to GPS follow mode with the normal
     * speed readout.
     */
    private void exitRouteFun() {
        rteShowOnMap = false;
        rteEditBtnPressed = false;
        rteStarted = false;
        rteSaveBtnPressed = false;
        main.routefeature = false;
        // The timers exist only after startingRoute, so leaving a preview finds them null.
        if (pointTimer != null) {
            pointTimer.cancel();
        }
        if (routeTimer != null)
            routeTimer.cancel();
        runningRouteName = "RVCNULLRTE";
        // Both markers are removed before mapView.clear, then marker focus is cleared so no
        // tooltip stays open.
        mapView.removeMarker(rteDirectionArrowMarker);
        mapView.removeMarker(rteDestMarker);
        mapView.clear();
        mapView.clearMarkerFocus();
        mRouteDetailsLay.setVisibility(View.GONE);
        mStartRouteLay.setVisibility(View.GONE);
        main.speedLayout.setVisibility(View.VISIBLE);

        main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);

        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1)
            main.centercurs.setVisibility(View.INVISIBLE);

        mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
        // main.a1 goes back to 1 before updateSpeed receives it.
        main.a1 = 1;
        main.updateSpeed(null, main.a1);
        // Favourites are drawn again when that option is 1, since the map was just cleared.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
            main.drawFavoritesOnMap();
    }

    /**
     * Previews a saved route. It clears the map, sets rteStarted and shows the start layout, then
     * passes x to showSavedRte to pick the zoom and which dialog closes.
     */
    private void rteShowOnMapFun(int x) {
        Log.e("headingLine", "rte ShowOnMap Clear");
        mapView.clear();
        mapView.clearMarkerFocus();

        rteShowOnMap = true;
        // Setting rteStarted during a preview is what makes new-route and edit refuse, and makes
        // show-on-map ask before switching.
        rteStarted = true;
        mRouteStartView.setVisibility(View.VISIBLE);
        mStartRouteLay.setVisibility(View.VISIBLE);
        mSaveRouteLay.setVisibility(View.INVISIBLE);
        mStartRoute.setVisibility(View.VISIBLE);
        showSavedRte(x);
    }

    /**
     * Draws every stored point as a numbered marker labelled from 0 and centres the map on the
     * first point. The route needs at least one point, because list.get(0) is read without a
     * check.
     */
    public void showSavedRte(int i) {
        main.mRouteMsgView.setVisibility(View.INVISIBLE);
        mSelectedRteList = mRouteMang.readRoute(mSelectedRoute.rtepnt_name);

        // The same points are read again through MainActivity.mRouteMang for drawing. Navigation
        // indexes mSelectedRteList, which comes from the local manager.
        ArrayList<LatLng> list = MainActivity.mRouteMang.readRoute(mSelectedRoute.rtepnt_name);

        MainActivity.mapView.clear();

        Marker routemarker = null;
        int c = 0;
        for (LatLng ll : list) {
            routemarker = new Marker("", "", new LatLng(ll.getLatitude(), ll.getLongitude()));
            rteRedDestMarker = false;
            // rteRedDestMarker false gives the plain marker style, and the label is the point's
            // position in the list.
            routemarker.setMarker(new BitmapDrawable(main.getResources(), main.writeTextOnDrawable(c + "", rteRedDestMarker)));
            routemarker.setAnchor(main.mHotspot);
            MainActivity.mapView.addMarker(routemarker);
            c++;
            // Each marker is also kept in rtearr, which editroute hands to the rebuilt current
            // route.
            rtearr.add(routemarker);
        }
        LatLng latLng = list.get(0);

        MainActivity.mapView.setCenter(latLng, true);

        // Example with four points and currentRtePnt 0: mode 1 shows markers 0 to 3 at zoom 10.
        // Any other mode zooms to main.mZoomCount and also places the red marker labelled 0 over
        // the first point, provided currentRtePnt is below the list size.
        if (i == 1) {
            MainActivity.mapView.setZoom(10);
            routeclickeddia.dismiss();
        } else {
            MainActivity.mapView.setZoom(main.mZoomCount);
            if (mSelectedRteList.size() > currentRtePnt) {
                MainActivity.mapView.removeMarker(rteDestMarker);
                rteDestMarker = new Marker(MainActivity.mapView, "", "", mSelectedRteList.get(currentRtePnt));
                rteRedDestMarker = true;
                BitmapDrawable mkmrkimg = new BitmapDrawable(main.getResources(), main.writeTextOnDrawable(currentRtePnt + "", rteRedDestMarker));
                rteDestMarker.setMarker(mkmrkimg);
                rteDestMarker.setAnchor(main.mHotspot);
                MainActivity.mapView.addMarker(rteDestMarker);
            }
        }

        // Mode 3 has already taken the else branch above, so it both zooms and closes the main
        // route dialog.
        if (i == 3)
            routemaindia.dismiss();
    }

    /**
     * Starts navigation from point 0 of mSelectedRoute. If main.setasdest is on, an alert asks the
     * user to stop the destination first. Otherwise it reloads the points, finds the route length
     * and last point, places the red marker, starts both timers and aims at the first point. The
     * route needs at least one point, since its first and last entries are read directly.
     */
    public void startingRoute() {
        if (!main.setasdest) {
            if (mSelectedRoute != null)
                runningRouteName = mSelectedRoute.routename;
            alertDialogShow = 0;
            rteShowOnMap = false;
            rteEditBtnPressed = false;
            // rteStarted stays on for the whole navigation; exitRouteFun or the cancel path of
            // rtedestfun turn it off.
            rteStarted = true;
            mSelectedRteLength = 0;

            mRouteDetailsLay.setVisibility(View.VISIBLE);
            mStartRoute.setVisibility(View.GONE);

            routeCount = MainActivity.mRouteMang.getId();
            // Counters are reset before the timers start, so elapsed times, the travelled-distance
            // origin and the point index all begin fresh.
            currentRtePnt = 0;
            prevLoc = null;
            current_time = Long.valueOf(0);
            totalcurrent_time = Long.valueOf(0);

            // The two branches differ only in where the sum starts: index 0 right after a save or
            // update, index 1 otherwise. For example, srtotalDistance values 100, 500 and 300 give
            // 900 after a save and 800 otherwise.
            if (rteSaveBtnPressed) {
                mSelectedRteList = mRouteMang.readRoute(mSelectedRoute.rtepnt_name);
                ArrayList<SingleRoutePojo> selectedList = mRouteMang.readSingleRoute(mSelectedRoute.rtepnt_name);
                lastRtePntLoc = new Location("");
                // lastRtePntLoc, the last stored point, is the target of the whole-route bearing
                // lastRtePntBrgTo.
                lastRtePntLoc.setLatitude(selectedList.get(selectedList.size() - 1).srlat);
                lastRtePntLoc.setLongitude(selectedList.get(selectedList.size() - 1).srlon);
                for (int i = 0; i < selectedList.size(); i++) {
                    float cd = selectedList.get(i).srtotalDistance;
                    mSelectedRteLength += cd;
                }
                rteDestMarker = new Marker(MainActivity.mapView, "", "", mSelectedRteList.get(currentRtePnt));
                // Cleared here, so a later start of the same route uses the index-1 sum.
                rteSaveBtnPressed = false;
            } else {
                mSelectedRteList = mRouteMang.readRoute(mSelectedRoute.rtepnt_name);
                ArrayList<SingleRoutePojo> selectedList = mRouteMang.readSingleRoute(mSelectedRoute.rtepnt_name);
                lastRtePntLoc = new Location("");
                lastRtePntLoc.setLatitude(selectedList.get(selectedList.size() - 1).srlat);
                lastRtePntLoc.setLongitude(selectedList.get(selectedList.size() - 1).srlon);
                for (int i = 1; i < selectedList.size(); i++) {
                    float cd = selectedList.get(i).srtotalDistance;
                    mSelectedRteLength += cd;
                }
                rteDestMarker = new Marker(MainActivity.mapView, "", "", mSelectedRteList.get(currentRtePnt));
            }

            // The red marker for point 0 is built in either branch and added to the map here.
            rteRedDestMarker = true;
            BitmapDrawable mk1mrkimg = new BitmapDrawable(main.getResources(), main.writeTextOnDrawable(currentRtePnt + "", rteRedDestMarker));
            rteDestMarker.setMarker(mk1mrkimg);
            rteDestMarker.setAnchor(main.mHotspot);
            mapView.addMarker(rteDestMarker);

            set(time1);
            // totset starts the whole-route timer right after the point timer; both use time1 as
            // their length and tick every 10 ms.
            totset(time1);

            // Sets up GPS and the first readouts toward point 0.
            rtedestfun(mSelectedRteList.get(currentRtePnt));
        } else {
            createAlertDialog(main.getResources().getString(R.string.alert), "Destination is running." + "please stop the Destination and proceed");
            alertDialogCancelBtn.setVisibility(View.INVISIBLE);
            alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertMessageDialog.dismiss();
                    if (rteSaveBtnPressed) {
                        rteSaveBtnPressed = false;
                    }
                }
            });
        }
    }

    /**
     * Aims at one route point. It drops main's overlay main.ll and the old direction arrow and
     * stores the point in rteDestloc for updateData. With GPS on it registers main for GPS updates
     * and fills the readouts through destinationdata; with GPS off it asks first, and cancel
     * undoes the start.
     */
    private void rtedestfun(final LatLng latLng) {
        mapView.removeOverlay(main.ll);
        mapView.removeMarker(rteDirectionArrowMarker);
        mapView.clearMarkerFocus();
        rteStarted = true;
        double latitude = latLng.getLatitude();
        double longitude = latLng.getLongitude();
        rteDestloc = new Location("");
        rteDestloc.setLatitude(latitude);
        rteDestloc.setLongitude(longitude);

        if (main.gpsOn) {
            try {
                locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
                // Permission is requested only when both fine and coarse are missing. The method
                // then returns without registering, and the route marker and rteStarted stay as
                // they were set.
                if (ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    Utility.requestGpsPermission(main);
                    return;
                }
                // Minimums of 0 ms and 0 m ask for every GPS fix to be passed to main's listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, main);
                // A disabled GPS provider opens the location settings screen instead of computing
                // readouts.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(main, R.string.accracy_gps, Toast.LENGTH_LONG).show();
                    Intent attributionintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    main.startActivity(attributionintent);
                } else {
                    main.speedLayout.setVisibility(View.INVISIBLE);
                    destinationdata(rteDestloc);
                    Location location = new Location("");
                    location.setLatitude(mapView.getUserLocation().getLatitude());
                    location.setLongitude(mapView.getUserLocation().getLongitude());
                    Log.e("headingLine", "retDestFun");
                    // A Location built from the map's user position, not from a GPS fix, is passed
                    // to addRedLineAtGps.
                    main.addRedLineAtGps(location);
                }
            } catch (Exception e) {
                // Exceptions are silent unless main.hasgpsindevice is false, in which case a
                // no-GPS toast appears.
                if (!main.hasgpsindevice)
                    Toast.makeText(main, R.string.no_gps_feature, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Cancel removes the red marker, clears rteStarted and turns off the map's user
            // location. OK repeats the setup above after a permission check.
            createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.enable_gps));
            alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.mapView.removeMarker(rteDestMarker);
                    rteStarted = false;
                    MainActivity.mapView.removeOverlay(main.ll);
                    MainActivity.mapView.setUserLocationEnabled(false);
                    alertMessageDialog.dismiss();
                }
            });
            alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertMessageDialog.dismiss();
                    // This path checks only the fine permission before requesting GPS updates.
                    if (ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Utility.requestGpsPermission(main);
                    } else {
                        try {
                            locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, main);
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Toast.makeText(main, R.string.accracy_gps, Toast.LENGTH_LONG).show();
                                Intent attributionintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                main.startActivity(attributionintent);
                            } else {
                                main.speedLayout.setVisibility(View.INVISIBLE);
                                destinationdata(rteDestloc);
                                Location location = new Location("");
                                location.setLatitude(mapView.getUserLocation().getLatitude());
                                location.setLongitude(mapView.getUserLocation().getLongitude());
                                Log.e("headingLine", "retDestFun");
                                main.addRedLineAtGps(location);
                            }
                        } catch (Exception e) {
                            if (!main.hasgpsindevice)
                                Toast.makeText(main, R.string.no_gps_feature, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Puts the map in route-following state and computes the first readouts toward destloc. Any
     * measuring overlay is removed, main.a1 becomes 3, updateData(null) refreshes from the map's
     * user position, and the map zooms to 17 and follows the user.
     */
    private void destinationdata(final Location destloc) {
        if (main.measureOn) {
            mapView.removeOverlay(main.measureLineOverlay);
            mapView.removeMarker(main.marker1);
            mapView.removeMarker(main.marker2);
            main.distanceDisplay.setVisibility(View.GONE);
        }

        main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);

        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1)
            main.centercurs.setVisibility(View.INVISIBLE);

        // main.a1 is set to 3 before updateData runs, so anything in main that reads it sees the
        // route state.
        main.a1 = 3;

        updateData(null);

        // Unchecks the first item of the first submenu in main's navigation menu.
        main.navigationView.getMenu().getItem(0).getSubMenu().getItem(0).setChecked(false);
        mapView.setUserLocationEnabled(true);
        mapView.setOnTouchListener(main);
        mapView.setZoom(17);
        mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
        main.gpsOn = true;
        // Measuring is switched off here because its overlay and markers were removed above.
        main.measureOn = false;

        // prevLoc is set once per route, from the first position seen. Later distances d are measured
        // from that fixed point.
        if (prevLoc == null) {
            prevLoc = new Location("");
            prevLoc.setLatitude(mapView.getUserLocation().getLatitude());
            prevLoc.setLongitude(mapView.getUserLocation().getLongitude());
        }
        Location loc = new Location("");
        loc.setLatitude(mapView.getUserLocation().getLatitude());
        loc.setLongitude(mapView.getUserLocation().getLongitude());

        // bearingTo gives degrees from -180 to 180, shown later as a value from 0 to 360.
        // distanceTo gives metres.
        rtePntBrgTo = loc.bearingTo(destloc);
        lastRtePntBrgTo = loc.bearingTo(lastRtePntLoc);

        rtePntDistDesc = loc.distanceTo(destloc);

        // The remaining distance is the summed leg length plus the distance to the current point,
        // minus the distance from the starting position. Example: a length of 800, 200 to the
        // point and 50 travelled give 950.
        float d = loc.distanceTo(prevLoc);
        totdist = ((mSelectedRteLength + rtePntDistDesc) - d);

        int units = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
        // The unit index comes from the configured distance units and selects the row of
        // main.distMf and main.distUnits.
        rteDistanceConverter(rtePntDistDesc, totdist, units);

        // Redraws the direction arrow from the bearing just computed.
        addRouteDestMarker();

        if (rteFullDetDia) {
            if (lastRtePntBrgTo < 0) {
                // Negative bearings are turned into positive ones: -30 gives (180 - 30) + 180 =
                // 330º. Positive bearings are only rounded.
                mRfdv_rteTotBrg.setText((180 - (Math.round(lastRtePntBrgTo * -1))) + 180 + "\u00ba");
            } else {
                mRfdv_rteTotBrg.setText(Math.round(lastRtePntBrgTo) + "\u00ba");
            }
        }
    }

    /**
     * Recomputes the route readouts from a fix, or from the map's user position when location is
     * null. With no fix both speed and d are 0, so only the zero-speed branch runs. With speed it
     * updates distances, bearings and ETAs and checks whether the current point has been reached.
     */
    public void updateData(CLocation location) {
        float s;
        if (location != null) {
            // The CLocation is given the app's unit choice before getSpeed is read.
            location.setUseMetricUnits(main.useMetricUnits());
            s = location.getSpeed();
            gpsDir = location.getBearing();
            Log.e("headingLine", "ret Update Data");
            main.addRedLineAtGps(location);

        } else {
            s = 0;

            Location loc = new Location("");
            loc.setLatitude(mapView.getUserLocation().getLatitude());
            loc.setLongitude(mapView.getUserLocation().getLongitude());
            Log.e("headingLine", "ret Update Data 2");
            main.addRedLineAtGps(loc);

        }

        // v holds the last known GPS bearing, so a null call reuses the previous fix's course.
        float v = gpsDir;

        main.appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
        // Display speed is the raw speed times the multiplier for the configured units. s itself
        // stays raw for the ETA divisions.
        speed = main.speedMF[main.appUnitsVal] * (double) s;
        float tcd = 0, d;

        if (location != null) {
            rtePntDistDesc = location.distanceTo(rteDestloc);
            rtePntBrgTo = location.bearingTo(rteDestloc);
            lastRtePntBrgTo = location.bearingTo(lastRtePntLoc);
            // Same one-time origin as in destinationdata, taken from this fix when nothing has set
            // it yet.
            if (prevLoc == null) {
                prevLoc = new Location("");
                prevLoc.setLatitude(location.getLatitude());
                prevLoc.setLongitude(location.getLongitude());
            }
            d = location.distanceTo(prevLoc);
        } else {
            d = 0;
        }

        // Nothing is divided by s unless it is non-zero, which keeps the ETA values finite.
        if (s != 0) {
            // Rounded to one decimal and split into whole and tenth digits. For example, 7.46
            // becomes 7.5, with speedInt 7 and speedDec 5, shown as 7.5. From 10 upward only the
            // whole part is shown, so 12.3 appears as 12.
            speedFull = Math.round(speed * 10) / 10.0;
            speedInt = (int) speedFull;
            speedUnit = main.speedUnits[main.appUnitsVal];
            speedDec = (int) (Math.round((speedFull - speedInt) * 10) / 10.0 * 10);

            if (speedInt < 10) {
                rteSpeed.setText(speedInt + "." + speedDec);
                rteSpeedUnits.setText("." + speedUnit);
            } else {
                rteSpeed.setText("" + speedInt);
                rteSpeedUnits.setText("" + speedUnit);
            }

            // tcd uses the same remaining-route formula as totdist, with this fix's numbers. It is
            // passed to rteDistanceConverter and divided by s for rteETA.
            tcd = ((mSelectedRteLength + rtePntDistDesc) - d);

            addRouteDestMarker();

            if (rteFullDetDia) {
                if (lastRtePntBrgTo < 0) {
                    mRfdv_rteTotBrg.setText((180 - (Math.round(lastRtePntBrgTo * -1))) + 180 + "\u00ba");
                } else {
                    mRfdv_rteTotBrg.setText(Math.round(lastRtePntBrgTo) + "\u00ba");
                }
            }

            // Unlike destinationdata, this uses main.appUnitsVal, refreshed from config a few
            // lines above.
            rteDistanceConverter(rtePntDistDesc, tcd, main.appUnitsVal);
            // ETA in seconds from the raw GPS speed
            rtePntEta = (rtePntDistDesc / s);

            // A point counts as reached when it is 20 seconds or less away at the current speed.
            // Example: 60 m away with s of 4 gives 15, so currentRtePnt moves on.
            if (rtePntEta != 0 && rtePntEta <= 20) {
                // True while there is a point to move past. Only then is the index incremented
                // and, when the route sound option is 1, the sound looped for 2000 ms.
                boolean rtePntReached = currentRtePnt < mSelectedRteList.size();
                if (rtePntReached)
                    currentRtePnt++;

                if (rtePntReached && ConfigData.getIntCfg(ConfigField.CFG_RTE_SOUND_PLAY) == 1) {
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.start();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                    }, 2000);
                }

                // While points remain, the point timer restarts from zero and a red marker
                // labelled with the new index replaces the old one; rtedestfun then moves
                // rteDestloc to that point. Example: with 4 points, reaching point 2 makes
                // currentRtePnt 3 and aims at the last point.
                if (mSelectedRteList.size() > currentRtePnt) {
                    current_time = Long.valueOf(0);
                    pointTimer.cancel();
                    MainActivity.mapView.removeMarker(rteDestMarker);
                    rteDestMarker = new Marker(MainActivity.mapView, "", "", mSelectedRteList.get(currentRtePnt));
                    rteRedDestMarker = true;
                    BitmapDrawable mk1mrkimg = new BitmapDrawable(main.getResources(), main.writeTextOnDrawable(currentRtePnt + "", rteRedDestMarker));
                    rteDestMarker.setMarker(mk1mrkimg);
                    rteDestMarker.setAnchor(main.mHotspot);
                    MainActivity.mapView.addMarker(rteDestMarker);
                    MainActivity.mapView.setZoom(main.mZoomCount);
                    set(time1);
                    rtedestfun(mSelectedRteList.get(currentRtePnt));
                } else {
                    // Reached after the last point, when currentRtePnt equals the list size. The
                    // final dialog opens only while alertDialogShow is 0 and routesounddialog is
                    // false.
                    if (rtePntEta != 0 && rtePntEta <= 20) {
                        try {
                            if (alertDialogShow == 0 && !routesounddialog) {
                                try {
                                    createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.rte_final_destination));
                                    routesounddialog = true;
                                    alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancel clears both guards, so the next fix within
                                            // range opens the dialog again.
                                            routesounddialog = false;
                                            alertDialogShow = 0;
                                            alertMessageDialog.dismiss();
                                        }
                                    });
                                    alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // OK stops both timers, clears the map and calls
                                            // exitRouteFun to restore the normal screen.
                                            routesounddialog = false;
                                            alertMessageDialog.dismiss();
                                            rteStarted = false;
                                            if (pointTimer != null) {
                                                pointTimer.cancel();
                                            }
                                            if (routeTimer != null)
                                                routeTimer.cancel();
                                            MainActivity.mapView.removeMarker(rteDestMarker);
                                            MainActivity.mapView.removeMarker(rteDirectionArrowMarker);
                                            Log.e("headingLine", "final rtePnt Clear");
                                            MainActivity.mapView.clear();
                                            MainActivity.mapView.clearMarkerFocus();
                                            mRouteDetailsLay.setVisibility(View.GONE);
                                            mStartRouteLay.setVisibility(View.GONE);
                                            if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                                                main.drawFavoritesOnMap();
                                            mMediaPlayer.pause();
                                            alertDialogShow = 1;
                                            exitRouteFun();
                                        }
                                    });
                                } catch (Exception e) {
                                    System.out.print("Route Exception");
                                }
                            }
                        } catch (Exception e) {
                            System.out.print("Route Exception");
                        }
                    }
                }
            }

            // Time to the point is shown as hours and minutes, minutes and seconds, or days and
            // hours. Example: 4500 s gives 1.25 h, shown as 1 H 15 M, and 150 s gives 2.5 minutes,
            // shown as 2 M 30 S.
            float timeHours = rtePntEta / 3600;
            int hours = (int) timeHours;

            if (hours == 0) {
                float timeMins = timeHours * 60;
                rtePntTimeH.setText((int) timeMins + "");
                rtePntTimeM.setText((int) ((timeMins - (int) timeMins) * 60) + "");
                rtePntTimeHunits.setText("M");
                rtePntTimeMunits.setText("S");
            } else if (hours < 24) {
                rtePntTimeH.setText(hours + "");
                rtePntTimeM.setText((int) ((timeHours - hours) * 60) + "");
                rtePntTimeHunits.setText("H");
                rtePntTimeMunits.setText("M");
            } else if (hours >= 24) {
                // hours / 24 is integer division before it becomes a float. So 30 hours gives 1.0
                // D, and the second field shows (1.25 - 1) * 24 = 6 H.
                float days = hours / 24;
                rtePntTimeH.setText(days + "");
                rtePntTimeM.setText((int) (((timeHours / 24) - (int) days) * 24) + "");
                rtePntTimeHunits.setText("D");
                rtePntTimeMunits.setText("H");
            }

            // The same split is written to the full-details dialog, only while rteFullDetDia is
            // set.
            if (rteFullDetDia) {
                if (hours == 0) {
                    float timeMins = timeHours * 60;
                    mRfdv_rtePntTimeH.setText((int) timeMins + "");
                    mRfdv_rtePntTimeM.setText((int) ((timeMins - (int) timeMins) * 60) + "");
                    mRfdv_rtePntTimeHunits.setText("M");
                    mRfdv_rtePntTimeMunits.setText("S");
                } else if (hours < 24) {
                    mRfdv_rtePntTimeH.setText(hours + "");
                    mRfdv_rtePntTimeM.setText((int) ((timeHours - hours) * 60) + "");
                    mRfdv_rtePntTimeHunits.setText("H");
                    mRfdv_rtePntTimeMunits.setText("M");
                } else if (hours >= 24) {
                    float days = hours / 24;
                    mRfdv_rtePntTimeH.setText(days + "");
                    mRfdv_rtePntTimeM.setText((int) (((timeHours / 24) - (int) days) * 24) + "");
                    mRfdv_rtePntTimeHunits.setText("D");
                    mRfdv_rtePntTimeMunits.setText("H");
                }
            }

            // Whole-route ETA in seconds, split the same way but shown only in the dialog.
            rteETA = (tcd / s);
            Log.v("rteETA", "" + rteETA);
            float TotTimeHours = rteETA / 3600;
            int totETA = (int) TotTimeHours;

            if (rteFullDetDia) {
                if (totETA == 0) {
                    float timeMins = TotTimeHours * 60;
                    mRfdv_rteTotTimeH.setText((int) timeMins + "");
                    mRfdv_rteTotTimeM.setText((int) ((timeMins - (int) timeMins) * 60) + "");
                    mRfdv_rteTotTimeHunits.setText("M");
                    mRfdv_rteTotTimeMunits.setText("S");
                } else if (totETA < 24) {
                    mRfdv_rteTotTimeH.setText(totETA + "");
                    mRfdv_rteTotTimeM.setText((int) ((TotTimeHours - totETA) * 60) + "");
                    mRfdv_rteTotTimeHunits.setText("H");
                    mRfdv_rteTotTimeMunits.setText("M");
                } else {
                    float days = totETA / 24;
                    mRfdv_rteTotTimeH.setText(days + "");
                    mRfdv_rteTotTimeM.setText((int) (((TotTimeHours / 24) - (int) days) * 24) + "");
                    mRfdv_rteTotTimeHunits.setText("D");
                    mRfdv_rteTotTimeMunits.setText("H");
                }
            }

            // Course over ground from v, truncated to whole degrees.
            rteCog.setText((int) v + "\u00ba");
            rteCogUnits.setText("T");
        } else {
            // At zero speed no ETA can be formed, so only the speed text and the direction arrow
            // are refreshed and no point can be reached.
            rteSpeed.setText("0");
            rteSpeedUnits.setText(main.speedUnits[main.appUnitsVal] + "");
            addRouteDestMarker();
        }
    }

    /**
     * Redraws the direction marker at the user's position, rotated to rtePntBrgTo, and writes the
     * bearing text. The old marker is removed first so only one exists, and the new one is added
     * only at main.mZoomCount 17 or below.
     */
    private void addRouteDestMarker() {
        if (rtePntBrgTo < 0) {
            mapView.removeMarker(rteDirectionArrowMarker);
            mapView.clearMarkerFocus();

            // Negative bearings are converted as in destinationdata: -90 shows 270º, and the
            // R.mipmap.a drawable is rotated by 270.
            rtePntBrg.setText((180 - (Math.round(rtePntBrgTo * -1))) + 180 + "\u00ba");
            LatLng loc = new LatLng(mapView.getUserLocation().getLatitude(), mapView.getUserLocation().getLongitude());
            rteDirectionArrowMarker = new Marker("", "", loc);
            directionmark = rteDirectionArrowMarker.getTitle();

            Bitmap arrowBitmap = BitmapFactory.decodeResource(main.getResources(), R.mipmap.a);
            Drawable arrow = main.getRotateDrawable(arrowBitmap, 180 - (Math.round(rtePntBrgTo * -1)) + 180);
            rteDirectionArrowMarker.setMarker(arrow);
            rteDirectionArrowMarker.setToolTip(main.arrowtool);

            // Above zoom 17 the new marker is built but kept off the map.
            if (main.mZoomCount <= 17) {
                mapView.addMarker(rteDirectionArrowMarker);
            } else {
                mapView.removeMarker(rteDirectionArrowMarker);
            }
            if (rteFullDetDia) {
                mRfdv_rtePntBrg.setText((180 - (Math.round(rtePntBrgTo * -1))) + 180 + "\u00ba");
            }
        } else {
            mapView.removeMarker(rteDirectionArrowMarker);
            mapView.clearMarkerFocus();

            LatLng loc = new LatLng(mapView.getUserLocation().getLatitude(), mapView.getUserLocation().getLongitude());
            rteDirectionArrowMarker = new Marker("", "", loc);
            directionmark = rteDirectionArrowMarker.getTitle();

            Bitmap arrowBitmap = BitmapFactory.decodeResource(main.getResources(), R.mipmap.a);
            Drawable arrow = main.getRotateDrawable(arrowBitmap, Math.round((float) rtePntBrgTo));
            rteDirectionArrowMarker.setMarker(arrow);
            rteDirectionArrowMarker.setToolTip(main.arrowtool);

            if (main.mZoomCount <= 17) {
                mapView.addMarker(rteDirectionArrowMarker);
            } else {
                mapView.removeMarker(rteDirectionArrowMarker);
            }
            rtePntBrg.setText(Math.round((float) rtePntBrgTo) + "\u00ba");
            if (rteFullDetDia) {
                mRfdv_rtePntBrg.setText(Math.round((float) rtePntBrgTo) + "\u00ba");
            }
        }
    }

    /**
     * Formats the distance to the current point for the panel and, when the full-details dialog is
     * open, that distance and the remaining route distance too. Values are scaled by
     * main.distMf[unit][0] and shown in one of three forms chosen by size.
     */
    public void rteDistanceConverter(float distance, float distToTerminal, int unit) {

        double convertDist = ((double) distance) * main.distMf[unit][0];
        double convertDistToTrm = ((double) distToTerminal) * main.distMf[unit][0];
        String routeDist;
        // Below 0.1 the value uses the small unit label distUnits[unit][0], scaled by
        // distMf[unit][1] and rounded. Unit 3 is the exception and keeps two decimals, so 0.056
        // shows as 0.06.
        if (convertDist < 0.1) {
            if (unit == 3) {
                routeDist = String.valueOf(Math.round(convertDist * 100) / 100.00);
            } else {
                routeDist = String.valueOf(Math.round(convertDist * main.distMf[unit][1]));
            }
            rtePntDist.setText(routeDist);
            rtePntDistUnits.setText(main.distUnits[unit][0]);
        } else if (convertDist >= 0.1 && convertDist <= 10) {
            if (convertDist <= 1.0 && unit == 0) {
                routeDist = Math.round(convertDist * main.distMf[unit][1]) + "";
                rtePntDistUnits.setText(main.distUnits[unit][0]);
            } else {
                routeDist = "" + Math.round(convertDist * 10) / 10.0;
                rtePntDistUnits.setText(main.distUnits[unit][1]);
            }
            rtePntDist.setText(routeDist);
        } else {
            routeDist = String.valueOf(Math.round(convertDist));
            rtePntDistUnits.setText(main.distUnits[unit][2]);
            rtePntDist.setText(routeDist);
        }

        // The dialog repeats the same three ranges for both values; distToTerminal is shown only
        // here.
        if (rteFullDetDia) {
            if (convertDist < 0.1) {
                if (unit == 3) {
                    routeDist = String.valueOf(Math.round(convertDist * 100) / 100.00);
                } else {
                    routeDist = String.valueOf(Math.round(convertDist * main.distMf[unit][1]));
                }
                mRfdv_rtePntDist.setText(routeDist);
                mRfdv_rtePntDistUnits.setText(main.distUnits[unit][0]);
            } else if (convertDist >= 0.1 && convertDist <= 10) {
                if (convertDist <= 1.0 && unit == 0) {
                    routeDist = Math.round(convertDist * main.distMf[unit][1]) + "";
                    mRfdv_rtePntDistUnits.setText(main.distUnits[unit][0]);
                } else {
                    routeDist = "" + Math.round(convertDist * 10) / 10.0;
                    mRfdv_rtePntDistUnits.setText(main.distUnits[unit][1]);
                }
                mRfdv_rtePntDist.setText(routeDist);
            } else {
                routeDist = String.valueOf(Math.round(convertDist));
                mRfdv_rtePntDistUnits.setText(main.distUnits[unit][2]);
                mRfdv_rtePntDist.setText(routeDist);
            }

            if (convertDistToTrm < 0.1) {
                if (unit == 3) {
                    routeDist = String.valueOf(Math.round(convertDistToTrm * 100) / 100.00);
                } else {
                    routeDist = String.valueOf(Math.round(convertDistToTrm * main.distMf[unit][1]));
                }
                mRfdv_rteTotDist.setText(routeDist);
                mRfdv_rteTotDistUnits.setText(main.distUnits[unit][0]);
            } else if (convertDistToTrm >= 0.1 && convertDistToTrm <= 10) {
                if (convertDistToTrm <= 1.0 && unit == 0) {
                    routeDist = Math.round(convertDistToTrm * main.distMf[unit][1]) + "";
                    mRfdv_rteTotDistUnits.setText(main.distUnits[unit][0]);
                } else {
                    routeDist = "" + Math.round(convertDistToTrm * 10) / 10.0;
                    mRfdv_rteTotDistUnits.setText(main.distUnits[unit][1]);
                }
                mRfdv_rteTotDist.setText(routeDist);
            } else {
                routeDist = String.valueOf(Math.round(convertDistToTrm));
                mRfdv_rteTotDistUnits.setText(main.distUnits[unit][2]);
                mRfdv_rteTotDist.setText(routeDist);
            }
        }
    }

    /**
     * Rewrites the running-distance text in the active layout, using the in-memory points of x.
     * With no current route the distance stays 0 and the formatted zero is shown.
     */
    public void changingUnits(RoutePojo x, int y) {
        float distance = 0;
        if (MainActivity.mRouteMang.currentRoute != null) {
            distance = distance(x, false);
        }
        if (rteEditBtnPressed) {
            mEditRouteDistanceTV.setText(showdistancemain(distance));
        } else {
            mRouteDistanceTV.setText(showdistancemain(distance));
        }
    }

    /**
     * Turns the remove-last-point button back on once the current segment has a point list.
     */
    public void clearEnabled() {
        if (MainActivity.mRouteMang.currentRoute.currSeg.rtepntlist != null)
            mRmvLastPntTV.setEnabled(true);
    }

    /**
     * Sums the straight leg lengths between consecutive points. Points come from the database when
     * fromdb is true, or from the first segment of x otherwise. Fewer than two points gives 0;
     * legs of 120 m and 80 m give 200. The result is also stored in mRouteTotalDistance.
     */
    public float distance(RoutePojo x, boolean fromdb) {
        ArrayList<LatLng> list = null;
        if (fromdb) {
            list = mRouteMang.readRoute(x.rtepnt_name);
        } else {
            if (x.segments.get(0).rtepntlist != null) {
                list = x.segments.get(0).rtePoints();
            }
        }
        Location prevLoc;
        Location currLoc;
        float total = 0;
        mRouteTotalDistance = 0;
        if (list != null) {
            if (list.size() > 1) {
                prevLoc = new Location("pp");
                prevLoc.setLatitude(list.get(0).getLatitude());
                prevLoc.setLongitude(list.get(0).getLongitude());

                for (int i = 1; i < list.size(); i++) {
                    currLoc = new Location("cc");
                    currLoc.setLatitude(list.get(i).getLatitude());
                    currLoc.setLongitude(list.get(i).getLongitude());
                    float distance = prevLoc.distanceTo(currLoc);
                    total += distance;
                    // Each leg starts where the previous one ended, so the total follows the
                    // points in stored order.
                    prevLoc = currLoc;
                }
                if (list.size() != 0)
                    mRouteTotalDistance = total;
            }
        }
        return mRouteTotalDistance;
    }

    /**
     * Same leg sum as distance, read from the database by rtepnt_name; the route dialogs use it
     * for their totals.
     */
    public float caldistance(String y) {
        ArrayList<LatLng> list = mRouteMang.readRoute(y);
        Location prevLoc;
        Location currLoc;
        float total = 0;
        mRouteTotalDistance = 0;
        if (list != null) {
            if (list.size() > 1) {
                prevLoc = new Location("pp");
                prevLoc.setLatitude(list.get(0).getLatitude());
                prevLoc.setLongitude(list.get(0).getLongitude());

                for (int i = 1; i < list.size(); i++) {
                    currLoc = new Location("cc");
                    currLoc.setLatitude(list.get(i).getLatitude());
                    currLoc.setLongitude(list.get(i).getLongitude());
                    float distance = prevLoc.distanceTo(currLoc);
                    total += distance;
                    prevLoc = currLoc;
                }
                if (list.size() != 0)
                    mRouteTotalDistance = total;
            }
        }
        return mRouteTotalDistance;
    }

    /**
     * Deletes the last point of x through the shared manager, using mode 2 while editing and 1
     * otherwise. The buttons are then updated from the list size after the delete. With no points
     * left, remove is disabled; the distance text shows only with two or more points. Exceptions
     * are printed and ignored.
     */
    private void removeLastAnno(RoutePojo x) {
        try {
            if (rteEditBtnPressed) {
                if (x.currSeg.rtepntlist.size() > 0) {
                    MainActivity.mRouteMang.deleteLastRoutePoint(2);
                }
                if (x.currSeg.rtepntlist.size() <= 0) {
                    mEditRmvLastPntTV.setEnabled(false);
                }
                if (x.currSeg.rtepntlist.size() > 1) {
                    mEditRouteDistanceTV.setVisibility(View.VISIBLE);
                }
                if (x.currSeg.rtepntlist.size() < 2) {
                    mEditRouteDistanceTV.setVisibility(View.INVISIBLE);
                }
            } else {
                if (x.currSeg.rtepntlist.size() > 0) {
                    MainActivity.mRouteMang.deleteLastRoutePoint(1);
                }
                if (x.currSeg.rtepntlist.size() <= 0) {
                    mRmvLastPntTV.setEnabled(false);
                }
                if (x.currSeg.rtepntlist.size() > 1) {
                    mRouteDistanceTV.setVisibility(View.VISIBLE);
                }
                if (x.currSeg.rtepntlist.size() < 2) {
                    mRouteDistanceTV.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            System.out.print("exception");
        }
    }

    /**
     * Asks for a name and saves the current route when it has at least two points. Fewer points
     * show the minimum-two-points alert, and with no current route nothing happens.
     */
    private void saveBtnPressed() {
        if (MainActivity.mRouteMang.currentRoute != null) {
            if (MainActivity.mRouteMang.currentRoute.currSeg.rtePoints().size() > 1) {
                View v = main.getLayoutInflater().inflate(R.layout.route_save_lay, null);
                final Dialog mBottomSheetDialog1 = new Dialog(main, R.style.MaterialDialogSheet);
                mBottomSheetDialog1.setContentView(v);
                mBottomSheetDialog1.setCancelable(true);
                // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the name
                // field stays visible.
                mBottomSheetDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mBottomSheetDialog1.getWindow().setLayout((int) (width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog1.getWindow().setGravity(Gravity.CENTER);
                mBottomSheetDialog1.show();

                final EditText input = v.findViewById(R.id.rtenameedittxt);
                TextView saveroutebtn = v.findViewById(R.id.savertebtn);
                TextView cancel = v.findViewById(R.id.cancelrtesavedia);
                input.setText(MainActivity.mRouteMang.currentRoute.routename);
                saveroutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank or all-space name skips saving, but the name dialog still closes
                        // below.
                        if (input.getText().toString().trim().length() > 0) {
                            // Set before routeingDone so that a later start reads this route's
                            // points by rtepnt_name.
                            mSelectedRoute = MainActivity.mRouteMang.currentRoute;
                            // routeingDone is called with mode 1 and routeCount. A result of 0
                            // shows the start layout and sets rteSaveBtnPressed, 2 shows
                            // error_saving_route and 1 asks for another name. Any other result
                            // shows nothing.
                            int i = MainActivity.mRouteMang.routeingDone(input.getText().toString().trim(), 1, routeCount);
                            if (i == 0) {
                                main.routefeature = false;
                                rteSaveBtnPressed = true;
                                Toast.makeText(main, "Route Saved", Toast.LENGTH_SHORT).show();
                                mSaveRouteLay.setVisibility(View.INVISIBLE);
                                mStartRoute.setVisibility(View.VISIBLE);
                                mStartRouteLay.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.error_saving_route));
                                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertMessageDialog.dismiss();
                                    }
                                });
                            } else if (i == 1) {
                                createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.provide_another_name_route));
                                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertMessageDialog.dismiss();
                                    }
                                });
                            }
                        }
                        mBottomSheetDialog1.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetDialog1.dismiss();
                    }
                });
            } else {
                createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.minimum_two_points_required));
                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessageDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Same flow as saving, but with mode 2, the route's existing name and the id parsed from
     * rtepnt_name. Success also leaves edit mode.
     */
    private void updateBtnPressed() {
        if (MainActivity.mRouteMang.currentRoute != null) {
            if (MainActivity.mRouteMang.currentRoute.currSeg.rtePoints().size() > 1) {
                mSelectedRoute = MainActivity.mRouteMang.currentRoute;
                int i = MainActivity.mRouteMang.routeingDone(mSelectedRoute.routename, 2, getSelectedRteId(mSelectedRoute.rtepnt_name));
                if (i == 0) {
                    main.routefeature = false;
                    rteSaveBtnPressed = true;
                    rteEditBtnPressed = false;
                    Toast.makeText(main, "Route Updated", Toast.LENGTH_SHORT).show();
                    mEditRouteLay.setVisibility(View.INVISIBLE);
                    mStartRoute.setVisibility(View.VISIBLE);
                    mStartRouteLay.setVisibility(View.VISIBLE);
                    mSaveRouteLay.setVisibility(View.INVISIBLE);
                } else if (i == 2) {
                    createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.error_saving_route));
                    alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                    alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertMessageDialog.dismiss();
                        }
                    });
                } else if (i == 1) {
                    createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.provide_another_name_route));
                    alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                    alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertMessageDialog.dismiss();
                        }
                    });
                }
            } else {
                createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.minimum_two_points_required));
                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessageDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns the number between the first and second underscore, so rp_7 gives 7. A name without
     * an underscore, or with a non-numeric second part, throws.
     */
    private int getSelectedRteId(String x) {
        String nameelement[] = (x.split("_"));
        int id = Integer.parseInt(nameelement[1]);
        return id;
    }

    /**
     * Replaces pointTimer with a new timer that ticks every 10 ms, starting from current_time as
     * its offset.
     */
    public void set(long time) {
        CountDownTimer CDT = new PointCountdown(time, 10, current_time);
        pointTimer = CDT;
        CDT.start();
    }

    // Counts up the time spent on the current route point; restarts itself when finished
    class PointCountdown extends CountDownTimer {
        /**
         * Elapsed time carried over from before this timer was created.
         */
        final long buf;

        PointCountdown(long millisInFuture, long countDownInterval, long buff) {
            super(millisInFuture, countDownInterval);
            buf = buff;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is the full length minus the remaining time plus the offset. Example:
            // with offset 0 and 1500 ms gone the result is 1500, which correction shows as
            // 00:00:01.
            current_time = (time1 - millisUntilFinished + buf);

            if (rteFullDetDia) {
                mRfdv_rtePntTime.setText(correction(current_time));
                if (rtePntBrgTo < 0) {
                    mRfdv_rtePntBrg.setText((180 - (Math.round(rtePntBrgTo * -1))) + 180 + "\u00ba");
                } else {
                    mRfdv_rtePntBrg.setText(Math.round(rtePntBrgTo) + "\u00ba");
                }
            }
        }

        @Override
        public void onFinish() {
            // Restarts the same timer object, which counts again from its own offset.
            pointTimer.start();
        }
    }

    /**
     * Starts the whole-route timer in the same way, with totalcurrent_time as its offset.
     */
    public void totset(long time) {
        CountDownTimer CDT = new RouteCountdown(time, 10, totalcurrent_time);
        routeTimer = CDT;
        CDT.start();
    }

    // Counts up the total route time and refreshes the full details dialog
    class RouteCountdown extends CountDownTimer {
        final long buf;

        RouteCountdown(long millisInFuture, long countDownInterval, long buff) {
            super(millisInFuture, countDownInterval);
            buf = buff;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // While the dialog is open, each 10 ms tick also rewrites the bearings, distances,
            // ETAs and speed from the latest stored values, so the dialog stays current between
            // fixes.
            totalcurrent_time = (time1 - millisUntilFinished + buf);

            if (rteFullDetDia) {
                mRfdv_rteTotTime.setText(correction(totalcurrent_time));
                if (lastRtePntBrgTo < 0) {
                    mRfdv_rteTotBrg.setText((180 - (Math.round(lastRtePntBrgTo * -1))) + 180 + "\u00ba");
                } else {
                    mRfdv_rteTotBrg.setText(Math.round(lastRtePntBrgTo) + "\u00ba");
                }

                // Uses totdist from destinationdata, not the tcd value computed in updateData.
                rteDistanceConverter(rtePntDistDesc, totdist, main.appUnitsVal);

                // Same split of the point ETA into units as in updateData.
                float timeHours = rtePntEta / (float) 3600;
                int hours = (int) timeHours;

                if (hours == 0) {
                    float timeMins = timeHours * 60;
                    mRfdv_rtePntTimeH.setText((int) timeMins + "");
                    mRfdv_rtePntTimeM.setText((int) ((timeMins - (int) timeMins) * 60) + "");
                    mRfdv_rtePntTimeHunits.setText("M");
                    mRfdv_rtePntTimeMunits.setText("S");
                } else if (hours < 24) {
                    mRfdv_rtePntTimeH.setText(hours + "");
                    mRfdv_rtePntTimeM.setText((int) ((timeHours - hours) * 60) + "");
                    mRfdv_rtePntTimeHunits.setText("H");
                    mRfdv_rtePntTimeMunits.setText("M");
                } else if (hours >= 24) {
                    float days = hours / 24;
                    mRfdv_rtePntTimeH.setText(days + "");
                    mRfdv_rtePntTimeM.setText((int) (((timeHours / 24) - (int) days) * 24) + "");
                    mRfdv_rtePntTimeHunits.setText("D");
                    mRfdv_rtePntTimeMunits.setText("H");
                }

                // Same whole-route ETA split as in updateData.
                float TotTimeHours = rteETA / (float) 3600;
                int totETA = (int) TotTimeHours;

                if (totETA == 0) {
                    float timeMins = TotTimeHours * 60;
                    mRfdv_rteTotTimeH.setText((int) timeMins + "");
                    mRfdv_rteTotTimeM.setText((int) ((timeMins - (int) timeMins) * 60) + "");
                    mRfdv_rteTotTimeHunits.setText("M");
                    mRfdv_rteTotTimeMunits.setText("S");
                } else if (totETA < 24) {
                    mRfdv_rteTotTimeH.setText(totETA + "");
                    mRfdv_rteTotTimeM.setText((int) ((TotTimeHours - totETA) * 60) + "");
                    mRfdv_rteTotTimeHunits.setText("H");
                    mRfdv_rteTotTimeMunits.setText("M");
                } else {
                    float days = totETA / 24;
                    mRfdv_rteTotTimeH.setText(days + "");
                    mRfdv_rteTotTimeM.setText((int) (((TotTimeHours / 24) - (int) days) * 24) + "");
                    mRfdv_rteTotTimeHunits.setText("D");
                    mRfdv_rteTotTimeMunits.setText("H");
                }

                // Same speed split as in updateData, taken from the stored speed.
                if (speed != 0) {
                    speedFull = Math.round(speed * 10) / 10.0;
                    speedInt = (int) speedFull;
                    speedUnit = main.speedUnits[main.appUnitsVal];
                    speedDec = (int) (Math.round((speedFull - speedInt) * 10) / 10.0 * 10);

                    if (speedInt < 10) {
                        rteSpeed.setText(speedInt + "." + speedDec);
                        rteSpeedUnits.setText("." + speedUnit);
                    } else {
                        rteSpeed.setText("" + speedInt);
                        rteSpeedUnits.setText("" + speedUnit);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Restarts the route timer, which counts again from its original offset.
            routeTimer.start();
        }
    }

    /**
     * Resets route drawing and hides every route layout. Outside edit mode the unsaved current
     * route is deleted from the shared manager; in edit mode only the edit distance text is reset.
     */
    public void clearAnnotations() {
        main.routefeature = false;
        rteStarted = false;
        mRouteTotalDistance = 0;
        int units = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
        if (rteEditBtnPressed) {
            mEditRouteDistanceTV.setText(String.format("0.0 %s", main.distUnits[units][0]));
        } else {
            mRouteDistanceTV.setText(String.format("0.0 %s", main.distUnits[units][0]));
            MainActivity.mRouteMang.deleteCurrentRoute();
        }
        mRmvLastPntTV.setEnabled(false);
        // changingUnits then rewrites the distance text from whatever currentRoute remains after
        // the delete above.
        changingUnits(MainActivity.mRouteMang.currentRoute, units);
        mSaveRouteLay.setVisibility(View.GONE);
        main.mRouteMsgView.setVisibility(View.GONE);
        mEditRouteLay.setVisibility(View.GONE);
        mRouteStartView.setVisibility(View.GONE);
        mRouteDetailsLay.setVisibility(View.GONE);
        mStartRouteLay.setVisibility(View.GONE);
    }

    // Formats a millisecond count as hh:mm:ss
    public String correction(long current) {
        // Example: 3,725,000 ms is 3725 s and 62 minutes, which gives 01:02:05. Minutes over 59
        // wrap through % 60, hours do not wrap, and each part is padded to two digits.
        long roundseconds = current / 1000;
        long rminits = roundseconds / 60;
        String hour = String.valueOf(rminits / 60);
        if (hour.length() == 1)
            hour = "0" + hour;
        String minits = String.valueOf((rminits > 59) ? (rminits % 60) : rminits);
        if (minits.length() == 1)
            minits = "0" + minits;
        String seconds = String.valueOf(roundseconds % 60);
        if (seconds.length() == 1)
            seconds = "0" + seconds;
        String milis = String.valueOf(current % 1000 / 10);
        return hour + ":" + minits + ":" + seconds;
    }

    /**
     * Uses the same size ranges as rteDistanceConverter but returns one string with the unit label
     * added directly; for example, a value that scales to 3.46 gives 3.5 followed by
     * distUnits[unit][1]. Any exception yields 0.
     */
    private String showdistancemain(float v) {
        try {
            // Refreshes main.appUnitsVal from config, so callers and later updates see the current
            // unit choice.
            main.appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
            double y = ((double) v) * main.distMf[main.appUnitsVal][0];
            String total;
            if (y < 0.1) {
                if (main.appUnitsVal == 3) {
                    total = Math.round(y * 100) / 100.00 + main.distUnits[main.appUnitsVal][0];
                } else {
                    total = Math.round(y * main.distMf[main.appUnitsVal][1]) + main.distUnits[main.appUnitsVal][0];
                }
            } else if (y >= 0.1 && y <= 10) {
                if (y <= 1.0 && main.appUnitsVal == 0) {
                    total = Math.round(y * main.distMf[main.appUnitsVal][1]) + main.distUnits[main.appUnitsVal][0];
                } else {
                    total = Math.round(y * 10) / 10.0 + main.distUnits[main.appUnitsVal][1];
                }
            } else {
                total = Math.round(y) + main.distUnits[main.appUnitsVal][2];
            }
            return total;
        } catch (Exception e) {
            return "0";
        }
    }
}
