/*
 * Orders catalog charts by straight-line distance from a fixed reference point to each chart's
 * centre, nearest first, using Android's Location distance in metres.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.location.Location;

import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Comparator;

public class SortOfflineCharts implements Comparator<OfflineChartsListPojo> {
    private LatLng currentLoc;

    public SortOfflineCharts(LatLng currentLoc) {
        this.currentLoc = currentLoc;
    }

    @Override
    public int compare(OfflineChartsListPojo cp1, OfflineChartsListPojo cp2) {
        // currentLoc must be non-null and every chart needs a chart centre, or compare throws.
        double latitude1 = cp1.getChartCenter().getChartCenterLatitude();
        double longitude1 = cp1.getChartCenter().getChartCenterLongitude();
        double latitude2 = cp2.getChartCenter().getChartCenterLatitude();
        double longitude2 = cp2.getChartCenter().getChartCenterLongitude();
        double d1 = distance(currentLoc.getLatitude(), currentLoc.getLongitude(), latitude1, longitude1);
        double d2 = distance(currentLoc.getLatitude(), currentLoc.getLongitude(), latitude2, longitude2);
        // The distances in metres are compared directly. For example, d1 = 1500.7 and d2 =
        // 1200.2 give a positive result, so cp2 sorts first. Only equal distances compare as equal.
        return Double.compare(d1, d2);

    }

    /**
     * Location.distanceTo returns a float in metres, which is widened here to double; the empty
     * provider string only labels the temporary Location objects.
     */
    public double distance(double lat1, double long1, double lat2, double long2) {
        Location loc1 = new Location("");
        Location loc2 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(long1);
        loc2.setLatitude(lat2);
        loc2.setLongitude(long2);
        return loc1.distanceTo(loc2);
    }
}
