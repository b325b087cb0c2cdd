/*
 * One recorded route point: its name (e.g. RP2), map position and capture time.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Date;

public class RoutePnt
{
    public String name;
    public LatLng pos;
    public Date date;

}
