package com.zaldabex.marineapp.worldviewer.markerlib;

/**
 * One favourites row; log is exported as longitude and lat as latitude.
 */
public class Add {

    public String name;//sql
    public String desc;//sql
    public String date ;//sql
    public String image;//sql

    public double lat ; // sql
    public double log; //sql
    public int id ;

}
