/*
 * Gson model of one weather_api forecast day in Weather_Data's list. It holds the day's maximum
 * and minimum temperature as strings and its Weather_Hourly entries. Absent keys leave fields
 * null.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.weather_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather_Info {

    @SerializedName("maxtempC")
    @Expose
    private String maxtempC;
    @SerializedName("mintempC")
    @Expose
    private String mintempC;
    @SerializedName("hourly")
    @Expose
    private List<Weather_Hourly> hourly;

    public String getMaxtempC() {
        return maxtempC;
    }

    public String getMintempC() {
        return mintempC;
    }

    public List<Weather_Hourly> getHourly() {
        return hourly;
    }

}
