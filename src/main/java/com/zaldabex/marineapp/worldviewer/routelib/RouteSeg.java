/*
 * Enumerates the five states a route value can take.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

/**
 * Holds one route segment: its id, a current-point index, and its ordered list of route points.
 */
public class RouteSeg {

    public int segID;
    public int currPnt;

    public ArrayList<RoutePnt> rtepntlist;


    /**
     * Builds a new list holding each point's position, in list order.
     */
    public ArrayList<LatLng> rtePoints() {
        ArrayList<LatLng> ll = new ArrayList<>();

        for(RoutePnt n : rtepntlist) {
            ll.add(n.pos);
        }

        return ll;
    }

}
