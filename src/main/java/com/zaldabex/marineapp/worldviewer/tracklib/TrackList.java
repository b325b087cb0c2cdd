/*
 * Holds one trackList row: a track's summary and the name of its point table.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

public class TrackList {
    public String  name;
    public String trackLatLng;
    public String time;
    public int segcount;
    float dist ;
    public String date;
    public String  speed;
    public String  trackonoff;
}
