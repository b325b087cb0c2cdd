/*
 * Wraps an Android Location so that its distance, accuracy, altitude and speed getters return
 * imperial units when metric is switched off. Metres become feet and metres per second become
 * miles per hour, while latitude, longitude and the other getters are inherited unchanged.
 */
package com.zaldabex.marineapp.worldviewer.locationListners;

import android.location.Location;

public class CLocation extends Location {

    private boolean bUseMetricUnits = false;

    public CLocation(Location location, boolean bUseMetricUnits) {

        // super(location) copies the fix, so later changes to the source Location do not reach
        // this object.
        super(location);
        this.bUseMetricUnits = bUseMetricUnits;
    }

    public CLocation(Location location) {

        // Defaults to metric; both constructors overwrite the false field initializer.
        this(location, true);
    }

    /**
     *
     * Return the state of the useMetricUnits Boolean
     */
    public boolean getUseMetricUnits() {

        return (this.bUseMetricUnits);

    }

    public void setUseMetricUnits(boolean bMetric){

        this.bUseMetricUnits = bMetric;

    }
    @Override
    public float distanceTo(Location dest) {

        // Only the returned number is converted: 100 m becomes 328.084 ft.
        float nDistance = super.distanceTo(dest);

        if (!this.getUseMetricUnits()) {
            // Convert meters to feet
            nDistance = nDistance * 3.28084F;
        }

        return nDistance;

    }

    @Override
    public float getAccuracy() {

        float nAccuracy = super.getAccuracy();

        if (!this.getUseMetricUnits()) {
            // Convert meters to feet
            nAccuracy = nAccuracy * 3.28084F;
        }

        return nAccuracy;

    }
    @Override
    public double getAltitude() {

        double nAltitude = super.getAltitude();

        if (!
                this.getUseMetricUnits()) { // Convert meters to feet
            nAltitude = nAltitude * 3.28083989501312;
        }

        return nAltitude;

    }
    @Override
    public float getSpeed() {

        float nSpeed = super.getSpeed();

        if (!this.getUseMetricUnits()) { // Convert meters/second to miles/hour
            // For example, 10 m/s becomes about 22.37 mph.
            nSpeed = nSpeed * 2.2369363F;
        }

        return nSpeed;

    }

}
