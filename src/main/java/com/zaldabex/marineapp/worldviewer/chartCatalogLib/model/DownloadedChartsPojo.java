/*
 * Holds one downloaded chart as the downloaded-charts list uses it: its name, selection flag,
 * download time, coordinates and mbtiles names, with no Gson annotations.
 * DownloadedChartListAdapter reads and changes chartSelectedVal and stores the whole object
 * through ChartDownloadManagerDB.updateChartState.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib.model;

import java.util.List;

public class DownloadedChartsPojo {


    private MbtilesNamesPojo mbtilesNames ;
    public String downloadedChartName;
    /**
     * 1 marks the chart the user has selected; the adapter writes 0 to the chart it deselects.
     */
    public int chartSelectedVal;
    public String chartDownloadedTime;
    /**
     * Stays null until set, so code reading the coordinates must handle a chart that has none.
     */
    private List<ChartCoordinatePojo> coordinates = null;

    public String getDownloadedChartName() {
        return downloadedChartName;
    }

    public void setDownloadedChartName(String downloadedChartName) {
        this.downloadedChartName = downloadedChartName;
    }

    public int getChartSelectedVal() {
        return chartSelectedVal;
    }

    public void setChartSelectedVal(int chartSelectedVal) {
        this.chartSelectedVal = chartSelectedVal;
    }


    public String getChartDownloadedTime() {
        return chartDownloadedTime;
    }

    public void setChartDownloadedTime(String chartDownloadedTime) {
        this.chartDownloadedTime = chartDownloadedTime;
    }

    public List<ChartCoordinatePojo> getChartCoordinates() {
        return coordinates;
    }

    public void setChartCoordinates(List<ChartCoordinatePojo> coordinates) {
        this.coordinates = coordinates;
    }




    public MbtilesNamesPojo getMbtilesNames() {
        return mbtilesNames;
    }

    public void setMbtilesNames(MbtilesNamesPojo mbtilesNames) {
        this.mbtilesNames = mbtilesNames;
    }
}
