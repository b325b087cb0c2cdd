/*
 * Robolectric tests that drive the Search screen from the map screen's search button and check
 * what each of its actions does to the map. Each test starts the app, opens Search through
 * openSearch and acts on a tab: the default name search, the coordinate wheels (tab 1) or My Info
 * (tab 2) with its own inner tabs. It then hands Search's result back to the map screen with
 * returnResult and checks the map's centre, its favourite overlays or a dialog there. The static
 * list opened is shared with the @After method, which stops the vessel-list pollers of every
 * Search a test built.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;
import com.zaldabex.marineapp.worldviewer.aisLib.AisTest;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.AddMarker;
import com.zaldabex.marineapp.worldviewer.markerlib.FavouritesTest;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.tracklib.TracksTest;

import org.junit.After;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.assertCentre;
import static com.zaldabex.marineapp.worldviewer.StartApp.click;
import static com.zaldabex.marineapp.worldviewer.StartApp.returnResult;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static com.zaldabex.marineapp.worldviewer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * Runs once, before any test in this class starts the app.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * Every Search built by openSearch in the current test, in the order opened; it is emptied
     * after each test.
     */
    static List<Search> opened = new ArrayList<>();

    /**
     * A vessel list polls for vessels on a thread of its own until it finds some, after its screen
     * is gone too: the pollers of this test's screens end here, so no later test gets their rows.
     */
    @After
    public void endVesselPollers() throws InterruptedException {
        for (Search search : opened)
            for (Fragment f : fragments(search))
                if (f instanceof MyInfoAisList) {
                    // Sets the flag named done on the runnable held in vesselsListThreadRunnable,
                    // then interrupts the thread so a blocking call in it ends early. It then
                    // joins for at most five seconds, so a poller that has not ended by then is
                    // left running.
                    ReflectionHelpers.setField(ReflectionHelpers.getField(f, "vesselsListThreadRunnable"), "done", true);
                    ((MyInfoAisList) f).vesselThread.interrupt();
                    ((MyInfoAisList) f).vesselThread.join(5000);
                }
        // Emptied so the next test's @After does not reach this test's screens again.
        opened.clear();
    }

    /** The screen's fragments, each followed by the pages that it holds in its own child manager. */
    static List<Fragment> fragments(Search search) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            all.add(f);
            // Only added fragments are asked for child fragments, because getChildFragmentManager
            // throws on a fragment not attached to its host; the walk goes one level down only.
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return all;
    }

    /** The map screen's search button, and the Search screen it starts, built as the system would. */
    static Search openSearch(MainActivity main) {
        main.findViewById(R.id.searchBtn).performClick();
        // Takes the next activity the map screen started for a result and checks that it targets
        // Search, so a tap that started nothing or something else fails here. The screen is then
        // built from that same intent, with the map screen's extras, and setup() runs it up to
        // resumed and visible.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Search.class.getName(), started.getComponent().getClassName());
        Search search = Robolectric.buildActivity(Search.class, started).setup().get();
        opened.add(search);
        return search;
    }

    /**
     * Selects the tab at index in the TabLayout with id tabs, then idles the main looper so page
     * changes and fragment work posted by the selection have run before the test reads the page's
     * views.
     */
    static void tab(Activity screen, int tabs, int index) {
        ((TabLayout) screen.findViewById(tabs)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets each picker in ids to the value at the same index; values needs at least as many
     * entries as ids.
     */
    static void wheels(Activity screen, int[] ids, int... values) {
        for (int i = 0; i < ids.length; i++)
            ((NumberPicker) screen.findViewById(ids[i])).setValue(values[i]);
    }

    /**
     * Wheel order is degrees, minutes, three digit wheels for thousandths of a minute, and
     * direction. For example 43, 35, 1, 2, 5, 0 gives 43 + 35.125/60 degrees, and direction 0
     * gives a positive value in the tests below.
     */
    static final int[] DM_LAT = {R.id.latitudeDMDegreesWheel, R.id.latitudeDMMinutesWheel, R.id.latitudeDMSecondsWheel1,
            R.id.latitudeDMSecondsWheel2, R.id.latitudeDMSecondsWheel3, R.id.latitudeDMDirectionWheel};
    static final int[] DM_LON = {R.id.longitudeDMDegreesWheel, R.id.longitudeDMMinutesWheel, R.id.longitudeDMSecondsWheel1,
            R.id.longitudeDMSecondsWheel2, R.id.longitudeDMSecondsWheel3, R.id.longitudeDMDirectionWheel};

    /**
     * True as soon as any item in any of the map's itemized overlays has exactly this title; false
     * when none does.
     */
    static boolean favouriteOnMap(String name) {
        for (ItemizedIconOverlay o : MainActivity.mapView.getItemizedOverlays())
            for (int i = 0; i < o.size(); i++)
                if (name.equals(o.getItem(i).getTitle()))
                    return true;
        return false;
    }

    @Test
    public void aPlaceFoundByNameCentresTheMap() throws Exception {
        MainActivity main = StartApp.start();
        Search search = openSearch(main);
        ((EditText) search.findViewById(R.id.textView)).setText("portsmouth");
        search.findViewById(R.id.search).performClick();
        ListView rows = search.findViewById(R.id.jsonDataListView);
        // The rows come in after the search is tapped, so the test waits for the adapter before
        // counting the single expected result.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Portsmouth", ((TextView) row.findViewById(R.id.usernameDisp)).getText().toString());
        assertEquals(Search1.lat(50.79899) + " , " + Search1.lon(-1.09125), ((TextView) row.findViewById(R.id.nameDisp)).getText().toString());
        // Tapping the row closes Search with result code 8, and the map screen then centres on the
        // place's coordinates.
        rows.performItemClick(row, 0, 0);
        assertEquals(8, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertCentre(50.79899, -1.09125, 1e-5);
    }

    @Test
    public void aPositionOnTheWheelsCentresTheMapOrBecomesAFavourite() {
        MainActivity main = StartApp.start();
        Search search = openSearch(main);
        tab(search, R.id.tabs, 1);
        wheels(search, DM_LAT, 43, 35, 1, 2, 5, 0);
        // Longitude 7, 7, 5, 0, 0 gives 7 + 7.500/60 = 7.125 degrees, the value checked after
        // Done, which returns code 8.
        wheels(search, DM_LON, 7, 7, 5, 0, 0, 0);
        search.findViewById(R.id.latlongDoneButton).performClick();
        assertEquals(8, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertCentre(43 + 35.125 / 60, 7.125, 1e-5);

        // Moving the centre away first means the final assertCentre only passes if the marker
        // result moved the map.
        MainActivity.mapView.setCenter(new LatLng(0, 0));
        search = openSearch(main);
        tab(search, R.id.tabs, 1);
        wheels(search, DM_LAT, 43, 33, 0, 0, 0, 0);
        // 33/60 = 0.55 gives latitude 43.55, and 1.200/60 = 0.02 gives longitude 7.02.
        wheels(search, DM_LON, 7, 1, 2, 0, 0, 0);
        search.findViewById(R.id.latlongMarkerButton1).performClick();
        assertEquals(33, shadowOf(search).getResultCode());
        returnResult(main, search);
        // get(0) is the favourite this test just saved, which relies on the favourites table
        // starting out empty in this test.
        Add saved = new TableControllerFavourite(main).read().get(0);
        assertTrue(saved.name.startsWith("PosistionMarker_"));
        assertEquals(43.55, saved.lat, 1e-5);
        assertEquals(7.02, saved.log, 1e-5);
        assertTrue(favouriteOnMap(saved.name));
        assertCentre(43.55, 7.02, 1e-5);
    }

    /**
     * In each coordinate unit a position shown on the wheels (the map's centre) comes back from
     * Done as the same position, to the wheels' last step; north, south, east, west, between 0
     * and -1, and north of 80.
     */
    @Test
    public void theWheelsGiveBackThePositionTheyShowInEachUnit() {
        MainActivity main = StartApp.start();
        // close enough in that the map can centre north of 80
        MainActivity.mapView.setZoom(10);
        // Each coordinate unit 0 to 2 is set and saved before any screen is opened with it.
        for (int unit = 0; unit < 3; unit++) {
            ConfigData.setIntCfg(ConfigField.CFG_COORDINATE_UNITS, unit);
            ConfigData.save();
            for (double[] p : FavouritesTest.WHEEL_POINTS) {
                MainActivity.mapView.setCenter(new LatLng(p[0], p[1]));
                Search search = openSearch(main);
                // The centre is moved away after Search opens, so the map can only be back on p if
                // Done returned the wheels' position. The per-unit tolerance covers each unit's
                // last wheel step.
                MainActivity.mapView.setCenter(new LatLng(0, 0));
                tab(search, R.id.tabs, 1);
                search.findViewById(R.id.latlongDoneButton).performClick();
                returnResult(main, search);
                String at = "unit " + unit + " at " + p[0] + "," + p[1];
                assertEquals(at, p[0], MainActivity.mapView.getCenter().getLatitude(), FavouritesTest.WHEEL_TOLERANCE[unit]);
                assertEquals(at, p[1], MainActivity.mapView.getCenter().getLongitude(), FavouritesTest.WHEEL_TOLERANCE[unit]);
            }
        }
    }

    @Test
    public void myInfoFavouritesOpenInAddMarkerAndTheirResultsReachTheMap() {
        Add fav = new Add();
        fav.name = "Quay";
        fav.desc = "";
        fav.date = "Mon,01 June 2020";
        fav.lat = 43.5830;
        fav.log = 7.1300;
        // The favourite is written straight into the table through the application before the app
        // starts, so it is row 0 of the My Info favourites list.
        assertTrue(new TableControllerFavourite(RuntimeEnvironment.getApplication()).create(fav));
        MainActivity main = StartApp.start();
        Search search = openSearch(main);
        tab(search, R.id.tabs, 2);
        ListView rows = search.findViewById(R.id.myInfoFavoriteListView);
        // Tapping the row starts AddMarker for a result; it is built from that intent, so it edits
        // this favourite.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(search).getNextStartedActivityForResult();
        AddMarker add = Robolectric.buildActivity(AddMarker.class, edit.intent).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("Old quay");
        add.findViewById(R.id.update).performClick();
        // AddMarker's result goes to Search, which then closes with code 13; once that reaches the
        // map screen the overlay shows the new name and no longer the old one.
        returnResult(search, add);
        assertEquals(13, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertTrue(favouriteOnMap("Old quay"));
        assertFalse(favouriteOnMap("Quay"));

        search = openSearch(main);
        tab(search, R.id.tabs, 2);
        rows = search.findViewById(R.id.myInfoFavoriteListView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        add = Robolectric.buildActivity(AddMarker.class, shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        // Show on map passes back through Search as code 46, and the map then centres on the
        // favourite's saved coordinates.
        add.findViewById(R.id.showonmap).performClick();
        returnResult(search, add);
        assertEquals(46, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertCentre(43.5830, 7.1300, 1e-4);
    }

    @Test
    public void myInfoTracksOpenTheirDetailsOnTheMapScreen() {
        TracksTest.seed(1, "Harbour loop", "on", new double[][]{{43.58, 7.12}, {43.59, 7.12}});
        // Two tracks are seeded, the second marked off, so the tracks tab lists two rows in this
        // order.
        TracksTest.seed(2, "Bay", "off", new double[][]{{43.55, 7.02}, {43.56, 7.03}});
        MainActivity main = StartApp.start();
        Search search = openSearch(main);
        tab(search, R.id.tabs, 2);
        tab(search, R.id.myInfoTabs, 1);
        ListView rows = search.findViewById(R.id.myInfoTrackListView);
        assertEquals(2, rows.getAdapter().getCount());
        View off = rows.getAdapter().getView(1, null, rows);
        // Tapping an off track's row opens a dialog with the track-is-off message instead of
        // closing Search; cancel dismisses it.
        off.performClick();
        assertEquals(main.getString(R.string.track_is_off),
                text(TracksTest.dialog(ShadowDialog.getLatestDialog()), R.id.alertMessageTxt));
        click(TracksTest.dialog(ShadowDialog.getLatestDialog()), R.id.cancelBtn);

        // Row 0's details button closes Search with code 26, and the map screen then opens its
        // track dialog named after that track.
        click(rows.getAdapter().getView(0, null, rows), R.id.gotodetails);
        assertEquals(26, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertTrue(MainActivity.trackmaindia.isShowing());
        assertEquals("Harbour loop", text(TracksTest.dialog(MainActivity.trackmaindia), R.id.trackname));
    }

    @Test
    public void myInfoVesselsAreNearestFirstFilteredByNameAndShownOnTheMap() throws Exception {
        // The GPS provider is enabled so the fix given next counts as the device's own position
        // for the distance sort.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = AisTest.startWithVessels();
        double[] me = {43.60, 7.05};
        TracksTest.fix(me, 0);
        Search search = openSearch(main);
        tab(search, R.id.tabs, 2);
        tab(search, R.id.myInfoTabs, 2);
        RecyclerView rows = search.findViewById(R.id.myInfoAisRecyclerView);
        waitFor(() -> rows.getAdapter() != null);
        MyInfoAisDataAdapter adapter = (MyInfoAisDataAdapter) rows.getAdapter();
        assertEquals(12, adapter.getItemCount());
        SortVessels byDistance = new SortVessels(new LatLng(me[0], me[1]));
        List<AisMarker> shown = ((MyInfoAisList) fragments(search).stream()
                .filter(f -> f instanceof MyInfoAisList).findFirst().get()).aisMarkerList;
        // Checks each adjacent pair of shown vessels, allowing one unit of slack between the
        // earlier and later distance from me.
        for (int i = 1; i < shown.size(); i++)
            assertTrue(byDistance.distance(me[0], me[1], shown.get(i - 1).vesselLatitude, shown.get(i - 1).vesselLongitude)
                    <= byDistance.distance(me[0], me[1], shown.get(i).vesselLatitude, shown.get(i).vesselLongitude) + 1);

        ((SearchView) search.findViewById(R.id.aisSearchView)).setQuery("star", false);
        waitFor(() -> adapter.getItemCount() == 1);
        // The RecyclerView has no size and no child views until it is measured and laid out;
        // without this, getChildAt(0) would be null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = rows.getChildAt(0);
        assertEquals("LIGURIAN STAR", ((TextView) row.findViewById(R.id.myInfoAisTitle)).getText().toString());
        row.performClick();
        assertTrue(MainActivity.aisDetailsDialog.isShowing());
        // Looked up in aisMarkerList to get the coordinates the map must centre on.
        AisMarker star = shown.stream().filter(m -> m.vesselName.equals("LIGURIAN STAR")).findFirst().get();
        click(TracksTest.dialog(MainActivity.aisDetailsDialog), R.id.aisDetailsShowOnMap);
        // Show on map in the vessel dialog finishes Search, and the map then centres on that
        // vessel.
        assertTrue(search.isFinishing());
        returnResult(main, search);
        assertCentre(star.vesselLatitude, star.vesselLongitude, 1e-4);
    }

    @Test
    public void myInfoVesselsBeforeAnyFixAreListedWithoutADistance() throws Exception {
        Search search = openSearch(AisTest.startWithVessels());
        tab(search, R.id.tabs, 2);
        tab(search, R.id.myInfoTabs, 2);
        RecyclerView rows = search.findViewById(R.id.myInfoAisRecyclerView);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // With no fix given, the nearest-first row shows an empty distance, although all 12
        // vessels are still listed.
        assertEquals("", text(rows.getChildAt(0), R.id.myInfoAisDistToGps));
    }

    @Test
    public void backLeavesTheMapAsItWas() {
        MainActivity main = StartApp.start();
        MainActivity.mapView.setCenter(new LatLng(43.7, 7.27));
        Search search = openSearch(main);
        // Back is sent as a down and up pair, as a key press would be; Search then closes with
        // code 10 and the centre stays where it was set.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(10, shadowOf(search).getResultCode());
        returnResult(main, search);
        assertCentre(43.7, 7.27, 1e-5);
    }
}
