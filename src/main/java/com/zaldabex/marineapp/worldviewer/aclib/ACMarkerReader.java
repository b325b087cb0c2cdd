/*
 * Walks a database Cursor row by row and turns each row into an ACMarker. It reads fixed column
 * positions and derives an icon index from the marker type and status columns. Call gotoNext, and
 * check that it returned true, before each getMarker, which reads the current row.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.database.Cursor;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Date;

public class ACMarkerReader {

    private Cursor cursor;
    private boolean started;

    public ACMarkerReader(Cursor cursor) {
        this.cursor = cursor;
        started = false;
    }

    /**
     * The first call moves to the first row and later calls advance; false means the cursor is
     * empty or exhausted.
     */
    public boolean gotoNext() {
        if (!started) {
            started = true;
            return cursor.moveToFirst();
        }
        return cursor.moveToNext();
    }

    public ACMarker getMarker() {
        ACMarker marker = new ACMarker();

        // Columns are positional: 0 id, 1 type, 4 name, 5 rating, 6 and 7 latitude and longitude,
        // 8 category, 9 subtype, 12 hidden flag, 15 and 16 start and end times, 144 warning. The
        // query must keep that order.
        marker.mkid = cursor.getInt(0);
        marker.type = cursor.getInt(1);
        String temp;

        // name
        if((temp=cursor.getString(4)) != null)
        {
            marker.name = temp;
        }
        else
        {
            marker.name = "";
        }

        // latitude and longitude
        double lat = cursor.getDouble(6);
        double lng = cursor.getDouble(7);
        marker.loc = new LatLng(lat,lng);

        // Null text becomes "", but every value parsed below must hold integer text, since
        // parseInt("") throws NumberFormatException.
        String isHidden = cursor.getString(12);
        if(isHidden==null) {
            isHidden = "";
        }
        String startTime = cursor.getString(15);
        if(startTime==null) {
            startTime = "";
        }
        String endTime = cursor.getString(16);
        if(endTime==null) {
            endTime = "";
        }
        String rating = cursor.getString(5);
        if(rating==null) {
            rating = "";
        }
        String warning = cursor.getString(144);
        if(warning==null) {
            warning = "";
        }
        String category = cursor.getString(8);
        if(category==null) {
            category = "";
        }
        String subtype = cursor.getString(9);
        if(subtype==null) {
            subtype = "";
        }

        Integer iconnum = 0;
        // Type 0 icons are a bit set in 0..11: bit 0 is the warning, bit 1 is hidden and past both
        // times, and bits 2-3 are the rating capped at 2. For example, rating 5 with a warning
        // gives (2<<2)|1 = 9.
        if(marker.type == 0) {
            int sysTime = (int) (new Date().getTime());
            // startTime and endTime are parsed only when the hidden flag is nonzero, because &&
            // stops at the first false test. The current time is cast to int before the
            // comparison.
            if(Integer.parseInt(isHidden)!=0 && sysTime > Integer.parseInt(startTime) && sysTime > Integer.parseInt(endTime)) {
                iconnum |= 0x2;
            }
            int ratingNum = Integer.parseInt(rating);
            if( ratingNum != 0) {
                iconnum |= ((ratingNum>2 ? 2 : ratingNum) << 2);
            }
            if(Integer.parseInt(warning) != 0) {
                iconnum |= 0x1;
            }
        } else if (marker.type == 1) {
            iconnum = 12;
        } else if (marker.type == 2) {
            // Type 2 maps category/subtype pairs to 14..23, with 13 for any other pair, and a
            // nonzero rating adds 11. For example, category 4, subtype 6, rating 3 gives 23 + 11 =
            // 34.
            if (Integer.parseInt(category) == 1 && Integer.parseInt(subtype) == 1) {
                iconnum = 14;
            } else if (Integer.parseInt(category) == 1 && Integer.parseInt(subtype) == 2) {
                iconnum = 15;
            } else if (Integer.parseInt(category) == 1 && Integer.parseInt(subtype) == 3) {
                iconnum = 16;
            } else if (Integer.parseInt(category) == 1 && Integer.parseInt(subtype) == 4) {
                iconnum = 17;
            } else if (Integer.parseInt(category) == 1 && Integer.parseInt(subtype) == 5) {
                iconnum = 18;
            } else if (Integer.parseInt(category) == 3 && Integer.parseInt(subtype) == 0) {
                iconnum = 19;
            } else if (Integer.parseInt(category) == 4 && Integer.parseInt(subtype) == 1) {
                iconnum = 20;
            } else if (Integer.parseInt(category) == 4 && Integer.parseInt(subtype) == 2) {
                iconnum = 21;
            } else if (Integer.parseInt(category) == 4 && Integer.parseInt(subtype) == 3) {
                iconnum = 22;
            } else if (Integer.parseInt(category) == 4 && Integer.parseInt(subtype) == 6) {
                iconnum = 23;
            } else {
                iconnum = 13;
            }
            if(Integer.parseInt(rating) != 0) {
                iconnum += 11;
            }
        } else if (marker.type == 3) {
            // Type 3 always uses icon 35, and a type outside 0..3 keeps icon 0.
            iconnum = 35;
        }
        marker.icon = iconnum;

        return marker;
    }
}
