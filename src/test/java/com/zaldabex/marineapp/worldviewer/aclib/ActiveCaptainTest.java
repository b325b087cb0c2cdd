/*
 * Robolectric tests of the marker layer through the whole app. They start with the shipped
 * markers, tap markers for bubbles and details, write reviews, log in and out, download and
 * update, and toggle layers. Further tests check the parser, the icon choice, the unzip step and
 * the login request those jobs rest on. AsyncTask work is queued instead of run, and until drives
 * it one task at a time alongside any DownloadService intent the app starts, so each test decides
 * when answers land. Helpers count markers per type, read and answer the latest alert, and compute
 * map tiles and colour counts for the drawing checks.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standins.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActiveCaptainTest {
    /**
     * Points of the shipped marina, anchorage and hazard markers. The details checks expect these
     * to open Harbour Point Marina, Gull Cove Anchorage and Ledge Rock.
     */
    static final LatLng MARINA = new LatLng(41.4900, -71.3200), ANCHORAGE = new LatLng(41.4820, -71.3330),
            HAZARD = new LatLng(41.4850, -71.3080);
    /**
     * Holds held-back AsyncTask bodies. JUnit makes a new instance per test, so every test starts
     * with an empty queue.
     */
    final List<Runnable> tasks = new ArrayList<>();

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void backgroundTasksInTurn() {
        // Nothing submitted to an AsyncTask runs at once; each task is only appended to tasks, and
        // until later runs them in submission order.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * Lets the app run until done holds, as on a device where a network answer comes before long
     * background work ends: runs each started DownloadService intent as the OS would, else the next
     * background task, idling the main looper in between.
     */
    void until(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        // At most 300 rounds. A round that finds neither a started service nor a queued task only
        // idles the looper, so a condition that never holds ends in the assertion below.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                // A started DownloadService intent goes before queued tasks. It is handled
                // synchronously on the test thread by building the service and calling
                // handleIntent.
                Robolectric.buildIntentService(DownloadService.class, next).create().handleIntent();
            } else if (!tasks.isEmpty()) {
                // Otherwise only the oldest queued task runs, so its main-thread follow-up is
                // idled at the start of the next round before another task starts.
                tasks.remove(0).run();
            }
        }
        // A last idle lets work posted by the final task or intent run before the condition is
        // checked once more.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    static int markers(int type) {
        int n = 0;
        // Adds up the list sizes over every tile key of that type's marker source, so a marker
        // appears in the count once for each list that holds it.
        for (ArrayList<ACMarker> l : MainActivity.ftacsrc[type].markerTiles.values()) n += l.size();
        return n;
    }

    static boolean markers(int marinas, int anchorages, int local, int hazards) {
        // Types 0 to 3 in this order. The shipped data gives markers(2, 1, 1, 1) and the updated
        // data gives markers(2, 2, 2, 1) in the tests below.
        return markers(0) == marinas && markers(1) == anchorages && markers(2) == local && markers(3) == hazards;
    }

    MainActivity startWithShippedMarkers() {
        MainActivity main = StartApp.start();
        // Start-up loads the shipped markers in the background, so this waits for two marinas and
        // one marker of each other type.
        until(() -> markers(2, 1, 1, 1));
        return main;
    }

    static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or the latest one has closed, so waiting for a message never
        // matches an alert that was already dismissed.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    static void answer(int button) {
        // Presses a button such as AlertDialog.BUTTON_POSITIVE on the latest alert, then idles so
        // its click handler runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static MapTile tile(int z, LatLng p) {
        // Web Mercator tile of a point: n tiles per side at zoom z, with the column from longitude
        // and the row from Mercator latitude, both truncated. For zoom 14 and MARINA, n is 16384,
        // the column is 108.68 / 360 * 16384 = 4946 and the row is 0.3731 * 16384 = 6113.
        double n = 1 << z, lat = Math.toRadians(p.getLatitude());
        return new MapTile(z, (int) ((p.getLongitude() + 180) / 360 * n),
                (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n));
    }

    /** Pixels of bitmap b within a few steps of colour c. */
    static int pixels(Bitmap b, int c) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel counts when its alpha is above 200 and each channel is off by less than
                // 12. For example, 0xFFD01A05 differs from 0xFFD51902 by 5, 1 and 3, so it counts.
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) < 12
                        && Math.abs(Color.green(p) - Color.green(c)) < 12 && Math.abs(Color.blue(p) - Color.blue(c)) < 12) n++;
            }
        }
        return n;
    }

    /** A finger tap on the map a little above a marker's point, where its icon stands. */
    void tap(MainActivity main, LatLng at) {
        // Centring first puts the marker's point at the middle of the view, so the tap position
        // depends only on the view's size.
        MainActivity.mapView.setCenter(at);
        ShadowLooper.idleMainLooper();
        float x = MainActivity.mapView.getWidth() / 2f, y = MainActivity.mapView.getHeight() / 2f - 8;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same spot, 50 ms apart, make a tap rather than a drag or a long
        // press.
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        MainActivity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling a second of looper time lets delayed work that follows the touch run before the
        // bubble is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps a marker, then the image of its bubble; returns the details dialog. */
    Dialog details(MainActivity main, LatLng at, String name) {
        tap(main, at);
        // The bubble must be open with the expected title before its image is clicked, so a tap in
        // the wrong place fails here and not in the dialog checks.
        assertTrue(main.acinfo.mIsVisible);
        assertEquals(name, ((TextView) main.acinfo.mView1.findViewById(R.id.tooltip_title1)).getText().toString());
        // Clicking the bubble's image fills MainActivity.acmaindialog, the same static field that
        // the menu tests read after pressing acBtn.
        main.acinfo.mView1.findViewById(R.id.acima).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.acmaindialog.isShowing());
        return MainActivity.acmaindialog;
    }

    static String row(String key) {
        // Keys and values are parallel lists filled when the details show; a missing key gives
        // null instead of an index error.
        int i = ACDetailsViewController.tablekeyarr.indexOf(key);
        return i < 0 ? null : ACDetailsViewController.tablevaluearr.get(i);
    }

    @Test
    public void shippedMarkersAreDrawnOnTheZoomedInMap() throws Exception {
        MainActivity main = startWithShippedMarkers();
        // Markers are drawn from zoom 13 up, as the tap test's message states for zoom 12.
        MainActivity.mapView.setZoom(13);
        MainActivity.mapView.setCenter(new LatLng(41.4920, -71.3200));
        // Compares against a screenshot taken now and waits for the tiles, then saves the picture
        // for inspection.
        Bitmap map = StartApp.waitForTiles(main, StartApp.screen(main));
        StartApp.save(map, "ac_markers.png");
        // More than 100 pixels of each type's colour must appear; the failure messages name the
        // type each colour belongs to.
        assertTrue("marina", pixels(map, 0xFFD51902) > 100);
        assertTrue("anchorage", pixels(map, 0xFF4DB312) > 100);
        assertTrue("local knowledge", pixels(map, 0xFF1973C3) > 100);
        assertTrue("hazard", pixels(map, 0xFFF1B31A) > 100);
        // At zoom 12 the marina source returns no bitmap for the marina's tile.
        assertNull(MainActivity.ftacsrc[0].getTileBitmap(tile(12, MARINA)));
    }

    @Test
    public void tapOnMarkerShowsItsBubbleThenDetailsWithReviews() {
        MainActivity main = startWithShippedMarkers();
        MainActivity.mapView.setZoom(12);
        // At zoom 12 the tap opens no bubble, because nothing is drawn there to hit.
        tap(main, MARINA);
        assertFalse("no markers drawn below zoom 13", main.acinfo.mIsVisible);
        MainActivity.mapView.setZoom(15);
        Dialog d = details(main, MARINA, "Harbour Point Marina");
        // The bubble's tip is painted in the marker type's colour, the same colour counted on the
        // map.
        assertEquals(0xFFD51902, ((AcTipview) main.acinfo.mView1.findViewById(R.id.tip2)).mPaint.getColor());
        assertEquals("Harbour Point Marina", ((TextView) d.findViewById(R.id.acmardetname)).getText().toString());
        // The fuel view is VISIBLE for the marina and INVISIBLE for the anchorage further down.
        assertEquals(View.VISIBLE, d.findViewById(R.id.fuel).getVisibility());
        assertEquals("401-555-0142", row("Phone"));
        // The sponsor row must give a distance from 0.60 to 0.69 nm, since the pattern allows any
        // second decimal.
        assertTrue(row("Visit a sponsor"), row("Visit a sponsor").matches("Bayside Yacht Basin \\(0\\.6\\d nm away\\):\nAn ActiveCaptain sponsor\n"));
        d.findViewById(R.id.reviews).performClick();
        // Clicking reviews fills the list with the marina's two reviews, and their titles must
        // come in this order.
        assertEquals(2, ((ListView) d.findViewById(R.id.acdetlist)).getAdapter().getCount());
        assertEquals("2", ((TextView) d.findViewById(R.id.acreviewcount)).getText().toString());
        assertEquals(Arrays.asList("Friendly dock hands", "Best stop on the bay"), ACDetailsViewController.reviewtitlearr);
        // The second review's star line must begin with five star characters, the rating word and
        // the formatted date.
        assertTrue(ACDetailsViewController.reviewstararr.get(1).startsWith("\u2605\u2605\u2605\u2605\u2605(excellent) on Jul 02, 2023"));
        d.findViewById(R.id.acdetdone).performClick();
        // Done must close the details before the next marker is tapped.
        assertFalse(d.isShowing());

        d = details(main, ANCHORAGE, "Gull Cove Anchorage");
        assertEquals(0xFF4DB312, ((AcTipview) main.acinfo.mView1.findViewById(R.id.tip2)).mPaint.getColor());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.fuel).getVisibility());
        // At least one row of the anchorage details must hold a rating word followed by its
        // category; the whole list is the failure message.
        assertTrue(ACDetailsViewController.tablevaluearr.toString(),
                ACDetailsViewController.tablevaluearr.stream().anyMatch(v -> v.contains("(excellent) :Holding")));
        d.findViewById(R.id.acdetdone).performClick();

        d = details(main, HAZARD, "Ledge Rock");
        d.findViewById(R.id.reviews).performClick();
        assertEquals(Arrays.asList("Rock is further east"), ACDetailsViewController.reviewtitlearr);
        d.findViewById(R.id.acdetdone).performClick();

        // Of two close markers of different types the nearer one opens.
        ACMarker near = new ACMarker();
        near.name = "East Ledge Anchorage";
        near.type = 1;
        // Reuses the icon of a shipped anchorage so the added marker draws like the others.
        near.icon = MainActivity.ftacsrc[1].markerTiles.values().iterator().next().get(0).icon;
        // 0.0005 degrees of longitude east of HAZARD, about 42 m at this latitude.
        near.loc = new LatLng(41.4850, -71.3075);
        MainActivity.ftacsrc[1].addMarker(near);
        // A tap at HAZARD's point must still open Ledge Rock, even with an anchorage that close.
        details(main, HAZARD, "Ledge Rock");
    }

    /** Opens the review form from the details shown, rates and writes the review, and sends it. */
    static void writeReview(Dialog details, String title) {
        details.findViewById(R.id.newreview).performClick();
        Dialog form = MainActivity.acreview;
        assertTrue(form.isShowing());
        // Five stars in the title row and four in the second segment; the stored-review test reads
        // these back as "5" and "4".
        form.findViewById(R.id.titlestar5).performClick();
        form.findViewById(R.id.seg2star4).performClick();
        ((EditText) form.findViewById(R.id.reviewtitleinsert)).setText(title);
        ((EditText) form.findViewById(R.id.reviewedit)).setText("Plenty of room and good holding in sand.");
        // The send control must be enabled once both ratings, a title and text are filled in.
        assertTrue(form.findViewById(R.id.acresend).isEnabled());
        // The click only starts the post; callers wait for the result alert with until.
        form.findViewById(R.id.acresend).performClick();
    }

    @Test
    public void reviewFromTheDetailsIsPostedStoredAndShown() {
        MainActivity main = startWithShippedMarkers();
        // Logs in by a direct call rather than through the menu, then waits for the success alert
        // before opening any marker.
        main.acmenu.ac.loginWithUser("skipper", "Harbour7");
        until(() -> "Login Successful".equals(lastMessage()));
        MainActivity.mapView.setZoom(15);
        // In the database lookups below, this marker is 5201.
        Dialog d = details(main, ANCHORAGE, "Gull Cove Anchorage");
        writeReview(d, "Calm and well sheltered");
        // The form's heading must carry the marker's name.
        assertEquals("Gull Cove Anchorage", ((TextView) MainActivity.acreview.findViewById(R.id.acreviewtitle)).getText().toString());
        until(() -> "Review submitted".equals(lastMessage()));
        // Dismissing the success alert must also close the review form.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(MainActivity.acreview.isShowing());
        // Reads the stored review by marker 5201 and the second key. Columns 6 and 12 must hold
        // the two ratings chosen in writeReview and column 7 the title.
        ArrayList<String> stored = AcDatabase.reviewFromDBForMarker("5201", "1001");
        assertEquals(Arrays.asList("Skipper Jo", "5", "Calm and well sheltered", "4"),
                Arrays.asList(stored.get(4), stored.get(6), stored.get(7), stored.get(12)));
        // The details dialog stays open behind the form, and its review titles must now include
        // the new one.
        assertEquals("2", ((TextView) d.findViewById(R.id.acreviewcount)).getText().toString());
        assertTrue(ACDetailsViewController.reviewtitlearr.contains("Calm and well sheltered"));
    }

    @Test
    public void reviewRefusedWithoutLoginShowsTheFailureAndStoresNothing() {
        MainActivity main = startWithShippedMarkers();
        MainActivity.mapView.setZoom(15);
        writeReview(details(main, MARINA, "Harbour Point Marina"), "Nice fuel dock staff");
        // Without a login the post must be refused, and the failure alert must show.
        until(() -> "Review Unable to submit".equals(lastMessage()));
        // The form must stay open after the refusal.
        assertTrue(MainActivity.acreview.isShowing());
        // There must still be four stored reviews, so the refused one was not saved.
        assertEquals(4, AcDatabase.readReviewData().size());
    }

    @Test
    public void menuLogoutLoginDownloadThenUpdateAfterAChange() {
        MainActivity main = startWithShippedMarkers();
        // acBtn opens the menu dialog whose views the rest of the test reads and clicks.
        main.findViewById(R.id.acBtn).performClick();
        Dialog menu = MainActivity.acmaindialog;
        TextView login = menu.findViewById(R.id.aclogin);
        TextView download = menu.findViewById(R.id.acdownload);
        assertEquals("Logout", login.getText().toString());
        // A fresh install updates the shipped data without a login.
        assertEquals("Update", download.getText().toString());
        // This first update asks no confirmation: the completion alert comes straight after the
        // download work runs.
        download.performClick();
        until(() -> "Download Completed".equals(lastMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        // After the update there are two marinas, two anchorages, two local knowledge markers and
        // one hazard.
        until(() -> markers(2, 2, 2, 1));

        // Logout asks first; confirming it must remove every marker and empty the marker table.
        login.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(markers(0, 0, 0, 0));
        assertEquals(0, AcDatabase.read().size());

        ((EditText) menu.findViewById(R.id.acuser)).setText("skipper");
        ((EditText) menu.findViewById(R.id.acpassword)).setText("Harbour8");
        // A wrong password must give the failure alert. The right one, set next, must succeed and
        // bring back the Logout label.
        login.performClick();
        until(() -> "Login failed".equals(lastMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        ((EditText) menu.findViewById(R.id.acpassword)).setText("Harbour7");
        login.performClick();
        until(() -> "Login Successful".equals(lastMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Logout", login.getText().toString());

        download.performClick();
        // Once logged in, the download asks for confirmation before it starts, unlike the first
        // update.
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> "Download Completed".equals(lastMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        until(() -> markers(2, 2, 2, 1));
        // Afterwards the button must offer Update again.
        assertEquals("Update", download.getText().toString());
        MainActivity.mapView.setZoom(15);
        // Opens and closes the hazard's details to check markers can still be tapped after a full
        // download.
        details(main, HAZARD, "Ledge Rock").findViewById(R.id.acdetdone).performClick();

        // A review posted changes the stand-in's data: the marker's rating sums grow.
        String ratings = AcDatabase.getMarkerDetailsForMarkerID("5201").get(11);
        // Column 11 of marker 5201 was read before the review. After posting and downloading again
        // it must be one higher, so "7" would have to come back as "8".
        writeReview(details(main, ANCHORAGE, "Gull Cove Anchorage"), "Back again this summer");
        until(() -> "Review submitted".equals(lastMessage()));
        answer(AlertDialog.BUTTON_POSITIVE);
        download.performClick();
        until(() -> "Download Completed".equals(lastMessage()));
        assertEquals(String.valueOf(Integer.parseInt(ratings) + 1), AcDatabase.getMarkerDetailsForMarkerID("5201").get(11));
        // The stored review's column 3 must not be empty after the download.
        assertFalse(AcDatabase.reviewFromDBForMarker("5201", "1001").get(3).isEmpty());
        // The progress text must be gone once the download has completed.
        assertEquals(View.GONE, menu.findViewById(R.id.progresstext).getVisibility());
        assertTrue(markers(2, 2, 2, 1));
    }

    @Test
    public void layerToggleHidesItsMarkersAndShowPasswordUnmasks() {
        MainActivity main = startWithShippedMarkers();
        main.findViewById(R.id.acBtn).performClick();
        Dialog menu = MainActivity.acmaindialog;
        // Tile 4946, 6113 at zoom 14 holds the marina, as traced at tile().
        MapTile marinaTile = tile(14, MARINA);
        // Drawing the source's tile bitmap checks the layer without waiting for the map to redraw.
        assertTrue(pixels(MainActivity.ftacsrc[0].getTileBitmap(marinaTile), 0xFFD51902) > 100);
        // layer1 toggles the marina layer: its config field must drop to 0, and the button must
        // show the disabled drawable.
        menu.findViewById(R.id.layer1).performClick();
        assertEquals(0, ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARINA));
        assertEquals(R.drawable.marinadisable, shadowOf(((ImageView) menu.findViewById(R.id.layer1)).getDrawable()).getCreatedFromResId());
        // Once the menu closes, the same tile must hold no marina pixels while the hazard layer
        // still draws.
        menu.findViewById(R.id.acdone).performClick();
        assertFalse(menu.isShowing());
        assertEquals(0, pixels(MainActivity.ftacsrc[0].getTileBitmap(marinaTile), 0xFFD51902));
        assertTrue(pixels(MainActivity.ftacsrc[3].getTileBitmap(tile(14, new LatLng(41.4850, -71.3080))), 0xFFF1B31A) > 100);

        main.findViewById(R.id.acBtn).performClick();
        EditText password = MainActivity.acmaindialog.findViewById(R.id.acpassword);
        ((CheckBox) MainActivity.acmaindialog.findViewById(R.id.showpassword)).setChecked(true);
        // Checking show password must switch to plain text input, and unchecking must restore the
        // password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        ((CheckBox) MainActivity.acmaindialog.findViewById(R.id.showpassword)).setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Automatic update WiFi is kept: a start on mobile data (Wi-Fi disconnected) asks nothing,
        // the next start on Wi-Fi brings in the stand-in's changes.
        assertTrue(MainActivity.acmaindialog.findViewById(R.id.always).isShown());
        // The wifi option must store 1 in the autoupdate field and must be kept for the next
        // start.
        MainActivity.acmaindialog.findViewById(R.id.wifi).performClick();
        assertEquals(1, ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE));
        MainActivity next = restart(main);
        // Waits for next.acmenu.ac to be set before reading the state.
        until(() -> next.acmenu.ac != null);
        // Without Wi-Fi the state must still be ACS_READY after the restart.
        assertEquals(ActiveCaptain.ACSTATE.ACS_READY.ordinal(), ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE));
        ConnectivityManager cm = (ConnectivityManager) next.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so the following start sees Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        restart(next);
        // That start must bring in the updated counts with no menu action.
        until(() -> markers(2, 2, 2, 1));
    }

    /** The next start, after the host has dropped the ended screen's receivers. */
    static MainActivity restart(MainActivity main) {
        // StartApp.start builds a new MainActivity and leaves this one alive, so both of its
        // receivers are unregistered first.
        main.unregisterReceiver(main.acmenu);
        main.unregisterReceiver(main.acmenu.ac);
        return StartApp.start();
    }

    // The rules the jobs rest on.

    boolean parsed;

    /**
     * Writes xml to records.xml in the cache folder, runs AcParser on it for the marker table with
     * bulk passed through, and waits for its delegate to report done.
     */
    void parse(String xml, boolean bulk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Config and database are set up here because these parser tests never start the app.
        ACConfig.init(app);
        AcDatabase.init(app);
        File f = new File(app.getCacheDir(), "records.xml");
        try (FileWriter w = new FileWriter(f)) {
            w.write(xml);
        }
        // Reset on each call, so a second parse in the same test waits for its own completion.
        parsed = false;
        new AcParser(new AcParser.AcParserDelegate() {
            public void done(AcParser p) {
                parsed = true;
            }

            // failed leaves parsed false, so a failing parse ends in until's assertion after 300
            // rounds.
            public void failed(AcParser p) {
            }
        }, f.getPath(), bulk, AcDatabase.TableType.TT_MARKER);
        // The parser's background work sits in tasks until until runs it.
        until(() -> parsed);
        // The input file must be gone once parsing ends.
        assertFalse(f.exists());
    }

    @Test
    public void parserPutsEachDecodedFieldInItsColumnAndKeepsTheExportTime() throws Exception {
        // Name is form-encoded: each '+' decodes to a space and %26 to '&'.
        parse("<ActiveCaptain><ExportTime>1700000123</ExportTime><MarkerDetails><ID>7001</ID><Type>2</Type>"
                + "<Name>Swing+Bridge+%26+Lock</Name><DisplayLat>41.5</DisplayLat><DisplayLon>-71.3</DisplayLon>"
                + "<LKCategory>1</LKCategory><BadgeWiFi>1</BadgeWiFi></MarkerDetails></ActiveCaptain>", true);
        ArrayList<String> row = AcDatabase.getMarkerDetailsForMarkerID("7001");
        // A row has 145 columns. The checks read ID at 0, Type at 1, Name at 4, DisplayLat at 6,
        // DisplayLon at 7 and LKCategory at 8, then column 9, which must be empty because no tag
        // was sent, and BadgeWiFi at 144.
        assertEquals(145, row.size());
        assertEquals(Arrays.asList("7001", "2", "Swing Bridge & Lock", "41.5", "-71.3", "1", "", "1"),
                Arrays.asList(row.get(0), row.get(1), row.get(4), row.get(6), row.get(7), row.get(8), row.get(9), row.get(144)));
        // ExportTime must go to the config, not into the row.
        assertEquals("1700000123", ACConfig.getCfg(ACConfigField.ACCFG_FIELD_EXPORTTIME));
    }

    @Test
    public void updateReplacesChangedRecordsAddsNewOnesAndHidesDeletedOnes() throws Exception {
        // Not a bulk parse: 5102 comes back changed, 5401 comes with Type -1 and 5501 is new.
        parse("<ActiveCaptain><MarkerDetails><ID>5102</ID><Type>0</Type><New>0</New><Name>Bayside+Marina</Name>"
                + "<Badge>2</Badge><DisplayLat>41.496</DisplayLat><DisplayLon>-71.309</DisplayLon><CoOpID>0</CoOpID>"
                + "<BadgeWiFi>0</BadgeWiFi></MarkerDetails><MarkerDetails><ID>5401</ID><Type>-1</Type></MarkerDetails>"
                + "<MarkerDetails><ID>5501</ID><Type>3</Type><Name>Old+Wreck</Name><DisplayLat>41.48</DisplayLat>"
                + "<DisplayLon>-71.31</DisplayLon></MarkerDetails></ActiveCaptain>", false);
        HashMap<String, Integer> icons = new HashMap<>();
        // Collects the name and icon of every marker the reader returns from the database.
        ACMarkerReader reader = AcDatabase.startMarkerReader();
        while (reader.gotoNext()) {
            ACMarker m = reader.getMarker();
            icons.put(m.name, m.icon);
        }
        HashMap<String, Integer> expected = new HashMap<>();
        expected.put("Harbour Point Marina", 1);
        expected.put("Bayside Marina", 8);
        expected.put("Gull Cove Anchorage", 12);
        expected.put("Mill Creek Bridge", 14);
        expected.put("Old Wreck", 35);
        // The map must match exactly, so the record sent with Type -1 no longer reads back, and
        // the changed and new records must carry icons 8 and 35.
        assertEquals(expected, icons);
        // Column 23 of 5102 must be empty because the update did not send it, so the row was
        // replaced rather than merged.
        assertEquals("", AcDatabase.getMarkerDetailsForMarkerID("5102").get(23));
    }

    @Test
    public void iconFollowsTypeBadgeWifiAndLocalCategory() {
        // A cursor with the marker table's column names feeds ACMarkerReader directly, without any
        // database.
        MatrixCursor c = new MatrixCursor(names());
        int[][] rows = {
                // type, badge, wifi, category, subcategory -> icon
                {0, 0, 0, 0, 0, 0}, {0, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 0, 4}, {0, 2, 1, 0, 0, 9}, {0, 3, 0, 0, 0, 8},
                {1, 0, 0, 0, 0, 12}, {2, 0, 0, 1, 1, 14}, {2, 0, 0, 4, 6, 23}, {2, 0, 0, 9, 9, 13}, {2, 1, 0, 1, 4, 28},
                {3, 0, 0, 0, 0, 35}};
        for (int[] r : rows) {
            // Each row fills only the columns the icon depends on, plus the ID at 0 and a 0 at
            // column 12; all other columns stay null.
            Object[] v = new Object[145];
            v[0] = 1;
            v[1] = r[0];
            v[5] = r[1];
            v[144] = r[2];
            v[8] = r[3];
            v[9] = r[4];
            v[12] = 0;
            c.addRow(v);
        }
        ACMarkerReader reader = new ACMarkerReader(c);
        for (int[] r : rows) {
            assertTrue(reader.gotoNext());
            // For example, {0, 0, 1, 0, 0, 1} is a type-0 marker with no badge and Wi-Fi, which
            // gets icon 1, while {3, 0, 0, 0, 0, 35} gets icon 35.
            assertEquals(Arrays.toString(r), r[5], reader.getMarker().icon);
        }
        AcDatabase.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < AcDatabase.acIconCount; i++) {
            // After init, every entry of icons must resolve to a non-zero value, with acIcons[i]
            // as the failure message.
            assertNotEquals(AcDatabase.acIcons[i], 0, (int) AcDatabase.icons.get(i));
        }
    }

    static String[] names() {
        // Column names come in mrktableflds order, so the cursor's column indexes match the ones
        // the icon test sets.
        String[] n = new String[AcDatabase.mrktableflds.length];
        for (int i = 0; i < n.length; i++) n[i] = AcDatabase.mrktableflds[i].name;
        return n;
    }

    @Test
    public void aDownloadCutShortFailsItsExtractionAndKeepsTheArchive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[15]); // the header before the zip data
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("_details.xml"));
            // 20000 seeded random bytes hardly compress, so the archive stays longer than 10000
            // bytes, and cutting it there ends it inside the entry's data.
            byte[] data = new byte[20000];
            new Random(1).nextBytes(data);
            zip.write(data);
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir(), archive = new File(dir, "marker.zip");
        Files.write(archive.toPath(), Arrays.copyOf(bytes.toByteArray(), 10000));
        // unZip must throw an IOException on the cut archive, and the archive file must still
        // exist afterwards.
        assertThrows(IOException.class, () -> new DownloadService().unZip(dir.getPath(), archive.getPath()));
        assertTrue(archive.exists());
    }

    @Test
    public void loginSendsTheUserAndTheHashOfTheLowerCasedRot13Password() {
        Application app = RuntimeEnvironment.getApplication();
        // The login goes out as a started service whose extras carry the post body and the
        // address. Both are compared with fixed strings, and the body holds the user, the
        // password's hash and s=0.
        new AcDownload(app).loginWithUsername("skipper", "Harbour7");
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("c=validate&u=skipper&p=e1e78e211986dec58be7ad834335bb4e&s=0", sent.getStringExtra("post"));
        assertEquals("http://activecaptain.com/FLY2/v2015_1.php", sent.getStringExtra("url"));
    }
}
