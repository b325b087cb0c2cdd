/*
 * Gson root of the marine forecast response, keeping only the "data" object that holds the list of
 * days.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Example {

    @SerializedName("data")
    @Expose
    private Marine_Weather_Data data;

    public Marine_Weather_Data getData() {
        return data;
    }

}
