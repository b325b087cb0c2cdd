/*
 * Gson model of the weather_api "data" object: the list of forecast days, each a Weather_Info.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.weather_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather_Data {

    @SerializedName("weather")
    @Expose
    private List<Weather_Info> weather;

    public List<Weather_Info> getWeather() {
        return weather;
    }

}
