/*
 * Orders AisMarker objects by their straight-line distance from a reference point fixed at
 * construction, nearest first. Each comparison recomputes both distances through
 * Location.distanceTo, so sorting n vessels costs about n log n distance calculations.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.location.Location;

import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Comparator;

public class SortVessels implements Comparator<AisMarker> {
private LatLng currentLoc;
    public SortVessels(LatLng curr)
    {
        this.currentLoc =curr;
    }
@Override
    public int compare(AisMarker lhs, AisMarker rhs) {
        double lhsLat = lhs.vesselLatitude;
        double lhsLon=lhs.vesselLongitude;
        double rhsLat = rhs.vesselLatitude;
        double rhsLon=rhs.vesselLongitude;

        double first=distance(currentLoc.getLatitude(),currentLoc.getLongitude(),lhsLat,lhsLon);
        double second=distance(currentLoc.getLatitude(),currentLoc.getLongitude(),rhsLat,rhsLon);
        return Double.compare(first, second);
    }
    /**
     * Builds two provider-less Location objects just to reuse distanceTo, which returns metres as
     * a float that is widened here.
     */
    public double distance(double currlat,double currlon,double vessellat,double vessellon) {
        Location loc1 = new Location("");
        Location loc2 = new Location("");
        loc1.setLatitude(currlat);
        loc1.setLongitude(currlon);

        loc2.setLatitude(vessellat);
        loc2.setLongitude(vessellon);
        float distanceInMeters = loc1.distanceTo(loc2);
        return distanceInMeters;

    }
}
