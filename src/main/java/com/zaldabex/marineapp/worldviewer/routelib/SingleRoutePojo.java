/*
 * Plain record of one route row: date, segment id, position, heading, total distance, route name
 * and waypoint name.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

public class SingleRoutePojo {
    public String  srdate;
    public int     srsegid;
    public float   srlat;
    public float   srlon;
    public float   srheading;
    public float   srtotalDistance;
    public String  srname;
    public String  srwpname;
}
