package com.zaldabex.marineapp.worldviewer;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.SplashScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import standins.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does: SplashScreen, then the MainActivity it asks for; waits for
 * the map's tiles, writes target/screens/main.png and prints the texts on screen.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The map screen's controller from the last start, to drive its life cycle.
     */
    public static ActivityController<MainActivity> controller;

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Does the host's part of a start and returns the running map screen.
     */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashScreen.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashScreen started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        return controller.get();
    }

    /**
     * Lets the main looper run, its clock keeping pace, until done holds (answers and background
     * work come on other threads); fails after 30 s.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, and every test has storage
     * folders of its own; a device's folders never change while the app runs.
     */
    public static void forgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Hands the finished activity's result back to the one that started it. */
    public static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    public static void assertCentre(double lat, double lon, double tolerance) {
        LatLng c = MainActivity.mapView.getCenter();
        assertEquals(lat, c.getLatitude(), tolerance);
        assertEquals(lon, c.getLongitude(), tolerance);
    }

    public static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static Document xml(byte[] bytes) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lets the map fetch and draw its tiles (drawing asks for them; they arrive on other threads)
     * until the picture has changed from the one before and is still.
     */
    public static Bitmap waitForTiles(Activity activity, Bitmap before) throws InterruptedException {
        Bitmap last = null, now = screen(activity);
        for (int i = 0; i < 80 && (last == null || changedShare(before, now) < 0.5 || changedShare(last, now) > 0.01); i++) {
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
            last = now;
            now = screen(activity);
        }
        return now;
    }

    /**
     * Share of sampled pixels that differ between two pictures.
     */
    public static double changedShare(Bitmap a, Bitmap b) {
        int n = 0, changed = 0;
        for (int y = 0; y < a.getHeight(); y += 5) {
            for (int x = 0; x < a.getWidth(); x += 5) {
                n++;
                if (a.getPixel(x, y) != b.getPixel(x, y)) changed++;
            }
        }
        return changed / (double) n;
    }

    public static void save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void startShowsTheMapWithTiles() throws Exception {
        MainActivity main = start();
        assertTrue(MainActivity.mainactivity == main);
        Bitmap empty = screen(main);
        Bitmap map = waitForTiles(main, empty);
        save(map, "main.png");
        printTexts(main.getWindow().getDecorView());
        assertTrue("no tiles drawn", changedShare(empty, map) > 0.5);
    }
}
