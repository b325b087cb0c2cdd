/*
 * Tests favourites: adding one with a camera photo from a long press, editing, showing and
 * deleting it from its marker bubble, the favourites list, saving at the GPS fix, the unique-name
 * rule, and reading the position back from the coordinate wheels in each unit. Records are seeded
 * straight into the table through TableControllerFavourite and checked both there and as map
 * markers found by title. Each activity started for a result is built from its recorded intent by
 * started, and its result is passed back with returnResult, so every step of a chain runs in the
 * order the system would. Native graphics mode lets the photo be encoded, decoded and rotated for
 * real.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.assertCentre;
import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.forgetFileRoots;
import static com.zaldabex.marineapp.worldviewer.StartApp.gps;
import static com.zaldabex.marineapp.worldviewer.StartApp.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {

    /** Positions on the coordinate wheels: south-east, north-west, between 0 and -1, and north of 80. */
    public static final double[][] WHEEL_POINTS = {{-33.8571, 151.2153}, {43.0512, -7.0305}, {50.8100, -0.1000}, {80.5200, 15.0100}};
    /** Per coordinate unit: the wheels' step (1", 0.001', 0.000001º) plus the float the position is kept in. */
    public static final double[] WHEEL_TOLERANCE = {1 / 3600.0 + 2e-5, 0.001 / 60 + 2e-5, 2e-5};

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Writes the record directly, bypassing AddMarker, with a fixed description and date; lon goes
     * into the field log.
     */
    public static void seed(String name, double lat, double lon) {
        Add a = new Add();
        a.name = name;
        a.desc = "seeded";
        a.date = "Mon,01 June 2020";
        a.lat = lat;
        a.log = lon;
        assertTrue(new TableControllerFavourite(RuntimeEnvironment.getApplication()).create(a));
    }

    public static List<Marker> mapMarkers() {
        List<Marker> markers = new ArrayList<>();
        // Gathers the markers from every itemized overlay, in overlay order.
        for (ItemizedIconOverlay o : MainActivity.mapView.getItemizedOverlays())
            for (int i = 0; i < o.size(); i++)
                markers.add(o.getItem(i));
        return markers;
    }

    /**
     * Returns the first marker whose title equals name exactly, or null, which the tests use to
     * mean it is not on the map.
     */
    static Marker onMap(String name) {
        for (Marker m : mapMarkers())
            if (m.getTitle().equals(name))
                return m;
        return null;
    }

    /** Taps the favourite's marker and then its bubble; returns the AddMarker that opens. */
    static AddMarker openFromBubble(MainActivity main, String name) {
        // The name must already be on the map; otherwise null is selected and no bubble title can
        // match.
        MainActivity.mapView.selectMarker(onMap(name));
        ShadowLooper.idleMainLooper();
        View bubble = MainActivity.mapView.getCurrentTooltip().getView();
        assertEquals(name, ((TextView) bubble.findViewById(R.id.marker_tooltip_title)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (5, 5) inside the bubble is the tap that opens the favourite.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        return started(main, AddMarker.class);
    }

    /** Builds the activity that from started for a result, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the oldest intent started for a result, checks it targets type, then runs its
        // lifecycle with setup.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void addFavouriteWithCameraPhotoShowsItOnTheMap() throws Exception {
        forgetFileRoots();
        MainActivity main = StartApp.start();
        // A long press at this position opens the point details screen, whose add button leads to
        // AddMarker.
        MarkerActivity details = PointDetailsTest.longPress(main, 43.5830, 7.1300);
        click(details.getWindow().getDecorView(), R.id.addMarkerButton);
        AddMarker add = started(details, AddMarker.class);
        ((EditText) add.findViewById(R.id.name)).setText("Quay");
        ((EditText) add.findViewById(R.id.desc)).setText("water and power");

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity with an IMAGE_CAPTURE filter gives the take-photo button a
        // camera to resolve.
        shadowOf(add.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(add.getPackageManager()).addIntentFilterForActivity(camera, capture);
        click(add.getWindow().getDecorView(), R.id.image);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera app writes a 40x20 picture taken on its side (EXIF: turn 90) to the given Uri.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, ExifInterface.ORIENTATION_ROTATE_90, 0, 0, 0, 0, 0, 0};
        // The camera writes to the URI the app put in EXTRA_OUTPUT.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = add.getContentResolver().openOutputStream(output)) {
            // Writes the JPEG's first two bytes, then the EXIF segment, then the rest, so the
            // segment sits directly after the start marker.
            out.write(jpeg.toByteArray(), 0, 2);
            out.write(exif);
            out.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        }
        // OK with no data intent: the picture is read from the output URI, not from extras.
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The shown bitmap is 20 wide and 40 high, the 40x20 picture turned by the EXIF
        // orientation.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());

        click(add.getWindow().getDecorView(), R.id.addMarkerButton1);
        // AddMarker answers the details screen with ADDMARKERTOMARKERACTIVITY, and details passes
        // 4 on to the map.
        assertEquals(AddMarker.ADDMARKERTOMARKERACTIVITY, shadowOf(add).getResultCode());
        returnResult(details, add);
        assertEquals(4, shadowOf(details).getResultCode());
        returnResult(main, details);

        Add saved = new TableControllerFavourite(main).readSingleRecord("Quay");
        assertEquals("water and power", saved.desc);
        assertEquals(43.5830, saved.lat, 1e-4);
        assertEquals(7.1300, saved.log, 1e-4);
        // The photo is stored as a file whose path is saved in the record.
        assertTrue(new File(saved.image).exists());
        Marker m = onMap("Quay");
        assertNotNull("not on the map", m);
        assertEquals(43.5830, m.getPoint().getLatitude(), 1e-4);
    }

    @Test
    public void bubbleOfAFavouriteOpensItForEditing() {
        seed("Buoy", 43.60, 7.14);
        MainActivity main = StartApp.start();
        AddMarker add = openFromBubble(main, "Buoy");
        assertEquals("Buoy", ((EditText) add.findViewById(R.id.name)).getText().toString());
        assertEquals("seeded", ((EditText) add.findViewById(R.id.desc)).getText().toString());
        // The text joins MainActivity.lat and lon with " - ", so it follows the current coordinate
        // unit.
        assertEquals(MainActivity.lat(43.60) + " - " + MainActivity.lon(7.14),
                ((TextView) add.findViewById(R.id.addMarkerLatLongTxt)).getText().toString());
        // When an existing favourite is opened, the add button is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.addMarkerButton1).getVisibility());
    }

    @Test
    public void editShowAndDeleteAFavourite() {
        seed("Buoy", 43.60, 7.14);
        MainActivity main = StartApp.start();
        AddMarker add = openFromBubble(main, "Buoy");
        ((EditText) add.findViewById(R.id.name)).setText("Red buoy");
        click(add.getWindow().getDecorView(), R.id.update);
        // A saved update returns 6; the map then redraws, so the old title is gone.
        assertEquals(6, shadowOf(add).getResultCode());
        returnResult(main, add);
        assertNotNull(onMap("Red buoy"));
        assertEquals(null, onMap("Buoy"));

        // Moving the centre away first proves that showonmap moved the map.
        MainActivity.mapView.setCenter(new LatLng(0, 0));
        add = openFromBubble(main, "Red buoy");
        click(add.getWindow().getDecorView(), R.id.showonmap);
        // Show-on-map returns 41 to the map, which centres on the favourite.
        assertEquals(41, shadowOf(add).getResultCode());
        returnResult(main, add);
        assertCentre(43.60, 7.14, 1e-3);

        add = openFromBubble(main, "Red buoy");
        click(add.getWindow().getDecorView(), R.id.delete);
        // Deleting needs the confirmation; it returns 6 like an update.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(6, shadowOf(add).getResultCode());
        returnResult(main, add);
        assertTrue(new TableControllerFavourite(main).read().isEmpty());
        assertEquals(null, onMap("Red buoy"));
    }

    @Test
    public void favouritesListOpensAFavouriteAndAddsOne() {
        seed("Anchorage", 43.55, 7.02);
        seed("Fuel", 43.586, 7.1296);
        MainActivity main = StartApp.start();
        click(main.getWindow().getDecorView(), R.id.favListBtn);
        Markerslist list = started(main, Markerslist.class);
        ListView rows = list.findViewById(R.id.listmark);
        assertEquals(2, rows.getAdapter().getCount());
        // The adapter's items are favourite names, and Fuel is at position 1.
        assertEquals("Fuel", rows.getAdapter().getItem(1));

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        AddMarker add = started(list, AddMarker.class);
        assertEquals("Fuel", ((EditText) add.findViewById(R.id.name)).getText().toString());
        click(add.getWindow().getDecorView(), R.id.showonmap);
        returnResult(list, add);
        // A show from the list goes AddMarker → list → map, and the list passes on 21.
        assertEquals(21, shadowOf(list).getResultCode());
        returnResult(main, list);
        assertCentre(43.586, 7.1296, 1e-3);

        click(main.getWindow().getDecorView(), R.id.favListBtn);
        list = started(main, Markerslist.class);
        click(list.getWindow().getDecorView(), R.id.listAddMarker);
        add = started(list, AddMarker.class);
        ((EditText) add.findViewById(R.id.name)).setText("Mooring");
        click(add.getWindow().getDecorView(), R.id.addMarkerButton1);
        // Adding from the list returns 22 to the list, which returns 23 to the map, and the new
        // favourite is then drawn.
        assertEquals(22, shadowOf(add).getResultCode());
        returnResult(list, add);
        assertEquals(23, shadowOf(list).getResultCode());
        returnResult(main, list);
        assertNotNull(onMap("Mooring"));
    }

    @Test
    public void saveAtGpsTakesTheFixAndNeedsOne() {
        MainActivity main = StartApp.start();
        // No markerLat or markerLon extras, so the only position available is a GPS fix.
        Intent adding = new Intent(main, AddMarker.class).putExtra("add", true).putExtra("markerListAdd", false);
        AddMarker add = Robolectric.buildActivity(AddMarker.class, adding).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("Here");
        click(add.getWindow().getDecorView(), R.id.centergps);
        // Without a fix the button shows no_gps_feature, keeps the activity open and saves
        // nothing.
        assertEquals(add.getString(R.string.no_gps_feature), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(new TableControllerFavourite(main).read().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.7347);
        fix.setLongitude(7.4216);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(fix);
        // Idling delivers the simulated fix to the app's listener before the button is pressed.
        ShadowLooper.idleMainLooper();
        click(add.getWindow().getDecorView(), R.id.centergps);
        assertTrue(add.isFinishing());
        Add saved = new TableControllerFavourite(main).readSingleRecord("Here");
        assertEquals(43.7347, saved.lat, 1e-6);
        assertEquals(7.4216, saved.log, 1e-6);
        // The result intent carries the fix in markerLat and markerLon.
        assertEquals(43.7347, shadowOf(add).getResultIntent().getDoubleExtra("markerLat", 0), 1e-6);
        assertEquals(7.4216, shadowOf(add).getResultIntent().getDoubleExtra("markerLon", 0), 1e-6);
    }

    @Test
    public void aNameInUseIsRefusedButAFavouriteKeepsItsOwn() {
        seed("Quay", 43.58, 7.12);
        seed("Slip", 43.59, 7.13);
        MainActivity main = StartApp.start();
        Intent adding = new Intent(main, AddMarker.class).putExtra("add", true).putExtra("markerLat", 43.5).putExtra("markerLon", 7.0);
        AddMarker add = Robolectric.buildActivity(AddMarker.class, adding).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("Quay");
        // Adding a name already used by another record opens the unique_name alert and keeps the
        // activity open.
        click(add.getWindow().getDecorView(), R.id.addMarkerButton1);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.unique_name), ((TextView) alert.findViewById(R.id.alertTitleTxt)).getText().toString());
        assertFalse(add.isFinishing());

        AddMarker edit = openFromBubble(main, "Slip");
        ((EditText) edit.findViewById(R.id.name)).setText("Quay");
        // Renaming Slip to Quay is refused as well.
        click(edit.getWindow().getDecorView(), R.id.update);
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.name)).setText("Slip");
        ((EditText) edit.findViewById(R.id.desc)).setText("ramp");
        // Keeping its own name is allowed, so the update goes through and still leaves 2 records.
        click(edit.getWindow().getDecorView(), R.id.update);
        assertTrue(edit.isFinishing());
        assertEquals(2, new TableControllerFavourite(main).read().size());
        assertEquals("ramp", new TableControllerFavourite(main).readSingleRecord("Slip").desc);
    }

    /** Each coordinate unit: the position AddMarker shows is read back from its wheels when saved. */
    @Test
    public void positionIsReadBackFromTheWheelsInEachUnit() {
        MainActivity main = StartApp.start();
        for (int unit = 0; unit < 3; unit++) {
            // The unit is set and saved before AddMarker is built, so the new activity shows its
            // wheels in that unit.
            ConfigData.setIntCfg(ConfigField.CFG_COORDINATE_UNITS, unit);
            ConfigData.save();
            for (double[] p : WHEEL_POINTS) {
                // Unique per unit and point, e.g. "P1_43.0512", so no save hits the unique-name
                // rule.
                String name = "P" + unit + "_" + p[0];
                Intent adding = new Intent(main, AddMarker.class).putExtra("add", true)
                        .putExtra("markerLat", p[0]).putExtra("markerLon", p[1]);
                AddMarker add = Robolectric.buildActivity(AddMarker.class, adding).setup().get();
                assertEquals(MainActivity.lat(p[0]) + " - " + MainActivity.lon(p[1]),
                        ((TextView) add.findViewById(R.id.addMarkerLatLongTxt)).getText().toString());
                ((EditText) add.findViewById(R.id.name)).setText(name);
                click(add.getWindow().getDecorView(), R.id.addMarkerButton1);
                Add saved = new TableControllerFavourite(main).readSingleRecord(name);
                // The saved position must match the starting one within that unit's wheel step.
                assertEquals(name, p[0], saved.lat, WHEEL_TOLERANCE[unit]);
                assertEquals(name, p[1], saved.log, WHEEL_TOLERANCE[unit]);
            }
        }
    }
}
