/*
 * Robolectric tests of the main map screen. Each test starts the app through StartApp.start, then
 * drives the navigation drawer or the map view. It checks the stored config, the activity started
 * next, or the map position after a restart. StandIns.start runs once before the class, and
 * StartApp's screenshots compare the map before and after a change.
 */
package com.zaldabex.marineapp.worldviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.webkit.WebView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standins.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void mapTypeFromTheDrawerChangesTheTiles() throws Exception {
        MainActivity main = StartApp.start();
        Bitmap chart = StartApp.waitForTiles(main, StartApp.screen(main));
        // The third entry in the second drawer group's submenu is the map type that stores the
        // value 2 in CFG_MAPTYPE.
        MenuItem satellite = main.navigationView.getMenu().getItem(1).getSubMenu().getItem(2);
        main.onNavigationItemSelected(satellite);
        assertEquals(2, ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE));
        assertTrue(satellite.isChecked());
        // Waits until at least half of the sampled pixels differ from the first picture and the
        // screen has stopped changing, then saves the result under target/screens.
        Bitmap other = StartApp.waitForTiles(main, chart);
        StartApp.save(other, "maptype2.png");
        assertTrue("tiles did not change", StartApp.changedShare(chart, other) > 0.5);
    }

    @Test
    public void helpOpensTheGuidePage() throws Exception {
        MainActivity main = StartApp.start();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_help));
        // The help entry must start GuideActivity. Building that activity from the same intent
        // checks the page its WebView loads.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/Guide/index.html", shadowOf(web).getLastLoadedUrl());
        // The asset must open and begin with a non-zero byte; read returns -1 on an empty file.
        assertTrue(activity.getAssets().open("Guide/index.html").read() > 0);
    }

    @Test
    public void mapPositionIsKeptForTheNextStart() {
        MainActivity main = StartApp.start();
        MainActivity.mapView.setZoom(9);
        MainActivity.mapView.setCenter(new LatLng(43.5, 7.25));
        // The first screen is paused, stopped and destroyed before the second start, so the
        // position has to outlive that screen.
        StartApp.controller.pause().stop().destroy();
        StartApp.start();
        LatLng center = MainActivity.mapView.getCenter();
        // The new screen's centre must be within 0.01 degrees of the values set above, and its
        // zoom must be 9.
        assertEquals(43.5, center.getLatitude(), 0.01);
        assertEquals(7.25, center.getLongitude(), 0.01);
        assertEquals(9, MainActivity.mapView.getZoomLevel(), 0.01);
    }
}
