/*
 * Holds a line string's raw KML coordinates text and converts it to Mapbox LatLng points.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

public class RouteLine {
    /**
     * Set by the KML parser: either whitespace-separated "lon,lat[,alt]" tuples, or
     * newline-separated tuples built from a gx:track.
     */
    String linecoordinates;

    public ArrayList<LatLng> getLatlngs() {
        // Every whitespace run becomes a newline before trimming, so "-122.1,37.4,0 -122.2,37.5,0"
        // splits into two tuples.
        String[] coordsplit = linecoordinates.replaceAll("\\s+","\n").trim().split("\n");
        return seperate(coordsplit);
    }

    /**
     * KML tuples put longitude first, so index 1 becomes latitude, index 0 longitude, and a third
     * value is kept as altitude. A tuple with fewer than two values, or a non-numeric value,
     * throws.
     */
    private ArrayList<LatLng> seperate(String[] coordsplit) {
        ArrayList<LatLng> listlatlng = new ArrayList<>();
        if(coordsplit.length>1) {
            for (String coordval : coordsplit) {
                String[] single = coordval.trim().split(" ");
                if(single.length>1){
                    seperate(single);
                }else {
                    String[] latlngsplit = coordval.trim().split(",");
                    if(latlngsplit.length>2){
                        listlatlng.add(new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0]), Double.parseDouble(latlngsplit[2])));
                    }else {
                        listlatlng.add(new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0])));
                    }
                }
            }
        }else {
            String[] single = coordsplit[0].trim().split(" ");
            String[] latlngsplit = coordsplit[0].trim().split(",");
            if(latlngsplit.length>2){
                listlatlng.add(new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0]), Double.parseDouble(latlngsplit[2])));
            }else {
                listlatlng.add(new LatLng(Double.parseDouble(latlngsplit[1]), Double.parseDouble(latlngsplit[0])));
            }
        }

        return listlatlng;
    }
}
