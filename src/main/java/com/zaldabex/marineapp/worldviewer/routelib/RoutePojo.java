/*
 * Mutable in-memory record of one route. It holds summary values matching a RouteList row, plus
 * recording state (current segment, previous location and time) that RouteManagerDB uses to add up
 * distance and time.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import android.location.Location;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.util.ArrayList;
import java.util.Date;

public class RoutePojo
{
    public String routename;
    public String date;
    public String desc;
    public String rtepnt_name;
    public double totalDistance;
    public double totalTimeSecs;
    public PathOverlay ply;
    public ArrayList<Marker> rtemarker;
    public RouteSeg currSeg;
    public Location prevLoc;
    public Date prevTime;
    public int state;
    public int mode;
    public ArrayList<RouteSeg> segments = new ArrayList<RouteSeg>();

    RoutePojo() {}
}
