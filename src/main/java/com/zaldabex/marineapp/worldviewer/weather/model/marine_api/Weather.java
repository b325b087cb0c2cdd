/*
 * Gson model of one marine forecast day inside Marine_Weather_Data's list. It keeps the day's
 * maximum and minimum temperature and UV index as strings, plus an astronomy list and a list of
 * Hourly entries. Any key absent from the JSON leaves its field null.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather {

    @SerializedName("maxtempC")
    @Expose
    private String maxtempC;
    @SerializedName("mintempC")
    @Expose
    private String mintempC;
    @SerializedName("uvIndex")
    @Expose
    private String uvIndex;
    @SerializedName("astronomy")
    @Expose
    private List<Astronomy> astronomy;
    @SerializedName("hourly")
    @Expose
    private List<Hourly> hourly;

    public String getMaxtempC() {
        return maxtempC;
    }

    public String getMintempC() {
        return mintempC;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public List<Astronomy> getAstronomy() {
        return astronomy;
    }

    public List<Hourly> getHourly() {
        return hourly;
    }

}
