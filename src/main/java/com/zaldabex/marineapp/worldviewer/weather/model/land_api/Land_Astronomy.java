/*
 * Gson model of one astronomy entry for a day: sunrise, sunset, moonrise and moonset, each kept as
 * the text received. Nothing is parsed into a time value.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.land_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Land_Astronomy {

    /**
     * A key missing from the JSON leaves its field null, and the matching getter returns null.
     */
    @SerializedName("sunrise")
    @Expose
    private String sunrise;
    @SerializedName("sunset")
    @Expose
    private String sunset;
    @SerializedName("moonrise")
    @Expose
    private String moonrise;
    @SerializedName("moonset")
    @Expose
    private String moonset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

}
