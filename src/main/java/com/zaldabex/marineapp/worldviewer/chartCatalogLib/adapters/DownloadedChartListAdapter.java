/*
 * Lists downloaded charts with one radio button per row and lets the user pick a single chart from
 * them. The selection lives in each DownloadedChartsPojo as chartSelectedVal (1 selected, 0 not):
 * binding reads it to set the button, and a click moves it from the previously selected chart to
 * the clicked one. Each changed chart is written through ChartDownloadManagerDB.updateChartState
 * before the clicked chart is reported to the CheckedChartInterface. lastChecked and
 * lastCheckedPos carry the current selection between binds and clicks.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.ChartDownloadManagerDB;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.DownloadedChartsPojo;

import java.util.List;

public class DownloadedChartListAdapter extends RecyclerView.Adapter<DownloadedChartListAdapter.DownloadedListAdapterViewHolder> {

    private LayoutInflater inflater;
    Context context;
    private List<DownloadedChartsPojo> chartsList;
    private View view;
    /**
     * Button of the row last seen as selected; it stays null until a bind or a click sets it.
     */
    private RadioButton lastChecked = null;
    /**
     * Static, so one value is shared by every instance of this adapter rather than kept per list.
     */
    private static int lastCheckedPos;
    private ChartDownloadManagerDB chartDownloadManagerDB;
    /**
     * Receives the chart the user just selected, after its new state has been stored.
     */
    private CheckedChartInterface chartInterface;

    public interface CheckedChartInterface {
        void checkedChart(DownloadedChartsPojo chartsPojo);
    }


    public DownloadedChartListAdapter(Context context, List<DownloadedChartsPojo> offlineChartsList, CheckedChartInterface chartInterface) {
        this.context = context;
        this.chartsList = offlineChartsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chartInterface = chartInterface;
        // One database helper for this adapter, used for every selection write made from a click.
        chartDownloadManagerDB = new ChartDownloadManagerDB(context);
    }

    @Override
    public DownloadedListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent drops the layout's own size, so full-width, content-height parameters are
        // set next.
        view = inflater.inflate(R.layout.downloaded_chartlistrow, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new DownloadedListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadedListAdapterViewHolder downloadedListAdapterViewHolder, int i) {
        final DownloadedChartsPojo offlineChartsListPojo = chartsList.get(i);
        downloadedListAdapterViewHolder.downloadedChartTitle.setText(offlineChartsListPojo.getDownloadedChartName());
        // With one chart, lastChecked and lastCheckedPos point at it even when it was never
        // chosen, but the selected-value test below still decides whether the button shows as
        // checked.
        if (chartsList.size() == 1) {
            lastChecked = downloadedListAdapterViewHolder.chartCheckedItem;
            lastCheckedPos = 0;
            downloadedListAdapterViewHolder.chartCheckedItem.setChecked(true);
        }

        // Holders are reused for other positions, so the checked and the unchecked state are both
        // set explicitly here; otherwise a recycled row could keep the previous chart's check.
        if (offlineChartsListPojo.getChartSelectedVal() == 1) {
            lastCheckedPos = i;
            lastChecked = downloadedListAdapterViewHolder.chartCheckedItem;
            downloadedListAdapterViewHolder.chartCheckedItem.setChecked(true);
        } else {
            downloadedListAdapterViewHolder.chartCheckedItem.setChecked(false);
        }

        // The bind position is stored on the button so the click handler can find its chart in
        // chartsList.
        downloadedListAdapterViewHolder.chartCheckedItem.setTag(i);
        downloadedListAdapterViewHolder.chartCheckedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton cb = (RadioButton) view;
                int clickedPos = ((Integer) cb.getTag());
                // Example: with three charts and chart 2 selected, clicking chart 0 unchecks chart
                // 2's button, stores chart 2 with value 0, then records chart 0's button and
                // position 0 as the new selection.
                if (cb.isChecked()) {
                    // Deselect the previously checked chart and store its new state
                    if (chartsList.size() > 1) {
                        if (lastChecked != null && lastChecked != cb) {
                            lastChecked.setChecked(false);
                            chartsList.get(lastCheckedPos).setChartSelectedVal(0);
                            chartDownloadManagerDB.updateChartState(chartsList.get(lastCheckedPos));
                        }
                    }
                    lastChecked = cb;
                    lastCheckedPos = clickedPos;


                } else
                    lastChecked = null;
                // Runs in both branches: the clicked chart is always stored with value 1 and then
                // passed to the callback.
                chartsList.get(clickedPos).setChartSelectedVal(1);
                chartDownloadManagerDB.updateChartState(chartsList.get(clickedPos));
                // The chart captured at bind is the one at the tagged position, so the callback
                // gets the chart that was just stored.
                chartInterface.checkedChart(offlineChartsListPojo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chartsList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's title, radio button and row layout, looked up once when the holder is
     * created.
     */
    class DownloadedListAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView downloadedChartTitle;
        RadioButton chartCheckedItem;
        LinearLayout chartLayout;

        public DownloadedListAdapterViewHolder(View view) {
            super(view);
            downloadedChartTitle = (TextView) view.findViewById(R.id.downloadedChartTitle);
            chartCheckedItem = (RadioButton) view.findViewById(R.id.chartCheckedItem);
            chartLayout = (LinearLayout) view.findViewById(R.id.chartLayout);
        }
    }
}
