/*
 * Gson model for one entry of the chart catalog, as offered for offline download: name, color
 * code, version, hash key, date, file type, map type, center point, outline coordinates and
 * mbtiles names, each mapped from the JSON key given in its @SerializedName. ChartListAdapter
 * shows getChartName in each row and passes the whole object on when the row's download button is
 * clicked. Fields for absent keys stay null.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfflineChartsListPojo {

@SerializedName("colorCode")
@Expose
private String chartColorCode;
@SerializedName("chart_center")
@Expose
private ChartCenterPojo chartCenter;
@SerializedName("chart_name")
@Expose
private String chartName;
@SerializedName("version")
@Expose
private String version;
@SerializedName("chart_hsh_key")
@Expose
private String chartHshKey;
@SerializedName("date")
@Expose
private String date;
@SerializedName("file_type")
@Expose
private String fileType;
@SerializedName("mbtiles_names")
@Expose
private MbtilesNamesPojo mbtilesNames ;
@SerializedName("map_type")
@Expose
private String mapType;
/**
 * The JSON key is capitalised "Coordinates", unlike the lower-case keys of the other fields, so it
 * must be matched exactly.
 */
@SerializedName("Coordinates")
@Expose
private List<ChartCoordinatePojo> coordinates = null;

/**
 * Carries no Gson annotations, unlike the JSON-mapped fields above, and defaults to false.
 */
private boolean isChartDownloaded;

public String getChartColorCode() {
return chartColorCode;
}

public void setChartColorCode(String chartColorCode) {
this.chartColorCode = chartColorCode;
}

public boolean isChartDownloaded() {
return isChartDownloaded;
}

public void setChartDownloaded(boolean chartDownloaded) {
isChartDownloaded = chartDownloaded;
}

public String getChartName() {
return chartName;
}

public void setChartName(String chartName) {
this.chartName = chartName;
}

public String getVersion() {
return version;
}

public void setVersion(String version) {
this.version = version;
}

public String getChartHshKey() {
return chartHshKey;
}

public void setChartHshKey(String chartHshKey) {
this.chartHshKey = chartHshKey;
}

public String getDate() {
return date;
}

public void setDate(String date) {
this.date = date;
}

public String getFileType() {
return fileType;
}

public void setFileType(String fileType) {
this.fileType = fileType;
}

public String getMapType() {
return mapType;
}

public void setMapType(String mapType) {
this.mapType = mapType;
}

public List<ChartCoordinatePojo> getChartCoordinates() {
return coordinates;
}

public void setChartCoordinates(List<ChartCoordinatePojo> coordinates) {
this.coordinates = coordinates;
}

public ChartCenterPojo getChartCenter() {
return chartCenter;
}

public void setChartCenter(ChartCenterPojo chartCenter) {
this.chartCenter = chartCenter;
}

public MbtilesNamesPojo getMbtilesNames() {
        return mbtilesNames;
        }

public void setMbtilesNames(MbtilesNamesPojo mbtilesNames) {
        this.mbtilesNames = mbtilesNames;
        }

}
