/*
 * Plain holder for one recorded track point: a segment id, a latitude and a longitude, with an
 * optional date. TrackTableController writes it as a row of a per-track table and reads it back.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

public class Track {
    public float lat,log;
    public  String date;
    int segid;
    String name;

    public Track(String date,int segid,float lat, float log){
        this.date=date;
        this.segid =segid;
        this.lat= lat;
        this.log = log;
    }  public Track(int segid,float lat, float log){
        this.segid =segid;
        this.lat= lat;
        this.log = log;
    }
    public Track() {
    }

    public Track(float lat,float log) {
        this.lat= lat;
        this.log = log;
    }
}
