/*
 * Tests the settings dialog under Robolectric. Every switch and unit button must take effect on
 * Save and survive an activity restart. AIS must ask for storage permission before it schedules
 * its download. Help and delete-all-favourites must act through their dialogs, and the scale and
 * cursor texts must come out right in each unit. Tests open the dialog with openSettings, flip
 * switches with set, which only changes the switch, and then press Save with click. restart
 * destroys the current activity through StartApp.controller and starts a fresh one, so only stored
 * configuration carries over. openSettings and set are also used by MapToolsTest.
 */
package com.zaldabex.marineapp.worldviewer.appUtilityViews;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.zaldabex.marineapp.worldviewer.GuideActivity;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfigField;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMenuViewController;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static com.zaldabex.marineapp.worldviewer.markerlib.FavouritesTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @BeforeClass
    public static void standIns() {
        // Runs once before any test in the class, ahead of every StartApp.start call.
        StandIns.start();
    }

    /** Opens the settings from the map screen's button and returns the dialog's view. */
    static View openSettings(MainActivity main) {
        // The click is followed by draining the looper so the dialog exists and shows before the
        // asserts. The static appSettingsDialog must be the latest dialog, so its view is the one
        // later clicks reach.
        main.findViewById(R.id.settingsBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(MainActivity.appSettingsDialog, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.appSettingsDialog.isShowing());
        return MainActivity.appSettingsDialog.getWindow().getDecorView();
    }

    static void set(View settings, int id, boolean on) {
        ((SwitchMaterial) settings.findViewById(id)).setChecked(on);
    }

    static boolean checked(View settings, int id) {
        // Casting to SwitchMaterial means the id must belong to a switch; a unit button id fails
        // here.
        return ((SwitchMaterial) settings.findViewById(id)).isChecked();
    }

    static int markersTitled(String title) {
        int n = 0;
        // Counts across every itemized overlay, so a title shown twice counts twice; an item with
        // a null title simply does not match.
        for (ItemizedIconOverlay o : MainActivity.mapView.getItemizedOverlays())
            for (int i = 0; i < o.size(); i++)
                if (title.equals(o.getItem(i).getTitle())) n++;
        return n;
    }

    static MainActivity restart() {
        // The running activity is taken through pause, stop and destroy before a new start, so
        // anything seen afterwards came from stored settings.
        StartApp.controller.pause().stop().destroy();
        return StartApp.start();
    }

    /** Every list of online sources holds OpenSeaMap once, right after its base source, or not at all. */
    static void assertOpenSeaMap(MainActivity main, boolean on) {
        for (ArrayList<FtTileSource> list : main.tsl) {
            // Index 1 means right after the base source at index 0, and -1 means absent. Comparing
            // indexOf with lastIndexOf then catches a second copy.
            assertEquals(on ? 1 : -1, list.indexOf(main.openseamap));
            assertEquals(list.indexOf(main.openseamap), list.lastIndexOf(main.openseamap));
        }
    }

    /** The screen as the settings below leave it. */
    static void assertChangedSettingsShown(MainActivity main) {
        // Cursor off hides both the readout and the centre cross, MOB off hides its button, and
        // chart name off removes the label from the layout.
        assertEquals(View.INVISIBLE, main.cursordet.getVisibility());
        assertEquals(View.INVISIBLE, main.centercurs.getVisibility());
        assertEquals(View.INVISIBLE, main.mobbtn.getVisibility());
        assertEquals(View.GONE, main.currentChartNameVal.getVisibility());
        // Display-all-buttons off hides the AC and measure buttons but keeps search.
        assertEquals(View.GONE, main.findViewById(R.id.acBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.measureBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchBtn).getVisibility());
        // Always-on off clears FLAG_KEEP_SCREEN_ON from the window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertOpenSeaMap(main, true);
        assertEquals(0, markersTitled("Quay"));
        // Speed is in km/h. The test also expects the scale to end in Km, although only the km/h
        // speed button is clicked and no distance button.
        assertEquals("0.0 Kmh", text(main.getWindow().getDecorView(), R.id.speedLayout));
        assertTrue(text(main.getWindow().getDecorView(), R.id.scaleText), text(main.getWindow().getDecorView(), R.id.scaleText).endsWith("Km"));
        // Stored values after the first test's clicks: AIS on 1, route sound off 0, heading line
        // off 0, feet depth 0, course up 2, land weather 1.
        assertEquals(1, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE));
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_RTE_SOUND_PLAY));
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE));
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_DEPTH_UNITS));
        assertEquals(2, ConfigData.getIntCfg(ConfigField.CFG_MAP_ORIENTATION));
        assertEquals(1, ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE));
    }

    @Test
    public void everySettingSavedIsAppliedAtOnceAndKeptAfterARestart() {
        // The Quay favourite exists before the start, so the started map shows exactly one Quay
        // marker.
        seed("Quay", 43.58, 7.12);
        MainActivity main = StartApp.start();
        // as stored by default: cursor, MOB, chart name, all buttons, screen on, favourites
        assertEquals(View.VISIBLE, main.cursordet.getVisibility());
        assertEquals(View.VISIBLE, main.mobbtn.getVisibility());
        assertEquals("Nautical chart", text(main.getWindow().getDecorView(), R.id.currentChartNameVal));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, markersTitled("Quay"));
        assertOpenSeaMap(main, false);
        assertEquals("0.0 Kn", text(main.getWindow().getDecorView(), R.id.speedLayout));

        View settings = openSettings(main);
        assertTrue(checked(settings, R.id.cursor));
        assertFalse(checked(settings, R.id.openseamapswitch));
        // In the unit rows, the chosen button's text is white and the others black; NM with feet
        // is the default distance unit.
        assertEquals(Color.WHITE, ((Button) settings.findViewById(R.id.settingsDistUnitNmFt)).getCurrentTextColor());
        set(settings, R.id.favourite, false);
        set(settings, R.id.cursor, false);
        set(settings, R.id.route_sound, false);
        set(settings, R.id.mobswitch, false);
        set(settings, R.id.openseamapswitch, true);
        set(settings, R.id.alwaysOn, false);
        set(settings, R.id.aisOnOffSwitch, true);
        set(settings, R.id.headingVectorLine, false);
        set(settings, R.id.displayAllButtons, false);
        set(settings, R.id.chartNameSwitch, false);
        click(settings, R.id.settingsSpeedUnitKmhr);
        click(settings, R.id.settingsCordUnitDeg);
        click(settings, R.id.settingsDepthUnitFeet);
        click(settings, R.id.courseUp);
        click(settings, R.id.settingsLandWeather);
        // The centre is set before Save so the cursor readout, now in decimal degrees, shows 43.5
        // and 7.25 with six decimals and two spaces between.
        MainActivity.mapView.setCenter(new LatLng(43.5, 7.25));
        click(settings, R.id.settingsSave);

        assertFalse(MainActivity.appSettingsDialog.isShowing());
        // With permission available, AIS on schedules the download runnable on its handler and
        // sets all nine AIS config fields to 1.
        assertTrue(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));
        for (int i = 0; i < 9; i++)
            assertEquals(1, AISConfig.getIntCfg(AisMenuViewController.configflds[i]));
        assertTrue(text(main.getWindow().getDecorView(), R.id.cursordet), text(main.getWindow().getDecorView(), R.id.cursordet).matches("43\\.\\d{6}  7\\.\\d{6}"));
        assertChangedSettingsShown(main);

        // saved again, OpenSeaMap stays once in each list
        click(openSettings(main), R.id.settingsSave);
        assertOpenSeaMap(main, true);

        main = restart();
        assertChangedSettingsShown(main);
        settings = openSettings(main);
        assertTrue(checked(settings, R.id.openseamapswitch));
        assertTrue(checked(settings, R.id.aisOnOffSwitch));
        assertFalse(checked(settings, R.id.favourite));
        // After the restart the Km distance button is the highlighted one, so the unit choice was
        // stored.
        assertEquals(Color.WHITE, ((Button) settings.findViewById(R.id.settingsDistUnitKm)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((Button) settings.findViewById(R.id.settingsDistUnitNmFt)).getCurrentTextColor());

        // and back: OpenSeaMap leaves every list, the favourite, cursor and chart name come back
        set(settings, R.id.openseamapswitch, false);
        set(settings, R.id.favourite, true);
        set(settings, R.id.cursor, true);
        set(settings, R.id.chartNameSwitch, true);
        set(settings, R.id.aisOnOffSwitch, false);
        // Turning AIS off removes the pending download and sets the first AIS field back to 0.
        click(settings, R.id.settingsSave);
        assertOpenSeaMap(main, false);
        assertEquals(1, markersTitled("Quay"));
        assertEquals(View.VISIBLE, main.cursordet.getVisibility());
        assertEquals("Nautical chart", text(main.getWindow().getDecorView(), R.id.currentChartNameVal));
        assertFalse(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));
        assertEquals(0, AISConfig.getIntCfg(AisMenuViewController.configflds[0]));
    }

    @Test
    public void aisWithoutStoragePermissionAsksWithCode7AndStartsOnceGranted() {
        MainActivity main = StartApp.start();
        // Permissions are denied after the start, so the check happens when Save is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View settings = openSettings(main);
        set(settings, R.id.aisOnOffSwitch, true);
        click(settings, R.id.settingsSave);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Permission Necessary", text(alert.getWindow().getDecorView(), R.id.alertTitleTxt));
        // The AIS state is stored as on even though the download is held back until permission
        // comes.
        assertEquals(1, AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE));
        assertFalse(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));
        click(alert.getWindow().getDecorView(), R.id.okBtn);
        assertFalse(alert.isShowing());
        // OK on the alert requests the storage permissions with request code 7.
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);

        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. A denial leaves
        // AIS without its download; granting both schedules it and fills all nine fields.
        main.onRequestPermissionsResult(7, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertFalse(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));
        main.onRequestPermissionsResult(7, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertTrue(main.downloadAisDbHandler.hasCallbacks(main.downloadAisDbRunnable));
        for (int i = 0; i < 9; i++)
            assertEquals(1, AISConfig.getIntCfg(AisMenuViewController.configflds[i]));
    }

    @Test
    public void helpOpensTheGuideAndAllFavouritesGoOnlyWhenConfirmed() {
        seed("Quay", 43.58, 7.12);
        seed("Slip", 43.59, 7.13);
        MainActivity main = StartApp.start();
        View settings = openSettings(main);
        click(settings, R.id.settingsHelp);
        // Help starts GuideActivity, and the settings view stays usable for the next click.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        click(settings, R.id.deletefav);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Are you sure you want to delete all favourites?", text(confirm, R.id.fragmentTitle));
        // Cancel keeps both stored favourites and leaves the settings dialog open.
        click(confirm, R.id.cancelfav);
        assertEquals(2, new TableControllerFavourite(main).read().size());
        assertTrue(MainActivity.appSettingsDialog.isShowing());

        click(settings, R.id.deletefav);
        // Confirming deletes every stored favourite, removes their markers and closes the settings
        // dialog too.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.deletefavs);
        assertTrue(new TableControllerFavourite(main).read().isEmpty());
        assertEquals(0, markersTitled("Quay") + markersTitled("Slip"));
        assertFalse(MainActivity.appSettingsDialog.isShowing());
    }

    @Test
    public void scaleDistancesInEachUnit() {
        MainActivity main = StartApp.start();
        // 0 km, 1 mi (yd), 2 NM (ft), 3 NM alone; small, middle and large bands
        String[][] expected = {
                {"50Mt", "750Mt", "1.9Km", "20 Km"},
                {"55Yd", "0.5Mi", "1.2Mi", "12 Mi"},
                {"164Ft", "0.4Nm", "1.0Nm", "11 Nm"},
                {"0.03Nm", "0.4Nm", "1.0Nm", "11 Nm"}};
        // 50 m is 164 ft or 55 yd. 750 m is 0.47 mi or 0.40 Nm. 1852 m is exactly 1.0 Nm or 1.15
        // mi. 20000 m is 12.4 mi or 10.8 Nm. The largest band rounds to whole units with a space
        // before the unit, and unit 3 shows even 50 m as 0.03 Nm.
        float[] metres = {50, 750, 1852, 20000};
        for (int k = 0; k < 4; k++)
            for (int i = 0; i < metres.length; i++) {
                main.displayScaleConverter(metres[i], k);
                assertEquals(expected[k][i], text(main.getWindow().getDecorView(), R.id.scaleText));
            }
    }

    @Test
    public void theCursorPositionInEachCoordinateFormat() {
        MainActivity main = StartApp.start();
        MainActivity.mapView.setZoom(12);
        MainActivity.mapView.setCenter(new LatLng(-33.8568, 151.2153));
        // -33.8568 is 33° 51.408', which is 33° 51' 24.48", and 151.2153 is 151° 12.918', which is
        // 151° 12' 55.08". DMS drops the fractional seconds, DM keeps four decimals of minutes,
        // and degrees keep six decimals with the sign.
        String[] expected = {"33º51'24\" S  151º12'55\" E", "33º51.4080' S  151º12.9180' E", "-33.856800  151.215300"};
        for (int cord = 0; cord < 3; cord++) {
            View settings = openSettings(main);
            click(settings, new int[]{R.id.settingsCordUnitDms, R.id.settingsCordUnitDm, R.id.settingsCordUnitDeg}[cord]);
            click(settings, R.id.settingsSave);
            assertEquals(expected[cord], MainActivity.lat(-33.8568).trim() + "  " + MainActivity.lon(151.2153));
            LatLng c = MainActivity.mapView.getCenter();
            // The readout is compared with lat and lon of the centre the map actually holds, which
            // can differ slightly from the value set.
            assertEquals(MainActivity.lat(c.getLatitude()).trim() + "  " + MainActivity.lon(c.getLongitude()), text(main.getWindow().getDecorView(), R.id.cursordet));
        }
        // The last loop pass left decimal degrees, so the readout begins with the set latitude to
        // three decimals.
        assertTrue(text(main.getWindow().getDecorView(), R.id.cursordet), text(main.getWindow().getDecorView(), R.id.cursordet).startsWith("-33.856"));
    }
}
