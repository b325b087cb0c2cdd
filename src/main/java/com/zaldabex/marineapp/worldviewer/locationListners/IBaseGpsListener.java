/*
 * Declares the four LocationListener callbacks again as abstract, so an implementer must supply
 * each one, including the provider and status hooks.
 */
package com.zaldabex.marineapp.worldviewer.locationListners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface IBaseGpsListener extends LocationListener {

    public void onLocationChanged(Location location);

    public void onProviderDisabled(String provider);

    public void onProviderEnabled(String provider);

    public void onStatusChanged(String provider, int status, Bundle extras);

}
