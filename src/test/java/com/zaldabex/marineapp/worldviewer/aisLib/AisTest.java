/*
 * Robolectric tests that drive the AIS feature through MainActivity. Each test starts the app with
 * StartApp, opens the AIS menu dialog and clicks its views, then reads back AISConfig and
 * ConfigData settings, the AisMarker objects on the map's overlays, or AisDatabase directly. Tests
 * run downloads through runDownload, which takes the service intent the app queued and runs
 * DownloadAisDataBase by hand; the tests then poll with waitFor until markers or flags change.
 * startWithVessels chains these steps into a map holding the twelve vessels, and four of the seven
 * tests begin from it. ShadowLooper moves time forward, so scheduled updates fire without real
 * waiting.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.zaldabex.marineapp.worldviewer.MainActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AIS part through MainActivity's joins, against the AIS stand-in (12 vessels off 43.5N 7.25E,
 * two of them cargo ships).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AisTest {

    /**
     * Runs once for the whole class, before its first test, so StandIns.start has already run
     * before any app start or download.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** Runs the next download the app started, as the OS would, and returns its intent. */
    static Intent runDownload() {
        // The shadow application records each startService call, so the intent the app queued can
        // be read back here instead of being run by the system.
        Application app = RuntimeEnvironment.getApplication();
        // Takes the oldest queued service intent, so each call sees the next download in the order
        // the app queued them; a second call handles a second download.
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails at once if the app queued a service other than the AIS download, before anything
        // is built from the intent.
        assertEquals(DownloadAisDataBase.class.getName(), intent.getComponent().getClassName());
        // Creates the IntentService with the app's own intent and delivers one start command;
        // callers then wait for its effects with waitFor rather than assuming the import is
        // finished on return.
        Robolectric.buildIntentService(DownloadAisDataBase.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** The vessels on the map: the markers of the map's overlays that stand for an AisMarker. */
    static List<AisMarker> vessels() {
        // Collects every AIS vessel across all of the map's overlays, in overlay order, so counts
        // include every category that is shown.
        List<AisMarker> list = new ArrayList<>();
        for (ItemizedIconOverlay o : MainActivity.mapView.getItemizedOverlays()) {
            for (int i = 0; i < o.size(); i++) {
                // Markers whose related object is not an AisMarker are skipped, so other map items
                // never add to the vessel count.
                if (o.getItem(i).getRelatedObject() instanceof AisMarker) list.add((AisMarker) o.getItem(i).getRelatedObject());
            }
        }
        return list;
    }

    static AisMarker vessel(String name) {
        // Linear search that returns the first vessel with that exact name, or null when none is
        // on the map, so callers that dereference the result need the vessel to be present.
        for (AisMarker m : vessels()) if (m.vesselName.equals(name)) return m;
        return null;
    }

    static View menu(int id) {
        // Only valid after the AIS button has been clicked at least once, since aisMainDialog is
        // read without a null check.
        return MainActivity.aisMainDialog.findViewById(id);
    }

    /** Starts the app and opens the AIS menu, whose restored "on" switch queues the first download. */
    public static MainActivity startWithVessels() throws Exception {
        MainActivity main = StartApp.start();
        // Opening the menu with AIS on is what queues the first download; idling the main looper
        // lets that queued work run before runDownload reads the service queue.
        main.findViewById(R.id.aisBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The first download has to be the bulk marker fetch; -1 as the default makes a missing
        // aisType extra fail the comparison.
        assertEquals(AisConnection.ConnectionType.CONN_MARKER_BULK.ordinal(), runDownload().getIntExtra("aisType", -1));
        // Twelve is the full vessel count, so this returns only once every vessel has been
        // imported and placed on the map.
        waitFor(() -> vessels().size() == 12);
        return main;
    }

    @Test
    public void aisMenuSavesTheSettingsAndSchedulesTheUpdates() {
        MainActivity main = StartApp.start();
        main.findViewById(R.id.aisBtn).performClick();
        assertTrue(MainActivity.aisMainDialog.isShowing());
        // Defaults on first start: AIS switched on, the tanker category checked and the 15-minute
        // update highlighted in white.
        assertTrue(((CompoundButton) menu(R.id.turnOffAis)).isChecked());
        assertTrue(((CheckBox) menu(R.id.checkBox_Tanker)).isChecked());
        assertEquals(Color.WHITE, ((TextView) menu(R.id.aisUpdateFifteen)).getCurrentTextColor());

        // Clicking the checked tanker box unchecks it, while cargo is left alone; the asserts
        // after Done show that only the changed category is written, so tanker reads 0 and cargo
        // reads 1.
        menu(R.id.checkBox_Tanker).performClick();
        menu(R.id.aisUpdateFive).performClick();
        menu(R.id.aisDone).performClick();
        assertFalse(MainActivity.aisMainDialog.isShowing());
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_TANKER));
        assertEquals(1, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_CARGO));
        assertEquals(5, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE));
        // Choosing a 5-minute update and pressing Done posts the download runnable on the handler,
        // so a periodic update is pending.
        assertTrue(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));

        main.findViewById(R.id.aisBtn).performClick();
        // Reopening the menu shows the saved state rather than the defaults: tanker stays
        // unchecked and the five-minute choice is now the white one.
        assertFalse(((CheckBox) menu(R.id.checkBox_Tanker)).isChecked());
        assertEquals(Color.WHITE, ((TextView) menu(R.id.aisUpdateFive)).getCurrentTextColor());
        menu(R.id.aisUpdateNever).performClick();
        menu(R.id.aisDone).performClick();
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE));
        // Choosing Never stores 0 and removes the pending runnable, so no update remains
        // scheduled.
        assertFalse(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));

        // The switch turns AIS off, and on again, for good once Done is pressed.
        main.findViewById(R.id.aisBtn).performClick();
        menu(R.id.turnOffAis).performClick();
        menu(R.id.aisDone).performClick();
        // AIS_CFG_FIELD_STATE holds 0 for off and 1 for on once Done is pressed.
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE));
        main.findViewById(R.id.aisBtn).performClick();
        assertFalse(((CompoundButton) menu(R.id.turnOffAis)).isChecked());
        menu(R.id.turnOffAis).performClick();
        menu(R.id.aisDone).performClick();
        assertEquals(1, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE));
        // After AIS is switched off and on again, the cargo setting reads 1.
        assertEquals(1, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_CARGO));
    }

    @Test
    public void downloadImportsTheVesselsAndTheUpdateMovesThem() throws Exception {
        MainActivity main = startWithVessels();
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED));
        // After the first bulk import, MARKER_DB_DOWNLOADED holds 2, DATA_UPDATING is back to 0
        // and the progress bar is hidden.
        assertEquals(2, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED));
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING));
        assertEquals(View.GONE, MainActivity.aisProgressBar.getVisibility());
        for (AisMarker m : vessels()) {
            // Each vessel must lie within 0.6 degrees of latitude and 0.8 degrees of longitude of
            // 43.5N 7.25E.
            assertEquals(43.5, m.loc.getLatitude(), 0.6);
            assertEquals(7.25, m.loc.getLongitude(), 0.8);
        }

        // Download, once imported, fetches the whole database again, with newer reports.
        LatLng first = vessel("AZUR JET").loc;
        Thread.sleep(200);
        // The menu is still open from startWithVessels, so its Download button can be clicked here
        // without opening it again.
        menu(R.id.aisDownload).performClick();
        assertEquals(View.VISIBLE, MainActivity.aisProgressBar.getVisibility());
        // Pressing Download clears CFG_AIS_DB_IMPORTED before the service runs, so the wait below
        // can only end when this second import sets it back to 1.
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED));
        assertEquals(AisConnection.ConnectionType.CONN_MARKER_BULK.ordinal(), runDownload().getIntExtra("aisType", -1));
        waitFor(() -> ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED) == 1);
        assertEquals(12, vessels().size());
        // The same vessel at a different position shows that the second bulk import replaced the
        // earlier report instead of keeping it.
        assertNotEquals(first, vessel("AZUR JET").loc);

        // The auto update, 15 minutes on, merges the new reports: the vessels move.
        LatLng before = vessel("AZUR JET").loc;
        // Fifteen minutes is the default update period, so moving the main looper clock by that
        // much runs the scheduled runnable, which queues an update download rather than another
        // bulk one.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertEquals(AisConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal(), runDownload().getIntExtra("aisType", -1));
        waitFor(() -> !vessel("AZUR JET").loc.equals(before));
        // MARKER_DB_UPDATED holds 2 once the update has been merged, and the vessel count stays at
        // 12, so the merge moved existing vessels without adding any.
        assertEquals(2, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED));
        assertEquals(12, vessels().size());
        assertEquals("MONACO", vessel("AZUR JET").vesselDest);
    }

    /** A finger tap on the map a little above the point, where a vessel's icon stands. */
    static void tapAt(MainActivity main, LatLng at) {
        // A fixed zoom and a centre on the point put it in the middle of the map view, so a tap at
        // the view's centre lands near the vessel.
        MainActivity.mapView.setZoom(12);
        MainActivity.mapView.setCenter(at);
        StartApp.screen(main); // the display draws the map, placing the markers
        View map = MainActivity.mapView;
        // The touch point is the view's centre moved 12 pixels up.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 12;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at the same point, 50 ms apart, make a single tap rather than a drag or
        // a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling one second of main looper time lets any delayed work from the tap run before the
        // callout is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void tapOnAVesselShowsItsCalloutAndDetails() throws Exception {
        MainActivity main = startWithVessels();
        AisMarker jet = vessel("AZUR JET");
        // Before any GPS fix the callout shows no distance, and still opens the details.
        tapAt(main, jet.loc);
        // With no location known, the distance field of the callout is an empty string.
        assertEquals("", ((TextView) main.aisInfoWindow.mView1.findViewById(R.id.aisToolTipDist)).getText().toString());
        main.aisInfoWindow.mView1.findViewById(R.id.aisTip).performClick();
        assertTrue(MainActivity.aisDetailsDialog.isShowing());
        MainActivity.aisDetailsDialog.dismiss();
        main.aisInfoWindow.close();

        // The boat's GPS fix, and GPS on as the map's GPS button turns it on.
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.005 degrees of latitude south of the vessel. At 60 nautical miles per
        // degree that is about 0.3 Nm, so the callout has a distance to show.
        fix.setLatitude(jet.loc.getLatitude() - 0.005);
        fix.setLongitude(jet.loc.getLongitude());
        fix.setTime(System.currentTimeMillis());
        // The GPS provider has to be enabled before the simulated fix is delivered, and user
        // location is turned on in the map after it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        MainActivity.mapView.setUserLocationEnabled(true);
        tapAt(main, jet.loc);

        View callout = main.aisInfoWindow.mView1;
        // The callout view has a parent only while it is attached to the map, so this checks that
        // the tap opened it.
        assertNotNull("no callout", callout.getParent());
        assertEquals("AZUR JET", ((TextView) callout.findViewById(R.id.aisToolTipTitle)).getText().toString());
        assertEquals("MONACO", ((TextView) callout.findViewById(R.id.aisToolTipDest)).getText().toString());
        assertEquals("300º", ((TextView) callout.findViewById(R.id.aisToolTipCourse)).getText().toString());
        assertEquals("32.0kn", ((TextView) callout.findViewById(R.id.aisToolTipSpeed)).getText().toString());
        // Only the unit suffix is checked, since the exact distance depends on where the tap and
        // the fix fall.
        assertTrue(((TextView) callout.findViewById(R.id.aisToolTipDist)).getText().toString().endsWith("Nm"));
        assertEquals(Color.RED, ((TextView) callout.findViewById(R.id.aisToolTipDist)).getCurrentTextColor());

        callout.findViewById(R.id.aisTip).performClick();
        assertTrue(MainActivity.aisDetailsDialog.isShowing());
        TextView mmsi = MainActivity.aisDetailsDialog.findViewById(R.id.aisVesselMmsiValue);
        assertEquals("256001234", mmsi.getText().toString());
        assertEquals("High speed craft", ((TextView) MainActivity.aisDetailsDialog.findViewById(R.id.aisVesselType)).getText().toString());
        assertEquals("35 x 8 m", ((TextView) MainActivity.aisDetailsDialog.findViewById(R.id.aisVesselLengthValue)).getText().toString());
        // From the map the vessel is already in view: no "Show on map" there.
        assertFalse(MainActivity.aisDetailsDialog.findViewById(R.id.aisDetailsShowOnMap).isEnabled());

        // Details of a vessel as the vessel list reads it: "Show on map" centres the map on it.
        AisMarker listed = null;
        // Reads the vessel from AisDatabase rather than the map, so the last row named OCEAN
        // VOYAGER wins if there are several.
        for (AisMarker m : AisDatabase.getVesselList()) if (m.vesselName.equals("OCEAN VOYAGER")) listed = m;
        // Rebuilds the details view by hand with a freshly inflated layout, the listed vessel, the
        // value 2 and the info window, so the dialog takes the list's path instead of the map's.
        MainActivity.aisDetailsDialog.setContentView(MainActivity.aisDVC.init(
                MainActivity.inflater.inflate(R.layout.ais_vessel_details_view, null), listed, 2, main.aisInfoWindow));
        assertEquals("Cargo", ((TextView) MainActivity.aisDetailsDialog.findViewById(R.id.aisVesselType)).getText().toString());
        MainActivity.aisDetailsDialog.findViewById(R.id.aisDetailsShowOnMap).performClick();
        // Show on map dismisses the dialog and centres the map on the vessel's stored coordinates
        // at zoom 15.
        assertFalse(MainActivity.aisDetailsDialog.isShowing());
        assertEquals(listed.vesselLatitude, MainActivity.mapView.getCenter().getLatitude(), 1e-4);
        assertEquals(listed.vesselLongitude, MainActivity.mapView.getCenter().getLongitude(), 1e-4);
        assertEquals(15, MainActivity.mapView.getZoomLevel(), 0.01);
    }

    @Test
    public void switchedOffCategoriesLeaveTheMap() throws Exception {
        startWithVessels();
        menu(R.id.checkBox_Cargo).performClick();
        menu(R.id.aisDone).performClick();
        // Unchecking cargo and pressing Done takes the two cargo ships off the map, so 12 becomes
        // 10.
        assertEquals(10, vessels().size());
        // Cargo is vessel type 0, as the type test below shows, so no remaining marker may have
        // that type.
        for (AisMarker m : vessels()) assertNotEquals(0, m.vesselType);

        // AIS off clears every category.
        MainActivity.mainactivity.findViewById(R.id.aisBtn).performClick();
        menu(R.id.turnOffAis).performClick();
        menu(R.id.aisDone).performClick();
        // With AIS off, no marker is left on any overlay.
        assertEquals(0, vessels().size());
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_UNKNOWN));
    }

    @Test
    public void aisTypeGivesCategoryDescriptionAndIcon() {
        StartApp.start();
        // Report times are written as GMT strings to match the format the reader parses, one
        // minute old for the recent rows and one hour old for row D.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = gmt.format(new Date(System.currentTimeMillis() - 60000));
        String hourAgo = gmt.format(new Date(System.currentTimeMillis() - 3600000));
        // Twenty columns to match the twenty values of each row; the cursor is read by position,
        // so the column names are left null.
        MatrixCursor c = new MatrixCursor(new String[20]);
        // MMSI, NAME, TIME, LON, LAT, COG, SOG, HEADING, ROT, NAVSTAT, IMO, CALLSIGN, TYPE, A-D, DRAUGHT, DEST, ETA
        Object[][] rows = {
                {1, "A", now, 7.0, 43.0, 10, 12.0f, 10, 0, 0, 0, "X", 70, 0, 0, 0, 0, 5, "G", "06-14 08:30"},
                {2, "B", now, 7.0, 43.0, 0, 0.0f, 0, 0, 1, 0, "X", 30, 0, 0, 0, 0, 2, null, null},
                {3, "C", "2001-01-01 00:00:00", 7.0, 43.0, 90, 8.0f, 90, 0, 0, 0, null, 52, 0, 0, 0, 0, 4, "", "00-00 00:00"},
                {4, "D", hourAgo, 7.0, 43.0, 90, 0.2f, 90, 0, 5, 0, "X", 84, 0, 0, 0, 0, 9, "G", null},
                {5, "E", now, 7.0, 43.0, 90, 5.0f, 90, 0, 8, 0, "X", 36, 0, 0, 0, 0, 2, "G", null},
                {6, "F", null, 7.0, 43.0, 90, 5.0f, 90, 0, 0, 0, "X", 0, 0, 0, 0, 0, 0, "G", null}};
        for (Object[] r : rows) c.addRow(r);
        // Reports of 30 min to 3 h show a lighter shade of the category colour, older ones a greyed one.
        int[][] expected = {{0, 0, 0xfbfc08}, {5, 6, 0x6ec4fc}, {7, 42, 0xc2cbd7}, {1, 31, 0xfad6a3}, {4, 20, 0xf93ff5}, {8, 52, 0x9a9a9a}};
        String[] desc = {"Cargo", "Fishing", "Tug", "Tanker", "Sailing", "Other Vessels"};
        AISMarkerReader reader = new AISMarkerReader(c);
        for (int i = 0; i < rows.length; i++) {
            assertTrue(reader.gotoNext());
            AisMarker m = reader.getMarker();
            assertEquals(desc[i], m.vesselTypeDesc);
            assertEquals(desc[i], expected[i][0], m.vesselType);
            assertEquals(desc[i], expected[i][1], m.vesselIcon);
            // The expected RGB is ORed with 0xff000000 to give a fully opaque ARGB value, the form
            // getPixel returns.
            assertEquals(desc[i], 0xff000000 | expected[i][2], AisDatabase.getAisIcon(m.vesselIcon).getPixel(12, 14));
        }
        // After six rows the cursor is exhausted, so a seventh gotoNext must return false.
        assertFalse(reader.gotoNext());
        for (int id : AisDatabase.icons) assertNotEquals(0, id);
        // The icon table has 54 entries and none is resource id 0.
        assertEquals(54, AisDatabase.icons.size());
    }

    @Test
    public void updateMergesOnlyTheChangingFields() throws Exception {
        startWithVessels();
        HashMap<String, String> known = new HashMap<>();
        known.put("MMSI", "256001234");
        known.put("LATITUDE", "43.9");
        known.put("NAME", "RENAMED");
        // Updates a vessel already held, 256001234, with a new latitude and name, then adds a
        // vessel that was not held before.
        AisDatabase.addOrUpdate(AisDatabase.TableType.TT_AIS_DOWNLOADED_DATABASE, known);
        HashMap<String, String> unknown = new HashMap<>();
        unknown.put("MMSI", "247111222");
        unknown.put("NAME", "NEWCOMER");
        unknown.put("TYPE", "60");
        AisDatabase.addOrUpdate(AisDatabase.TableType.TT_AIS_DOWNLOADED_DATABASE, unknown);

        HashMap<Integer, AisMarker> rows = new HashMap<>();
        for (AisMarker m : AisDatabase.getVesselList()) rows.put(m.vesselMMSI, m);
        // The map is keyed by MMSI, so 13 distinct keys means the unknown MMSI added exactly one
        // row and the known one did not add a second.
        assertEquals(13, rows.size());
        // For a vessel already stored the name is kept while the latitude is overwritten, so this
        // merge writes only some fields.
        assertEquals("AZUR JET", rows.get(256001234).vesselName);
        assertEquals(43.9, rows.get(256001234).vesselLatitude, 1e-9);
        assertEquals("NEWCOMER", rows.get(247111222).vesselName);

        // A record of the update type goes to the update file's own table.
        known.remove("NAME");
        AisDatabase.addOrUpdate(AisDatabase.TableType.TT_AIS_UPDATED_DATABASE, known);
        List<AisMarker> updated = AisDatabase.getUpdatedVesselList();
        // The update table is separate: it holds only the one record just written, with the new
        // latitude.
        assertEquals(1, updated.size());
        assertEquals(43.9, updated.get(0).vesselLatitude, 1e-9);
    }

    @Test
    public void refusedCertificateEndsInTheFailureBroadcast() throws Exception {
        MainActivity main = StartApp.start();
        main.findViewById(R.id.aisBtn).performClick();
        menu(R.id.aisDownload).performClick();
        // Clicking Download before AIS has any data shows this toast, and idling the looper then
        // queues the bulk download that runDownload runs.
        assertEquals("Data Base is Updating", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // A device whose trusted certificates (the JDK's own) do not include the server's: the app
        // refuses the server's certificate.
        String[] keys = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
        String[] values = new String[3];
        // System.clearProperty returns each property's former value, kept in values so the finally
        // block can set them back whether or not the download and wait succeed.
        for (int i = 0; i < 3; i++) values[i] = System.clearProperty(keys[i]);
        try {
            runDownload();
            // The wait ends on the first broadcast, which the service sends once the connection
            // has failed.
            waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        } finally {
            for (int i = 0; i < 3; i++) System.setProperty(keys[i], values[i]);
        }
        // The handshake failure is logged under the tag "Exception Value" as the exception's text.
        assertTrue(ShadowLog.getLogsForTag("Exception Value").get(0).msg.startsWith("javax.net.ssl.SSLHandshakeException"));
        Intent failure = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AisConnection.ACTION_AisIntentService, failure.getAction());
        // The failure broadcast carries the connection type both as an ordinal in aisRestype and
        // as the enum name in aisResponse.
        assertEquals(AisConnection.ConnectionType.CONN_MARKER_BULK.ordinal(), failure.getIntExtra("aisRestype", -1));
        assertEquals("CONN_MARKER_BULK", failure.getStringExtra("aisResponse"));
        // Neither the downloaded flag nor the imported flag is set after the failed download.
        assertEquals(0, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED));
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED));
        // Nothing was imported; the manager asks for the database again.
        ShadowLooper.idleMainLooper();
        assertEquals(0, vessels().size());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadAisDataBase.class.getName(), again.getComponent().getClassName());
        assertEquals(AisConnection.ConnectionType.CONN_MARKER_BULK.ordinal(), again.getIntExtra("aisType", -1));
    }
}
