/*
 * Drives the map screen's tools under Robolectric: the centre cursor readout, a destination set
 * from point details, man overboard, the two-tap measure, and the per-position speed, heading line
 * and course-up rotation, plus the scale and chart name. Each test starts the app with the GPS
 * provider enabled. It feeds positions through fix, which hands a Location to the shadow location
 * manager and drains the main looper, so the activity has already reacted when fix returns.
 * Settings change through SettingsTest.openSettings and a Save click. Marker checks go through
 * assertAt, which also requires the marker to be on the map.
 */
package com.zaldabex.marineapp.worldviewer.appUtilityViews;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.markerlib.MarkerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.gps;
import static com.zaldabex.marineapp.worldviewer.StartApp.returnResult;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static com.zaldabex.marineapp.worldviewer.markerlib.FavouritesTest.mapMarkers;
import static com.zaldabex.marineapp.worldviewer.appUtilityViews.SettingsTest.openSettings;
import static com.zaldabex.marineapp.worldviewer.appUtilityViews.SettingsTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapToolsTest {

    @BeforeClass
    public static void standIns() {
        // Runs once before any test in the class, ahead of every StartApp.start call.
        StandIns.start();
    }

    /** A GPS fix through the host's location provider; a negative bearing is none. */
    static void fix(double lat, double lon, float speed, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setSpeed(speed);
        // Leaving the bearing unset gives a Location with no bearing; the heading-line test relies
        // on such a fix keeping the previous line.
        if (bearing >= 0) l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
        // carries current timestamps on both clocks.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(l);
        // Drains the main looper so the callbacks posted for this position have run before the
        // caller asserts on the screen.
        ShadowLooper.idleMainLooper();
    }

    static MainActivity start() {
        // The provider is enabled before the activity is created, so the app finds GPS on when it
        // starts.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return StartApp.start();
    }

    static void assertAt(Marker m, double lat, double lon) {
        // A marker that is off the map fails here even if its point matches; the 1e-9 degree
        // tolerance only absorbs floating-point rounding.
        assertTrue(mapMarkers().contains(m));
        assertEquals(lat, m.getPoint().getLatitude(), 1e-9);
        assertEquals(lon, m.getPoint().getLongitude(), 1e-9);
    }

    @Test
    public void theCursorShowsTheMapCentreAsTheMapMoves() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.centercurs.getVisibility());
        assertEquals(View.VISIBLE, main.cursordet.getVisibility());
        // 43.5° N is 43º30.0' and 7.25° E is 7º15.0'. The regex also accepts 29.9 and 14.9 because
        // the centre the map settles on can fall just below the value set.
        MainActivity.mapView.setZoom(12);
        MainActivity.mapView.setCenter(new LatLng(43.5, 7.25));
        ShadowLooper.idleMainLooper();
        assertTrue(text(main.getWindow().getDecorView(), R.id.cursordet), text(main.getWindow().getDecorView(), R.id.cursordet).matches("43º(29\\.9|30\\.0)\\d+' N  7º1(4\\.9|5\\.0)\\d+' E"));
    }

    @Test
    public void aDestinationFromPointDetailsShowsItsDistanceAndDirectionFromEachFix() {
        MainActivity main = start();
        fix(43.58, 7.12, 0, -1);
        // A long press opens point details for a result. The next started activity's intent is
        // built into a MarkerActivity so that its set-as-destination button can be clicked and its
        // result handed back to main.
        MainActivity.mapView.onLongPress(new LatLng(43.59, 7.12));
        MarkerActivity details = Robolectric.buildActivity(MarkerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        details.findViewById(R.id.setasdest).performClick();
        returnResult(main, details);

        assertTrue(main.setasdest);
        assertEquals(2, main.a1);
        assertAt(main.destmarker, 43.59, 7.12);
        assertTrue(main.destmarker.getTitle().startsWith("WP_"));
        assertEquals(View.VISIBLE, main.time.getVisibility());
        // 0.01° of latitude is 0.6 arc minutes, so 43.58 to 43.59 reads 0.6 Nm. The direction
        // arrow sits at the current position, not at the destination.
        assertEquals(main.destmarker.getTitle() + " 0.6Nm", text(main.getWindow().getDecorView(), R.id.time));
        assertAt(main.directionArrowMarker, 43.58, 7.12);

        // Halfway there, 0.005° of latitude is 0.3 Nm, and the arrow moves to the new position.
        fix(43.585, 7.12, 3, 0);
        assertEquals(main.destmarker.getTitle() + " 0.3Nm", text(main.getWindow().getDecorView(), R.id.time));
        assertAt(main.directionArrowMarker, 43.585, 7.12);
        // course up on course 045: the arrow to the north turns 45 degrees left, so it takes more room
        int upright = main.directionArrowMarker.getMarker(0).getIntrinsicWidth();
        View settings = openSettings(main);
        click(settings, R.id.courseUp);
        click(settings, R.id.settingsSave);
        fix(43.585, 7.12, 3, 45);
        // Rotating a square icon by 45° widens its bounds by about √2 ≈ 1.41, which clears the 1.3
        // threshold.
        assertTrue(main.directionArrowMarker.getMarker(0).getIntrinsicWidth() > upright * 1.3);

        // a tap on the readout asks; OK stops steering
        click(main.getWindow().getDecorView(), R.id.time);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.okBtn);
        // OK removes both the destination and arrow markers and hides the readout.
        assertFalse(main.setasdest);
        assertEquals(1, main.a1);
        assertFalse(mapMarkers().contains(main.destmarker));
        assertFalse(mapMarkers().contains(main.directionArrowMarker));
        assertEquals(View.INVISIBLE, main.time.getVisibility());
    }

    @Test
    public void manOverboardMarksTheFixAndShowsTheWayBackInTheChosenUnit() {
        MainActivity main = start();
        click(main.getWindow().getDecorView(), R.id.mobbtn);
        // With no position yet, the button only toasts the GPS-accuracy message and no MOB is set.
        assertEquals(main.getString(R.string.accracy_gps), ShadowToast.getTextOfLatestToast());
        assertFalse(main.mobfeature);

        fix(43.58, 7.12, 2, 0);
        click(main.getWindow().getDecorView(), R.id.mobbtn);
        assertTrue(main.mobfeature);
        // MOB reuses destmarker at the current position but leaves setasdest false, and the
        // readout is labelled MOB instead of a waypoint title.
        assertFalse(main.setasdest);
        assertAt(main.destmarker, 43.58, 7.12);
        assertEquals("MOB 0Ft", text(main.getWindow().getDecorView(), R.id.time));

        fix(43.5815, 7.12, 2, 0);
        // 0.0015° of latitude is 0.09 Nm, about 167 m or 547 ft. Switching the distance unit to km
        // re-renders the same readout as 167Mt without a new position.
        assertEquals("MOB 547Ft", text(main.getWindow().getDecorView(), R.id.time));
        View settings = openSettings(main);
        click(settings, R.id.settingsDistUnitKm);
        click(settings, R.id.settingsSave);
        assertEquals("MOB 167Mt", text(main.getWindow().getDecorView(), R.id.time));
    }

    @Test
    public void measureTwoTapsAreJoinedWithTheirDistance() {
        MainActivity main = start();
        click(main.getWindow().getDecorView(), R.id.measureBtn);
        assertTrue(main.measureOn);
        assertEquals(View.VISIBLE, main.distanceDisplay.getVisibility());
        // With no points yet, the readout already shows zero in the default unit, feet.
        assertEquals("0Ft", text(main.getWindow().getDecorView(), R.id.distanceDisplay));

        main.onTapMap(MainActivity.mapView, new LatLng(43.0, 7.0));
        // 1/60° of latitude is one arc minute, exactly 1.0 Nm.
        main.onTapMap(MainActivity.mapView, new LatLng(43.0 + 1 / 60d, 7.0));
        assertAt(main.marker1, 43.0, 7.0);
        assertAt(main.marker2, 43.0 + 1 / 60d, 7.0);
        assertEquals(2, main.measureLineOverlay.getNumberOfPoints());
        assertEquals("1.0Nm", text(main.getWindow().getDecorView(), R.id.distanceDisplay));
        // the third tap moves the first point again
        main.onTapMap(MainActivity.mapView, new LatLng(43.0 + 1 / 60d, 7.002));
        assertAt(main.marker1, 43.0 + 1 / 60d, 7.002);
        // Moving 0.002° east at about 43° north is roughly 163 m, shown as 535Ft here and as 163Mt
        // after the km switch.
        assertEquals("535Ft", text(main.getWindow().getDecorView(), R.id.distanceDisplay));

        // favourites off clears the map's markers; the measure points come back, in km now
        View settings = openSettings(main);
        set(settings, R.id.favourite, false);
        click(settings, R.id.settingsDistUnitKm);
        click(settings, R.id.settingsSave);
        // Turning favourites off clears markers from the map, and saving must put marker1 and
        // marker2 back.
        assertTrue(mapMarkers().contains(main.marker1) && mapMarkers().contains(main.marker2));
        assertEquals("163Mt", text(main.getWindow().getDecorView(), R.id.distanceDisplay));

        click(main.getWindow().getDecorView(), R.id.measureBtn);
        assertFalse(main.measureOn);
        assertEquals(View.GONE, main.distanceDisplay.getVisibility());
        assertFalse(mapMarkers().contains(main.marker1) || mapMarkers().contains(main.marker2));
        // Measure off removes both points and takes the line overlay off the map view as well.
        assertFalse(MainActivity.mapView.getOverlays().contains(main.measureLineOverlay));
    }

    @Test
    public void eachFixGivesSpeedHeadingLineAndCourseUpWhileScaleAndChartNameFollowTheMap() {
        MainActivity main = start();
        fix(43.58, 7.12, 5, 90);
        // 5 m/s is 5 × 3600 / 1852 ≈ 9.72 knots, shown to one decimal.
        assertEquals("9.7 Kn", text(main.getWindow().getDecorView(), R.id.speedLayout));
        assertAt(main.redLine, 43.58, 7.12);
        // a line ahead turned to 090: wider than high
        assertTrue(main.redLine.getMarker(0).getIntrinsicWidth() > main.redLine.getMarker(0).getIntrinsicHeight());
        // a fix without a course keeps the last one
        fix(43.58, 7.121, 5, -1);
        assertTrue(main.redLine.getMarker(0).getIntrinsicWidth() > main.redLine.getMarker(0).getIntrinsicHeight());
        // North-up is the default, so the map stays unrotated whatever the course.
        assertEquals(0, MainActivity.mapView.getMapOrientation(), 0);

        View settings = openSettings(main);
        click(settings, R.id.courseUp);
        click(settings, R.id.settingsSave);
        // the map turns the course up, and the line ahead turns with it: upright, 4 px wide
        fix(43.581, 7.121, 5, 200);
        assertEquals(4, main.redLine.getMarker(0).getIntrinsicWidth());
        settings = openSettings(main);
        set(settings, R.id.headingVectorLine, false);
        click(settings, R.id.settingsSave);
        assertFalse(mapMarkers().contains(main.redLine));
        // With the heading line off, later positions do not put it back, but the map still turns:
        // course 045 gives orientation -45.
        fix(43.581, 7.121, 5, 45);
        assertFalse(mapMarkers().contains(main.redLine));
        assertEquals(-45, MainActivity.mapView.getMapOrientation(), 0.01);

        MainActivity.mapView.setZoom(10);
        ShadowLooper.idleMainLooper();
        float at10 = main.scaleDistance;
        MainActivity.mapView.setZoom(11);
        ShadowLooper.idleMainLooper();
        // One zoom step halves the metres per pixel, so the scale distance halves, within 1%.
        assertEquals(at10 / 2, main.scaleDistance, at10 / 100);
        LatLng c = MainActivity.mapView.getCenter();
        MainActivity.mapView.setCenter(new LatLng(60, c.getLongitude()));
        ShadowLooper.idleMainLooper();
        // The test expects the scale to follow cos(latitude), so moving the centre to 60° N
        // multiplies it by cos 60° over the cosine of the old latitude.
        assertEquals(at10 / 2 * Math.cos(Math.toRadians(60)) / Math.cos(Math.toRadians(c.getLatitude())), main.scaleDistance, at10 / 100);
        String scale = text(main.getWindow().getDecorView(), R.id.scaleText);
        // Redrawing with unit index 2 yields the same text, so the default distance unit is index
        // 2, NM with feet in SettingsTest's scale table.
        main.displayScaleConverter(main.scaleDistance, 2);
        assertEquals(scale, text(main.getWindow().getDecorView(), R.id.scaleText));

        // Item 1 of the drawer's second submenu selects the Streets chart, and the chart label
        // follows it.
        MenuItem streets = main.navigationView.getMenu().getItem(1).getSubMenu().getItem(1);
        main.onNavigationItemSelected(streets);
        assertEquals("Streets", text(main.getWindow().getDecorView(), R.id.currentChartNameVal));
    }
}
