/*
 * Gson model of one astronomy entry of a marine forecast day, holding sunrise and sunset as the
 * response's strings. Either field stays null when its key is absent.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Astronomy {

    @SerializedName("sunrise")
    @Expose
    private String sunrise;
    @SerializedName("sunset")
    @Expose
    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

}
