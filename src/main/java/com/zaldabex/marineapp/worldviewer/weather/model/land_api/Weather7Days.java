/*
 * Gson model of the land forecast response, keeping only its top-level "data" object as a
 * Land_Data.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.land_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather7Days {

    @SerializedName("data")
    @Expose
    private Land_Data data;

    public Land_Data getData() {
        return data;
    }

}
