/*
 * A mutable x/y pair in spherical Mercator meters, which the projection helpers fill in place.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

public class RMProjectedPoint {

    public double x, y;

    public RMProjectedPoint(double ax, double ay) {
        x = ax;
        y = ay;
    }

    public RMProjectedPoint() {
    }
}
