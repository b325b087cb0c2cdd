/*
 * Gson model of one hour in a weather_api forecast day, reached through Weather_Example, then
 * Weather_Data, then Weather_Info.getHourly. Next to the air readings it carries sea state:
 * significant wave height, swell height, direction and period, and water temperature. Every scalar
 * stays the response's string, so callers parse numbers themselves. A key missing from the JSON
 * leaves its field null.
 */
package com.zaldabex.marineapp.worldviewer.weather.model.weather_api;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Weather_Hourly {

    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Icon and description are lists because the response wraps each text in an array of objects
     * with one "value" each.
     */
    @SerializedName("weatherIconUrl")
    @Expose
    private List<WeatherIconUrl_Info> weatherIconUrl;
    @SerializedName("weatherDesc")
    @Expose
    private List<WeatherDesc_Info> weatherDesc;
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
     * The JSON keys sigHeight_m, swellHeight_m, swellPeriod_secs and waterTemp_C contain
     * underscores. SerializedName maps them to the camel-case fields, so renaming a field keeps
     * the mapping, but editing the string breaks it and leaves the field null.
     */
    @SerializedName("sigHeight_m")
    @Expose
    private String sigHeightM;
    @SerializedName("swellHeight_m")
    @Expose
    private String swellHeightM;
    /**
     * Swell direction comes as the response's string, with no unit suffix in its key, unlike the
     * wind direction pair below.
     */
    @SerializedName("swellDir")
    @Expose
    private String swellDir;
    @SerializedName("swellPeriod_secs")
    @Expose
    private String swellPeriodSecs;
    @SerializedName("waterTemp_C")
    @Expose
    private String waterTempC;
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

    public List<WeatherIconUrl_Info> getWeatherIconUrl() {
        return weatherIconUrl;
    }

    public List<WeatherDesc_Info> getWeatherDesc() {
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

    public String getSigHeightM() {
        return sigHeightM;
    }

    public String getSwellHeightM() {
        return swellHeightM;
    }

    public String getSwellDir() {
        return swellDir;
    }

    public String getSwellPeriodSecs() {
        return swellPeriodSecs;
    }

    public String getWaterTempC() {
        return waterTempC;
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
