/*
 * Gson model for a chart's center point, read from the JSON keys chartCenterLatitude and
 * chartCenterLongitude. Boxed Doubles are used, so a value is null when the key is absent.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChartCenterPojo {

@SerializedName("chartCenterLatitude")
@Expose
private Double chartCenterLatitude;
@SerializedName("chartCenterLongitude")
@Expose
private Double chartCenterLongitude;

public Double getChartCenterLatitude() {
return chartCenterLatitude;
}

public void setChartCenterLatitude(Double chartCenterLatitude) {
this.chartCenterLatitude = chartCenterLatitude;
}

public Double getChartCenterLongitude() {
return chartCenterLongitude;
}

public void setChartCenterLongitude(Double chartCenterLongitude) {
this.chartCenterLongitude = chartCenterLongitude;
}

}
