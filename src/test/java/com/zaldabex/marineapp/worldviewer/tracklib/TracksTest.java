/*
 * Robolectric tests that drive track recording through the app's own screens and simulated GPS.
 * Each test opens the Tracks dialog, presses start, pause and continue on the track panel, and
 * feeds fixes with fix, which idles the main looper to let time pass. The tests then check four
 * things: the live PathOverlays kept in ttc.map1, the texts on the panel and the details view, the
 * rows that TrackTableController stores, and the KML, KMZ and GPX files sent by sharing. Map keys
 * join the track and segment numbers, so Track_11 and Track_12 are segments 1 and 2 of track 1.
 * Helpers such as recordAndSave and seed build the state that several tests share.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.assertCentre;
import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.forgetFileRoots;
import static com.zaldabex.marineapp.worldviewer.StartApp.gps;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static com.zaldabex.marineapp.worldviewer.StartApp.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracksTest {

    /** The fixes fed: P0 to P2 recorded, P3 while paused (not recorded), P4 after continuing. */
    static final double[][] P = {{43.5800, 7.1200}, {43.5809, 7.1200}, {43.5818, 7.1200}, {43.5818, 7.1300}, {43.5827, 7.1300}};

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void fresh() {
        // gpstrack is static, so a value left by an earlier test would carry into the next one;
        // each test starts with tracking off.
        TrackViewController.gpstrack = false;
        forgetFileRoots();
    }

    /** A GPS fix through the host's location provider, then the time it takes to the next one. */
    public static void fix(double[] p, int seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p[0]);
        l.setLongitude(p[1]);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Both timestamps come from the current clocks, so each fix carries the time reached after
        // the idles before it.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(l);
        // Idling advances the looper clock by the given seconds and runs any tasks that fall due,
        // which sets the gap before the next fix; 0 only runs what is already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static MainActivity startAtP0() {
        // The provider is switched on before the activity starts, so the app sees GPS enabled from
        // the first moment; one test turns it off later.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = StartApp.start();
        fix(P[0], 0);
        return main;
    }

    public static View dialog(Dialog d) {
        return d.getWindow().getDecorView();
    }

    static void openTracks(MainActivity main) {
        // Goes through the same handler as choosing Tracks in the navigation drawer.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_tracks));
        assertTrue(MainActivity.trackmaindia.isShowing());
    }

    /** Runs the service that the app started, as the OS would. */
    static Service runStartedService() {
        // Under Robolectric, startService only records the intent, so the service is built and
        // started here from that intent; the test fails if the intent was not for TrackService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(TrackService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Tracks, starts, records P0-P2 in 20 s, pauses 30 s (P3 comes then), continues at P3, records
     * P4 in 10 s; then saves it as name.
     */
    static void recordAndSave(MainActivity main, String name) {
        View panel = main.findViewById(R.id.trackPanel);
        openTracks(main);
        // Pressing startT shows the track panel and closes the Tracks dialog.
        click(dialog(MainActivity.trackmaindia), R.id.startT);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(MainActivity.trackmaindia.isShowing());
        click(panel, R.id.startTra);
        assertEquals("PAUSE", text(panel, R.id.startTra));
        runStartedService();
        // The 10 s idle plus the 10 s after P1 puts 20 s between P0 and P2.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        fix(P[1], 10);
        fix(P[2], 0);
        click(panel, R.id.startTra);
        assertEquals("Cont.", text(panel, R.id.startTra));
        // P3 arrives during the 30 s pause, so it belongs to no segment until continue is pressed.
        fix(P[3], 30);
        click(panel, R.id.startTra);
        assertEquals("PAUSE", text(panel, R.id.startTra));
        // A further 10 s after continuing makes the recorded time 20 + 10 = 30 s.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        fix(P[4], 0);

        click(panel, R.id.save);
        // The latest dialog is the name dialog that the save button opened.
        View save = dialog(ShadowDialog.getLatestDialog());
        ((EditText) save.findViewById(R.id.trackEditText)).setText(name);
        click(save, R.id.saveTrack);
    }

    static boolean onMap(PathOverlay line) {
        // A null line counts as not on the map, so the check also works after a key has been
        // removed from map1.
        return line != null && MainActivity.mapView.getOverlays().contains(line);
    }

    static float metres(double[] a, double[] b) {
        float[] d = new float[1];
        // distanceBetween writes the distance in metres into d[0].
        Location.distanceBetween(a[0], a[1], b[0], b[1], d);
        return d[0];
    }

    /**
     * Writes a saved track straight into the tables, with no recording: one Track row per point,
     * where segment i gets id i + 1, then a TrackList row named Track_n with fixed summary values.
     * The state is "on" or "off".
     */
    public static void seed(int n, String name, String state, double[][]... segments) {
        TrackTableController ttc = new TrackTableController(RuntimeEnvironment.getApplication());
        // Fails the test unless the table accepts track number n.
        assertTrue(ttc.creatable(n, null));
        for (int i = 0; i < segments.length; i++)
            for (double[] p : segments[i])
                assertTrue(ttc.create(new Track("Mon,Jun 01 10:00", i + 1, (float) p[0], (float) p[1]), n));
        TrackList row = new TrackList();
        row.name = name;
        row.trackLatLng = "Track_" + n;
        row.segcount = segments.length;
        row.dist = 0.3f;
        row.time = "30";
        row.speed = "19.4Kn";
        row.date = "Mon,Jun 01 10:00";
        row.trackonoff = state;
        assertTrue(ttc.createList(row));
    }

    @Test
    public void recordWithAPauseAndSave() {
        MainActivity main = startAtP0();
        View panel = main.findViewById(R.id.trackPanel);
        openTracks(main);
        click(dialog(MainActivity.trackmaindia), R.id.startT);
        click(panel, R.id.startTra);
        Service service = runStartedService();
        // The service must have called startForeground.
        assertNotNull("not in the foreground", shadowOf(service).getLastForegroundNotification());
        fix(P[1], 10);
        fix(P[2], 10);
        // A live segment is drawn red; Track_11 is segment 1 of the track being recorded.
        PathOverlay red = main.tvc.ttc.map1.get("Track_11");
        assertEquals(Color.RED, red.getPaint().getColor());
        assertTrue(onMap(red));
        assertEquals(3, red.getNumberOfPoints());
        // 200 m in 20 s, in the default units (nautical miles, knots)
        assertEquals("0.1Nm", text(panel, R.id.trackdi));
        click(panel, R.id.viewdet);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View details = main.trckdialog;
        // The clock has moved 10 + 10 s between the fixes plus the 1 s idle after opening details,
        // so 21 s in all.
        assertEquals("00:00:21", text(details, R.id.totdurtrack));
        assertEquals("0.1Nm", text(details, R.id.totdistrack) + text(details, R.id.totdistdec) + text(details, R.id.trackdistunits));
        // About 200 m over 21 s is 9.52 m/s, which times 1.9438 gives 18.5 Kn.
        assertEquals("18.5Kn", text(details, R.id.avgspeedtrack) + text(details, R.id.trackspeeddec) + text(details, R.id.trackspeedunits));
        click(details, R.id.trackdet_close);

        click(panel, R.id.startTra);
        assertEquals("Cont.", text(panel, R.id.startTra));
        fix(P[3], 30);
        // The fix received while paused adds nothing to the red line.
        assertEquals(3, red.getNumberOfPoints());
        click(panel, R.id.startTra);
        fix(P[4], 0);
        // Continuing opens segment 2 at P3, and P4 follows, so it has 2 points.
        PathOverlay second = main.tvc.ttc.map1.get("Track_12");
        assertEquals(2, second.getNumberOfPoints());
        assertTrue(onMap(second));
        // Details splits the panel's rounded value into whole and tenth: 1.32 Nm (in float the tenth
        // of 1.3 is 2.9999995) and 2.98 Nm, which rounds up into the whole part as 3.0; the average
        // speed the same way: 2.98 Nm in about 1074 s is 9.97 Kn, shown as 10.0
        double[][] north = {{43.6020, 7.1300}, {43.6296, 7.1300}};
        int[] seconds = {600, 451};
        String[] shownDistance = {"1.3Nm", "3.0Nm"};
        String[] shownSpeed = {"7.6Kn", "10.0Kn"};
        for (int i = 0; i < north.length; i++) {
            fix(north[i], seconds[i]);
            assertEquals(shownDistance[i], text(panel, R.id.trackdi));
            click(panel, R.id.viewdet);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View shown = main.trckdialog;
            assertEquals(shownDistance[i], text(shown, R.id.totdistrack) + text(shown, R.id.totdistdec) + text(shown, R.id.trackdistunits));
            assertEquals(shownSpeed[i], text(shown, R.id.avgspeedtrack) + text(shown, R.id.trackspeeddec) + text(shown, R.id.trackspeedunits));
            click(shown, R.id.trackdet_close);
        }

        click(panel, R.id.save);
        View save = dialog(ShadowDialog.getLatestDialog());
        ((EditText) save.findViewById(R.id.trackEditText)).setText("Harbour loop");
        click(save, R.id.saveTrack);
        // Saving stops TrackService.
        assertEquals(TrackService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        List<TrackList> saved = main.tvc.ttc.read();
        assertEquals(1, saved.size());
        assertEquals("Harbour loop", saved.get(0).name);
        assertEquals("Track_1", saved.get(0).trackLatLng);
        assertEquals("on", saved.get(0).trackonoff);
        // each fix is stored once: the start and the continue point too
        assertEquals(7, main.tvc.ttc.readTrack("Track_1").size());
        for (String key : Arrays.asList("Track_11", "Track_12")) {
            // After saving, both segments are redrawn green under the same keys, while the red
            // objects come off the map.
            assertEquals(Color.GREEN, main.tvc.ttc.map1.get(key).getPaint().getColor());
            assertTrue(onMap(main.tvc.ttc.map1.get(key)));
        }
        assertFalse(onMap(red) || onMap(second));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("START", text(panel, R.id.startTra));
        // the Tracks dialog shows the saved speed from its stored distance and whole seconds
        openTracks(main);
        assertEquals("10.0Kn", text(dialog(MainActivity.trackmaindia), R.id.avgspd));
    }

    @Test
    public void savedTrackKeepsItsSegmentsAndSumsOnlyTheRecordedTime() {
        MainActivity main = startAtP0();
        recordAndSave(main, "Harbour loop");
        List<Track> points = main.tvc.ttc.readTrack("Track_1");
        List<String> seg1 = new ArrayList<>(), seg2 = new ArrayList<>();
        for (Track t : points)
            (t.segid == 1 ? seg1 : seg2).add(String.format(Locale.ROOT, "%.4f,%.4f", t.lat, t.log));
        // The LinkedHashSet drops repeats but keeps first-seen order, so the check is on the order
        // and membership of the points.
        assertEquals(Arrays.asList("43.5800,7.1200", "43.5809,7.1200", "43.5818,7.1200"), new ArrayList<>(new LinkedHashSet<>(seg1)));
        assertEquals(Arrays.asList("43.5818,7.1300", "43.5827,7.1300"), new ArrayList<>(new LinkedHashSet<>(seg2)));

        TrackList row = main.tvc.ttc.read().get(0);
        assertEquals(2, row.segcount);
        // the stretch P2-P3 between pause and continue is not part of the track, nor the 30 s pause
        float recorded = metres(P[0], P[1]) + metres(P[1], P[2]) + metres(P[3], P[4]);
        // dist is stored in kilometres, so it is scaled to metres, with half a metre of slack for
        // float rounding.
        assertEquals(recorded, row.dist * 1000, 0.5);
        assertEquals("30", row.time);
        // 1.9438445 knots per m/s; the 30 s is 20 s before the pause and 10 s after continuing,
        // without the 30 s pause.
        double knots = recorded / 30 * 1.9438445;
        // The 0.051 tolerance covers rounding the stored text to one decimal.
        assertEquals(knots, Double.parseDouble(row.speed.replace("Kn", "")), 0.051);
    }

    @Test
    public void exitDiscardsTheRecording() {
        MainActivity main = startAtP0();
        View panel = main.findViewById(R.id.trackPanel);
        openTracks(main);
        click(dialog(MainActivity.trackmaindia), R.id.startT);
        click(panel, R.id.startTra);
        fix(P[1], 5);
        PathOverlay red = main.tvc.ttc.map1.get("Track_11");
        click(panel, R.id.exit);
        // Confirms the exit in the dialog that the exit button opened.
        click(dialog(ShadowDialog.getLatestDialog()), R.id.okBtn);
        assertFalse(onMap(red));
        assertNull(main.tvc.ttc.map1.get("Track_11"));
        assertTrue(main.tvc.ttc.read().isEmpty());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(TrackViewController.gpstrack);
    }

    @Test
    public void withoutLocationPermissionTheStartAsksAndGoesOnOnceGranted() {
        MainActivity main = startAtP0();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permissions are denied only after start-up, so only the start button meets the check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        openTracks(main);
        click(dialog(MainActivity.trackmaindia), R.id.startT);
        // The app requests with code 44, and the grant below is answered with the same code.
        assertEquals(44, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.trackPanel).getVisibility());
        // The service, should the OS start it again now, stops without running.
        Service again = Robolectric.buildService(TrackService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(again).isStoppedBySelf());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        main.onRequestPermissionsResult(44, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work that the permission result posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.trackPanel).getVisibility());
        assertTrue(main.tracktrue);
    }

    @Test
    public void withGpsOffTheStartOpensTheLocationSettings() {
        MainActivity main = startAtP0();
        // Switched off after start-up, so only starting a recording notices it.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openTracks(main);
        click(dialog(MainActivity.trackmaindia), R.id.startT);
        click(main.findViewById(R.id.trackPanel), R.id.startTra);
        runStartedService();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void listCentresSwitchesOffAndOnAndDeletes() {
        MainActivity main = startAtP0();
        recordAndSave(main, "Harbour loop");
        PathOverlay line = main.tvc.ttc.map1.get("Track_11");
        // Moving the centre away first means the centring check below proves the row click moved
        // the map.
        MainActivity.mapView.setCenter(new LatLng(0, 0));
        openTracks(main);
        click(dialog(MainActivity.trackmaindia), R.id.savedlist);
        ListView rows = dialog(MainActivity.tracklistdia).findViewById(R.id.tracklist1);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Harbour loop", text(row, R.id.tracklistname).trim());
        // Clicking a row centres on the track's first point, P0, at zoom 16.5 and closes the list.
        row.performClick();
        assertCentre(P[0][0], P[0][1], 1e-4);
        assertEquals(16.5f, MainActivity.mapView.getZoomLevel(), 0.01);
        assertFalse(MainActivity.tracklistdia.isShowing());

        // The list dialog has closed, so it is shown again before the next row is used.
        main.displayTrackList();
        click(rows(), R.id.gotodetails);
        View details = dialog(MainActivity.trackmaindia);
        assertEquals("Harbour loop", text(details, R.id.trackname));
        SwitchMaterial onOff = details.findViewById(R.id.switch1);
        assertTrue(onOff.isChecked());
        // Switching off removes the line and stores "off" in the row.
        click(details, R.id.switch1);
        assertFalse(onMap(line));
        assertEquals("off", main.tvc.ttc.read().get(0).trackonoff);

        // For a track that is off, clicking the row brings up a dialog; after its OK the track
        // dialog opens with the switch still off.
        rows().performClick();
        click(dialog(ShadowDialog.getLatestDialog()), R.id.okBtn);
        details = dialog(MainActivity.trackmaindia);
        assertFalse(((SwitchMaterial) details.findViewById(R.id.switch1)).isChecked());
        click(details, R.id.switch1);
        // Switching on builds a new overlay under Track_11 from the stored segment-1 points.
        PathOverlay back = main.tvc.ttc.map1.get("Track_11");
        assertTrue(onMap(back));
        assertEquals(main.tvc.ttc.getLatLng(1, "Track_1").size(), back.getNumberOfPoints());

        click(rows(), R.id.gotodetails);
        // Deleting removes both the list row and the stored points, then shows the no-tracks
        // toast.
        click(dialog(MainActivity.trackmaindia), R.id.trackdele);
        click(dialog(ShadowDialog.getLatestDialog()), R.id.okBtn);
        assertTrue(main.tvc.ttc.read().isEmpty());
        assertTrue(main.tvc.ttc.readTrack("Track_1").isEmpty());
        assertFalse(onMap(back) || onMap(main.tvc.ttc.map1.get("Track_12")));
        assertEquals(main.getString(R.string.no_tracks_found), ShadowToast.getTextOfLatestToast());
    }

    /** The first row of the saved-track list that is showing. */
    static View rows() {
        ListView rows = dialog(MainActivity.tracklistdia).findViewById(R.id.tracklist1);
        // Each call makes a new view for row 0 from the adapter, so clicks go to a freshly bound
        // row.
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void tracksThatAreOnAreDrawnAtStart() {
        // Both tracks are seeded before the activity starts, so the start-up drawing reads them.
        seed(1, "Harbour loop", "on", new double[][]{P[0], P[1]}, new double[][]{P[3], P[4]});
        seed(2, "Bay", "off", new double[][]{P[2], P[3]});
        MainActivity main = StartApp.start();
        for (String key : Arrays.asList("Track_11", "Track_12")) {
            assertTrue(onMap(main.tvc.ttc.map1.get(key)));
            assertEquals(2, main.tvc.ttc.map1.get(key).getNumberOfPoints());
        }
        // Track 2 is "off", so its segment is absent or not on the map; onMap covers both.
        assertFalse(onMap(main.tvc.ttc.map1.get("Track_21")));
    }

    /** Shares the saved track shown in the track dialog and returns the bytes of the file sent. */
    static byte[] share(MainActivity main, int format, String fileName) throws Exception {
        click(dialog(MainActivity.trackmaindia), R.id.sharetrack);
        // format is the id of the button for the file type in the chooser dialog.
        click(dialog(ShadowDialog.getLatestDialog()), format);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file sent is named after the track, plus the extension of the format.
        assertTrue(stream.getPath().endsWith("/" + fileName));
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    /** Each LineString's "lon,lat" pairs. */
    static List<List<String>> kmlLines(Document kml) {
        List<List<String>> lines = new ArrayList<>();
        NodeList coords = kml.getElementsByTagName("coordinates");
        for (int i = 0; i < coords.getLength(); i++) {
            List<String> line = new ArrayList<>();
            for (String c : coords.item(i).getTextContent().trim().split("\\s+")) {
                String[] v = c.split(",");
                // KML writes "lon,lat"; the pair is swapped and rounded to match P, so
                // "7.12,43.58" becomes "43.5800,7.1200".
                line.add(String.format(Locale.ROOT, "%.4f,%.4f", Double.parseDouble(v[1]), Double.parseDouble(v[0])));
            }
            lines.add(line);
        }
        return lines;
    }

    @Test
    public void savedTrackIsSharedAsKmlKmzAndGpxWithEveryPoint() throws Exception {
        seed(1, "Harbour loop", "on", new double[][]{P[0], P[1], P[2]}, new double[][]{P[3], P[4]});
        MainActivity main = StartApp.start();
        // Opens the track dialog for track 1, where the share button lives.
        main.displayTrack(1, "Track_1");
        List<List<String>> expected = Arrays.asList(Arrays.asList("43.5800,7.1200", "43.5809,7.1200", "43.5818,7.1200"),
                Arrays.asList("43.5818,7.1300", "43.5827,7.1300"));

        Document kml = xml(share(main, R.id.tipKml, "Harbour loop.kml"));
        assertEquals("Harbour loop", kml.getElementsByTagName("name").item(0).getTextContent());
        assertEquals(expected, kmlLines(kml));

        // The KMZ must be a zip holding exactly one entry, the KML, named after the track.
        try (ZipInputStream kmz = new ZipInputStream(new ByteArrayInputStream(share(main, R.id.tipKmz, "Harbour loop.kmz")))) {
            ZipEntry entry = kmz.getNextEntry();
            assertEquals("Harbour loop.kml", entry.getName());
            assertEquals(expected, kmlLines(xml(kmz.readAllBytes())));
            assertNull(kmz.getNextEntry());
        }

        Document gpx = xml(share(main, R.id.tipGpx, "Harbour loop.gpx"));
        // GPX holds one trkseg per segment, with lat and lon as attributes of each trkpt.
        NodeList segments = gpx.getElementsByTagName("trkseg");
        List<List<String>> lines = new ArrayList<>();
        for (int i = 0; i < segments.getLength(); i++) {
            List<String> line = new ArrayList<>();
            NodeList pts = ((Element) segments.item(i)).getElementsByTagName("trkpt");
            for (int j = 0; j < pts.getLength(); j++) {
                Element pt = (Element) pts.item(j);
                line.add(String.format(Locale.ROOT, "%.4f,%.4f", Double.parseDouble(pt.getAttribute("lat")), Double.parseDouble(pt.getAttribute("lon"))));
            }
            lines.add(line);
        }
        assertEquals(expected, lines);
    }
}
