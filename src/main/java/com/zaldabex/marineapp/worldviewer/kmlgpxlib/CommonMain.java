/*
 * One parsed GPX item; type tells which of point, lineroute or trackpoly is set.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

public class CommonMain {
    public RouteLine lineroute;
    public String name;
    public WayPoint point;
    public TrackPoly trackpoly;
    public String type;
}
