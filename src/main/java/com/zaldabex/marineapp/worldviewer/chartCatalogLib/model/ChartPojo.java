/*
 * Gson root model for a chart catalog response: the JSON array offline_charts_list becomes the
 * list of available charts, and the list stays null when that key is missing.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartPojo {

@SerializedName("offline_charts_list")
@Expose
private List<OfflineChartsListPojo> offlineChartsList = null;

public List<OfflineChartsListPojo> getOfflineChartsList() {
return offlineChartsList;
}

public void setOfflineChartsList(List<OfflineChartsListPojo> offlineChartsList) {
this.offlineChartsList = offlineChartsList;
}

}
