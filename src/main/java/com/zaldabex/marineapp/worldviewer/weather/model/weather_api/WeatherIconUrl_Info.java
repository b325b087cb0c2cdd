/*
 * Gson wrapper for one weather icon entry: the "value" string inside Weather_Hourly's
 * weatherIconUrl list.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.weather_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherIconUrl_Info {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

}
