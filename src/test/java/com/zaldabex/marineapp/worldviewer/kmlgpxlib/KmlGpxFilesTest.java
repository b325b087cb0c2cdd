/*
 * Tests how KML, GPX and KMZ files are opened from another app, listed, shown, sent, deleted and
 * parsed, all under Robolectric. OtherApp is a small content provider registered under
 * "otherapp.files". It serves files from a cache folder, so a VIEW intent reaches SplashScreen as
 * if another app had shared the file. What reaches the map is checked by counting markers and
 * PathOverlay instances. Parsers are driven directly through Parsed, which records their delegate
 * callbacks, and shapes turns the parsed items into sorted text so they can be compared with
 * KML_SHAPES and GPX_SHAPES whatever order the parser produced.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Overlay;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.forgetFileRoots;
import static com.zaldabex.marineapp.worldviewer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KmlGpxFilesTest {

    // Coordinates one per line without indent, attributes split over lines: the copy must keep lines.
    static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
            + "<Document><name>Trip</name>\n"
            + "<Placemark><name>Harbour</name><Point><coordinates>10.5,59.9,0</coordinates></Point></Placemark>\n"
            + "<Placemark><name>Channel</name><LineString><coordinates>\n10.5,59.9\n10.6,59.8\n10.7,59.85\n</coordinates></LineString></Placemark>\n"
            + "<Placemark><name>Bay</name><Polygon><outerBoundaryIs><LinearRing><coordinates>10.6,59.9 10.7,59.9 10.7,60 10.6,59.9"
            + "</coordinates></LinearRing></outerBoundaryIs><innerBoundaryIs><LinearRing><coordinates>10.62,59.92 10.65,59.92 10.65,59.95 10.62,59.92"
            + "</coordinates></LinearRing></innerBoundaryIs></Polygon></Placemark>\n</Document></kml>\n";
    /**
     * Expected shapes of KML after sorting. KML gives "lon,lat" but shapes prints "lat,lon", so
     * "10.5,59.9" becomes "59.90000,10.50000". Bay appears twice, once per ring, and sorting puts
     * the 59.90 ring before the 59.92 one.
     */
    static final List<String> KML_SHAPES = Arrays.asList("Bay 59.90000,10.60000 59.90000,10.70000 60.00000,10.70000 59.90000,10.60000",
            "Bay 59.92000,10.62000 59.92000,10.65000 59.95000,10.65000 59.92000,10.62000",
            "Channel 59.90000,10.50000 59.80000,10.60000 59.85000,10.70000", "Harbour 59.90000,10.50000");
    /**
     * The waypoint's lat and lon attributes are split by a newline, the route has two points, and
     * the track has two segments; only the named item names show up in GPX_SHAPES.
     */
    static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\">\n"
            + "<wpt lat=\"43.2\"\nlon=\"5.1\"><name>Anchorage</name></wpt>\n"
            + "<rte><name>Passage</name><rtept lat=\"43.2\" lon=\"5.1\"/><rtept lat=\"43.3\" lon=\"5.2\"><name>Cape</name></rtept></rte>\n"
            + "<trk><name>Log</name><trkseg><trkpt lat=\"43.25\" lon=\"5.15\"/><trkpt lat=\"43.26\" lon=\"5.16\"/></trkseg>\n"
            + "<trkseg><trkpt lat=\"43.27\" lon=\"5.17\"/><trkpt lat=\"43.28\" lon=\"5.18\"><name>Quay</name></trkpt></trkseg></trk>\n</gpx>\n";
    /**
     * Four entries: the waypoint, one per track segment (both named Log), and the route. The point
     * names Cape and Quay never appear as shapes of their own.
     */
    static final List<String> GPX_SHAPES = Arrays.asList("Anchorage 43.20000,5.10000", "Log 43.25000,5.15000 43.26000,5.16000",
            "Log 43.27000,5.17000 43.28000,5.18000", "Passage 43.20000,5.10000 43.30000,5.20000");

    /**
     * The other app's provider: serves the files the test made, with their display names.
     */
    public static class OtherApp extends ContentProvider {
        static File dir;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the projection, selection and order, and always returns one row whose
         * DISPLAY_NAME is the URI's last segment, so the app sees the same file name the test
         * wrote.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        /**
         * Opens read-only; a name not written into dir makes ParcelFileDescriptor.open throw
         * FileNotFoundException.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Collects what a parser hands its delegate, as FileAdapter does (a KMZ's KML parsed in turn).
     */
    static class Parsed implements KmlParser.Kmlparserdel, GpxParser.Gpxparserdel, KmzParser.Kmzparserdel {
        /**
         * Stays null until a done callback arrives. parse waits for it to become non-null, so a
         * parser that reports only an error leaves that wait unmet.
         */
        ArrayList<CommonMain> items;
        boolean error;

        public void kmldone(ArrayList<CommonMain> places) {
            items = places;
        }

        public void kmlerror() {
            error = true;
        }

        public void gpxdone(ArrayList<CommonMain> places) {
            items = places;
        }

        public void gpxerror() {
            error = true;
        }

        /**
         * A non-null location is the extracted KML, which is parsed again with this same collector
         * so that kmldone fills items. A null location sets an empty list so the wait in parse
         * still ends.
         */
        public void kmzdone(File location) {
            if (location != null) new KmlParser(this, location.toString());
            else items = new ArrayList<>();
        }

        public void kmzerror() {
            error = true;
        }
    }

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void otherApp() throws Exception {
        forgetFileRoots();
        // Each test gets the provider folder under the application's cache directory. The provider
        // is registered under the authority that open puts into its content URIs.
        OtherApp.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "otherapp");
        OtherApp.dir.mkdirs();
        Robolectric.setupContentProvider(OtherApp.class, "otherapp.files");
    }

    /**
     * Builds an in-memory zip with a single entry holding kml in UTF-8. The entry name sets the
     * path inside the archive, e.g. "files/doc.kml" for a nested file or "../../evil.kml" for one
     * that climbs out.
     */
    static byte[] kmz(String entry, String kml) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(kml.getBytes(StandardCharsets.UTF_8));
        // close finishes the entry and the zip's central directory, so it must come before
        // toByteArray or the bytes would not be a complete archive.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Creates missing parent folders and replaces any existing file of that name.
     */
    static File write(File dir, String name, byte[] content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Kmlkmzgpx under MainActivity.appName is where the tests expect copied files and where the
     * files dialog lists them.
     */
    static File filesDir() {
        return new File(MainActivity.appName, "Kmlkmzgpx");
    }

    /**
     * Another app opens the file: a VIEW intent with its content URI, and the task list a device
     * gives (base activity SplashScreen on a fresh start, MainActivity when the map is running).
     */
    static SplashScreen open(String name, byte[] content, Class<?> base) throws Exception {
        write(OtherApp.dir, name, content);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, base);
        // A single task whose base activity decides the path: SplashScreen means a fresh start,
        // MainActivity means the map is already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://otherapp.files/" + name));
        // setup drives the activity through create, start and resume, so the VIEW intent is
        // handled before this returns.
        return Robolectric.buildActivity(SplashScreen.class, view).setup().get();
    }

    static int markers() {
        int n = 0;
        // Sums the items in every itemized overlay, so it counts markers rather than overlays.
        for (ItemizedIconOverlay o : MainActivity.mapView.getItemizedOverlays()) n += o.size();
        return n;
    }

    static int paths() {
        int n = 0;
        // Counts only PathOverlay instances; markers live in itemized overlays and are counted by
        // markers.
        for (Overlay o : MainActivity.mapView.getOverlays()) if (o instanceof PathOverlay) n++;
        return n;
    }

    /**
     * Waits until both counts reach at least the targets, then asserts they are exactly equal, so
     * drawing too much fails instead of passing.
     */
    static void waitDrawn(int markers, int paths) throws Exception {
        waitFor(() -> markers() >= markers && paths() >= paths);
        assertEquals(markers, markers());
        assertEquals(paths, paths());
    }

    /**
     * Picks the parser by extension, and anything that is not .kmz or .gpx goes to KmlParser (e.g.
     * "back.kml"). A constructor starts parsing and the result arrives through Parsed's callbacks,
     * hence the wait on items.
     */
    static Parsed parse(File file) throws Exception {
        Parsed p = new Parsed();
        String name = file.getName();
        if (name.endsWith(".kmz")) new KmzParser(p, file.getPath());
        else if (name.endsWith(".gpx")) new GpxParser(p, file.getPath());
        else new KmlParser(p, file.getPath());
        waitFor(() -> p.items != null);
        return p;
    }

    /**
     * Each point, line, ring and track segment as "name lat,lon ...", sorted.
     */
    static List<String> shapes(ArrayList<CommonMain> items) {
        ArrayList<String> shapes = new ArrayList<>();
        for (CommonMain c : items) {
            // One item can add several entries: one for a point, one for a line or route, and one
            // per segment of its trackpoly.
            if (c.point != null) shapes.add(c.name + points(Collections.singletonList(c.point.getPoint())));
            if (c.lineroute != null) shapes.add(c.name + points(c.lineroute.getLatlngs()));
            if (c.trackpoly != null) for (ArrayList<LatLng> seg : c.trackpoly.getSeg()) shapes.add(c.name + points(seg));
        }
        // Sorting makes the comparison independent of the order the parser returned items in.
        Collections.sort(shapes);
        return shapes;
    }

    static String points(List<LatLng> points) {
        StringBuilder s = new StringBuilder();
        // Locale.US keeps '.' as the decimal separator whatever the default locale is. With five
        // decimals, LatLng(59.9, 10.5) becomes " 59.90000,10.50000".
        for (LatLng p : points) s.append(String.format(Locale.US, " %.5f,%.5f", p.getLatitude(), p.getLongitude()));
        return s.toString();
    }

    @Test
    public void filesOpenedFromAnotherAppAreDrawn() throws Exception {
        // Fresh start: SplashScreen copies the file into Kmlkmzgpx and starts the map with its path.
        SplashScreen splash = open("trip.kml", KML.getBytes(StandardCharsets.UTF_8), SplashScreen.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // On a fresh start the splash screen must start MainActivity, passing the copied file's
        // path in the "path" extra.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File copy = new File(next.getStringExtra("path"));
        // The copy must match byte for byte, newlines included, which the split coordinates and
        // attributes in KML and GPX would reveal if lines were lost.
        assertEquals(KML, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        assertEquals(filesDir(), copy.getParentFile());
        // One marker for Harbour and three paths, as many as the non-point entries in KML_SHAPES.
        waitDrawn(1, 3);
        LatLng center = MainActivity.mapView.getCenter();
        // The map centres on the drawn file, within 0.1 degree of 59.9, 10.6.
        assertEquals(59.9, center.getLatitude(), 0.1);
        assertEquals(10.6, center.getLongitude(), 0.1);

        // Map running: the file goes to it through fromSplash.
        splash = open("log.gpx", GPX.getBytes(StandardCharsets.UTF_8), MainActivity.class);
        // With MainActivity as the base activity, the splash starts nothing new; the file is
        // handed to the running map instead.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // GPX adds one marker and three paths to what the KML left, giving 2 markers and 6 paths.
        waitDrawn(2, 3 + 3);
        assertEquals(43.25, MainActivity.mapView.getCenter().getLatitude(), 0.1);
        open("trip.kmz", kmz("doc.kml", KML), MainActivity.class);
        // The KMZ's KML is drawn again, taking the totals to 3 markers and 9 paths.
        waitDrawn(3, 6 + 3);
        assertTrue(new File(filesDir(), "trip.kmz").isFile());
    }

    static ListView filesList(MainActivity main, int menuId, String tag) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(menuId));
        // Idling the main looper lets the dialog fragment be committed before it is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        FilesDialog dialog = (FilesDialog) main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getView().findViewById(R.id.kmlfile);
    }

    static View row(ListView list, int i) {
        // The row is built through the adapter's getView rather than taken from the list. Clicking
        // its text must reveal the options panel.
        View row = list.getAdapter().getView(i, null, list);
        row.findViewById(R.id.textView).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.options).getVisibility());
        return row;
    }

    @Test
    public void filesDialogListsShowsSendsAndDeletesEachKind() throws Exception {
        MainActivity main = StartApp.start();
        write(filesDir(), "trip.kml", KML.getBytes(StandardCharsets.UTF_8));
        write(filesDir(), "log.gpx", GPX.getBytes(StandardCharsets.UTF_8));
        write(filesDir(), "trip.kmz", kmz("doc.kml", KML));
        int[] menu = {R.id.nav_kml, R.id.nav_kmz, R.id.nav_gpx};
        String[] kind = {"kml", "kmz", "gpx"};
        // Index into kmldia, kmzdia and gpxdia per kind: kml is sent as gpx (2), kmz as kml (0),
        // gpx as kmz (1), so each kind goes out in another format.
        int[] code = {2, 0, 1};
        for (int k = 0; k < 3; k++) {
            ListView list = filesList(main, menu[k], kind[k]);
            assertEquals(1, list.getAdapter().getCount());
            View row = row(list, 0);
            // Row text is a tab plus the name without its extension. Only the gpx kind (k == 2)
            // holds "log".
            assertEquals(k == 2 ? "\tlog" : "\ttrip", ((TextView) row.findViewById(R.id.textView)).getText().toString());
            row.findViewById(R.id.show).performClick();
            // Drawn items add up across iterations, so after k shows there are k + 1 markers and 3
            // × (k + 1) paths.
            waitDrawn(k + 1, 3 * (k + 1));

            // Send: parsed, then the format sheet; each kind is sent in another format.
            row = row(filesList(main, menu[k], kind[k]), 0);
            // Cleared so that the dialog found afterwards is the format sheet that sendd opened.
            ShadowDialog.reset();
            row.findViewById(R.id.sendd).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(new int[]{R.id.kmldia, R.id.kmzdia, R.id.gpxdia}[code[k]]).performClick();
            Intent send = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared file keeps the source name with the target extension, e.g. k = 0 gives
            // "trip.gpx".
            assertTrue(uri.getPath().endsWith((k == 2 ? "log." : "trip.") + kind[code[k]]));
            try (InputStream in = main.getContentResolver().openInputStream(uri)) {
                // A first byte above zero rules out an empty stream, where read gives -1.
                assertTrue(in.read() > 0);
            }

            // Delete, confirmed.
            row = row(filesList(main, menu[k], kind[k]), 0);
            row.findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.deletefavs).performClick();
            // After confirming, reopening the list for that kind shows no rows.
            assertEquals(0, filesList(main, menu[k], kind[k]).getAdapter().getCount());
        }
    }

    @Test
    public void filesThatDoNotParseShowTheErrorAndDrawNothing() throws Exception {
        MainActivity main = StartApp.start();
        // A truncated KML, a waypoint without lat, and a KMZ that is not a zip; each must end in
        // the same toast.
        String[][] bad = {{"cut.kml", "<kml><Placemark><name>A</name><Point><coordinates>1,2</coord"},
                {"nolat.gpx", "<gpx><wpt lon=\"5.1\"><name>A</name></wpt></gpx>"},
                {"notzip.kmz", "plain text"}};
        for (String[] f : bad) {
            ShadowToast.reset();
            main.Parse(write(filesDir(), f[0], f[1].getBytes(StandardCharsets.UTF_8)).getPath());
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.kml_file_not_read), ShadowToast.getTextOfLatestToast());
        }
        // A KMZ refused while unzipping shows the message once.
        ShadowToast.reset();
        main.Parse(write(filesDir(), "evil.kmz", kmz("../../evil.kml", KML)).getPath());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The pause and the idle give a second toast time to be posted, so the count below would
        // catch it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        // Nothing is drawn from the refused archive.
        assertEquals(0, markers() + paths());
        // Sending a KMZ without KML from the files dialog opens no format sheet.
        View row = row(filesList(main, R.id.nav_kmz, "kmz"), 0);
        ShadowDialog.reset();
        row.findViewById(R.id.sendd).performClick();
        // The pause and the idle let any delayed dialog appear before the check that none did.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void parsersReadEachKindOfItem() throws Exception {
        StartApp.start();
        File dir = filesDir();
        // Each parse also writes its file into Kmlkmzgpx, the same folder the app lists.
        assertEquals(KML_SHAPES, shapes(parse(write(dir, "trip.kml", KML.getBytes(StandardCharsets.UTF_8))).items));
        // Both track segments kept, the route's points not carried into the track.
        assertEquals(GPX_SHAPES, shapes(parse(write(dir, "log.gpx", GPX.getBytes(StandardCharsets.UTF_8))).items));
        // The KML is found inside a subfolder of the archive and gives the same shapes as the
        // plain file.
        assertEquals(KML_SHAPES, shapes(parse(write(dir, "trip.kmz", kmz("files/doc.kml", KML))).items));

        // Names are plain text: a plus or a percent sign stays as written.
        String signs = "<gpx><wpt lat=\"43.2\" lon=\"5.1\"><name>Fuel+Water 50%</name></wpt></gpx>";
        assertEquals(Arrays.asList("Fuel+Water 50% 43.20000,5.10000"), shapes(parse(write(dir, "signs.gpx", signs.getBytes(StandardCharsets.UTF_8))).items));
        signs = "<kml><Placemark><name>Fuel+Water 50%</name><Point><coordinates>1,2</coordinates></Point></Placemark></kml>";
        assertEquals(Arrays.asList("Fuel+Water 50% 2.00000,1.00000"), shapes(parse(write(dir, "signs.kml", signs.getBytes(StandardCharsets.UTF_8))).items));

        // gx:Track: one coord is a point, more are a line.
        String gx = "<kml xmlns:gx=\"http://www.google.com/kml/ext/2.2\">"
                + "<Placemark><name>One</name><gx:Track><gx:coord>10 59 0</gx:coord></gx:Track></Placemark>"
                + "<Placemark><name>Two</name><gx:Track><gx:coord>10 59 0</gx:coord><gx:coord>11 60 0</gx:coord></gx:Track></Placemark></kml>";
        // gx:coord holds space-separated "lon lat alt", so "10 59 0" becomes 59.00000,10.00000.
        ArrayList<CommonMain> items = parse(write(dir, "gx.kml", gx.getBytes(StandardCharsets.UTF_8))).items;
        assertEquals(Arrays.asList("One 59.00000,10.00000", "Two 59.00000,10.00000 60.00000,11.00000"), shapes(items));
        assertEquals("point", items.get(0).type);
        assertEquals("linestring", items.get(1).type);

        // A KMZ entry that leaves the extraction folder is refused.
        Parsed evil = parse(write(dir, "evil.kmz", kmz("../../evil.kml", KML)));
        // The refused KMZ reports an error and yields an empty list through kmzdone(null).
        assertTrue(evil.error);
        assertTrue(evil.items.isEmpty());
        // No file may appear where the "../../" entry would have landed outside the extraction
        // folder.
        assertFalse(new File(MainActivity.appName, "evil.kml").exists());
    }

    @Test
    public void sentFilesParseBackToTheSameItems() throws Exception {
        MainActivity main = StartApp.start();
        File dir = filesDir();
        File[] sources = {write(dir, "trip.kml", KML.getBytes(StandardCharsets.UTF_8)), write(dir, "log.gpx", GPX.getBytes(StandardCharsets.UTF_8))};
        String[] ext = {"kml", "kmz", "gpx"};
        for (File source : sources) {
            // Parsed once per source and reused for all three formats, so every round trip is
            // compared against the same items.
            ArrayList<CommonMain> items = parse(source).items;
            for (int code = 0; code < 3; code++) {
                // The code picks the format in the order of ext: 0 kml, 1 kmz, 2 gpx.
                main.sendemail(code, source.getPath(), items);
                Intent send = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, send.getAction());
                Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
                // The file is shared through the app's own provider authority, not as a file URI.
                assertEquals("com.zaldabex.marineapp.worldviewer.provider", uri.getAuthority());
                assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
                // The extension on the copy makes parse choose the parser for that format.
                File back = new File(main.getCacheDir(), "back." + ext[code]);
                try (InputStream in = main.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(back)) {
                    byte[] buf = new byte[4096];
                    // Copies until read gives -1 at end of stream; a zero-length read would also
                    // stop the loop.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                // A round trip must keep every shape; the message names the source and format that
                // failed.
                assertEquals(source.getName() + " as " + ext[code], shapes(items), shapes(parse(back).items));
            }
        }
    }
}
