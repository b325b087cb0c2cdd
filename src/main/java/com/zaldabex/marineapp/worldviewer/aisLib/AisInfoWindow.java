/*
 * Shows a vessel callout pinned to a map coordinate, reusing the one view mView1 each time. open
 * first fills that view through onOpen, then detaches any earlier placement with close, and adds
 * the view to the MapView at the given coordinate and offsets. onOpen fills in the text and the
 * distance from the user's location, and picks a background and tip colour from the vessel type.
 * It also wires the clicks: tapping the title closes the callout, and tapping the body opens a
 * details dialog. mIsVisible records whether the view is currently attached, so close only
 * detaches it when open has placed it.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

public class AisInfoWindow implements AisDetailsViewController.ShowOnMapButton {
    /**
     * The single callout view reused by every open call; onOpen expects it to contain the tip,
     * layout and text views it looks up by id.
     */
    View mView1;
    /**
     * True only between open and close; close checks it so it never calls removeView through a
     * null parent.
     */
    boolean mIsVisible = false;
    MapView mMapView;
    MainActivity ma ;
    /**
     * Distance in metres from the user to the vessel last shown, written only when a user location
     * exists.
     */
    float distFromGps ;

    public AisInfoWindow(  View v, MainActivity currentActivity, MapView mapView) {
        mMapView =  mapView;
        ma = currentActivity;
        mView1 = v;
    }

    /**
     * onOpen fills the view before close detaches it, and close must run before addView, because
     * Android rejects adding a view that already has a parent.
     */
    public AisInfoWindow open( AisCallOutView aisCallOutView, LatLng latLng, int offsetX, int offsetY, AisMarker marker) {
        onOpen( aisCallOutView, marker);
        MapView.LayoutParams lp = new MapView.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    latLng,  /* location */
                                    8,   /* gravity */
                                    offsetX,
                                    offsetY
                                    );

        close();
        mMapView.addView(mView1, lp);
        mIsVisible = true;
        return this;
    }

    /**
     * Every lookup and assignment runs inside one try, so an exception part way through is only
     * printed and leaves the fields set before it in place.
     */
    public void onOpen(  AisCallOutView aisCallOutView,  AisMarker aisMarker) {
        try {
            AisTipView tipview =  (AisTipView) mView1.findViewById(R.id.ais_tip2);

            LinearLayout mainScreen = (LinearLayout) mView1.findViewById(R.id.aisTip);

            ImageView iconView = (ImageView) mView1.findViewById(R.id.ais_info_ic);
            TextView title = (TextView) mView1.findViewById(R.id.aisToolTipTitle);
            TextView aisSnippetDest = (TextView) mView1.findViewById(R.id.aisToolTipDest);
            TextView aisSnippetCourse = (TextView) mView1.findViewById(R.id.aisToolTipCourse);
            TextView aisSnippetSpeed = (TextView) mView1.findViewById(R.id.aisToolTipSpeed);
            TextView aisSnippetETA = (TextView) mView1.findViewById(R.id.aisToolTipETA);
            TextView aisSnippetDist = (TextView) mView1.findViewById(R.id.aisToolTipDist);

            title.setText(aisCallOutView.getTitle());
            aisSnippetDest.setText(aisMarker.vesselDest);
            // Course and speed are shown as raw numbers with a degree sign or "kn" appended and no
            // rounding.
            aisSnippetCourse.setText(aisMarker.vesselCog + "º");
            aisSnippetSpeed.setText(aisMarker.vesselSpeed + "kn");
            aisSnippetETA.setText(aisMarker.vesselTime);
            // The two Location objects exist only so Location.distanceTo can return the distance
            // between the points in metres.
            Location vesselLocation = new Location("") ;
            vesselLocation.setLatitude(aisMarker.loc.getLatitude());
            vesselLocation.setLongitude(aisMarker.loc.getLongitude());

            // Before the first GPS fix the map has no user location, and the distance stays blank.
            if (MainActivity.mapView.getUserLocation() == null) {
                aisSnippetDist.setText("");
            } else {
                Location mGpsLocation = new Location("") ;
                mGpsLocation.setLatitude( MainActivity.mapView.getUserLocation().getLatitude());
                mGpsLocation.setLongitude (MainActivity.mapView.getUserLocation().getLongitude());


                distFromGps = mGpsLocation.distanceTo(vesselLocation) ;

                // highlight vessels closer than one nautical mile
                if(distFromGps < 1852) {
                    aisSnippetDist.setTextColor(Color.RED);
                } else {
                    aisSnippetDist.setTextColor(Color.BLACK);
                }
                // The configured unit index selects the row of MainActivity's distMf and distUnits
                // tables used for the conversion.
                aisSnippetDist.setText ( displayDistanceConverter(distFromGps, (int)ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS))) ;
            }
            // Types 0 to 7 each get their own background drawable and matching tip colour, and any
            // other value falls through to the grey unknown style; AisTipView paints its triangle
            // with mPaint the next time it draws.
            if (aisMarker.vesselType == 0) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_cargo_yellow);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#fbfc08"));

            } else if (aisMarker.vesselType == 1) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_tanker_orange);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#f4a432"));

             } else if (aisMarker.vesselType == 2) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_passenger_p_green);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#20fd02"));

            } else if (aisMarker.vesselType == 3) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_hsc_green);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#1d9e2d"));

            } else if (aisMarker.vesselType == 4) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_sailing_pink);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#f93ff5"));

            } else if (aisMarker.vesselType == 5) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_fishing_blue);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#6ec4fc"));

            } else if (aisMarker.vesselType == 6) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_military_red);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#eb2b31"));

            } else if (aisMarker.vesselType == 7) {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_auxiliary_blue);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#689ce1"));
            } else {
                mainScreen.setBackgroundResource(R.drawable.shape_ais_unknown_ash);
                mainScreen.setAlpha(0.9f);
                tipview.mPaint.setColor(Color.parseColor("#c4c4c4"));
            }

            // The title acts as the close control and detaches the callout from the map.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            // The body opens the details dialog and passes this window as its show-on-map
            // callback; the dialog is 95% of MainActivity.width wide with a transparent window
            // background, so only the inflated layout's own shape is visible.
            mainScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View customDialogView = MainActivity.aisDVC.init(MainActivity.inflater.inflate(R.layout.ais_vessel_details_view, null), aisMarker, 1, AisInfoWindow.this);
                    MainActivity.aisDetailsDialog = new Dialog(ma, R.style.MaterialDialogSheet);
                    MainActivity.aisDetailsDialog.setContentView(customDialogView);
                    MainActivity.aisDetailsDialog.setCancelable(true);
                    MainActivity.aisDetailsDialog.getWindow().setLayout((int) (MainActivity.width * .95), ViewGroup.LayoutParams.WRAP_CONTENT);
                    MainActivity.aisDetailsDialog.getWindow().setGravity(Gravity.CENTER);
                    ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
                    MainActivity.aisDetailsDialog.getWindow().setBackgroundDrawable(d);
                    MainActivity.aisDetailsDialog.show();

                }
            });

        } catch (Exception e) {
          System.out.println("Exception is");
        }
    }

    /**
     * Converts metres by the factor distMf[k][0], then chooses the format by size. Below 0.1 it
     * uses the small unit, distUnits[k][0]. From 0.1 to 10 it usually shows one decimal with
     * distUnits[k][1]; for example, 3.456 rounds as 34.56 to 35 and then back to 3.5. Above 10 it
     * shows a whole number, a space and distUnits[k][2].
     */
    private String displayDistanceConverter (float dist, int k) {
        double tmpDist;
        tmpDist = dist * ma.distMf[k][0];
        if(tmpDist < 0.1) {
            // Unit index 3 keeps its own value to two decimals (0.0567 becomes 5.67, rounds to 6,
            // then 0.06), while other indexes scale up by distMf[k][1] to a whole number in the
            // small unit.
            if(k==3) {
                tmpDist = Math.round(tmpDist * 100);
                tmpDist = tmpDist / 100;
                return  tmpDist + ma.distUnits[k][0];
            } else {
                return Math.round(tmpDist * ma.distMf[k][1]) + ma.distUnits[k][0];
            }
        } else if (tmpDist >= 0.1  && tmpDist <= 10){
            // For unit index 0, values up to 1 still use the small unit, scaled by distMf[k][1],
            // rather than one decimal of the large unit.
            if(tmpDist <= 1 && k==0) {
                return Math.round(tmpDist * ma.distMf[k][1]) + ma.distUnits[k][0];
            } else {
                tmpDist = Math.round(tmpDist * 10);
                tmpDist = tmpDist / 10;
                return tmpDist + ma.distUnits[k][1];
            }
        } else {
            return Math.round(tmpDist) + " " + ma.distUnits[k][2];
        }
    }
    /**
     * Close this InfoWindow
     */
    public AisInfoWindow close() {
        // Returns this so callers can chain calls, and does nothing when the callout is not
        // attached.
        if (mIsVisible) {
            mIsVisible = false;
            ((ViewGroup)mView1.getParent()).removeView(mView1);
        }
        return this;
    }

    @Override
    public void showOnMapButtonClicked (){

    }
}
