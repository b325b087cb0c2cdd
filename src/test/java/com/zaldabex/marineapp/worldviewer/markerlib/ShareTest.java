/*
 * Tests the share flow from a single favourite and from the whole favourites list. A share button
 * opens a tip dialog, picking KML, KMZ or GPX writes a file under MainActivity.appName and sends
 * an ACTION_SEND intent, and share reads the file back through the content resolver using the
 * intent's stream Uri. unzipOnly requires a KMZ to hold exactly one KML entry, and StartApp.xml
 * parses the bytes so each placemark or waypoint can be checked. forgetFileRoots runs before every
 * test.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.forgetFileRoots;
import static com.zaldabex.marineapp.worldviewer.StartApp.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void newStorage() {
        forgetFileRoots();
    }

    /** Opens the share tip of the screen, picks a format and returns the bytes of the file sent. */
    static byte[] share(Activity screen, int shareButton, int format, String fileName) throws Exception {
        // Clearing first makes getNextStartedActivity return the intent from this share and not
        // one queued by an earlier start.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(shareButton).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(format).performClick();
        // Picking a format must close the tip.
        assertTrue(!tip.isShowing());
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri has to use the app's provider authority, and its path must end in the expected
        // file name.
        assertEquals("com.zaldabex.marineapp.worldviewer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + fileName));
        // The file must also exist on disk, resolved against MainActivity.appName as the parent
        // path.
        assertTrue(new File(MainActivity.appName, fileName).exists());
        // The bytes are read through the provider Uri and not the File, so this also checks that
        // the Uri resolves. try-with-resources closes the stream.
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Returns the contents of the first entry, which must be named entryName; a second entry fails
     * the test. readAllBytes stops at the end of the current entry.
     */
    static byte[] unzipOnly(byte[] kmz, String entryName) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(kmz))) {
            ZipEntry e = zip.getNextEntry();
            assertEquals(entryName, e.getName());
            byte[] kml = zip.readAllBytes();
            assertNull(zip.getNextEntry());
            return kml;
        }
    }

    static void assertPlacemark(Element placemark, String name, String coordinates) {
        assertEquals(name, placemark.getElementsByTagName("name").item(0).getTextContent());
        // KML coordinates are written longitude, latitude, altitude. For example, Buoy at 43.6,
        // 7.14 gives "7.14,43.6,0.0". trim drops the whitespace around the value.
        assertEquals(coordinates, placemark.getElementsByTagName("coordinates").item(0).getTextContent().trim());
    }

    @Test
    public void oneFavouriteIsSentAsKmlKmzAndGpx() throws Exception {
        // The favourite is seeded before the app starts, so the main screen loads it at startup.
        FavouritesTest.seed("Buoy", 43.6, 7.14);
        MainActivity main = StartApp.start();
        AddMarker add = FavouritesTest.openFromBubble(main, "Buoy");

        Document kml = xml(share(add, R.id.addfavsharetrack, R.id.tipKml, "Buoy.kml"));
        assertEquals(1, kml.getElementsByTagName("Placemark").getLength());
        assertPlacemark((Element) kml.getElementsByTagName("Placemark").item(0), "Buoy", "7.14,43.6,0.0");

        // Inside the archive the entry has the same base name with a .kml extension.
        Document fromKmz = xml(unzipOnly(share(add, R.id.addfavsharetrack, R.id.tipKmz, "Buoy.kmz"), "Buoy.kml"));
        assertPlacemark((Element) fromKmz.getElementsByTagName("Placemark").item(0), "Buoy", "7.14,43.6,0.0");

        Document gpx = xml(share(add, R.id.addfavsharetrack, R.id.tipGpx, "Buoy.gpx"));
        Element wpt = (Element) gpx.getElementsByTagName("wpt").item(0);
        // GPX stores lat and lon as separate attributes, unlike KML's single longitude-first text.
        assertEquals("43.6", wpt.getAttribute("lat"));
        assertEquals("7.14", wpt.getAttribute("lon"));
        assertEquals("Buoy", wpt.getElementsByTagName("name").item(0).getTextContent());
    }

    @Test
    public void theWholeListIsSentWithItsNamesEscaped() throws Exception {
        // The names contain &, < and >. getTextContent returns the unescaped text, and these files
        // only parse if the writer escaped those characters.
        FavouritesTest.seed("Fuel & water", 43.586, 7.1296);
        FavouritesTest.seed("Anchorage <south>", -33.85, 151.21);
        MainActivity main = StartApp.start();
        main.findViewById(R.id.favListBtn).performClick();
        Markerslist list = FavouritesTest.started(main, Markerslist.class);

        Document kml = xml(share(list, R.id.favsharetrack, R.id.tipKml, "favoritelist.kml"));
        NodeList placemarks = kml.getElementsByTagName("Placemark");
        assertEquals(2, placemarks.getLength());
        // Placemarks come out in the order the favourites were seeded.
        assertPlacemark((Element) placemarks.item(0), "Fuel & water", "7.1296,43.586,0.0");
        assertPlacemark((Element) placemarks.item(1), "Anchorage <south>", "151.21,-33.85,0.0");

        Document fromKmz = xml(unzipOnly(share(list, R.id.favsharetrack, R.id.tipKmz, "favoritelist.kmz"), "favoritelist.kml"));
        assertEquals(2, fromKmz.getElementsByTagName("Placemark").getLength());

        Document gpx = xml(share(list, R.id.favsharetrack, R.id.tipGpx, "favoritelist.gpx"));
        NodeList wpts = gpx.getElementsByTagName("wpt");
        assertEquals(2, wpts.getLength());
        // The southern latitude keeps its minus sign in the GPX attribute.
        assertEquals("-33.85", ((Element) wpts.item(1)).getAttribute("lat"));
        assertEquals("Anchorage <south>", ((Element) wpts.item(1)).getElementsByTagName("name").item(0).getTextContent());
    }
}
