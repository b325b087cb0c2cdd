/*
 * Builds the chart catalog dialog: it loads the bundled chart list from a raw JSON resource,
 * matches it against the downloaded-chart rows in the SQLite table, and fills two lists. One list
 * shows charts still available, sorted by distance from the map's screen centre; the other shows
 * charts recorded as downloaded. Boundary outlines for both groups are drawn on the shared
 * MainActivity map view. When a downloaded chart is checked, the dialog closes and a background
 * task finds that chart in a fresh copy of the JSON list. It then centres the map on it, stores
 * its index in the config, and hands it to the tile manager and the ChartInterface callback.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.adapters.ChartListAdapter;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.adapters.DownloadedChartListAdapter;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartCoordinatePojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.DownloadedChartsPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartCatalog implements DownloadedChartListAdapter.CheckedChartInterface {
    private ChartInterface chartInterface;
    private Context mCtx;
    /**
     * availableChartsList starts as a copy of offlineChartsList and loses each chart whose tiles
     * are on disk; downloadedChartsFullData holds catalog entries matched by name to database
     * rows; totalChartsList is reloaded by the background task.
     */
    private List<OfflineChartsListPojo> availableChartsList, offlineChartsList, totalChartsList, downloadedChartsFullData;

    private RecyclerView recyclerView;
    private RecyclerView downloadedChartsList;
    /**
     * Index into totalChartsList of the chart last chosen; written on the worker thread in
     * doInBackground and read on the UI thread in onPostExecute.
     */
    int selectedChartIndex;

    public ChartCatalog(Context mCtx, ChartInterface chartInterface) {
        this.mCtx = mCtx;
        this.chartInterface = chartInterface;
    }

    /**
     * Must be called with the inflated catalog layout, since it fills every list that
     * addChartBoundaries and the adapters read. It also reads MainActivity.mapView and the screen
     * size, so the map must already be set up.
     */
    public View init(View inflatedView) {

        offlineChartsList = getJsonFileData();
        TextView chartListClose = inflatedView.findViewById(R.id.chartListClose);
        final TextView downloadedChartsListTxt = inflatedView.findViewById(R.id.downloadedChartsListTxt);
        chartListClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.chartCatalogDialog.dismiss();
            }
        });
        recyclerView = inflatedView.findViewById(R.id.chartsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mCtx));
        recyclerView.setNestedScrollingEnabled(false);
        downloadedChartsList = inflatedView.findViewById(R.id.downloadedChartsListView);
        downloadedChartsList.setHasFixedSize(true);
        downloadedChartsList.setLayoutManager(new LinearLayoutManager(mCtx));
        downloadedChartsList.setNestedScrollingEnabled(false);
        availableChartsList = new ArrayList<>();
        downloadedChartsFullData = new ArrayList<>();
        // The copy holds the same element objects, so the later removal from availableChartsList
        // finds each chart by reference and leaves offlineChartsList untouched.
        availableChartsList = new ArrayList<>(offlineChartsList);

        List<DownloadedChartsPojo> adapterList = new ChartDownloadManagerDB(mCtx).read();
        if (adapterList.size() > 0) {
            downloadedChartsListTxt.setVisibility(View.VISIBLE);
            for (int i = 0; i < offlineChartsList.size(); i++) {
                for (int j = 0; j < adapterList.size(); j++) {
                    // Names are matched ignoring case, so a row named "harbour a" matches a
                    // catalog entry named "Harbour A".
                    if (adapterList.get(j).getDownloadedChartName().equalsIgnoreCase(offlineChartsList.get(i).getChartName())) {
                        downloadedChartsFullData.add(offlineChartsList.get(i));
                        offlineChartsList.get(i).getChartName();
                        // A chart counts as downloaded only when both of its tile files, the
                        // chart10 and chart14 names from the JSON, exist in the Offline_Charts
                        // folder under MainActivity.appName.
                        File chart10 = new File(MainActivity.appName + "/Offline_Charts/" + offlineChartsList.get(i).getMbtilesNames().getChart10());
                        File chart14 = new File(MainActivity.appName + "/Offline_Charts/" + offlineChartsList.get(i).getMbtilesNames().getChart14());

                        // Both tile files present: the chart is downloaded, so it is no longer listed as available
                        if (chart10.exists() && chart14.exists()) {
                            availableChartsList.remove(offlineChartsList.get(i));
                        } else {
                            // A row whose tile files are missing is deleted from the database.
                            // Only when that delete succeeds is the selection moved to the first
                            // remaining row and the row dropped from adapterList.
                            boolean result = OfflineChartManager.chartDownloadManagerDB.delete(offlineChartsList.get(i).getChartName());
                            if (result) {
                                List<DownloadedChartsPojo> adapterList1 = new ChartDownloadManagerDB(mCtx).read();
                                if (adapterList1.size() > 0) {
                                    //Select the first remaining downloaded chart
                                    adapterList1.get(0).setChartSelectedVal(1);
                                    OfflineChartManager.chartDownloadManagerDB.updateChartState(adapterList1.get(0));
                                } else {
                                    //Make the downloaded offline charts list to invisible
                                    downloadedChartsListTxt.setVisibility(View.INVISIBLE);
                                }
                                // Removing the row here keeps it out of the downloaded-charts
                                // adapter built below.
                                adapterList.remove(j);
                            }
                        }
                    }
                }
            }
        } else {
            //Make the downloaded offline charts list to invisible
            downloadedChartsListTxt.setVisibility(View.INVISIBLE);
        }

        // Checked again because the matching above can empty adapterList even when it started
        // non-empty.
        if (adapterList.size() > 0) {
            DownloadedChartListAdapter d = new DownloadedChartListAdapter(mCtx, adapterList, this);
            downloadedChartsList.setAdapter(d);

        } else {
            //Make the downloaded offline charts list to invisible
            downloadedChartsListTxt.setVisibility(View.INVISIBLE);
        }

        // The map point under the screen centre is the reference for sorting, so the nearest
        // charts are listed first.
        LatLng latLng = (LatLng) MainActivity.mapView.getProjection().fromPixels(MainActivity.width / 2f, MainActivity.height / 2f);
        Collections.sort(availableChartsList, new SortOfflineCharts(latLng));
        ChartListAdapter mAdapter = new ChartListAdapter(mCtx, availableChartsList);
        recyclerView.setAdapter(mAdapter);
        addChartBoundaries();
        return inflatedView;
    }

    /**
     * Draws one outline per chart with stroke width 3: available charts in their own colour from
     * the JSON, and downloaded charts in one fixed green.
     */
    private void addChartBoundaries() {
        Map<String, PathOverlay> chartsMap = new HashMap<>();
        for (int cr = 0; cr < availableChartsList.size(); cr++) {
            // Color.parseColor throws IllegalArgumentException on a malformed colour code from the
            // JSON, which would stop init before the overlays are added.
            chartsMap.put(availableChartsList.get(cr).getChartName(), new PathOverlay(Color.parseColor(availableChartsList.get(cr).getChartColorCode()), 3));
            chartsMap.get(availableChartsList.get(cr).getChartName()).addPoints(getLatLng(availableChartsList.get(cr).getChartCoordinates()));
        }
        for (int cr = 0; cr < availableChartsList.size();
             cr++) {
            MainActivity.mapView.addOverlay(chartsMap.get(availableChartsList.get(cr).getChartName()));
        }

        // To display downloaded offline charts
        if (downloadedChartsFullData.size() > 0) {
            Map<String, PathOverlay> downloadedChartsMap = new HashMap<>();
            for (int cr = 0; cr < downloadedChartsFullData.size(); cr++) {
                downloadedChartsMap.put(downloadedChartsFullData.get(cr).getChartName(), new PathOverlay(Color.parseColor("#20fd02"), 3));
                downloadedChartsMap.get(downloadedChartsFullData.get(cr).getChartName()).addPoints(getLatLng(downloadedChartsFullData.get(cr).getChartCoordinates()));
            }

            for (int g = 0; g < downloadedChartsFullData.size(); g++) {
                MainActivity.mapView.addOverlay(downloadedChartsMap.get(downloadedChartsFullData.get(g).getChartName()));
            }

        }
    }

    /**
     * Reads the whole raw resource into memory one byte at a time, then parses it with Gson as a
     * ChartPojo and returns its offline chart list. An IOException while reading is printed, and
     * parsing goes on with whatever was read. Any parse failure is printed and the initial empty
     * list is returned.
     */
    private List<OfflineChartsListPojo> getJsonFileData() {
        String json = null;
        List<OfflineChartsListPojo> chartsArrayList = new ArrayList<>();
        InputStream is = mCtx.getResources().openRawResource(+R.raw.chart_list);
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        int n;
        try {
            n = is.read();
            while (n != -1) {
                writer.write(n);
                n = is.read();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //parsing json file to pojo class
        try {
            final Gson gson = new Gson();
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            json = writer.toString(); // To read from String
            Type chartType = new TypeToken<ChartPojo>() {
            }.getType();
            ChartPojo chartPojo = gson.fromJson(json, chartType);
            chartsArrayList = chartPojo.getOfflineChartsList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return chartsArrayList;
    }

    // To get bunch of LatLng values
    private ArrayList<LatLng> getLatLng(List<ChartCoordinatePojo> coordinates) {
        ArrayList<LatLng> latLngArrayList = new ArrayList<>();
        LatLng latLng;
        // Keeps the input order, which becomes the point order of the outline. A null lat or lon
        // throws NullPointerException when unboxed.
        for (int k = 0; k < coordinates.size(); k++) {
            Double lat = coordinates.get(k).getLat();
            Double lon = coordinates.get(k).getLon();
            latLng = new LatLng(lat, lon);
            latLngArrayList.add(latLng);
        }
        return latLngArrayList;
    }


    /**
     * Implemented by whoever creates the catalog; it receives the full catalog entry of the chosen
     * downloaded chart on the UI thread.
     */
    public interface ChartInterface {
        void selectedChart(OfflineChartsListPojo selectedChartPojo);
    }


    /*Checking the box to select the downloaded offline chart*/
    @Override


    public void checkedChart(DownloadedChartsPojo DownloadedChartPojo) {
        // The dialog closes before the lookup starts, so the main screen's loading indicator shows
        // progress instead.
        MainActivity.chartCatalogDialog.dismiss();
        new selectedChartData(DownloadedChartPojo).execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread between them.
     */
    class selectedChartData extends AsyncTask {

        ProgressDialog pd;
        DownloadedChartsPojo dc;

        selectedChartData(DownloadedChartsPojo DownloadedChartPojo) {
            dc = DownloadedChartPojo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Re-reads the JSON instead of using offlineChartsList, so the index keeps the
            // resource's original order and is not affected by the distance sort.
            totalChartsList = getJsonFileData();
            // The loop does not stop at a match, so if names repeat, the last matching index wins.
            for (int tc = 0; tc < totalChartsList.size(); tc++) {
                if (dc.getDownloadedChartName().equalsIgnoreCase(totalChartsList.get(tc).getChartName())) {
                    selectedChartIndex = tc;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            MainActivity.loading.setVisibility(View.INVISIBLE);
            chartInterface.selectedChart(totalChartsList.get(selectedChartIndex));
            LatLng m = new LatLng(totalChartsList.get(selectedChartIndex).getChartCenter().getChartCenterLatitude(), totalChartsList.get(selectedChartIndex).getChartCenter().getChartCenterLongitude());
            MainActivity.mapView.setCenter(m);
            MainActivity.mapView.getZoomLevel();
            // The index is stored as a string and written with save(), so it refers to positions
            // in the chart_list resource.
            ConfigData.setCfg(ConfigField.CFG_SELECTED_CHART_INDEX, String.valueOf(selectedChartIndex));
            ConfigData.save();
            OfflineChartManager.setMBTiles(totalChartsList.get(selectedChartIndex));
        }
    }
}
