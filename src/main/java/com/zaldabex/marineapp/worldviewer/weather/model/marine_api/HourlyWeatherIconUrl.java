/*
 * Gson wrapper for one hourly weather icon entry: the "value" string inside Hourly's
 * weatherIconUrl list.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HourlyWeatherIconUrl {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

}
