/*
 * Shows a weather forecast for one map position passed in the launching intent, one 3-hour slot at
 * a time. onCreate builds two Volley GET requests, a marine one and a 7-day land one, and queues
 * one of them according to the stored CFG_WEATHER_TYPE setting. A failed or unparsable marine
 * reply switches that setting to 1 and queues the land request instead. Gson turns each reply into
 * model objects kept in a field, and a parse method copies the slot chosen by hourIndex (and
 * dayIndex for land data) into shared String fields that setDataIntoViews writes to the views. The
 * back and forward buttons move those indexes and call the same parse method again against the
 * stored reply, so paging makes no new request.
 */
package com.zaldabex.marineapp.worldviewer.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaldabex.marineapp.worldviewer.AppController;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Astronomy;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Data;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Hourly;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Hourly_WeatherDesc;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Hourly_WeatherIconUrl;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Land_Weather;
import com.zaldabex.marineapp.worldviewer.weather.model.land_api.Weather7Days;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.Astronomy;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.Example;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.Hourly;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.HourlyWeatherDesc;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.HourlyWeatherIconUrl;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.Marine_Weather_Data;
import com.zaldabex.marineapp.worldviewer.weather.model.marine_api.Weather;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.WeatherDesc_Info;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.WeatherIconUrl_Info;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.Weather_Data;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.Weather_Example;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.Weather_Hourly;
import com.zaldabex.marineapp.worldviewer.weather.model.weather_api.Weather_Info;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The String, float and label fields below are filled by the parse methods and read by
 * setDataIntoViews. Several value and label fields carry different quantities depending on which
 * reply was parsed, so their names do not always match what they hold at a given moment.
 */
public class WeatherActivity extends AppCompatActivity implements View.OnClickListener {
    TextView weatherDismissTv, weatherLatLonTv, weatherBackwardTv, weatherForwardTv, weatherDescriptionTv, maxTemperatureTv,
            minTemperatureTv, humidityValueTv, pressureValueTv, cloudCoverValueTv, visibilityValueTv, precipValueTv;
    TextView weatherFieldTypeTxt, riseHeightText, riseHeightValueTv, setHeightText, setHeightValueTv, directionHeatText;
    TextView directionHeatValueTv, windTypeTv, windUvIndexText, windUvIndexValueTv, windWaterTempText, windWaterTempValueTv;
    TextView windDirectionAngleTv, windDirectionTv, windSpeedTv, windSpeedUnitsTv, weatherDate, weatherTimeTv;
    Bundle extras;
    /**
     * Position to forecast. It stays 0 when the intent has no extras, and Bundle.getDouble also
     * returns 0 for a missing key.
     */
    double MARKER_LAT = 0;
    double MARKER_LON = 0;
    LinearLayout moonRiseLay, moonSetLay;
    TextView moonRiseValue, moonSetValue;
    String weatherDesc;
    /**
     * hourIndex selects the entry in a day's hourly list, in 3-hour slots 0 to 7 as in timeArr.
     * dayIndex selects the day in the land reply and only land paging moves it, so the marine and
     * plain weather paths always read day 0.
     */
    int hourIndex, dayIndex;
    String weatherDateVal, weatherIconUrlVal, weatherTimeVal, maxTempC, minTempC, humidityVal, pressureVal, cloudCoverVal;
    String visibilityVal, precipVal, fieldTypeVal, riseHeightVal, setHeightVal, moonRiseVal, moonSetVal, directionHeatVal;
    String windUvIndexVal, windWaterTempVal, riseHeightTxtVal, setHeightTxtVal, directionHeatTxtVal, windUvIndexTxtVal, windWaterTempTxtVal;
    /**
     * Wind bearing in degrees, parsed from the hourly record. It is both shown as text and used to
     * turn the arrow bitmap.
     */
    float windDirAngle;
    String windDir, windSpeedVal, windSpeedUnitsVal, windName;
    ImageView weatherSrcImage, windDirectionArrow;
    /**
     * Set to 1 when the marine reply held current_condition and was read as marine data, and to 2
     * when it did not. Marine-mode paging uses it to pick which parse method to call again.
     */
    int responseType;
    /**
     * Kept in a field because the marine request's callbacks refer to it. It is assigned before
     * either request is queued, so it is set by the time those callbacks run.
     */
    StringRequest land_weather_req;

    /**
     * Last parsed reply for each of the three response shapes. Paging re-reads slots from these
     * instead of fetching again.
     */
    Weather_Data weather_data;
    Marine_Weather_Data marine_weather_data;
    Land_Data landData;

