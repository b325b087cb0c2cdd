/*
 * Shows a scrolling list of charts that can be taken offline; each row shows one chart's name and
 * a button that passes that row's chart to OfflineChartManager.offlineDialog. Rows, the item count
 * and clicks all read straight from the list given to the constructor, so it must not be null, and
 * a change to it appears only after the RecyclerView is told to refresh.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.OfflineChartManager;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;

import java.util.List;

public class ChartListAdapter extends RecyclerView.Adapter<ChartListAdapter.ChartListAdapterViewHolder> {

    /**
     * Built once from the context in the constructor and reused for every row that is inflated.
     */
    private LayoutInflater inflater;
    Context context;
    List<OfflineChartsListPojo> offlineChartsList;
    View view;


    public ChartListAdapter(Context context, List<OfflineChartsListPojo> offlineChartsList) {
        this.context = context;
        this.offlineChartsList = offlineChartsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChartListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the width and height set in the row layout, which is
        // why full-width, content-height parameters are attached right after.
        view = inflater.inflate(R.layout.chartlistrow, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ChartListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChartListAdapterViewHolder chartListAdapterViewHolder, int i) {
        // The listener captures the chart for this position at bind time; a recycled holder gets a
        // new listener on each rebind, so a click opens the chart the row is showing now.
        final OfflineChartsListPojo offlineChartsListPojo = offlineChartsList.get(i);
        chartListAdapterViewHolder.chartTitle.setText(offlineChartsListPojo.getChartName());
        chartListAdapterViewHolder.chartDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfflineChartManager.offlineDialog(offlineChartsListPojo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offlineChartsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than charts.
        return position;
    }

    /**
     * Looks up the title and download views once per holder so binding only sets text and a
     * listener.
     */
    class ChartListAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView chartTitle;
        TextView chartDownloadBtn;

        public ChartListAdapterViewHolder(View view) {
            super(view);
            chartTitle = (TextView) view.findViewById(R.id.chartTitle);
            chartDownloadBtn = (TextView) view.findViewById(R.id.chartDownloadBtn);

        }
    }
}
