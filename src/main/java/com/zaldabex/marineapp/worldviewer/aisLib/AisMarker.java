/*
 * Plain serializable record of one AIS vessel's identity, position and voyage data, with public
 * fields and no validation. AisInfoWindow reads it to fill the callout and passes it on to the
 * details dialog.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import com.zaldabex.marineapp.worldviewer.aclib.RMProjectedPoint;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

public class AisMarker implements Serializable {
    /**
     * AisInfoWindow computes the callout distance from loc; the boxed vesselLatitude and
     * vesselLongitude are separate fields and stay null unless they are assigned.
     */
    public LatLng loc;
    public RMProjectedPoint pnt;
    public int vesselMMSI;
    public int vesselIMO;
    public String vesselCallSign ;
    public String vesselName;
    public int vesselCog;
    public String vesselTypeDesc;
    public float vesselSpeed;
    public String vesselDest;
    public String vesselTime;
    public float  vesselROT = 0;
    public String vesselNAVSAT;
    public String vesselETA;
    public int    vesselHeading;
    public float  vesselDraught;
    /**
     * AisInfoWindow styles values 0 to 7 individually and treats every other value as an unknown
     * type.
     */
    public int vesselType;
    public Double vesselLatitude ;
    public Double vesselLongitude ;
    public int vesselIcon;
    public int vessel_A_Dimension_Bow;
    public int vessel_B_Dimension_Stern;
    public int vessel_C_Dimension_Port;
    public int vessel_D_Dimension_Starboard;
}
