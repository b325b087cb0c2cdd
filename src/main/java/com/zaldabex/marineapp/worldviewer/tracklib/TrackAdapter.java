/*
 * Binds a list of saved tracks to rows that show each track's name with an on or off icon. The
 * constructor takes four parallel lists that are read by row position: display names, point table
 * names, states and segment counts. Tapping the details view asks the host screen to display the
 * track. Tapping the row centres the map on the track's first segment when the track is on, or
 * asks for confirmation before displaying it when it is off. The host context is cast to
 * MainActivity or Search, so the adapter works only inside those screens.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

public class TrackAdapter extends BaseAdapter {

    /**
     * Indexed together with trackTables and trackStates, so position i in each list refers to the
     * same track. All three must be at least as long as list, whose size is the row count.
     */
    private ArrayList<String> list = new ArrayList<>(),trackTables=new ArrayList<> ();
    private ArrayList<String> trackStates=new ArrayList<> ();
    private ArrayList<Integer> segmentCounts=new ArrayList<> ();
    private Context context;
    private static class Trcklistdet {
        TextView listItemText,gotodetails;
    }
    /**
     * Records the state of the row bound most recently: 0 before any bind, 1 when that row was on,
     * 2 when it was off.
     */
    int lastState;
    public TrackAdapter(Context context, ArrayList<String> list, ArrayList<String> fav1, ArrayList<String> sta, ArrayList<Integer> seg) {
        this.list = list;
        this.context = context;
        this.trackTables = fav1;
        this.trackStates = sta;
        this.segmentCounts = seg;
        lastState=0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TrackAdapter.Trcklistdet listViewHolder;
        // Inflates the row layout only for a new view and caches its two TextViews in the tag, so
        // recycled views skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.trackrow, null);
            listViewHolder = new TrackAdapter.Trcklistdet();
            listViewHolder.gotodetails = view.findViewById(R.id.gotodetails);
            listViewHolder.listItemText = view.findViewById(R.id.tracklistname);

            view.setTag(listViewHolder);
        } else {
            listViewHolder = (TrackAdapter.Trcklistdet) view.getTag();
        }
        listViewHolder.listItemText.setText("\t"+list.get(position));
        // Any state other than the exact string "on", including a different letter case, shows the
        // off icon.
        if(trackStates.get(position).equals("on")) {
            listViewHolder.listItemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trackon, 0, 0, 0);
            lastState=1;
        }
        else {
            listViewHolder.listItemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trackoff, 0, 0, 0);
            lastState=2;
        }

        // Listeners are reassigned on every bind because a recycled view still carries the
        // listener, and the captured position, of the row it showed before.
        listViewHolder.gotodetails.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // MainActivity receives segment 1, and its track list dialog is closed through the
           // static reference. Any other host is cast to Search.
           if(context instanceof MainActivity){
               ((MainActivity)context).displayTrack(1,trackTables.get(position));

               MainActivity.tracklistdia.dismiss();
           }else{
               ((Search)context).displayTrack(trackTables.get(position));
           }
        }
    });

    view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(trackStates.get(position).equals("on")){
                if(context instanceof MainActivity) {

                    // Centring reads the first point of segment 1, so that segment must hold at
                    // least one point.
                    ArrayList<LatLng> coor=((MainActivity)context).tvc.ttc.getLatLng(1,trackTables.get(position)) ;
                    MainActivity.mapView.setCenter(coor.get(0));
                    MainActivity.mapView.setZoom(16.5f);
                    MainActivity.tracklistdia.dismiss();
                }
            }else{
                View mView =LayoutInflater.from(context).inflate(R.layout.alert_msg_layout, null);
                final Dialog alertMessageDialog = new Dialog(context, R.style.MaterialDialogSheet);
                alertMessageDialog.setContentView(mView);
                alertMessageDialog.setCancelable(true);
                // The dialog width is 90 percent of the screen width, for example 972 px on a 1080
                // px screen.
                final int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
                alertMessageDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertMessageDialog.getWindow().setGravity(Gravity.CENTER);

                final  TextView alertTitleTxt = mView.findViewById(R.id.alertTitleTxt);
                final TextView alertMessageTxt = mView.findViewById(R.id.alertMessageTxt);
                final  TextView cancelBtn = mView.findViewById(R.id.cancelBtn);
                final  TextView okBtn = mView.findViewById(R.id.okBtn);
                // Overrides the earlier setCancelable(true), so only the two buttons close the
                // dialog.
                alertMessageDialog.setCancelable(false);
                alertMessageDialog.show();
                alertTitleTxt.setText(context.getResources().getString(R.string.alert));
                alertMessageTxt.setText(context.getResources().getString(R.string.track_is_off));
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                            alertMessageDialog.dismiss();

                            }
                        });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessageDialog.dismiss();
                        // Only MainActivity displays the track after confirmation. In Search the
                        // OK button just closes the dialog.
                        if(context instanceof MainActivity) {
                            ((MainActivity)context).displayTrack(1,trackTables.get(position));
                        }
                    }
                });
            }
        }
    });

    return view;
    }

}
