/*
 * Feeds AIS vessels into a RecyclerView. Each row shows a vessel name and its straight-line
 * distance from the map's user location, formatted in the configured distance unit. A Filter
 * narrows the shown list by vessel name. Tapping a row opens a vessel-details dialog built through
 * MainActivity's shared controller. The full list is the same object the owning MyInfoAisList
 * sorts after setting this adapter; the shown list starts as that same object and is replaced only
 * by filter results.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyInfoAisDataAdapter extends RecyclerView.Adapter<MyInfoAisDataAdapter.MyInfoAisDataViewHolder> implements Filterable {

    private Context mCtx;
    private List<AisMarker> aisDataPojos;
    /**
     * Starts as the same object as aisDataPojos. It points to a separate list only after a
     * non-empty query is published.
     */
    private List<AisMarker> aisDataListFiltered;
    private MyInfoAisList myInfoAisList;

    public MyInfoAisDataAdapter(FragmentActivity activity, List<AisMarker> aisDataPojos, MyInfoAisList myInfoAisList) {
        this.mCtx = activity;
        this.aisDataPojos = aisDataPojos;
        this.aisDataListFiltered = aisDataPojos;
        this.myInfoAisList = myInfoAisList;

    }


    /**
     * Rows are indexed by the distance-unit setting, 0 to 3, as the trailing comments show.
     * Columns hold the unit label for short, middle and long distances.
     */
    private String[][] distUnits = {
                    {"Mt", "Km", "Km"},     // meters
                    {"Yd", "Mi", "Mi"},     // yards
                    {"Ft", "Nm", "Nm"},     // feet
                    {"Nm", "Nm", "Nm"}};    // naut miles

    /**
     * Column 0 turns metres into the long unit, for example 1000 m × 0.001 = 1 km. Column 1 turns
     * the long unit back into the short one, for example 1 mi × 1760 = 1760 yd.
     */
    private double[][] distMf = {
                    {0.001, 1000d},
                    {0.000621371, 1760d},
                    {0.000539957, 6076.12},
                    {0.000539957, 6076.12}};

    @NonNull
    @Override
    public MyInfoAisDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent drops the XML root's layout params. The params are set
        // explicitly so each row fills the list width and wraps its height.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.myinfo_ais_ship_row, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyInfoAisDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyInfoAisDataViewHolder holder, int position) {
        AisMarker aisMarker = aisDataListFiltered.get(position);
        DecimalFormat decimalFormat = new DecimalFormat("#.######");

        holder.myInfoAisTitle.setText(aisMarker.vesselName);
        // Both ends are plain Location objects, so distanceTo returns the distance in metres
        // between the vessel and the user.
        Location startLoc = new Location("");
        startLoc.setLatitude(aisMarker.vesselLatitude);
        startLoc.setLongitude(aisMarker.vesselLongitude);
        // Before the first GPS fix the map has no user location, and the distance stays blank.
        if (MainActivity.mapView.getUserLocation() == null) {
            holder.myInfoAisDistToGps.setText("");
        } else {
            Location endLoc=new Location("");
            endLoc.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
            endLoc.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());
            float measure= endLoc.distanceTo(startLoc);
            // The configured unit index picks the row of distMf and distUnits in
            // displayDistanceConverter, so it must be 0 to 3.
            String dist = displayDistanceConverter(measure,(int)ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
            holder.myInfoAisDistToGps.setText(dist);
        }

        holder.myInfoAisListRowLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped marker and this list fragment are handed to the details controller;
                // the fragment serves as its ShowOnMapButton callback.
                final View aisDv = MainActivity.aisDVC.init(MainActivity.inflater.inflate(R.layout.ais_vessel_details_view, null),aisMarker,2,myInfoAisList);
                MainActivity.aisDetailsDialog = new Dialog(mCtx, R.style.MaterialDialogSheet);
                MainActivity.aisDetailsDialog.setContentView(aisDv);
                MainActivity.aisDetailsDialog.setCancelable(true);

                // The dialog takes 95% of the width stored in MainActivity.width. Its window
                // background is made transparent so only the content layout's own background
                // shows.
                MainActivity.aisDetailsDialog.getWindow().setLayout((int) (MainActivity.width * .95), WindowManager.LayoutParams.WRAP_CONTENT);
                MainActivity.aisDetailsDialog.getWindow().setGravity(Gravity.CENTER);
                MainActivity.aisDetailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                MainActivity.aisDetailsDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return aisDataListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs off the UI thread and publishResults runs on it, as Filter does.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                //Creating the filtered vessel list


                String charString = constraint.toString();
                List<AisMarker> resultList;
                // An empty query hands back the full list object itself, so clearing the search
                // restores every vessel.
                if (charString.isEmpty()) {
                    resultList = aisDataPojos;
                } else {
                    List<AisMarker> filteredAisShipDetailsList = new ArrayList<>();

                    // Every query is matched against the full list, not against the previous
                    // result, so deleting characters widens the list again.
                    for (AisMarker row : aisDataPojos) {
                        // The match is a case-insensitive substring test, with a case-sensitive
                        // test as a second chance. For example, "mar" matches "MARINA".
                        if (row.vesselName.toLowerCase().contains(charString.toLowerCase()) || row.vesselName.contains(constraint)) {
                            filteredAisShipDetailsList.add(row);
                        }
                    }

                    //setting the filterd list to data list
                    resultList = filteredAisShipDetailsList;
                }

                //Finally returning filter so it can filter through searchview argument.
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //Set the main data with the filtered one
                aisDataListFiltered = (ArrayList<AisMarker>) results.values;

                //Refresh the RecylerView
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Metres are first converted to the long unit. Below 0.1 of the long unit, the value is shown
     * in the short unit as a whole number; for example, 50 m at index 1 gives 0.031 mi × 1760 →
     * "55Yd". Nautical miles (index 3) instead keep two decimals: 100 m gives 0.054 → "0.05Nm".
     * From 0.1 to 10, metric values up to 1 km stay whole metres (850 m → "850Mt"). Other values
     * in this range get one decimal of the long unit (5000 m at index 2 gives 2.6998 → "2.7Nm").
     * Above 10, the value is rounded to a whole number with a space before the label (20000 m at
     * index 0 → "20 Km").
     */
    private String displayDistanceConverter(float dist, int changeFactor) {
        String displayDist;
        double value = (dist * distMf[changeFactor][0]);
        if (value < .1) {
            if (changeFactor == 3) {
                value = Math.round(value * 100);
                displayDist = value / 100 + distUnits[changeFactor][0];
            } else {
                displayDist = Math.round(value * distMf[changeFactor][1]) + distUnits[changeFactor][0];
            }
        } else if (value <= 10 && value >= .1) {
            if (value <= 1 && changeFactor == 0) {
                displayDist = Math.round(value * distMf[changeFactor][1]) + distUnits[changeFactor][0];
            } else {
                // The value is rounded to a whole number of tenths and then divided as a double,
                // so a whole result still prints a decimal, for example 3.0.
                value = Math.round(value * 10);
                displayDist = value / 10 + distUnits[changeFactor][1];
            }

        } else {
            displayDist = Math.round(value) + " " + distUnits[changeFactor][2];
        }
        return displayDist;
    }
    /**
     * Caches the row's title, distance text and clickable layout so that binding does not look
     * them up again.
     */
    class MyInfoAisDataViewHolder extends RecyclerView.ViewHolder {

        TextView myInfoAisTitle,myInfoAisDistToGps;
        LinearLayout myInfoAisListRowLay;

        public MyInfoAisDataViewHolder(View itemView) {
            super(itemView);
            myInfoAisTitle = itemView.findViewById(R.id.myInfoAisTitle);
            myInfoAisDistToGps = itemView.findViewById(R.id.myInfoAisDistToGps);
            myInfoAisListRowLay = itemView.findViewById(R.id.myInfoAisListRowLay);
        }
    }
}
