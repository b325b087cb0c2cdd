/*
 * Gson wrapper for one icon URL string, held under the "value" key.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.land_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Land_Hourly_WeatherIconUrl {

    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

}
