/*
 * Tests MainActivity's route feature end to end under Robolectric: drawing a route by taps, saving
 * it, listing, hiding, editing and deleting it, and following it with simulated GPS fixes. tap
 * centres the map on a point and touches the middle of the view, drag moves a finger 100 px
 * sideways, and the dialogs are reached through MainActivity's static dialog fields. Stored points
 * are read per table name (Routepnt_1, Routepnt_2) from the static route manager. The route being
 * drawn is found as the red PathOverlay, while saved routes are looked up in mRouteMang.map. start
 * sets the shared field main, and follow chains drawing, saving, a first fix and Start.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutesTest {
    // P0 to P1 runs due west, P1 to P2 due north; about 1.67 km each.
    static final LatLng P0 = new LatLng(41.48, -71.33), P1 = new LatLng(41.48, -71.35), P2 = new LatLng(41.495, -71.35);

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    MainActivity main;

    /**
     * Each call starts a new main screen and replaces main; a test that restarts first destroys
     * the previous controller.
     */
    MainActivity start() {
        main = StartApp.start();
        MainActivity.mapView.setZoom(13);
        return main;
    }

    void tap(LatLng at) {
        // The map is centred on the point and the touch goes to the view's middle, so the tap
        // lands on the point at any zoom. The looper is idled first so the new centre takes effect
        // before the touch.
        MainActivity.mapView.setCenter(at);
        ShadowLooper.idleMainLooper();
        float x = MainActivity.mapView.getWidth() / 2f, y = MainActivity.mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by one second runs any work the tap posted with a delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger drag across the map. */
    void drag() {
        float x = MainActivity.mapView.getWidth() / 2f, y = MainActivity.mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves, 20 px each and 50 ms apart, carry the finger 100 px to the right,
            // matching the ACTION_UP at x + 100.
            MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + 20 * i, y, 0));
        }
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + 100, y, 0));
        ShadowLooper.idleMainLooper();
    }

    View panel() {
        return main.findViewById(R.id.routePanel);
    }

    /** Opens the route dialog from the drawer's first item. */
    View routeDialog() {
        // Checks that the drawer's first submenu item is nav_routes, then selects it through
        // onNavigationItemSelected without opening the drawer.
        assertEquals(R.id.nav_routes, main.navigationView.getMenu().getItem(0).getSubMenu().getItem(0).getItemId());
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_routes));
        assertTrue(MainActivity.routemaindia.isShowing());
        return MainActivity.routemaindia.getWindow().getDecorView();
    }

    void draw(LatLng... points) {
        // newRoute sets routefeature, and while it is set each tap adds a route point.
        click(routeDialog(), R.id.newRoute);
        assertTrue(main.routefeature);
        for (LatLng p : points) tap(p);
    }

    Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    void save(String name) {
        click(panel(), R.id.saveroute);
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.rtenameedittxt)).setText(name);
        // Saving is confirmed by clicking savertebtn inside the name dialog.
        click(d.getWindow().getDecorView(), R.id.savertebtn);
    }

    static ArrayList<SingleRoutePojo> points(String table) {
        // The table name is "Routepnt_" plus a number; an emptied table reads back as an empty
        // list.
        return MainActivity.mRouteMang.readSingleRoute(table);
    }

    /** The line of the route being drawn, when it is on the map. */
    static PathOverlay drawnLine() {
        for (Object o : MainActivity.mapView.getOverlays()) {
            // The route being drawn is the overlay painted Color.RED; null means no route line is
            // being drawn.
            if (o instanceof PathOverlay && ((PathOverlay) o).getPaint().getColor() == Color.RED) return (PathOverlay) o;
        }
        return null;
    }

    static int drawnMarkers() {
        RoutePojo r = MainActivity.mRouteMang.currentRoute;
        // Zero when there is no current route or it has no marker list.
        return r == null || r.rtemarker == null ? 0 : r.rtemarker.size();
    }

    boolean onMap(PathOverlay line) {
        // The overlay must exist and still be in the map's overlay list; an overlay removed from
        // the map but still referenced gives false.
        return line != null && MainActivity.mapView.getOverlays().contains(line);
    }

    static void near(LatLng expected, double lat, double lon) {
        // A tolerance of 0.0005 degrees (about 55 m of latitude) absorbs the conversion of the tap
        // from screen pixels back to a position.
        assertEquals(expected.getLatitude(), lat, 0.0005);
        assertEquals(expected.getLongitude(), lon, 0.0005);
    }

    @Test
    public void newRouteIsDrawnByTapsSavedAndAStoppedOneDiscarded() {
        start();
        draw(P0, P1, P2);
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.routeMsg).getVisibility());
        // Markers, line points and stored rows all stay in step at three.
        assertEquals(3, drawnMarkers());
        assertEquals(3, drawnLine().getNumberOfPoints());
        ArrayList<SingleRoutePojo> rows = points("Routepnt_1");
        assertEquals(3, rows.size());
        // Points are named RP plus their 1-based index. The first waypoint name is WP0, and later
        // ones name the leg, "WPi-1 TO WPi".
        assertEquals("RP1", rows.get(0).srname);
        assertEquals("WP0", rows.get(0).srwpname);
        assertEquals("WP1 TO WP2", rows.get(2).srwpname);
        near(P1, rows.get(1).srlat, rows.get(1).srlon);
        // about 1.8 nautical miles in the default unit
        assertEquals("1.8Nm", text(panel(), R.id.routedistance));

        // Removing the last point drops the marker and the stored row together.
        click(panel(), R.id.removelastpnt);
        assertEquals(2, drawnMarkers());
        assertEquals(2, points("Routepnt_1").size());
        // P2 is tapped again so the saved route has three points.
        tap(P2);
        save("Harbour run");
        assertEquals("Route Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.routeMsg).getVisibility());
        RoutePojo saved = MainActivity.mRouteMang.read().get(0);
        assertEquals("Harbour run", saved.routename);
        // The state is stored as the ordinal of RouteState; saving makes it RS_DISPLAYED.
        assertEquals(RouteState.RS_DISPLAYED.ordinal(), saved.state);
        assertFalse(main.routefeature);
        // After saving, the red drawing line is gone and the route is shown from mRouteMang.map
        // under its table name.
        assertNull(drawnLine());
        PathOverlay green = MainActivity.mRouteMang.map.get("Routepnt_1");
        assertTrue(onMap(green));
        assertEquals(3, green.getNumberOfPoints());
        // startroutelay becomes visible, offering Start for the saved route.
        assertEquals(View.VISIBLE, panel().findViewById(R.id.startroutelay).getVisibility());

        // The route dialog shows the last route with its legs.
        View d = routeDialog();
        assertEquals("Harbour run", text(d, R.id.routename));
        // Three points make two legs in the detail list.
        assertEquals(2, ((ListView) d.findViewById(R.id.routedetaillist)).getAdapter().getCount());

        // A second drawing that is stopped leaves nothing.
        click(d, R.id.newRoute);
        tap(P0);
        tap(P1);
        // The second drawing goes to the next table, Routepnt_2.
        assertEquals(2, points("Routepnt_2").size());
        click(panel(), R.id.stopRouting);
        // Stopping deletes the unsaved points and leaves the saved route alone.
        assertEquals(1, MainActivity.mRouteMang.read().size());
        assertEquals(0, points("Routepnt_2").size());
        assertEquals(0, drawnMarkers());
        assertNull(drawnLine());
        assertEquals(View.GONE, panel().getVisibility());
    }

    /** Draws and saves a route, then closes the panel as its exit does. */
    void savedRoute(String name, LatLng... at) {
        draw(at);
        save(name);
        // exitroute closes the panel.
        click(panel(), R.id.exitroute);
    }

    View listRow(int i) {
        click(routeDialog(), R.id.routesavedlistTv);
        assertTrue(MainActivity.routelistdia.isShowing());
        ListView list = MainActivity.routelistdia.findViewById(R.id.routelv);
        // The row is built straight from the adapter with no convertView and is never attached to
        // the list, but clicks on its views still reach their listeners.
        View row = list.getAdapter().getView(i, null, list);
        // The name is matched by its ending, so text before the route name is allowed; every
        // caller expects "Harbour run" at the row.
        assertTrue(text(row, R.id.rtelistitemname).endsWith("Harbour run"));
        return row;
    }

    @Test
    public void savedRoutesAreListedHiddenShownOpenedAndDeleted() {
        start();
        savedRoute("Harbour run", P0, P1, P2);
        // Exit leaves the map following the GPS; a drag ends that, and the GPS button goes back to it.
        assertEquals(View.INVISIBLE, main.centercurs.getVisibility());
        drag();
        assertEquals(View.VISIBLE, main.centercurs.getVisibility());
        // After the drag the GPS button shows gps_off_btn.
        assertEquals(R.mipmap.gps_off_btn, shadowOf(main.gpsImageBtn.getDrawable()).getCreatedFromResId());
        LocationManager lm = StartApp.gps();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A zero-speed fix at P0 gives the GPS button a position to centre on, within 1e-4
        // degrees.
        fix(lm, P0, 0, 0, 0);
        click(main.getWindow().getDecorView(), R.id.gpsImageBtn);
        assertEquals(View.INVISIBLE, main.centercurs.getVisibility());
        StartApp.assertCentre(P0.getLatitude(), P0.getLongitude(), 1e-4);

        PathOverlay green = MainActivity.mRouteMang.map.get("Routepnt_1");
        View row = listRow(0);
        SwitchMaterial onoff = row.findViewById(R.id.routeonoff);
        assertTrue(onoff.isChecked());
        // Switching the route off removes its overlay from the map and stores RS_SAVED.
        onoff.performClick();
        assertFalse(onMap(green));
        assertEquals(RouteState.RS_SAVED.ordinal(), MainActivity.mRouteMang.read().get(0).state);
        click(row, R.id.rtelistitemname);
        // Opening a hidden route shows the route_disabled alert instead of its details.
        assertEquals(main.getString(R.string.route_disabled), text(latestDialog().getWindow().getDecorView(), R.id.alertMessageTxt));
        click(latestDialog().getWindow().getDecorView(), R.id.okBtn);
        click(MainActivity.routelistdia.getWindow().getDecorView(), R.id.routelistclose);
        assertFalse(onMap(green));

        // After a restart the route stays hidden until switched on again.
        StartApp.controller.pause().stop().destroy();
        start();
        // The overlay is fetched again after the restart, not reused from before.
        green = MainActivity.mRouteMang.map.get("Routepnt_1");
        assertFalse(onMap(green));
        row = listRow(0);
        ((SwitchMaterial) row.findViewById(R.id.routeonoff)).performClick();
        assertTrue(onMap(green));

        click(row, R.id.rtelistitemname);
        // Opening an enabled route closes the list and shows routeclickeddia.
        assertFalse(MainActivity.routelistdia.isShowing());
        View clicked = MainActivity.routeclickeddia.getWindow().getDecorView();
        assertEquals("Harbour run", text(clicked, R.id.rteclickname));
        assertEquals(2, ((ListView) clicked.findViewById(R.id.rteclickdetaillist)).getAdapter().getCount());
        click(clicked, R.id.rteshowonmap);
        assertFalse(MainActivity.routeclickeddia.isShowing());
        // rteshowonmap starts the route and sets the zoom to 10.
        assertTrue(main.mRVC.rteStarted);
        assertEquals(10, MainActivity.mapView.getZoomLevel(), 0.01);
        assertEquals(View.VISIBLE, panel().findViewById(R.id.startroute).getVisibility());

        // displayClickedRoute is called directly to reopen the route dialog for the delete.
        main.displayClickedRoute(MainActivity.mRouteMang.read().get(0));
        click(MainActivity.routeclickeddia.getWindow().getDecorView(), R.id.deleteroute);
        // Delete clears the route list, the overlay map and the route's point table.
        assertTrue(MainActivity.mRouteMang.read().isEmpty());
        assertTrue(MainActivity.mRouteMang.map.isEmpty());
        assertEquals(0, points("Routepnt_1").size());
        assertFalse(onMap(green));
        click(routeDialog(), R.id.routesavedlistTv);
        // With no routes left, the saved-routes entry only shows a toast.
        assertEquals("No Saved Routes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedRouteIsEditedAndAStoppedEditRestoresIt() {
        start();
        savedRoute("Harbour run", P0, P1, P2);
        // p3 lies east of P2 and at P2's latitude, and p4 lies north of p3.
        LatLng p3 = new LatLng(41.495, -71.33), p4 = new LatLng(41.505, -71.33);
        click(listRow(0), R.id.rtelistitemname);
        click(MainActivity.routeclickeddia.getWindow().getDecorView(), R.id.editroute);
        assertEquals(View.VISIBLE, panel().findViewById(R.id.editroutelay).getVisibility());
        tap(p3);
        ArrayList<SingleRoutePojo> rows = points("Routepnt_1");
        // Editing appends to the same table: row 4 is RP4, with the leg name WP2 TO WP3.
        assertEquals(4, rows.size());
        assertEquals("RP4", rows.get(3).srname);
        assertEquals("WP2 TO WP3", rows.get(3).srwpname);
        assertEquals(4, drawnMarkers());
        // editremovelastpnt removes the last point during an edit, as removelastpnt does while
        // drawing.
        click(panel(), R.id.editremovelastpnt);
        assertEquals(3, points("Routepnt_1").size());
        tap(p3);
        tap(p4);
        // updateroute keeps the name and stores five points, and the overlay is redrawn with five.
        click(panel(), R.id.updateroute);
        assertEquals("Route Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(5, points("Routepnt_1").size());
        assertEquals(5, MainActivity.mRouteMang.map.get("Routepnt_1").getNumberOfPoints());
        assertEquals("Harbour run", MainActivity.mRouteMang.read().get(0).routename);
        click(panel(), R.id.exitroute);

        // An edit that is stopped puts back the points the route had.
        click(listRow(0), R.id.rtelistitemname);
        click(MainActivity.routeclickeddia.getWindow().getDecorView(), R.id.editroute);
        tap(new LatLng(41.51, -71.32));
        // During an edit the new point is stored at once, so stopping must put back the earlier
        // five, with p4 still last.
        assertEquals(6, points("Routepnt_1").size());
        click(panel(), R.id.editStopRouting);
        rows = points("Routepnt_1");
        assertEquals(5, rows.size());
        near(p4, rows.get(4).srlat, rows.get(4).srlon);
        assertNull(drawnLine());

        // A new drawing after that starts a route of its own.
        draw(P0, P1);
        // The new drawing goes to Routepnt_2 and leaves the edited route unchanged.
        assertEquals(5, points("Routepnt_1").size());
        assertEquals(2, points("Routepnt_2").size());
    }

    /** A GPS fix dLat, dLon degrees from a point (0.001 of latitude is about 111 m), at speed m/s. */
    void fix(LocationManager lm, LatLng from, double dLat, double dLon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(from.getLatitude() + dLat);
        l.setLongitude(from.getLongitude() + dLon);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix is
        // current on either clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation delivers the fix, and idling the main looper lets the listeners handle
        // it before the test asserts.
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** Point i of the first route as stored. */
    static LatLng at(int i) {
        // Reads the stored point, so targets are compared with what the taps actually saved and
        // not with P0 to P2.
        SingleRoutePojo p = points("Routepnt_1").get(i);
        return new LatLng(p.srlat, p.srlon);
    }

    void steersTo(int i) {
        // The steering target is the position of rteDestMarker, compared to within 1e-6 degrees.
        LatLng target = main.mRVC.rteDestMarker.getPoint();
        assertEquals(at(i).getLatitude(), target.getLatitude(), 1e-6);
        assertEquals(at(i).getLongitude(), target.getLongitude(), 1e-6);
    }

    String eta() {
        // The four ETA fields are joined by single spaces, as in "1 M 51 S".
        return text(panel(), R.id.rtepnttimeh) + " " + text(panel(), R.id.rtepnttimehunits) + " "
                + text(panel(), R.id.rtepnttimemin) + " " + text(panel(), R.id.rtepnttimemunits);
    }

    /** A saved route, a first fix 1.1 km south of its start, then Start. */
    LocationManager follow(LatLng... route) {
        // the host plays the 0.4 s tone as a device's player would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        start();
        draw(route);
        save("Harbour run");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Moving -0.01 degrees of latitude places the fix about 1.1 km south of the first point,
        // standing still.
        fix(lm, at(0), -0.01, 0, 0);
        click(panel(), R.id.startroute);
        return lm;
    }

    @Test
    public void aRouteIsFollowedWithGpsFixesToItsFinalPoint() throws Exception {
        LocationManager lm = follow(P0, P1, P2);
        assertTrue(main.gpsOn);
        assertEquals(3, main.a1);
        assertEquals(View.VISIBLE, panel().findViewById(R.id.routedetails).getVisibility());
        steersTo(0);
        // The first point is due north of the fix, so the bearing is 0º. About 1110 m is 0.6 NM.
        assertEquals("0º", text(panel(), R.id.rtepntbearing));
        assertEquals("0.6", text(panel(), R.id.rtepntdist));

        // 555 m to go at 5 m/s: 111 s, and 9.7 knots
        fix(lm, at(0), -0.005, 0, 5);
        assertEquals("1 M 51 S", eta());
        assertEquals("9.7", text(panel(), R.id.rteSpeed));
        // 555 m / 1852 is 0.30 NM.
        assertEquals("0.3", text(panel(), R.id.rtepntdist));
        steersTo(0);
        // 9.97 knots rounds to 10, shown from 10 up without the tenth
        fix(lm, at(0), -0.005, 0, 5.129f);
        assertEquals("10", text(panel(), R.id.rteSpeed));

        // About 55 m at 5 m/s is 11 s, within reach, so the target moves to point 1 and the tone
        // starts.
        fix(lm, at(0), -0.0005, 0, 5);
        steersTo(1);
        assertTrue(main.mRVC.mMediaPlayer.isPlaying());
        // Three seconds of looper time let the 0.4 s tone set by the media-info provider finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(main.mRVC.mMediaPlayer.isPlaying());

        // Route details; the host runs no time while they are open (their timers redraw them).
        click(panel(), R.id.routedetails);
        // The fix is 0.01 degrees of longitude east of point 1 (about 0.8 km at this latitude), so
        // the target lies due west at 270º.
        fix(lm, at(1), 0, 0.01, 5);
        assertEquals("270º", text(panel(), R.id.rtepntbearing));
        assertNotNull(main.mRVC.rteDirectionArrowMarker.getDrawable());
        assertEquals("270º", text(main.rteFullDetailsView, R.id.rfdv_rtepntbearing));
        assertEquals("0.5", text(main.rteFullDetailsView, R.id.rfdv_rtepntdist));
        assertEquals("Nm", text(main.rteFullDetailsView, R.id.rfdv_rtepntdistunits));
        click(main.rteFullDetailsView, R.id.rfdv_close);

        // 0.0004 degrees of longitude is about 33 m, under 7 s at 5 m/s, so point 1 counts as
        // reached and the target becomes point 2.
        fix(lm, at(1), 0, 0.0004, 5);
        steersTo(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Saves a screenshot of the main screen as route.png.
        StartApp.save(StartApp.screen(main), "route.png");
        // About 44 m south of the last point is 9 s away, so reaching the final point shows the
        // rte_final_destination alert.
        fix(lm, at(2), -0.0004, 0, 5);
        View end = latestDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.rte_final_destination), text(end, R.id.alertMessageTxt));
        click(end, R.id.okBtn);
        // Pressing OK ends route following and hides the route details.
        assertFalse(main.mRVC.rteStarted);
        assertEquals(1, main.a1);
        assertEquals(View.GONE, panel().findViewById(R.id.routedetails).getVisibility());
        fix(lm, at(2), 0, 0, 5);
        // After the route ends, fixes still update the main speed display, in knots by default.
        assertEquals("9.7 Kn", ((TextView) main.speedLayout).getText().toString());
    }

    @Test
    public void startingWithoutPermissionAsksAndGoesOnOnceGranted() {
        start();
        draw(P0, P1);
        save("Harbour run");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(lm, at(0), -0.01, 0, 0);
        // Location permissions are denied before Start, so Start must ask for them with
        // REQUEST_GPS instead of starting.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(panel(), R.id.startroute);
        assertFalse(main.mRVC.rteStarted);
        assertEquals(Utility.REQUEST_GPS, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is fed back by calling onRequestPermissionsResult directly with the same
        // request code, and that resumes the start.
        main.onRequestPermissionsResult(Utility.REQUEST_GPS, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.mRVC.rteStarted);
        assertEquals(3, main.a1);
    }

    @Test
    public void legsKeepTheirDistanceAndAHeadingFrom0To359() {
        start();
        // The closed route P0, P1, P2, P0 has three legs.
        draw(P0, P1, P2, P0);
        ArrayList<SingleRoutePojo> rows = points("Routepnt_1");
        // The first row has no leg before it, so its heading and distance are 0.
        assertEquals(0, rows.get(0).srheading, 0);
        assertEquals(0, rows.get(0).srtotalDistance, 0);
        // west, north, south-east
        assertEquals(270, rows.get(1).srheading, 0);
        assertEquals(0, rows.get(2).srheading, 0);
        // A tolerance of one degree applies because the last leg's southward and eastward spans
        // are only about equal.
        assertEquals(135, rows.get(3).srheading, 1);
        float[] leg = new float[1];
        float sum = 0;
        for (int i = 1; i < 4; i++) {
            Location.distanceBetween(rows.get(i - 1).srlat, rows.get(i - 1).srlon, rows.get(i).srlat, rows.get(i).srlon, leg);
            // Each row's srtotalDistance equals only the leg ending at that row, not a running
            // sum, within 1 m of Location.distanceBetween.
            assertEquals(leg[0], rows.get(i).srtotalDistance, 1);
            sum += leg[0];
        }
        // With false as its second argument, distance over the current route comes to the sum of
        // the three legs.
        assertEquals(sum, main.mRVC.distance(MainActivity.mRouteMang.currentRoute, false), 1);
    }

    @Test
    public void removingTheLastPointGoesDownToOnePointAndThenNone() {
        start();
        draw(P0, P1, P2);
        click(panel(), R.id.removelastpnt);
        click(panel(), R.id.removelastpnt);
        assertEquals(1, drawnMarkers());
        assertEquals(1, points("Routepnt_1").size());
        // With one point left the distance field is hidden, but the remove button stays enabled.
        assertEquals(View.INVISIBLE, panel().findViewById(R.id.routedistance).getVisibility());
        assertTrue(panel().findViewById(R.id.removelastpnt).isEnabled());
        click(panel(), R.id.saveroute);
        // Saving a single point shows the minimum_two_points_required alert and keeps the route.
        assertEquals(main.getString(R.string.minimum_two_points_required), text(latestDialog().getWindow().getDecorView(), R.id.alertMessageTxt));
        click(latestDialog().getWindow().getDecorView(), R.id.okBtn);
        click(panel(), R.id.removelastpnt);
        assertEquals(0, points("Routepnt_1").size());
        // With no points left the remove button is disabled.
        assertFalse(panel().findViewById(R.id.removelastpnt).isEnabled());
        // the next tap starts the list again at WP0
        tap(P1);
        assertEquals("WP0", points("Routepnt_1").get(0).srwpname);
    }

    @Test
    public void aPointIsReachedWhenItIsAtMost20SecondsAway() {
        LocationManager lm = follow(P0, P1);
        // 111 m at 5 m/s is 22 s: not yet
        fix(lm, at(0), -0.001, 0, 5);
        assertEquals("0 M 22 S", eta());
        steersTo(0);
        // standing still never reaches it
        fix(lm, at(0), -0.0009, 0, 0);
        // At zero speed the speed shows "0" and the target stays at point 0.
        assertEquals("0", text(panel(), R.id.rteSpeed));
        steersTo(0);
        // 100 m at 5 m/s is 20 s
        fix(lm, at(0), -0.0009, 0, 5);
        // 100 m at 5 m/s is exactly 20 s, so the point counts as reached.
        steersTo(1);
        // under a day the ETA is in hours and minutes, then in days and hours
        fix(lm, at(1), -0.09, 0, 1);
        // About 9990 m at 1 m/s is 2 h 46 m 30 s, and the seconds are dropped.
        assertEquals("2 H 46 M", eta());
        fix(lm, at(1), -0.9, 0, 1);
        // About 99,900 s is one whole day, printed as 1.0, plus 3 of the remaining 3.75 hours.
        assertEquals("1.0 D 3 H", eta());
        steersTo(1);
    }

    @Test
    public void distancesAndSpeedsShowInTheChosenUnit() {
        start();
        RouteViewController rvc = main.mRVC;
        // Row i holds the expected text for unit index i, and the columns follow the metres array.
        String[][] expected = {
                // 50 m, 800 m, 1500 m, 30 km in km, mi, NM and ft, NM
                {"50 Mt", "800 Mt", "1.5 Km", "30 Km"},
                {"55 Yd", "0.5 Mi", "0.9 Mi", "19 Mi"},
                {"164 Ft", "0.4 Nm", "0.8 Nm", "16 Nm"},
                {"0.03 Nm", "0.4 Nm", "0.8 Nm", "16 Nm"}};
        float[] metres = {50, 800, 1500, 30000};
        for (int unit = 0; unit < 4; unit++) {
            for (int i = 0; i < metres.length; i++) {
                // The unit is passed in directly, and the method writes the value and unit into
                // rtePntDist and rtePntDistUnits.
                rvc.rteDistanceConverter(metres[i], 0, unit);
                // For example, 50 m is 54.7 yd, shown as "55 Yd", or 164 ft; unit 3 shows it as
                // 0.027 NM, printed with two decimals as "0.03".
                assertEquals(expected[unit][i], rvc.rtePntDist.getText() + " " + rvc.rtePntDistUnits.getText());
            }
        }
        // 5 m/s is 18.0 km/h, 11.2 mph or 9.7 kn; unit indexes 2 and 3 both show knots.
        String[] speeds = {"18.0 Kmh", "11.2 Mph", "9.7 Kn", "9.7 Kn"};
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setSpeed(5);
        for (int unit = 0; unit < 4; unit++) {
            ConfigData.setIntCfg(ConfigField.CFG_DISTANCE_UNITS, unit);
            // updateSpeed takes its unit from the saved configuration, so each unit is set and
            // saved before the call.
            ConfigData.save();
            main.updateSpeed(l, 1);
            assertEquals(speeds[unit], ((TextView) main.speedLayout).getText().toString());
        }
    }
}
