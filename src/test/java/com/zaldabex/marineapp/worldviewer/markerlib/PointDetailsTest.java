/*
 * Tests the marker-details screen under Robolectric. A long press on the map makes MainActivity
 * start a MarkerActivity, and the tests check what that screen shows from network lookups and from
 * the platform geocoder. Two Geocoder shadows, picked per test through @Config, control whether
 * the reverse-geocoded address has a feature name; the other tests configure no shadow.
 * harbourOffice counts finished requests on the app's shared request queue to tell when the
 * lookups are done, and longPress is a helper the other tests here call.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zaldabex.marineapp.worldviewer.AppController;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.weather.WeatherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.assertCentre;
import static com.zaldabex.marineapp.worldviewer.StartApp.returnResult;
import static com.zaldabex.marineapp.worldviewer.StartApp.text;
import static com.zaldabex.marineapp.worldviewer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointDetailsTest {

    /** The platform geocoder as a device has it: one address for any point. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // A new address is built on every call and wrapped in a singleton list. The list
            // cannot change size, but its element can still be modified, which
            // NoFeatureNameGeocoder relies on.
            Address a = new Address(Locale.FRANCE);
            a.setFeatureName("12");
            a.setAddressLine(0, "12 Avenue de Verdun, 06600 Antibes");
            a.setLocality("Antibes");
            a.setCountryName("France");
            // The returned position copies the queried point, so any press resolves to this one
            // address at exactly the pressed spot; the max argument is ignored and there is always
            // one result.
            a.setLatitude(lat);
            a.setLongitude(lon);
            return Collections.singletonList(a);
        }
    }

    /** A geocoder that gives the same address without a feature name. */
    @Implements(Geocoder.class)
    public static class NoFeatureNameGeocoder extends AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Takes the parent shadow's result and clears only the feature name, so every other
            // field matches AddressGeocoder.
            List<Address> found = super.getFromLocation(lat, lon, max);
            found.get(0).setFeatureName(null);
            return found;
        }
    }

    @BeforeClass
    public static void standIns() {
        // Runs once for the class, before any test starts an activity.
        StandIns.start();
    }

    /** Long-presses the map at the point and starts the MarkerActivity that MainActivity asked for. */
    static MarkerActivity longPress(MainActivity main, double lat, double lon) {
        // mapView is a static field of MainActivity and is reached without the main argument; main
        // is used only to find the activity that was started.
        MainActivity.mapView.onLongPress(new LatLng(lat, lon));
        return FavouritesTest.started(main, MarkerActivity.class);
    }

    /**
     * Starts the app and long-presses the harbour office, then waits for the nearby search and the
     * details of the one place within 20 m: the feature list shows that place.
     */
    static MarkerActivity harbourOffice() throws Exception {
        MainActivity main = StartApp.start();
        // A one-element array lets the lambda increment the count. The listener fires for each
        // request the shared queue finishes, and it is added before the press so no answer is
        // missed.
        final int[] answered = {0};
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0]++);
        MarkerActivity details = longPress(main, 43.5853, 7.1285);
        // waitFor polls until exactly two requests have finished: the nearby search, then the
        // details of the one place it found.
        waitFor(() -> answered[0] == 2);
        ListView places = details.findViewById(R.id.featurelist);
        // Exactly one row, because only one place lies within the 20 m radius.
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("Capitainerie Port Vauban", places.getAdapter().getItem(0));
        return details;
    }

    @Test
    @Config(shadows = AddressGeocoder.class)
    public void longPressShowsNearbyPlacesWithDetailsAndPhotos() throws Exception {
        MarkerActivity details = harbourOffice();
        // The expected text is built with MainActivity's own lat and lon formatters joined by two
        // spaces, so the test follows whatever format they use.
        assertEquals(MainActivity.lat(43.5853) + "  " + MainActivity.lon(7.1285),
                ((TextView) details.findViewById(R.id.latlong)).getText().toString());

        ((ListView) details.findViewById(R.id.featurelist)).performItemClick(null, 0, 0);
        // Clicking row 0 opens a dialog, and its fields are looked up in that dialog's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Capitainerie Port Vauban", text(dialog, R.id.mapfeaturename1));
        assertEquals("Avenue de Verdun, 06600 Antibes, France", text(dialog, R.id.mapaddress1));
        assertEquals("+33 4 92 91 60 00", text(dialog, R.id.mapphone1));
        assertEquals("http://www.port-vauban.example/", text(dialog, R.id.mapwebsite1));
        // ohday7 holds a single day's hours: a leading space, then the two times separated by an
        // en dash (U+2013).
        assertEquals(" 8:00 AM \u2013 7:00 PM", text(dialog, R.id.ohday7));
        ViewPager pager = dialog.findViewById(R.id.view_pager);
        // The pager has two photos; only the first page is checked.
        assertEquals(2, pager.getAdapter().getCount());
        // Photos arrive asynchronously, so the test waits until the first page exists and its
        // ImageView holds a BitmapDrawable.
        waitFor(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The pixel is sampled at (2, 2), away from the edge, and each channel below is allowed to
        // differ by up to 8.
        int pixel = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getPixel(2, 2);
        // the first photo of the place (colour 3F88C5 in the stand-in's data), through JPEG
        assertEquals(0x3F, Color.red(pixel), 8);
        assertEquals(0x88, Color.green(pixel), 8);
        assertEquals(0xC5, Color.blue(pixel), 8);

        // moreobjects opens a second dialog, whose objinfolist holds one entry here.
        details.findViewById(R.id.moreobjects).performClick();
        ListView more = ShadowDialog.getLatestDialog().findViewById(R.id.objinfolist);
        assertEquals(1, more.getAdapter().getCount());
    }

    @Test
    @Config(shadows = NoFeatureNameGeocoder.class)
    public void anAddressWithoutAFeatureNameListsThePlaceName() throws Exception {
        // All the checks run inside harbourOffice; the feature list must still name the place when
        // the geocoded address has no feature name.
        harbourOffice();
    }

    @Test
    public void pointWithoutAddressShowsTheCountryFromGeoNames() throws Exception {
        MainActivity main = StartApp.start();
        MarkerActivity details = longPress(main, 43.7347, 7.4216);
        TextView country = details.findViewById(R.id.country);
        // The country text is filled asynchronously, so the test waits for it to become non-empty.
        waitFor(() -> country.getText().length() > 0);
        assertEquals("Land Area: Monaco", country.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.mapdetailslay).getVisibility());
        details.findViewById(R.id.weatherForeCast).performClick();
        // The weather button starts WeatherActivity, and the intent carries the pressed longitude
        // as the weatherLon extra.
        Intent weather = shadowOf(details).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals(7.4216, weather.getDoubleExtra("weatherLon", 0), 1e-9);

        // far out at sea GeoNames has no place near: the land section goes
        final int[] answered = {0};
        // A new counter for the second press; this time one finished request is enough.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0]++);
        // A second MarkerActivity is started for the sea point, and the first is left in place.
        MarkerActivity sea = longPress(main, 20.0, -40.0);
        waitFor(() -> answered[0] == 1);
        assertEquals(View.GONE, sea.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void setAsDestinationSavesAWaypointAndMainCentresOnIt() {
        MainActivity main = StartApp.start();
        MarkerActivity details = longPress(main, 43.5497, 7.0128);
        details.findViewById(R.id.setasdest).performClick();
        // The details screen sets result code 16, and returnResult then passes that result back to
        // main.
        assertEquals(16, shadowOf(details).getResultCode());
        returnResult(main, details);
        // A new TableControllerFavourite reads the stored favourites, so the check covers what was
        // persisted and not just what is shown on screen.
        List<Add> saved = new TableControllerFavourite(main).read();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).name.startsWith("WP_"));
        // The destination marker takes the generated waypoint name as its title.
        assertEquals(saved.get(0).name, main.destmarker.getTitle());
        assertEquals(43.5497, main.destmarker.getPoint().getLatitude(), 1e-9);
        // The map centre must match the pressed point to within 0.001 degrees.
        assertCentre(43.5497, 7.0128, 1e-3);
        assertTrue(FavouritesTest.onMap(saved.get(0).name) != null);
    }
}
