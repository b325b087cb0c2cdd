/*
 * Robolectric tests that open WeatherActivity with latitude and longitude extras, after storing a
 * weather type in ConfigData: 0 for the marine forecast, 1 for the land forecast. open waits until
 * the forecast has filled the screen or a toast has appeared. The tests then check the labels and
 * values shown, paging through three-hourly slots with the forward and back buttons and their
 * enabled states, the loaded icon, and what happens when a request fails.
 */
package com.zaldabex.marineapp.worldviewer.weather;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * WeatherActivity against the weather stand-in, started as MarkerActivity's weather button starts it.
 * 43.5,7.25 is at sea on the stand-ins' coastline, 10,30 on land.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    private static WeatherActivity open(long weatherType, double lat, double lon) throws InterruptedException {
        StartApp.start();
        // The type is saved before the activity is built, so the activity sees it as it starts.
        ConfigData.setIntCfg(ConfigField.CFG_WEATHER_TYPE, weatherType);
        ConfigData.save();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class);
        i.putExtra("weatherLat", lat);
        i.putExtra("weatherLon", lon);
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, i).setup().get();
        // Loading happens off the main thread. The loop polls up to 80 times, 250 ms apart (20 s),
        // until the description has text or a toast shows. Each round idles the main looper so
        // posted screen updates run.
        for (int k = 0; k < 80 && text(w.getWindow().getDecorView(), R.id.weatherDescription).isEmpty() && ShadowToast.getLatestToast() == null; k++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        return w;
    }

    private static void click(WeatherActivity w, int id, int times) {
        // performClick runs the button's listener at once, so each press is applied before the
        // next.
        for (int i = 0; i < times; i++) w.findViewById(id).performClick();
    }

    @Test
    public void marineForecastPagesThroughTheSlotsOfTheDay() throws Exception {
        WeatherActivity w = open(0, 43.5, 7.25);
        assertEquals("Wave", text(w.getWindow().getDecorView(), R.id.weatherFeildType));
        assertEquals("SigWHeight", text(w.getWindow().getDecorView(), R.id.riseHeightText));
        // The marine height shows one decimal and metres, as in "1.2m".
        assertTrue(text(w.getWindow().getDecorView(), R.id.riseHeightValue).matches("\\d+\\.\\dm"));
        assertTrue(text(w.getWindow().getDecorView(), R.id.windDirection).matches("[NESW]{1,3}"));
        assertFalse(text(w.getWindow().getDecorView(), R.id.windType).isEmpty());
        assertEquals(View.GONE, w.findViewById(R.id.moonRiseLay).getVisibility());
        // In marine mode this value shows a number of seconds, one decimal.
        assertTrue(text(w.getWindow().getDecorView(), R.id.windUvIndexValue).matches("\\d+\\.\\dsec"));

        // Back to the first slot (presses past it change nothing), then forward to the last. One
        // press forward first: the screen sets no button state at start, so a start in the first
        // slot (00:00-02:59) leaves Back enabled until a press leaves that slot and comes back.
        click(w, R.id.weatherForward, 1);
        // A day has 8 slots, 00:00 to 21:00, so 8 presses back are enough to reach the first from
        // anywhere.
        click(w, R.id.weatherBackward, 8);
        assertEquals("12:00 AM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertFalse(w.findViewById(R.id.weatherBackward).isEnabled());
        // 7 presses forward from 12:00 AM reach the eighth and last slot, 09:00 PM.
        click(w, R.id.weatherForward, 7);
        assertEquals("09:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertTrue(w.findViewById(R.id.weatherBackward).isEnabled());
        assertTrue(w.findViewById(R.id.weatherForward).isEnabled());
        click(w, R.id.weatherForward, 1);
        assertEquals("09:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertFalse(w.findViewById(R.id.weatherForward).isEnabled());
        click(w, R.id.weatherBackward, 1);
        assertEquals("06:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertTrue(w.findViewById(R.id.weatherForward).isEnabled());

        // The slot's icon, served by the stand-in, replaces the launcher-icon placeholder.
        ImageView icon = w.findViewById(R.id.weatherSrcImage);
        // The placeholder is 48 wide until the icon arrives; polls for up to 10 s.
        for (int k = 0; k < 40 && icon.getDrawable().getIntrinsicWidth() == 48; k++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        Drawable d = icon.getDrawable();
        assertTrue(d instanceof BitmapDrawable);
        // The icon shown is a bitmap 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) d).getBitmap().getWidth());
    }

    @Test
    public void landForecastShowsSevenDays() throws Exception {
        WeatherActivity w = open(1, 43.5, 7.25);
        assertEquals("Local", text(w.getWindow().getDecorView(), R.id.weatherFeildType));
        assertEquals("Sun Rise", text(w.getWindow().getDecorView(), R.id.riseHeightText));
        // The land view shows the sunrise time in this slot.
        assertTrue(text(w.getWindow().getDecorView(), R.id.riseHeightValue).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.moonRiseLay).getVisibility());
        // the wind chill and UV index values stand beside their own labels
        assertEquals("Wind Chill", text(w.getWindow().getDecorView(), R.id.windUvIndexText));
        assertTrue(text(w.getWindow().getDecorView(), R.id.windUvIndexValue).matches("-?\\d+ °"));
        assertEquals("Uv Index", text(w.getWindow().getDecorView(), R.id.windWaterTempText));

        Set<String> days = new LinkedHashSet<>();
        days.add(text(w.getWindow().getDecorView(), R.id.weatherDate));
        // Stops when forward is disabled; 70 presses cover 7 days of 8 slots, which take 55
        // presses.
        for (int i = 0; i < 70 && w.findViewById(R.id.weatherForward).isEnabled(); i++) {
            click(w, R.id.weatherForward, 1);
            days.add(text(w.getWindow().getDecorView(), R.id.weatherDate));
        }
        // The set keeps distinct dates only, so its size counts the days paged through.
        assertEquals(days.toString(), 7, days.size());
        assertEquals("09:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));

        // Backward from a day's first slot goes to the last slot of the day before.
        click(w, R.id.weatherBackward, 7);
        assertEquals("12:00 AM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        String lastDay = text(w.getWindow().getDecorView(), R.id.weatherDate);
        click(w, R.id.weatherBackward, 1);
        assertEquals("09:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertFalse(lastDay.equals(text(w.getWindow().getDecorView(), R.id.weatherDate)));
        // Forward from there goes back to the next day's first slot.
        click(w, R.id.weatherForward, 1);
        assertEquals("12:00 AM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        assertEquals(lastDay, text(w.getWindow().getDecorView(), R.id.weatherDate));
        // Backward from a last slot reached going forward shows the slot before it.
        click(w, R.id.weatherBackward, 2);
        click(w, R.id.weatherForward, 1);
        assertEquals("09:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
        click(w, R.id.weatherBackward, 1);
        assertEquals("06:00 PM", text(w.getWindow().getDecorView(), R.id.weatherTime));
    }

    @Test
    public void failedMarineRequestFallsBackToLand() throws Exception {
        // The marine request for 10,30 fails; the screen falls back to land and stores type 1.
        WeatherActivity w = open(0, 10.0, 30.0);
        assertEquals("Sun Rise", text(w.getWindow().getDecorView(), R.id.riseHeightText));
        assertFalse(text(w.getWindow().getDecorView(), R.id.weatherDate).isEmpty());
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE));
    }

    @Test
    public void failedLandRequestShowsProblemOccurred() throws Exception {
        // A latitude of 95, beyond the ±90 range, makes the land request fail: a toast shows and
        // the description stays empty.
        WeatherActivity w = open(1, 95.0, 7.25);
        assertEquals("Problem Occurred", ShadowToast.getTextOfLatestToast());
        assertTrue(text(w.getWindow().getDecorView(), R.id.weatherDescription).isEmpty());
    }
}
