/*
 * Converts a KML point's coordinates text into a single LatLng.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class WayPoint {
    String pointcoordinates;

    public LatLng getPoint(){
        String coordinatevalue = pointcoordinates.trim();
        // Only the first line is read. For example, "5.3,60.4" gives latitude 60.4, longitude 5.3
        // and no altitude.
        String[] coord = coordinatevalue.split("\n");
        String[] latlngsplit = coord[0].trim().split(",");
        if(latlngsplit.length>2){
            return new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0]), Double.parseDouble(latlngsplit[2]));
        }else {
            return new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0]));
        }
    }
}
