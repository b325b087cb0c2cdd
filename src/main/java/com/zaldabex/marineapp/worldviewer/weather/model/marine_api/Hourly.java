/*
 * Gson model of one hour of a marine forecast day, reached through Weather.getHourly. Every scalar
 * stays the response's string, numeric readings included, so callers parse numbers themselves. A
 * key missing from the JSON leaves its field null. Icon and description arrive as lists of small
 * objects that each carry one value.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.marine_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hourly {

    @SerializedName("time")
    @Expose
    private String time;
    /**
     * A list because the response wraps the icon address in an array of objects, each holding its
     * text under "value".
     */
    @SerializedName("weatherIconUrl")
    @Expose
    private List<HourlyWeatherIconUrl> weatherIconUrl;
    @SerializedName("weatherDesc")
    @Expose
    private List<HourlyWeatherDesc> weatherDesc;
    @SerializedName("humidity")
    @Expose
    private String humidity;
    @SerializedName("pressure")
    @Expose
    private String pressure;
    @SerializedName("cloudcover")
    @Expose
    private String cloudcover;
    @SerializedName("visibility")
    @Expose
    private String visibility;
    @SerializedName("precipMM")
    @Expose
    private String precipMM;
    /**
     * This key and WindChillC start with a capital letter in the JSON, unlike the field names, so
     * the SerializedName strings must keep that case or the fields stay null.
     */
    @SerializedName("HeatIndexC")
    @Expose
    private String heatIndexC;
    @SerializedName("WindChillC")
    @Expose
    private String windChillC;
    /**
     * Wind comes three ways: direction in degrees, a 16-point compass label, and speed in km/h.
     */
    @SerializedName("winddirDegree")
    @Expose
    private String winddirDegree;
    @SerializedName("winddir16Point")
    @Expose
    private String winddir16Point;
    @SerializedName("windspeedKmph")
    @Expose
    private String windspeedKmph;

    public String getTime() {
        return time;
    }

    public List<HourlyWeatherIconUrl> getWeatherIconUrl() {
        return weatherIconUrl;
    }

    public List<HourlyWeatherDesc> getWeatherDesc() {
        return weatherDesc;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getCloudcover() {
        return cloudcover;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getPrecipMM() {
        return precipMM;
    }

    public String getHeatIndexC() {
        return heatIndexC;
    }

    public String getWindChillC() {
        return windChillC;
    }

    public String getWinddirDegree() {
        return winddirDegree;
    }

    public String getWinddir16Point() {
        return winddir16Point;
    }

    public String getWindspeedKmph() {
        return windspeedKmph;
    }

}
