/*
 * Serializable record of one map marker: id, type, name, icon index, position and projected point.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

public class ACMarker implements Serializable {
	public String name;
	public int mkid;
	public int type;
	public int icon;
	public LatLng loc;
    public RMProjectedPoint pnt;
}
