/*
 * Gson model of one forecast day: its date, maximum and minimum temperatures and UV index as
 * strings, plus nested lists. Astronomy entries map to Land_Astronomy and hourly readings to
 * Land_Hourly. Nothing here fixes how many entries a list holds.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.land_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Land_Weather {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("maxtempC")
    @Expose
    private String maxtempC;
    @SerializedName("mintempC")
    @Expose
    private String mintempC;
    @SerializedName("uvIndex")
    @Expose
    private String uvIndex;
    /**
     * The astronomy data arrives as a JSON array, so it maps to a list even when the reply has a
     * single entry.
     */
    @SerializedName("astronomy")
    @Expose
    private List<Land_Astronomy> astronomy;
    @SerializedName("hourly")
    @Expose
    private List<Land_Hourly> hourly;

    /**
     * The date is the text received, not parsed, and is null if the key is missing.
     */
    public String getDate() {
        return date;
    }

    public String getMaxtempC() {
        return maxtempC;
    }

    public String getMintempC() {
        return mintempC;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public List<Land_Astronomy> getAstronomy() {
        return astronomy;
    }

    public List<Land_Hourly> getHourly() {
        return hourly;
    }

}
