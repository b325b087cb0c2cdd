/*
 * Gson root of the weather_api response, keeping only its "data" object, a Weather_Data.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.weather_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather_Example {

    @SerializedName("data")
    @Expose
    private Weather_Data data;

    public Weather_Data getData() {
        return data;
    }

}
