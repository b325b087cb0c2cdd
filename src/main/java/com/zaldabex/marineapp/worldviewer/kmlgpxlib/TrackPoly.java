/*
 * Holds the boundary rings of a KML polygon as raw coordinate strings and converts each ring into
 * its own list of LatLng points.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

public class TrackPoly {

    /**
     * One string per outerBoundaryIs or innerBoundaryIs, in the order the parser met them. It
     * stays null until a Polygon start tag creates it.
     */
    ArrayList<String> trackcordinates;

    public ArrayList<ArrayList<LatLng>> getSeg() {
        ArrayList<ArrayList<LatLng>> tracksegment = new ArrayList<>();
        // Without a polygon the result is an empty list, not null.
        if (trackcordinates != null) {
            for (int i = 0; i < trackcordinates.size(); i++) {
                // Trimmed first, so leading or trailing whitespace does not produce an empty
                // tuple; each remaining whitespace run then separates two tuples.
                String segvalue = trackcordinates.get(i).trim().replaceAll("\\s+", "\n");
                String[] coords = segvalue.split("\n");
                ArrayList<LatLng> latlngs = seperate(coords);
                tracksegment.add(latlngs);
            }
        }
        return tracksegment;
    }

    /**
     * Uses the same longitude-first mapping as RouteLine: "10.5,59.9,0" becomes latitude 59.9,
     * longitude 10.5, altitude 0.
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
