/*
 * Gson model of the marine "data" object: the list of forecast days, each a Weather holding its
 * own hourly entries.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Marine_Weather_Data {

    @SerializedName("weather")
    @Expose
    private List<Weather> weather;

    public List<Weather> getWeather() {
        return weather;
    }

}
