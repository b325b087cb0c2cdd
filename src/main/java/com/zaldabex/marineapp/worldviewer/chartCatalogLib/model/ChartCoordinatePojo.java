/*
 * Gson model for one chart corner or outline point, read from the JSON keys "Lat" and "Lon" into
 * boxed Doubles.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import com.zaldabex.marineapp.worldviewer.aclib.RMProjectedPoint;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChartCoordinatePojo {

@SerializedName("Lat")
@Expose
private Double chartLat;
@SerializedName("Lon")
@Expose
private Double chartLon;

/**
 * Public and without Gson annotations, unlike the latitude and longitude fields.
 */
public RMProjectedPoint rm;

public Double getLat() {
return chartLat;
}

public void setLat(Double chartLat) {
this.chartLat = chartLat;
}

public Double getLon() {
return chartLon;
}

public void setLon(Double chartLon) {
this.chartLon = chartLon;
}

}
