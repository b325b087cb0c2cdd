/*
 * Gson root of a land weather reply, holding the list of days under the "weather" key.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.land_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Land_Data {

    @SerializedName("weather")
    @Expose
    private List<Land_Weather> weather;

    public List<Land_Weather> getWeather() {
        return weather;
    }

}
