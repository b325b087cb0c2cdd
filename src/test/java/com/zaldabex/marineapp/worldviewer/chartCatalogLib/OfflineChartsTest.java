/*
 * Tests offline charts under Robolectric: the catalogue read from the raw chart list, downloading
 * and unzipping a chart, and choosing the MBTiles file the map uses at each zoom. It also covers
 * switching between downloaded charts and recovering from failed downloads or missing files. chart
 * looks a chart up by name, and install copies the bundled overview MBTiles under each of the
 * chart's file names and writes its ChartDownloadManagerDB row. download runs the app's own
 * request and waits for its alert. shownFile reads the map's tile source to tell which file is
 * drawn, and share measures how much of a screenshot is in given colours.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.StartApp;
import com.zaldabex.marineapp.worldviewer.aclib.MBTileSource;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.DownloadedChartsPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standins.StandIns;

import static com.zaldabex.marineapp.worldviewer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineChartsTest {
    /**
     * From NEWPORT the catalogue orders Newport Harbor, Sakonnet River, Point Judith; from
     * POINT_JUDITH, Point Judith comes before Newport Harbor.
     */
    static final LatLng NEWPORT = new LatLng(41.485, -71.325), POINT_JUDITH = new LatLng(41.37, -71.49);
    /** The stand-in's offline tiles: the metre chart's deep water, shallow water and land. */
    static final int[] OFFLINE_COLOURS = {0xEAF4F0, 0x79BDE0, 0xE3D08C};

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    static MainActivity startAt(LatLng at, float zoom) {
        MainActivity main = StartApp.start();
        MainActivity.mapView.setCenter(at);
        MainActivity.mapView.setZoom(zoom);
        // The centre is set before the zoom, and the looper is drained so the map has settled
        // before the test reads it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    static OfflineChartsListPojo chart(Context ctx, String name) throws Exception {
        InputStream in = ctx.getResources().openRawResource(R.raw.chart_list);
        // Parses the raw chart_list JSON on each call; an unknown name fails the test with that
        // name as its message.
        for (OfflineChartsListPojo c : new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ChartPojo.class).getOfflineChartsList()) {
            if (c.getChartName().equals(name)) return c;
        }
        throw new AssertionError(name);
    }

    static List<String> names(OfflineChartsListPojo c) {
        List<String> n = new ArrayList<>();
        for (String s : Arrays.asList(c.getMbtilesNames().getChart10(), c.getMbtilesNames().getChart12(),
                c.getMbtilesNames().getChart13(), c.getMbtilesNames().getChart14())) {
            // Missing zoom files appear as the string "null" rather than a Java null, and are
            // skipped.
            if (!s.equals("null")) n.add(s);
        }
        return n;
    }

    /** A chart as if downloaded: each of its files (a copy of the overview MBTiles) and its row. */
    static void install(MainActivity main, OfflineChartsListPojo c, int selected, boolean files) throws Exception {
        File dir = new File(MainActivity.appName, "Offline_Charts");
        dir.mkdirs();
        // With files false only the row is written, leaving a chart recorded as downloaded whose
        // files are absent.
        for (String n : files ? names(c) : new ArrayList<String>()) {
            try (InputStream in = main.getAssets().open("FTM_Plani_3To5.mbtiles")) {
                // Files.copy throws if the target already exists, so installing the same chart
                // twice in one test fails.
                Files.copy(in, new File(dir, n).toPath());
            }
        }
        DownloadedChartsPojo d = new DownloadedChartsPojo();
        d.setDownloadedChartName(c.getChartName());
        d.setChartSelectedVal(selected);
        d.setChartDownloadedTime("Fri,01 September 2023");
        // create must report success; selected 1 marks the chart in use and 0 one that is not, as
        // the selection tests read back.
        assertTrue(new ChartDownloadManagerDB(main).create(d));
    }

    /** Title of the shown alert_msg_layout dialog, or null. */
    static String alertTitle() {
        // Returns null when no alert exists yet or it is dismissed, so polling before any alert
        // just yields null.
        if (MainActivity.alertMessageDialog == null || !MainActivity.alertMessageDialog.isShowing()) return null;
        return ((TextView) MainActivity.alertMessageDialog.findViewById(R.id.alertTitleTxt)).getText().toString();
    }

    static void click(MainActivity main, boolean ok) {
        (ok ? main.alertDialogOkBtn : main.alertDialogCancelBtn).performClick();
        // Drains the looper so whatever the OK or Cancel handler posts has run.
        ShadowLooper.idleMainLooper();
    }

    /** The map's MBTiles file (its name without extension) or "online" for the first online layer. */
    static String shownFile(MainActivity main) throws Exception {
        ITileLayer src = MainActivity.mapView.getTileProvider().getTileSource();
        // The first online layer is recognised by identity with layers.get(0).
        if (src == main.layers.get(0)) return "online";
        // MBTileSource keeps its per-file layers in the private field tsources, read here by
        // reflection; the first layer's cache key names the file without extension.
        Field f = MBTileSource.class.getDeclaredField("tsources");
        f.setAccessible(true);
        String key = ((TileLayer) ((List<?>) f.get(src)).get(0)).getCacheKey();
        assertEquals(5, ((List<?>) f.get(src)).size());
        return key;
    }

    static RecyclerView openCatalogue(MainActivity main) {
        // Opens the catalogue through the drawer's charts item, as a user would.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_charts));
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.chartCatalogDialog.isShowing());
        return MainActivity.chartCatalogDialog.findViewById(R.id.chartsRecyclerView);
    }

    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // getChildCount counts attached row views, not adapter items.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Downloads a chart through the app's own request and waits for its "chart downloaded" alert. */
    static void download(MainActivity main, OfflineChartsListPojo c, String index) throws Exception {
        // execute runs the request in the background. waitFor polls until the chart_download alert
        // shows and the selected index is stored, for example "1" for the first chart downloaded
        // and "2" for the second.
        new OfflineChartManager.DoRequest(c).execute();
        waitFor(() -> main.getString(R.string.chart_download).equals(alertTitle())
                && index.equals(ConfigData.getCfg(ConfigField.CFG_SELECTED_CHART_INDEX)));
    }

    static double share(Bitmap b, int... colours) {
        int n = 0, in = 0;
        // Samples every fourth pixel in both directions, about 1/16 of the image, and masks off
        // alpha before comparing RGB. Colours must be distinct or a pixel counts twice, and an
        // empty bitmap gives 0/0, NaN.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                n++;
                for (int c : colours) if ((b.getPixel(x, y) & 0xFFFFFF) == c) in++;
            }
        }
        return in / (double) n;
    }

    @Test
    public void catalogueListsChartsNearestFirstWithOutlines() throws Exception {
        MainActivity main = startAt(NEWPORT, 10);
        List<Overlay> before = new ArrayList<>(MainActivity.mapView.getOverlays());
        RecyclerView list = openCatalogue(main);
        // Nearest first from NEWPORT; no chart is downloaded yet, so the downloaded-list heading
        // is invisible.
        assertEquals(Arrays.asList("Newport Harbor", "Sakonnet River", "Point Judith"), rows(list, R.id.chartTitle));
        assertEquals(View.INVISIBLE, MainActivity.chartCatalogDialog.findViewById(R.id.downloadedChartsListTxt).getVisibility());
        List<Integer> colours = new ArrayList<>();
        // Overlays added while the catalogue is open are the chart outlines, one PathOverlay of
        // five points per chart, each in its own colour. Sorting both lists compares the colours
        // regardless of order.
        for (Overlay o : MainActivity.mapView.getOverlays()) {
            if (before.contains(o)) continue;
            assertEquals(5, ((PathOverlay) o).getNumberOfPoints());
            colours.add(((PathOverlay) o).getPaint().getColor());
        }
        Collections.sort(colours);
        List<Integer> expected = Arrays.asList(Color.parseColor("#7b1fa2"), Color.parseColor("#e64a19"), Color.parseColor("#1976d2"));
        Collections.sort(expected);
        assertEquals(expected, colours);
        MainActivity.chartCatalogDialog.findViewById(R.id.chartListClose).performClick();
        assertFalse(MainActivity.chartCatalogDialog.isShowing());

        // the drawer's Offline item with no chart downloaded yet opens the catalogue and stays online
        main.onNavigationItemSelected(main.navigationView.getMenu().getItem(1).getSubMenu().getItem(7));
        assertTrue(MainActivity.chartCatalogDialog.isShowing());
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE));
        assertEquals("online", shownFile(main));
    }

    @Test
    public void chartDownloadsUnzipsAndSwitchesToOffline() throws Exception {
        MainActivity main = startAt(NEWPORT, 12);
        RecyclerView list = openCatalogue(main);
        // Row 0 is the nearest chart, Newport Harbor. Its download button asks first, and OK
        // closes the catalogue and starts the download.
        list.getChildAt(0).findViewById(R.id.chartDownloadBtn).performClick();
        assertEquals(main.getString(R.string.chart_download_alert), alertTitle());
        click(main, true);
        assertFalse(MainActivity.chartCatalogDialog.isShowing());
        waitFor(() -> main.getString(R.string.chart_download).equals(alertTitle())
                && "1".equals(ConfigData.getCfg(ConfigField.CFG_SELECTED_CHART_INDEX)));

        File dir = new File(MainActivity.appName, "Offline_Charts");
        // The folder ends with the three Newport files and no zip; Newport Harbor has no zoom-13
        // file.
        assertEquals(Arrays.asList("NewportHarbor_10.mbtiles", "NewportHarbor_12.mbtiles", "NewportHarbor_14.mbtiles"),
                Arrays.asList(dir.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // After a successful unzip the downloaded flag is 2, and the progress layout is hidden at
        // 100%.
        assertEquals(2, ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED));
        assertEquals(View.INVISIBLE, main.progresslayout.getVisibility());
        assertEquals("100%", main.progresstext.getText().toString());
        List<DownloadedChartsPojo> rows = new ChartDownloadManagerDB(main).read();
        assertEquals(1, rows.size());
        assertEquals("Newport Harbor", rows.get(0).getDownloadedChartName());
        assertEquals(1, rows.get(0).getChartSelectedVal());

        // Moving away first shows that OK on the downloaded alert recentres the map on the chart
        // and selects map type 7, the Offline item.
        MainActivity.mapView.setCenter(POINT_JUDITH);
        click(main, true);
        assertEquals(41.485, MainActivity.mapView.getCenter().getLatitude(), 1e-3);
        assertEquals(-71.325, MainActivity.mapView.getCenter().getLongitude(), 1e-3);
        assertEquals(7, ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE));
        assertTrue(main.navigationView.getMenu().getItem(1).getSubMenu().getItem(7).isChecked());
        assertEquals("NewportHarbor_12", shownFile(main));
    }

    @Test
    public void offlineMapShowsTheChartFileOfEachZoomAndAnotherChartCanBeSelected() throws Exception {
        MainActivity main = startAt(NEWPORT, 12);
        download(main, chart(main, "Newport Harbor"), "1");
        click(main, true);
        // Polls until over 20% of samples are in the offline chart's colours, so tiles are really
        // drawn from the file.
        waitFor(() -> share(StartApp.screen(main), OFFLINE_COLOURS) > 0.2);
        MainActivity.mapView.setZoom(14);
        ShadowLooper.idleMainLooper();
        assertEquals("NewportHarbor_14", shownFile(main));
        // each source, online or offline, caches its tiles under a key of its own
        Set<String> keys = new HashSet<>();
        for (TileLayer layer : main.layers) keys.add(layer.getCacheKey());
        keys.add(MainActivity.mapView.getTileProvider().getCacheKey());
        // One more distinct key than layers means the tile provider's key collides with none of
        // the layer keys.
        assertEquals(main.layers.size() + 1, keys.size());
        // the AC menu's marina switch redraws the chart without its marinas
        waitFor(() -> share(StartApp.screen(main), 0xD51902) > 0);
        main.findViewById(R.id.acBtn).performClick();
        MainActivity.acmaindialog.findViewById(R.id.layer1).performClick();
        MainActivity.acmaindialog.findViewById(R.id.acdone).performClick();
        waitFor(() -> share(StartApp.screen(main), 0xD51902) == 0);
        // 10.5 lies inside the zoom-10 band.
        MainActivity.mapView.setZoom(10.5f);
        ShadowLooper.idleMainLooper();
        assertEquals("NewportHarbor_10", shownFile(main));

        // nautical chart, then the drawer's Offline item again
        main.onNavigationItemSelected(main.navigationView.getMenu().getItem(1).getSubMenu().getItem(0));
        assertEquals("online", shownFile(main));
        // Reselecting Offline returns to the same file for the current zoom without asking again.
        main.onNavigationItemSelected(main.navigationView.getMenu().getItem(1).getSubMenu().getItem(7));
        assertEquals("NewportHarbor_10", shownFile(main));

        download(main, chart(main, "Sakonnet River"), "2");
        click(main, true);
        // Downloading a second chart switches to it at once, shown at zoom 10 from its own file.
        assertEquals("SakonnetRiver_10", shownFile(main));
        openCatalogue(main);
        RecyclerView downloaded = MainActivity.chartCatalogDialog.findViewById(R.id.downloadedChartsListView);
        assertEquals(Arrays.asList("Newport Harbor", "Sakonnet River"), rows(downloaded, R.id.downloadedChartTitle));
        RadioButton newport = downloaded.getChildAt(0).findViewById(R.id.chartCheckedItem);
        assertFalse(newport.isChecked());
        // Selecting the first downloaded row closes the catalogue, stores index 1, recentres on
        // Newport and moves the selected flag from Sakonnet to Newport.
        newport.performClick();
        waitFor(() -> !MainActivity.chartCatalogDialog.isShowing() && "1".equals(ConfigData.getCfg(ConfigField.CFG_SELECTED_CHART_INDEX)));
        assertEquals("NewportHarbor_10", shownFile(main));
        assertEquals(41.485, MainActivity.mapView.getCenter().getLatitude(), 1e-3);
        List<DownloadedChartsPojo> rows = new ChartDownloadManagerDB(main).read();
        assertEquals(1, rows.get(0).getChartSelectedVal());
        assertEquals(0, rows.get(1).getChartSelectedVal());

        // a new start keeps the selected chart
        StartApp.controller.pause().stop().destroy();
        // The selection survives destroy and start: Offline is checked and the same file is shown.
        MainActivity again = StartApp.start();
        assertTrue(again.navigationView.getMenu().getItem(1).getSubMenu().getItem(7).isChecked());
        assertEquals("NewportHarbor_10", shownFile(again));
    }

    @Test
    public void refusedDownloadShowsTheAlertAndAllowsAnotherTry() throws Exception {
        MainActivity main = startAt(NEWPORT, 10);
        OfflineChartsListPojo unknown = chart(main, "Point Judith");
        unknown.setChartHshKey("0000000000000000");
        // With the downloaded flag at 1, offlineDialog only toasts download_progress and opens no
        // alert.
        ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 1L);
        ConfigData.save();
        OfflineChartManager.offlineDialog(unknown);
        assertEquals(main.getString(R.string.download_progress), ShadowToast.getTextOfLatestToast());
        assertNull(alertTitle());

        ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
        ConfigData.save();
        // With the flag at 0 the confirm alert opens. The test expects OK to end in the generic
        // problem alert, with the flag back to 0, no row written and progress hidden.
        OfflineChartManager.offlineDialog(unknown);
        click(main, true);
        waitFor(() -> main.getString(R.string.alert).equals(alertTitle()));
        assertEquals(main.getString(R.string.problem_occurred),
                ((TextView) MainActivity.alertMessageDialog.findViewById(R.id.alertMessageTxt)).getText().toString());
        assertEquals(0, ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED));
        assertEquals(0, new ChartDownloadManagerDB(main).read().size());
        assertEquals(View.INVISIBLE, main.progresslayout.getVisibility());
        // Dismissing the alert leaves the map online.
        click(main, true);
        assertEquals("online", shownFile(main));

        // After the failure, a new attempt gets the normal confirm alert rather than the
        // in-progress toast.
        OfflineChartManager.offlineDialog(unknown);
        assertEquals(main.getString(R.string.chart_download_alert), alertTitle());
    }

    @Test
    public void setMBTilesTakesTheFileOfTheZoomBand() throws Exception {
        MainActivity main = startAt(NEWPORT, 10);
        OfflineChartsListPojo newport = chart(main, "Newport Harbor");
        install(main, newport, 1, true);
        main.offlineViewClicked(newport);
        // Bands for Newport Harbor: below 6 the overview FTM_Plani_3To5, [10, 11) the _10 file,
        // and 12 and 14 their own files. Zooms between bands, such as 6, 11 and 13, and anything
        // from 15 up fall back to online.
        String[] expected = {"FTM_Plani_3To5", "FTM_Plani_3To5", "online", "NewportHarbor_10", "NewportHarbor_10", "online",
                "NewportHarbor_12", "online", "NewportHarbor_14", "online", "online", "online", "online"};
        float[] zooms = {3, 5.9f, 6, 10, 10.99f, 11, 12, 13, 14, 15, 17, 18, 19.5f};
        for (int i = 0; i < zooms.length; i++) {
            // mZoomCount is set directly instead of zooming the map, so setMBTiles is checked
            // alone for each value.
            main.mZoomCount = zooms[i];
            OfflineChartManager.setMBTiles(newport);
            assertEquals("zoom " + zooms[i], expected[i], shownFile(main));
        }
    }

    @Test
    public void missingChartFilesDropTheChartAndSelectTheNextOne() throws Exception {
        MainActivity main = startAt(POINT_JUDITH, 10);
        OfflineChartsListPojo newport = chart(main, "Newport Harbor");
        install(main, newport, 1, true);
        install(main, chart(main, "Sakonnet River"), 0, true);
        // Removing one of Newport's files is enough for setMBTiles to drop its row and hand the
        // selection to Sakonnet River.
        new File(MainActivity.appName, "Offline_Charts/NewportHarbor_14.mbtiles").delete();
        OfflineChartManager.setMBTiles(newport);
        List<DownloadedChartsPojo> rows = new ChartDownloadManagerDB(main).read();
        assertEquals(1, rows.size());
        assertEquals("Sakonnet River", rows.get(0).getDownloadedChartName());
        assertEquals(1, rows.get(0).getChartSelectedVal());

        // the catalogue drops a row whose files are gone and lists the rest nearest first
        install(main, chart(main, "Point Judith"), 0, false);
        RecyclerView list = openCatalogue(main);
        // From POINT_JUDITH the not-downloaded charts are Point Judith, then Newport Harbor, whose
        // row was removed. Sakonnet River stays only in the downloaded list, still selected.
        assertEquals(Arrays.asList("Point Judith", "Newport Harbor"), rows(list, R.id.chartTitle));
        RecyclerView downloaded = MainActivity.chartCatalogDialog.findViewById(R.id.downloadedChartsListView);
        assertEquals(Arrays.asList("Sakonnet River"), rows(downloaded, R.id.downloadedChartTitle));
        assertTrue(((RadioButton) downloaded.getChildAt(0).findViewById(R.id.chartCheckedItem)).isChecked());
        assertEquals(View.VISIBLE, MainActivity.chartCatalogDialog.findViewById(R.id.downloadedChartsListTxt).getVisibility());
    }

    @Test
    public void unzipSkipsEntriesOutsideTheChartFolder() throws Exception {
        MainActivity main = startAt(NEWPORT, 10);
        File dir = new File(MainActivity.appName, "Offline_Charts"), zip = new File(dir, "c.zip");
        dir.mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // Two entries climb out of the folder through .., one sits at the top and one in a
            // subfolder. Each entry's content is its own name, so the extracted file can be
            // checked.
            for (String name : new String[]{"../outside.mbtiles", "sub/../../../escape.mbtiles", "A_10.mbtiles", "deep/A_14.mbtiles"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes("UTF-8"));
                z.closeEntry();
            }
        }
        // unZip is called directly on the chart folder with the existing progress bar.
        new OfflineChartManager.DoRequest(chart(main, "Newport Harbor")).unZip(dir.getPath(), zip.getPath(), MainActivity.progressBar);
        // "../outside.mbtiles" would land in appName, and "sub/../../../escape.mbtiles" resolves
        // sub/.. to the folder, then climbs twice to appName's parent. Neither is written. The
        // plain entry keeps its bytes, the nested one creates its subfolder, the zip is deleted
        // and the flag becomes 2.
        assertFalse(new File(MainActivity.appName, "outside.mbtiles").exists());
        assertFalse(new File(dir.getParentFile().getParentFile(), "escape.mbtiles").exists());
        assertEquals("A_10.mbtiles", new String(Files.readAllBytes(new File(dir, "A_10.mbtiles").toPath()), "UTF-8"));
        assertTrue(new File(dir, "deep/A_14.mbtiles").exists());
        assertFalse(zip.exists());
        assertEquals(2, ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED));
    }
}