    /**
     * timeMatchArr holds the time strings as they appear in hourly records, and timeArr holds the
     * label shown for each, so "900" becomes "09:00 AM". The trailing "nill" pad makes
     * timeArr.length 9. Paging uses timeArr.length - 1 (8) as a past-the-end slot and
     * timeArr.length - 2 (7) as the last real slot.
     */
    String[] timeArr = {"12:00 AM", "03:00 AM", "06:00 AM", "09:00 AM", "12:00 PM", "03:00 PM", "06:00 PM", "09:00 PM", "nill"};
    String[] timeMatchArr = {"0", "300", "600", "900", "1200", "1500", "1800", "2100", "nill"};
    /**
     * Parallel with windNameMatchArr: compass code i maps to name i, for example "ESE" to
     * "LEVANTE-SIROCCO". Both arrays end with the same "nill" pad, so they have equal length.
     */
    String[] windNameArr = {"TRAMONTANE", "GRECO-TRAMONTANE", "GRECALE", "GRECO LEVANTE", "LEVANTE", "LEVANTE-SIROCCO",
            "SIROCCO", "OSTRO-SIROCCO", "OSTRO", "OSTRO-LIBECCIO", "LIBECCIO", "PONENTE-LIBECCIO",
            "PONENTE", "MISTRAL-PONENTE", "MISTRAL", "MISTRAL-TRAMONTANE", "nill"};// N, NNE , NE, ENE , E, ESE, SE, SSE
    //S, SSW, SW, WSW, W, WNW, NW, NNW
    String[] windNameMatchArr = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "nill"};

    /**
     * Both maps are filled in onCreate from the parallel arrays. They are searched by
     * getWindNameByDir and getTimeNameByString.
     */
    Map<String, String> windNameHash = new HashMap<String, String>();
    Map<String, String> timeHash = new HashMap<String, String>();


    /**
     * Degrees per radian, 180 divided by pi. DEGtoRAD is set to its reciprocal, about 0.01745, in
     * onCreate.
     */
    double RADtoDEG = 57.2957795131;
    double DEGtoRAD; //=1/RADtoDEG

    /**
     * Sets window styling, reads the position, builds the lookup maps and both requests, queues
     * one, and only then inflates the layout. Volley delivers responses on the main thread, so no
     * callback can run before onCreate returns and initViews has bound the views the parse methods
     * write to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Android O and later get a coloured status bar with dark icons. Older versions hide the
        // status bar with full-screen mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.thickblue));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        extras = getIntent().getExtras();
        if (extras != null) {
            MARKER_LAT = extras.getDouble("weatherLat");
            MARKER_LON = extras.getDouble("weatherLon");
        }

        // Start at the slot that contains the current local hour; for example, 14:30 gives slot 4.
        hourIndex = getIndexOfHour();
        for (int i = 0; i < timeMatchArr.length; i++) {
            timeHash.put(timeMatchArr[i], timeArr[i]);
        }

        for (int i = 0; i < windNameMatchArr.length; i++) {
            windNameHash.put(windNameMatchArr[i], windNameArr[i]);

        }


        // Both URLs put the API key from resources and the raw latitude and longitude into the
        // query. The land URL also asks for seven days, which matches the days 0 to 6 that land
        // paging walks through.
        final String marine_weather_url = "https://api.worldweatheronline.com/free/v2/marine.ashx?key=" + getResources().getString(R.string.Weather_API_Key)
                + "&format=json&q=" + MARKER_LAT + "," + MARKER_LON;
        final String land_weather_url = "https://api.worldweatheronline.com/free/v2/weather.ashx?key=" + getResources().getString(R.string.Weather_API_Key)
                + "&format=json&q=" + MARKER_LAT + "," + MARKER_LON + " &num_of_days=7 ";


        StringRequest marine_weather_req = new StringRequest(Request.Method.GET,
                marine_weather_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data_obj = jObj.getJSONObject("data");

                            // current_condition decides the model. If present, the reply is read
                            // as marine data (Example). If absent, it is read with the
                            // Weather_Example model, whose hourly records carry wave fields.
                            if (data_obj.has("current_condition")) {
                                responseType = 1;
                                Gson gSon = new Gson();
                                // The TypeToken gives Gson the model type to build from the whole
                                // reply text, not only from the data object.
                                Example example = gSon.fromJson(response, new TypeToken<Example>() {
                                }.getType());
                                marine_weather_data = example.getData();
                                parseMarineWeatherData();
                            } else {
                                responseType = 2;
                                Gson gSon = new Gson();
                                Weather_Example Weatherexample = gSon.fromJson(response, new TypeToken<Weather_Example>() {
                                }.getType());
                                weather_data = Weatherexample.getData();
                                parseWeatherDataResult();
                            }
                        } catch (Exception e) {
                            // Any failure in this block falls back to the land request, including
                            // a reply without a data object or an exception thrown by Gson. The
                            // setting is stored as 1 before the land request is queued. Because it
                            // is saved, later launches skip the marine request, and nothing in
                            // this class sets it back to 0.
                            System.out.println("Exception");
                            ConfigData.setIntCfg(ConfigField.CFG_WEATHER_TYPE, (long) 1);
                            ConfigData.save();
                            AppController.getInstance().addToRequestQueue(land_weather_req);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error takes the same fallback as a parse failure, so the land
                // request is tried next.
                ConfigData.setIntCfg(ConfigField.CFG_WEATHER_TYPE, (long) 1);
                ConfigData.save();
                AppController.getInstance().addToRequestQueue(land_weather_req);
                Log.e("HttpClient", "error: " + error.toString());
            }
        });

        land_weather_req = new StringRequest(Request.Method.GET,
                land_weather_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject data_obj = jObj.getJSONObject("data");

                            // A land reply without current_condition is ignored, and the views
                            // keep their layout defaults.
                            if (data_obj.has("current_condition")) {
                                Gson gSon = new Gson();
                                Weather7Days weather7Days = gSon.fromJson(response, new TypeToken<Weather7Days>() {
                                }.getType());

                                landData = weather7Days.getData();
                                parseLandWeatherData();

                            }
                        } catch (Exception e) {
                            System.out.println("Exception");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The land request is the last fallback, so its error only informs the user with a
                // toast and logs the cause.
                Toast.makeText(WeatherActivity.this, "Problem Occurred", Toast.LENGTH_SHORT).show();
                Log.e("HttpClient", "error: " + error.toString());
            }
        });

        // 0 means try marine first; any other value goes straight to land. onClick reads the same
        // value to pick its paging mode, so after a fallback paging works across days and slots.
        if (ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE) == 0) {
            AppController.getInstance().addToRequestQueue(marine_weather_req);
        } else {
            AppController.getInstance().addToRequestQueue(land_weather_req);
        }


        DEGtoRAD = (1 / RADtoDEG);
        setContentView(R.layout.activity_weather);
        initViews();
    }

    /**
     * Binds every view field. It must run before any parse method, because those write to these
     * fields without null checks. The moon rows start hidden, and only the land and marine parse
     * methods make them visible, so they stay hidden for the plain weather reply.
     */
    private void initViews() {
        weatherDismissTv = (TextView) findViewById(R.id.weatherDismiss);
        weatherLatLonTv = (TextView) findViewById(R.id.weatherLatLon);
        weatherBackwardTv = (TextView) findViewById(R.id.weatherBackward);
        weatherForwardTv = (TextView) findViewById(R.id.weatherForward);
        weatherTimeTv = (TextView) findViewById(R.id.weatherTime);
        weatherDescriptionTv = (TextView) findViewById(R.id.weatherDescription);
        maxTemperatureTv = (TextView) findViewById(R.id.maxTemperature);
        minTemperatureTv = (TextView) findViewById(R.id.minTemperature);
        humidityValueTv = (TextView) findViewById(R.id.humidityValue);
        pressureValueTv = (TextView) findViewById(R.id.pressureValue);
        cloudCoverValueTv = (TextView) findViewById(R.id.cloudCoverValue);
        visibilityValueTv = (TextView) findViewById(R.id.visibilityValue);
        precipValueTv = (TextView) findViewById(R.id.precipValue);

        weatherFieldTypeTxt = (TextView) findViewById(R.id.weatherFeildType);
        riseHeightText = (TextView) findViewById(R.id.riseHeightText);
        riseHeightValueTv = (TextView) findViewById(R.id.riseHeightValue);
        setHeightText = (TextView) findViewById(R.id.setHeightText);
        setHeightValueTv = (TextView) findViewById(R.id.setHeightValue);

        directionHeatText = (TextView) findViewById(R.id.directionHeatText);
        directionHeatValueTv = (TextView) findViewById(R.id.directionHeatValue);
        windUvIndexText = (TextView) findViewById(R.id.windUvIndexText);
        windUvIndexValueTv = (TextView) findViewById(R.id.windUvIndexValue);
        windWaterTempText = (TextView) findViewById(R.id.windWaterTempText);
        windWaterTempValueTv = (TextView) findViewById(R.id.windWaterTempValue);

        windTypeTv = (TextView) findViewById(R.id.windType);
        windDirectionAngleTv = (TextView) findViewById(R.id.windDirectionAngle);
        windDirectionTv = (TextView) findViewById(R.id.windDirection);
        windSpeedTv = (TextView) findViewById(R.id.windSpeed);
        windSpeedUnitsTv = (TextView) findViewById(R.id.windSpeedUnites);
        weatherDate = (TextView) findViewById(R.id.weatherDate);

        moonRiseLay = (LinearLayout) findViewById(R.id.moonRiseLay);
        moonSetLay = (LinearLayout) findViewById(R.id.moonSetLay);
        moonRiseValue = (TextView) findViewById(R.id.moonRiseValue);
        moonSetValue = (TextView) findViewById(R.id.moonSetValue);

        weatherSrcImage = (ImageView) findViewById(R.id.weatherSrcImage);
        windDirectionArrow = (ImageView) findViewById(R.id.windDirectionArrow);

        weatherLatLonTv.setText(String.format("%s , %s",
                MainActivity.lat(MARKER_LAT), (MainActivity.lon(MARKER_LON))));
        weatherBackwardTv.setOnClickListener(this);
        weatherForwardTv.setOnClickListener(this);
        weatherDismissTv.setOnClickListener(this);

        moonRiseLay.setVisibility(View.GONE);
        moonSetLay.setVisibility(View.GONE);
    }

    /**
     * Back and forward move through the already parsed reply. With CFG_WEATHER_TYPE 0 only
     * hourIndex moves, within day 0; otherwise hourIndex and dayIndex move together across days. A
     * button is disabled and turned white at a limit, and enabled again in red when the index
     * moves away from it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weatherBackward:

                if (ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE) == 0) {

                    // Marine paging back decrements and undoes the step if the index drops below
                    // 0, so slot 0 is the floor. Going from 1 to 0 renders slot 0 and disables
                    // back.
                    hourIndex = hourIndex - 1;
                    if (hourIndex == 0) {
                        weatherBackwardTv.setEnabled(false);
                        weatherBackwardTv.setTextColor(Color.WHITE);
                    }
                    // Any slot below 8 leaves room to go forward again, so forward is re-enabled.
                    if (hourIndex < timeArr.length - 1) {
                        weatherForwardTv.setEnabled(true);
                        weatherForwardTv.setTextColor(Color.RED);
                    }
                    if (hourIndex >= 0) {
                        if (responseType == 1) {
                            parseMarineWeatherData();
                        } else {
                            parseWeatherDataResult();
                        }

                    } else {
                        hourIndex = hourIndex + 1;
                    }


                } else {
                    // Land paging back steps down one slot within a day. At slot 0, or at -1 after
                    // a forward day change, it adds 7 and moves to the previous day. Example:
                    // forward leaves dayIndex 1 and hourIndex -1 while day 0 slot 7 is on screen;
                    // back then gives day 0 slot 6, the slot before the one shown.
                    if (hourIndex > 0) {
                        hourIndex = hourIndex - 1;
                    } else if (dayIndex > 0) {
                        hourIndex = hourIndex + timeArr.length - 2;
                        dayIndex = dayIndex - 1;
                    }
                    if (dayIndex <= 0) {
                        if (hourIndex == 0) {
                            weatherBackwardTv.setEnabled(false);
                            weatherBackwardTv.setTextColor(Color.WHITE);
                        }
                    }
                    // dayIndex never exceeds 6 here, so every back press enables forward.
                    if (dayIndex <= 6) {
                        weatherForwardTv.setEnabled(true);
                        weatherForwardTv.setTextColor(Color.RED);
                    }

                    if (hourIndex >= 0) {
                        parseLandWeatherData();
                    }

                    // After slot 0 of a later day is shown, the state becomes that day minus one
                    // with hourIndex 8. The next back press then decrements to 7 and shows the
                    // previous day's last slot. A forward press instead takes the branch for slot
                    // 8 and shows slot 1 of the day just left.
                    if (hourIndex == 0 && dayIndex != 0) {
                        dayIndex = dayIndex - 1;
                        hourIndex = timeArr.length - 1;
                    }

                }

                break;
            case R.id.weatherForward:
                if (ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE) == 0) {

                    // Marine paging forward stops at slot 7. From 6, a press shows slot 7; the
                    // next press reaches 8, which disables forward and is undone without rendering
                    // again.
                    hourIndex = hourIndex + 1;
                    if (hourIndex == timeArr.length - 1) {
                        weatherForwardTv.setEnabled(false);
                        weatherForwardTv.setTextColor(Color.WHITE);
                    }
                    if (hourIndex > 0) {
                        weatherBackwardTv.setEnabled(true);
                        weatherBackwardTv.setTextColor(Color.RED);
                    }
                    if (hourIndex < timeArr.length - 1) {
                        if (responseType == 1) {
                            parseMarineWeatherData();
                        } else {
                            parseWeatherDataResult();
                        }

                    } else {
                        hourIndex = hourIndex - 1;
                    }


                } else {

                    // Land paging forward steps slots 0..6 by one. From slot 7 (or 8) on any day
                    // other than 6, it moves to slot 0 (or 1) of the next day.
                    if (hourIndex <= 6) {
                        hourIndex = hourIndex + 1;

                    } else if (dayIndex != 6) {

                        hourIndex = hourIndex - (timeArr.length - 2);
                        dayIndex = dayIndex + 1;

                    }
                    // Day 6 slot 7 is the end of a seven-day reply, so forward is disabled there.
                    if (dayIndex == 6 && hourIndex == timeArr.length - 2) {
                        weatherForwardTv.setEnabled(false);
                        weatherForwardTv.setTextColor(Color.WHITE);
                    }
                    // dayIndex only decreases while it is above 0, so it is never negative and
                    // every forward press enables back.
                    if (dayIndex >= 0) {
                        weatherBackwardTv.setEnabled(true);
                        weatherBackwardTv.setTextColor(Color.RED);
                    }
                    if (hourIndex < timeArr.length - 1) {
                        parseLandWeatherData();

                    }

                    // Reaching slot 7 of a day other than 6 advances ahead of time to the next day
                    // with hourIndex -1, so the next forward press increments to slot 0 of that
                    // day. Example: from day 0 slot 6, forward shows day 0 slot 7 and leaves
                    // dayIndex 1, hourIndex -1. A reply with one day or fewer disables forward
                    // here instead.
                    if (hourIndex == timeArr.length - 2 && dayIndex != 6) {
                        if (landData.getWeather().size() > 1) {
                            dayIndex = dayIndex + 1;
                            hourIndex = -1;

                        } else {
                            weatherForwardTv.setEnabled(false);
                            weatherForwardTv.setTextColor(Color.WHITE);
                        }


                    }
                }
                break;
            case R.id.weatherDismiss:
                finish();
                break;
        }

    }

    /**
     * Renders slot hourIndex of day dayIndex from the land response. Max and min temperature and
     * UV index come from the selected day. Sunrise, sunset and moon times come from the first
     * astronomy entry of the selected day.
     */
    private void parseLandWeatherData() {
        // An index past the end of a list or a non-numeric wind degree throws, and the catch below
        // handles it. setDataIntoViews is then not called, so the views keep what they showed.
        try {
            moonRiseLay.setVisibility(View.VISIBLE);
            moonSetLay.setVisibility(View.VISIBLE);

            List<Land_Weather> weather = landData.getWeather();
            List<Land_Hourly> hourly = weather.get(dayIndex).getHourly();
            List<Land_Astronomy> astronomy = weather.get(dayIndex).getAstronomy();

            // The day's date arrives as yyyy-MM-dd and is shown as a two-digit day, short month
            // name and year in the device locale. If parsing fails, weatherDateVal keeps its
            // previous value.
            String originalDate = weather.get(dayIndex).getDate();
            DateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            DateFormat formatApp = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            Date date = null;
            try {
                date = formatServer.parse(originalDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                weatherDateVal = formatApp.format(date);

            }

            // Icon and description come from the first element of each per-slot list.
            weatherIconUrlVal = ((Land_Hourly_WeatherIconUrl) hourly.get(hourIndex).getWeatherIconUrl().get(0)).getValue();
            weatherDesc = ((Land_Hourly_WeatherDesc) hourly.get(hourIndex).getWeatherDesc().get(0)).getValue();
            // A raw time such as "1500" becomes "03:00 PM"; an unknown value gives an empty label.
            weatherTimeVal = getTimeNameByString(hourly.get(hourIndex).getTime());
            maxTempC = weather.get(dayIndex).getMaxtempC();
            minTempC = weather.get(dayIndex).getMintempC();
            humidityVal = hourly.get(hourIndex).getHumidity();
            pressureVal = hourly.get(hourIndex).getPressure();
            cloudCoverVal = hourly.get(hourIndex).getCloudcover();
            visibilityVal = hourly.get(hourIndex).getVisibility();
            precipVal = hourly.get(hourIndex).getPrecipMM();
            // For land data the generic value fields carry sunrise, sunset, heat index, wind chill
            // and UV index. Each is paired with the label string set a few lines below.
            fieldTypeVal = "Local";
            riseHeightVal = astronomy.get(0).getSunrise();
            setHeightVal = astronomy.get(0).getSunset();
            moonRiseVal = astronomy.get(0).getMoonrise();
            moonSetVal = astronomy.get(0).getMoonset();
            directionHeatVal = hourly.get(hourIndex).getHeatIndexC();
            windUvIndexVal = hourly.get(hourIndex).getWindChillC();
            windWaterTempVal = weather.get(dayIndex).getUvIndex();
            riseHeightTxtVal = "Sun Rise";
            setHeightTxtVal = "Sun Set";
            directionHeatTxtVal = "Heat Index";
            windWaterTempTxtVal = "Uv Index";
            windUvIndexTxtVal = "Wind Chill";
            // A non-numeric degree throws NumberFormatException, which skips rendering through the
            // catch.
            windDirAngle = Float.parseFloat(hourly.get(hourIndex).getWinddirDegree());
            windDir = hourly.get(hourIndex).getWinddir16Point();
            windSpeedVal = hourly.get(hourIndex).getWindspeedKmph();
            windSpeedUnitsVal = "kmph";
            windName = getWindNameByDir(hourly.get(hourIndex).getWinddir16Point());
            // viewType 1 shows the rise and set values without units and also fills the date and
            // moon times.
            setDataIntoViews(1);

        } catch (Exception e) {
            System.out.println("parse Land Weather Data");
        }
    }

    /**
     * Renders slot hourIndex of day 0 from the reply without current_condition. It fills the
     * generic fields with wave data: significant wave height, swell height, swell direction, swell
     * period and water temperature. It leaves the moon rows hidden and the date untouched. It
     * calls setDataIntoViews(2), so heights get "m" and the period gets "sec".
     */
    private void parseWeatherDataResult() {
        try {
            List<Weather_Info> weather = weather_data.getWeather();
            List<Weather_Hourly> hourly = weather.get(0).getHourly();

            weatherIconUrlVal = ((WeatherIconUrl_Info) hourly.get(hourIndex).getWeatherIconUrl().get(0)).getValue();
            weatherDesc = ((WeatherDesc_Info) hourly.get(hourIndex).getWeatherDesc().get(0)).getValue();
            weatherTimeVal = getTimeNameByString(hourly.get(hourIndex).getTime());
            maxTempC = weather.get(0).getMaxtempC();
            minTempC = weather.get(0).getMintempC();
            humidityVal = hourly.get(hourIndex).getHumidity();
            pressureVal = hourly.get(hourIndex).getPressure();
            cloudCoverVal = hourly.get(hourIndex).getCloudcover();
            visibilityVal = hourly.get(hourIndex).getVisibility();
            precipVal = hourly.get(hourIndex).getPrecipMM();
            fieldTypeVal = getString(R.string.wave);
            riseHeightVal = hourly.get(hourIndex).getSigHeightM();
            setHeightVal = hourly.get(hourIndex).getSwellHeightM();
            directionHeatVal = hourly.get(hourIndex).getSwellDir();
            windUvIndexVal = hourly.get(hourIndex).getSwellPeriodSecs();
            windWaterTempVal = hourly.get(hourIndex).getWaterTempC();
            riseHeightTxtVal = "SigWHeight";
            setHeightTxtVal = "SwellHeight";
            directionHeatTxtVal = "W. Direction";
            windUvIndexTxtVal = "W. Period";
            windWaterTempTxtVal = "Water Temperature";

            windDirAngle = Float.parseFloat(hourly.get(hourIndex).getWinddirDegree());
            windDir = hourly.get(hourIndex).getWinddir16Point();
            windSpeedVal = hourly.get(hourIndex).getWindspeedKmph();
            windSpeedUnitsVal = "kmph";
            windName = getWindNameByDir(hourly.get(hourIndex).getWinddir16Point());
            setDataIntoViews(2);

        } catch (Exception e) {
            System.out.println("parseWeatherDataResult");
        }
    }

    /**
     * Renders slot hourIndex of day 0 from the marine reply and shows the moon rows. It uses the
     * same field layout as land data: sun times, heat index, wind chill and UV index. dayIndex is
     * not read, so marine paging stays within one day.
     */
    private void parseMarineWeatherData() {
        try {
            moonRiseLay.setVisibility(View.VISIBLE);
            moonSetLay.setVisibility(View.VISIBLE);

            List<Weather> weather = marine_weather_data.getWeather();
            List<Hourly> hourly = weather.get(0).getHourly();
            List<Astronomy> astronomy = weather.get(0).getAstronomy();

            weatherIconUrlVal = ((HourlyWeatherIconUrl) hourly.get(hourIndex).getWeatherIconUrl().get(0)).getValue();
            weatherDesc = ((HourlyWeatherDesc) hourly.get(hourIndex).getWeatherDesc().get(0)).getValue();
            weatherTimeVal = getTimeNameByString(hourly.get(hourIndex).getTime());
            maxTempC = weather.get(0).getMaxtempC();
            minTempC = weather.get(0).getMintempC();
            humidityVal = hourly.get(hourIndex).getHumidity();
            pressureVal = hourly.get(hourIndex).getPressure();
            cloudCoverVal = hourly.get(hourIndex).getCloudcover();
            visibilityVal = hourly.get(hourIndex).getVisibility();
            precipVal = hourly.get(hourIndex).getPrecipMM();
            fieldTypeVal = "Local";
            riseHeightVal = astronomy.get(0).getSunrise();
            setHeightVal = astronomy.get(0).getSunset();

            directionHeatVal = hourly.get(hourIndex).getHeatIndexC();
            windUvIndexVal = hourly.get(hourIndex).getWindChillC();
            windWaterTempVal = weather.get(0).getUvIndex();

            riseHeightTxtVal = "Sun Rise";
            setHeightTxtVal = "Sun Set";
            directionHeatTxtVal = "Heat Index";
            windWaterTempTxtVal = "Uv Index";
            windUvIndexTxtVal = "Wind Chill";

            windDirAngle = Float.parseFloat(hourly.get(hourIndex).getWinddirDegree());
            windDir = hourly.get(hourIndex).getWinddir16Point();
            windSpeedVal = hourly.get(hourIndex).getWindspeedKmph();
            windSpeedUnitsVal = "kmph";
            windName = getWindNameByDir(hourly.get(hourIndex).getWinddir16Point());
            setDataIntoViews(1);

        } catch (Exception e) {
            System.out.println("parseMarineWeatherData");
        }

    }

    /**
     * Writes the shared fields to the views and adds unit suffixes. viewType 1 (land and marine)
     * shows the rise and set values as given and fills the date and moon times. Any other value
     * appends "m" to the heights and "sec" instead of a degree sign to the period. For example,
     * humidity "72" shows as "72%" and a wind angle of 225.0 shows as "225.0 °".
     */
    public void setDataIntoViews(int viewType) {
        try {
            weatherDescriptionTv.setText(weatherDesc);
            weatherTimeTv.setText(weatherTimeVal);

            maxTemperatureTv.setText(String.format("%s °C", maxTempC));
            minTemperatureTv.setText(String.format("%s °C", minTempC));
            humidityValueTv.setText(String.format("%s%%", humidityVal));
            pressureValueTv.setText(String.format("%smb", pressureVal));
            cloudCoverValueTv.setText(String.format("%s%%", cloudCoverVal));
            visibilityValueTv.setText(String.format("%skm", visibilityVal));
            precipValueTv.setText(String.format( "%smm", precipVal));
            weatherFieldTypeTxt.setText(fieldTypeVal);
            riseHeightText.setText(riseHeightTxtVal);
            if (viewType == 1) {
                riseHeightValueTv.setText(riseHeightVal);
                setHeightValueTv.setText(setHeightVal);
                weatherDate.setText(weatherDateVal);

            } else {
                riseHeightValueTv.setText(String.format("%sm", riseHeightVal));
                setHeightValueTv.setText(String.format("%sm", setHeightVal));
            }
            setHeightText.setText(setHeightTxtVal);
            directionHeatText.setText(directionHeatTxtVal);
            directionHeatValueTv.setText(String.format("%s °", directionHeatVal));
            windWaterTempValueTv.setText(windWaterTempVal);
            windWaterTempText.setText(windWaterTempTxtVal);
            windUvIndexText.setText(windUvIndexTxtVal);
            windUvIndexValueTv.setText(String.format(viewType == 1 ? "%s °" : "%ssec", windUvIndexVal));

            windDirectionAngleTv.setText(String.format("%s °", windDirAngle));
            windDirectionTv.setText(windDir);
            windSpeedTv.setText(windSpeedVal);
            windSpeedUnitsTv.setText(windSpeedUnitsVal);
            windTypeTv.setText(windName);
            if (viewType == 1) {
                moonRiseValue.setText(moonRiseVal);
                moonSetValue.setText(moonSetVal);

            }

            // The icon URL from the reply is loaded asynchronously into weatherSrcImage. The
            // launcher icon is shown until it arrives, and Glide.with(this) ties the load to this
            // activity's lifecycle.
            Glide.with(this)
                    .load(weatherIconUrlVal)
                    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)) // shown while the icon loads
                    .into(weatherSrcImage);
            BitmapDrawable d;
            Bitmap bmRotated;
            // The arrow resource is decoded again on every render and turned by the current wind
            // angle.
            Bitmap arrowBm = BitmapFactory.decodeResource(getResources(), R.drawable.arrow1);
            bmRotated = rotateArrowDrawable(arrowBm, windDirAngle);
            d = new BitmapDrawable(getResources(), bmRotated);
            windDirectionArrow.setImageDrawable(d);


        } catch (Exception e) {
            System.out.println("setDataIntoViews");
        }

    }

    /**
     * Builds a matrix that turns the bitmap by the given degrees around its centre and then by a
     * further 180 degrees, so the net turn is orientationDegrees + 180; a bearing of 90 gives 270.
     * createBitmap applies the matrix and sizes the result to the turned bounds, so a diagonal
     * angle yields a larger bitmap than the source.
     */
    public Bitmap rotateArrowDrawable(Bitmap bm, float orientationDegrees) {
        Matrix matrix = new Matrix();

        matrix.setRotate(orientationDegrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        matrix.postRotate(180);
        Bitmap bmRotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        Canvas cv = new Canvas(bmRotated);
        cv.drawBitmap(bm, matrix, null);
        return bmRotated;
    }

    /**
     * Scans every key and compares ignoring case, so "nne" and "NNE" both give "GRECO-TRAMONTANE".
     * No match gives an empty string. A null argument throws NullPointerException from
     * equalsIgnoreCase, and the calling parse method's catch absorbs it.
     */
    private String getWindNameByDir(String srch) {
        String sdr = "";
        Iterator it = windNameHash.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (srch.equalsIgnoreCase(key)) {
                sdr = windNameHash.get(key);
            }
        }
        return sdr;
    }

    /**
     * Does the same case-insensitive scan over timeHash: "0" gives "12:00 AM", "2100" gives "09:00
     * PM", and anything else gives an empty string.
     */
    private String getTimeNameByString(String srch) {
        String sdr = "";
        Iterator it = timeHash.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (srch.equalsIgnoreCase(key)) {
                sdr = timeHash.get(key);
            }
        }
        return sdr;
    }

    /**
     * Maps the current local hour to the 3-hour slot that contains it, which equals hour / 3
     * written as a chain of thresholds. The result indexes timeArr and the hourly lists.
     */
    private int getIndexOfHour() {
        int index;
        /**
         interval of each weather forecast is 3 hours
         */
        Calendar calendar = Calendar.getInstance();
        /**
         0 = 12.00AM-2.59AM
         3= 03:00 -5:59
         6=06:00-08:59
         9=09:00-11:59
         12=12:00PM-02:59PM
         15=03:00-5:59
         18=06:00-8:59
         21=09:00-11:59
         */
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The thresholds are checked from the top down and the first one met wins: 22 gives 7, 9
        // gives 3, and 2 falls through to 0.
        if (hour >= 21) {
            index = 7;

        } else if (hour >= 18) {
            index = 6;

        } else if (hour >= 15) {
            index = 5;

        } else if (hour >= 12) {
            index = 4;

        } else if (hour >= 9) {
            index = 3;

        } else if (hour >= 6) {
            index = 2;

        } else if (hour >= 3) {
            index = 1;

        } else {
            index = 0;
        }
        return index;
    }


}
