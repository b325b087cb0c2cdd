/*
 * Downloads, unpacks and displays offline chart packages, and chooses map tile sources by zoom
 * level. All state is static and shared with MainActivity, so init must run before any other
 * member, because every path uses mCtx and chartDownloadManagerDB. The saved
 * CFG_OFFLINE_DOWNLOADED value drives the flow: 0 means idle or failed, 1 means checkDeviceMemory
 * or DoRequest is running, and 2 means unZip has finished. Control passes from downloadChartDialog
 * to checkDeviceMemory, then DoRequest, then unZip, then DoRequest.onPostExecute. That last step
 * stores the chart in ChartDownloadManagerDB, draws its outline and starts selectedChartData to
 * record the chart's position in the bundled chart list.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.aclib.FtACTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.MBTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.MBWebTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartCoordinatePojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.DownloadedChartsPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.gms.internal.zzail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import static com.zaldabex.marineapp.worldviewer.MainActivity.alertMessageDialog;
import static com.zaldabex.marineapp.worldviewer.MainActivity.chartCatalogDialog;
import static com.zaldabex.marineapp.worldviewer.MainActivity.checkInternetOn;
import static com.zaldabex.marineapp.worldviewer.MainActivity.ftacsrc;
import static com.zaldabex.marineapp.worldviewer.MainActivity.mainactivity;
import static com.zaldabex.marineapp.worldviewer.MainActivity.mapView;
import static com.zaldabex.marineapp.worldviewer.MainActivity.progressBar;

public class OfflineChartManager {

    /**
     * Activity given to init. Every dialog, toast, asset read and database call in this class goes
     * through it, so it must be set before any other member runs.
     */
    static MainActivity mCtx;
    /**
     * Written by selectedChartData on a background thread and read back in its onPostExecute on
     * the main thread. It keeps its previous value when no chart name matches.
     */
    static int selectedChartIndex;
    /**
     * Replaced with a freshly parsed copy of the bundled chart list each time selectedChartData
     * runs.
     */
    private static List<OfflineChartsListPojo> totalChartsList = new ArrayList<>();
    /**
     * Database of downloaded charts, created once in init. setMBTiles uses it to remove charts
     * whose files are gone.
     */
    static ChartDownloadManagerDB chartDownloadManagerDB;

    /**
     * Must be called with the main activity before any dialog, download or tile-source call,
     * because all of them read mCtx or chartDownloadManagerDB.
     */
    public static void init(MainActivity ctx)
    {
        mCtx = ctx;
        chartDownloadManagerDB = new ChartDownloadManagerDB(mCtx);
    }


    /**
     * Entry point for a chart the user picked. A new download is offered only when no download is
     * running (state 0 or 2). While state 1 is set, the user just gets a progress toast.
     */
    public static void offlineDialog(OfflineChartsListPojo offlineChartsListPojo) {
        try {
            // 0: idle, 1: download running, 2: chart downloaded
            if (ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED) == 2 || ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED) == 0) {
                // Opens the confirmation dialog; the download itself starts only from its OK
                // button.
                downloadChartDialog(offlineChartsListPojo);
            } else if (ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED) == 1) {
                Toast.makeText(mCtx, R.string.download_progress, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Errors while reading the config or building the dialog are printed and dropped, so
            // the caller sees no failure.
            System.out.print("Exception is" + e);
        }
    }
    /**
     * Deletes depth-first, because a directory can only be removed once its children are gone. Any
     * exception stops the walk, is printed, and leaves the remaining files in place.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {

                for (File child : fileOrDirectory.listFiles()) {

                    deleteRecursive(child);

                }
            }
            // Runs for plain files and, after the loop, for the now-emptied directory itself. The
            // boolean result is not checked.
            fileOrDirectory.delete();
        } catch (Exception e) {
            System.out.print("Exception is" + e);
       }
    }

    /**
     * Closes a stream and ignores null or a failing close. This lets finally blocks close streams
     * that were already closed or never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    

    /**
     * Shows the confirmation dialog and wires its OK button. Nothing is downloaded until the user
     * confirms and storage permission is granted.
     */
    private static void downloadChartDialog(final OfflineChartsListPojo offlineChartsListPojo) {

        mCtx.createAlertDialog(mCtx.getResources().getString(R.string.chart_download_alert),
                mCtx.getResources().getString(R.string.download_time_message));
        // The cancel button is hidden, so OK is the only button wired here.
        mCtx.alertDialogCancelBtn.setVisibility(View.INVISIBLE);
        mCtx.alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the state to idle before the permission check. If permission is refused,
                // no stale "running" state is left behind.
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
                ConfigData.save();
                alertMessageDialog.dismiss();
                if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // checkDeviceMemory measures free space and the remote file size, then starts
                    // DoRequest itself if there is room. The catalog dialog is closed right away,
                    // without waiting for that check.
                    new checkDeviceMemory(offlineChartsListPojo).execute();
                    chartCatalogDialog.dismiss();
                } else {

                    // Without write permission the download is not started. The user must confirm
                    // again after granting the permission (request code 1).
                    Utility.requestStoragePermission(mCtx, 1);
                }


            }
        });
    }
    /**
     * Picks the map tile source for the chart's current zoom count. Each band from 6 to 17 uses
     * the chart file named for that level, in front of the ftacsrc layers. Zoom 18 to 19 and
     * missing levels fall back to layers.get(0), and 3 to 5 use a bundled overview file. The
     * memory tile cache is purged afterwards so the old source's tiles are dropped.
     */
    public static void setMBTiles(OfflineChartsListPojo offlineChartsListPojo) {
        try {

            // The level-10 and level-14 files are the check for a completed download. If either is
            // missing, the chart is treated as gone and removed from the database below.
            File MarinaCache = new File(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart10());
            File MarinaCache2 = new File(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart14());

            if (MarinaCache.exists() && MarinaCache2.exists()) {
                // Zoom 18 and 19 have no offline file here, so the default first layer is used. A
                // toast warns the user when the device is offline.
                if (mCtx.mZoomCount >= 18 && mCtx.mZoomCount < 20) {
                    if (!checkInternetOn()) {
                        Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                    }
                    MainActivity.reloadAcTiles();
                    mapView.setTileSource(mCtx.layers.get(0));



                } else if (mCtx.mZoomCount >= 17 && mCtx.mZoomCount < 18) {
                    // A level with no chart file is stored as the literal text "null" (compared
                    // ignoring case). For example, at zoom 17 with getChart17() equal to "NULL",
                    // the else branch shows the default layer instead.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart17().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        // Builds a stack with the offline file first, followed by the additional
                        // tile sources. MBTileSource combines them, so the offline chart sits in
                        // front of the other sources.
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName + "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart17());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        // subList takes ftacsrc entries from the Marina ordinal up to, but not
                        // including, the Invalid ordinal, so the Invalid slot is never added.
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        // Falls back to the first configured layer when this zoom level has no
                        // offline file. The toast only warns that this layer may not load while
                        // offline.
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }




                } else if (mCtx.mZoomCount >= 16 && mCtx.mZoomCount < 17) {
                    // Same pattern for zoom 16: a zoom count of exactly 16 matches only this
                    // branch and opens the chart16 file.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart16().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart16());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }



                } else if (mCtx.mZoomCount >= 15 && mCtx.mZoomCount < 16) {
                    // Zoom 15 band, using the chart15 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart15().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart15());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }



                } else if (mCtx.mZoomCount >= 14 && mCtx.mZoomCount < 15) {
                    // Zoom 14 band. Its file was already confirmed to exist at the top of the
                    // method, unless the entry is the "null" marker.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart14().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart14());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }



                } else if (mCtx.mZoomCount >= 13 && mCtx.mZoomCount < 14) {

                    // Zoom 13 band, using the chart13 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart13().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart13());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 12 && mCtx.mZoomCount < 13) {

                    // Zoom 12 band, using the chart12 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart12().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart12());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 11 && mCtx.mZoomCount < 12) {
                    // Zoom 11 band, using the chart11 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart11().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart11());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 10 && mCtx.mZoomCount < 11) {

                    // Zoom 10 band. Like chart14, its file exists by this point unless the name is
                    // the "null" marker.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart10().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart10());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 9 && mCtx.mZoomCount < 10) {

                    // Zoom 9 band, using the chart9 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart9().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart9());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 8 && mCtx.mZoomCount < 9) {
                    // Zoom 8 band, using the chart8 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart8().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart8());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }



                } else if (mCtx.mZoomCount >= 7 && mCtx.mZoomCount < 8) {
                    // Zoom 7 band, using the chart7 file or the default layer.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart7().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource = new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart7());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    } else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }



                } else if (mCtx.mZoomCount >= 6 && mCtx.mZoomCount < 7) {

                    // Zoom 6 band. This is the lowest level that reads a per-chart file; anything
                    // lower uses the shared overview file.
                    if (!offlineChartsListPojo.getMbtilesNames().getChart6().equalsIgnoreCase("null")) {
                        MainActivity.reloadAcTiles();
                        MBWebTileSource mbWebTileSource =new MBWebTileSource(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart6());
                        ArrayList<FtTileSource> tsl = new ArrayList<>();
                        tsl.add(mbWebTileSource);
                        tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                        MBTileSource mb = new MBTileSource(tsl);
                        mapView.setTileSource(mb);
                    }else {
                        if (!checkInternetOn()) {
                            Toast.makeText(mainactivity, R.string.connection_not_availble, Toast.LENGTH_SHORT).show();
                        }
                        MainActivity.reloadAcTiles();
                        mapView.setTileSource(mCtx.layers.get(0));
                    }


                } else if (mCtx.mZoomCount >= 3 && mCtx.mZoomCount < 6) {
                    // low zoom levels use the bundled overview chart, copied once from assets
                    File marinaMap = new File(mCtx.getCacheDir() + "/" + "FTM_Plani_3To5.mbtiles");
                    // The asset is copied into the cache directory only once, the first time these
                    // zoom levels are shown. Later calls reuse the cached file.
                    if (!marinaMap.exists()) {
                        try {
                            InputStream is = mCtx.getAssets().open("FTM_Plani_3To5.mbtiles");
                            // Sizes the buffer from available() and fills it with a single read
                            // call. The whole asset is held in memory while it is copied.
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();
                            FileOutputStream fos = new FileOutputStream(marinaMap);
                            fos.write(buffer);
                            fos.close();
                        } catch(Exception e) {
                            System.out.print("Exception is" + e);
                            // Rethrown unchecked, so it reaches the outer catch of this method.
                            // That catch only shows a toast when the device is offline.
                            throw new RuntimeException(e);
                        }
                    }
                    // Unlike the per-chart branches, this one does not call reloadAcTiles before
                    // building the stack.
                    MBWebTileSource mbWebTileSource = new MBWebTileSource(marinaMap.getPath());
                    ArrayList<FtTileSource> tsl = new ArrayList<>();
                    tsl.add(mbWebTileSource);
                    tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                    MBTileSource mb = new MBTileSource(tsl);
                    mapView.setTileSource(mb);

                } else if (ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED) == 2) {
                    MBWebTileSource mbWebTileSource = new MBWebTileSource(new File(MainActivity.appName +  "/Offline_Charts/" + offlineChartsListPojo.getMbtilesNames().getChart16()));
                    ArrayList<FtTileSource> tsl = new ArrayList<>();
                    tsl.add(mbWebTileSource);
                    tsl.addAll(Arrays.asList(ftacsrc).subList(FtACTileSource.AcType.Marina.ordinal(), FtACTileSource.AcType.Invalid.ordinal()));
                    MBTileSource mb = new MBTileSource(tsl);
                    mapView.setTileSource(mb);
                } else {
                    if (!checkInternetOn()) {
                        Toast.makeText(mainactivity, "Internet connection not available, zoom in to display the offline chart", Toast.LENGTH_SHORT).show();
                    }
                    MainActivity.reloadAcTiles();
                    mapView.setTileSource(mCtx.layers.get(0));
                }
            } else if (chartDownloadManagerDB.delete(offlineChartsListPojo.getChartName())) {
                // chart files are missing: drop the chart and select the first remaining one
                Toast.makeText(mCtx, "Delete Success", Toast.LENGTH_SHORT).show();
                // Reads the list through a new database instance after the delete, so it holds
                // only the remaining charts.
                List<DownloadedChartsPojo> downloadedChartData = new ChartDownloadManagerDB(mCtx).read();
                if (downloadedChartData.size() > 0) {
                    // The first remaining chart becomes the selected one; when none remain,
                    // nothing is selected.
                    downloadedChartData.get(0).setChartSelectedVal(1);
                    chartDownloadManagerDB.updateChartState(downloadedChartData.get(0));
                }
            }


            // Clears in-memory tiles so the map does not keep showing tiles from the source it
            // used before this call.
            if (TileSourceLayers.cache != null) {
                TileSourceLayers.cache.purgeMemoryCache();
            }


        } catch (Exception e) {
            // Any failure in the selection above ends here. The only feedback is this toast, and
            // only when there is no connection.
            if (!checkInternetOn()) {
                Toast.makeText(mainactivity, "Internet connection not available, zoom in to display the offline chart", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads the bundled chart_list raw resource one byte at a time, then parses it with Gson as a
     * ChartPojo. It returns its offline chart list, or an empty list if parsing throws.
     */
    private static List<OfflineChartsListPojo> getJsonFileData() {
        List<OfflineChartsListPojo> listChartPojos = new ArrayList<>();
        InputStream inputStream = mCtx.getResources().openRawResource(R.raw.chart_list);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // A read error stops the copy early. Gson then parses whatever bytes were already
            // collected.
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // toString() decodes the bytes with the platform default charset.
            ChartPojo listChartPojo = new Gson().fromJson(byteArrayOutputStream.toString(), new TypeToken<ChartPojo>() {
            }.getType());
            listChartPojos = listChartPojo.getOfflineChartsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listChartPojos;
    }

    /**
     * Finds the downloaded chart's index in the bundled chart list in the background, then saves
     * that index to the config on the main thread.
     */
    static class selectedChartData extends AsyncTask {

        DownloadedChartsPojo dc;

        selectedChartData(DownloadedChartsPojo dc) {
            this.dc=dc;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            totalChartsList = getJsonFileData();
            // Every entry is checked, so with duplicate names the last match wins. Names are
            // compared ignoring case.
            for (int t = 0; t < totalChartsList.size(); t++) {
                if (dc.getDownloadedChartName().equalsIgnoreCase(totalChartsList.get(t).getChartName())) {
                    selectedChartIndex = t;

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);

            // The index is saved as a string. It replaces whatever DoRequest.onPostExecute wrote,
            // because this runs after that method returns.
            ConfigData.setCfg(ConfigField.CFG_SELECTED_CHART_INDEX, String.valueOf(selectedChartIndex));
            ConfigData.save();

        }
    }

    /**
     * Downloads one chart archive into the Offline_Charts folder and unpacks it there. The result
     * is reported through the CFG_OFFLINE_DOWNLOADED state, not through the Integer return value.
     */
    public static class DoRequest extends AsyncTask<Void, Integer, Integer> {
        String PATH;
        int lastResponseCode;
        File outputFile;
        String strurl;
        OfflineChartsListPojo offlineChartsListPojo;
        HttpURLConnection urlConnection = null;

        public DoRequest(OfflineChartsListPojo offlineChartsListPojo) {
            this.offlineChartsListPojo = offlineChartsListPojo;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The download address is keyed by the chart's hash key, the same address
            // checkDeviceMemory queried for its size.
            strurl = "https://charts.seachartvendor.example/download/get?cht="+offlineChartsListPojo.getChartHshKey();
            PATH = MainActivity.appName + "/Offline_Charts";
            // Shows the progress panel on the main thread before the background work starts.
            mCtx.progresslayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            // Marks the download as running, so offlineDialog refuses to start a second download
            // meanwhile.
            ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 1L);
            ConfigData.save();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            FileOutputStream fos = null;
            InputStream is = null;

            try {

                // The client key comes from the bundled ftm.p12 store. The same password string
                // unlocks both the store and its key at kmf.init.
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                InputStream input = mainactivity.getAssets().open("ftm.p12");
                try {
                    keyStore.load(input, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    closeQuietly(input);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
                KeyManager[] kms = kmf.getKeyManagers();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Passing a null KeyStore makes the trust manager use the platform's default
                // trusted certificates.
                tmf.init((KeyStore) null);
                SSLContext sslContext = null;
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kms, tmf.getTrustManagers(), new SecureRandom());
                URL url = new URL(strurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // For HTTPS, the client-certificate socket factory is installed. The hostname
                // verifier accepts only the chart host, and only when the default verifier also
                // accepts it.
                if (urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return hostname.equalsIgnoreCase("charts.seachartvendor.example")
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
                }

                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(45000);
                urlConnection.setReadTimeout(45000);
                // Asking for the response code sends the request. The code is stored in
                // lastResponseCode.
                lastResponseCode = urlConnection.getResponseCode();
                File futureStudioIconFile = new File(PATH);
                // Creates the Offline_Charts folder and any missing parents before the zip file is
                // opened.
                futureStudioIconFile.mkdirs();

                // The archive is saved as "<chart name>.zip" in that folder. unZip deletes it
                // after a successful extraction.
                outputFile = new File(futureStudioIconFile, offlineChartsListPojo.getChartName() + ".zip");
                fos = new FileOutputStream(outputFile);

                is = urlConnection.getInputStream();

                byte[] buffer = new byte[4096];
                int bufferLength = 0;

                // getContentLength returns -1 when the server sends no length. The lenghtOfFile >
                // 0 check below then skips percentage updates.
                final int lenghtOfFile = urlConnection.getContentLength();
                long total = 0;

                while ((bufferLength = is.read(buffer)) != -1) {
                    total += bufferLength;

                    // Copies the running total into a final local so the Runnable below captures
                    // this chunk's value.
                    final long finalTotal = total;
                    fos.write(buffer, 0, bufferLength);

                    // Posts one UI update per chunk. For example, 2,048,000 of 4,096,000 bytes
                    // gives 204,800,000 / 4,096,000 = 50, so the text shows "50%". The product is
                    // computed in long, so large files do not overflow.
                    zzail.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (lenghtOfFile > 0) {
                                progressBar.setProgress((int) ((finalTotal * 100) / lenghtOfFile));
                                mCtx.progresstext.setText((int) ((finalTotal * 100) / lenghtOfFile) + "%");
                            }
                        }


                    });
                }

                // Closes both streams before unZip, so the whole archive is flushed to disk. The
                // finally block later closes them again through closeQuietly, which does nothing
                // harmful.
                fos.close();
                is.close();

                // unZip sets state 2 on success or 0 on an I/O error. onPostExecute relies on that
                // state.
                unZip(PATH, String.valueOf(outputFile), progressBar);
            } catch (CertificateException | KeyManagementException | UnrecoverableKeyException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Resets the state to idle, so onPostExecute takes the failure branch and a new
                // download can be started.
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
                ConfigData.save();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                // Disconnecting releases the connection even when the copy failed halfway.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            // The bar is set to full and the panel hidden whether the download succeeded or not.
            progressBar.setProgress(100);
            mCtx.progresslayout.setVisibility(View.INVISIBLE);
            // Only a successful unZip sets state 2, so this is the success check for the whole
            // download.
            if (ConfigData.getIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED) == 2) {
                Toast.makeText(mCtx, mCtx.getResources().getString(R.string.raster_chart_downloaded), Toast.LENGTH_SHORT).show();
                offlineChartsListPojo.setChartDownloaded(true);

                // The download date is stored as text in the default locale, with the day name,
                // day, full month name and year.
                SimpleDateFormat df = new SimpleDateFormat("EEE,dd MMMM yyyy", Locale.getDefault());
                String formattedDate = df.format(new Date());
                ChartDownloadManagerDB chartDownloadManagerDB = new ChartDownloadManagerDB(mCtx);
                // The existing rows are read before the new chart is inserted. The size used below
                // therefore does not yet count the new chart.
                ArrayList<DownloadedChartsPojo> destinationListModelList = chartDownloadManagerDB.read();
                final DownloadedChartsPojo dc = new DownloadedChartsPojo();
                dc.setDownloadedChartName(offlineChartsListPojo.getChartName());

                dc.setChartDownloadedTime(formattedDate);
                dc.setChartSelectedVal(1);
                // Starts the index lookup against the bundled list. Its onPostExecute runs after
                // this method returns, so its index replaces the ones saved just below.
                new selectedChartData(dc).execute();
                if(destinationListModelList.size() == 0){
                    // With no earlier downloads, index 0 is saved.
                    ConfigData.setCfg(ConfigField.CFG_SELECTED_CHART_INDEX, String.valueOf(0));
                    ConfigData.save();
                }else {
                    // Clears the selected flag on every earlier chart, so the new chart is the
                    // only one marked as selected. Example: with 3 existing rows, any row flagged
                    // 1 becomes 0, and index 2 (size - 1) is saved.
                    for (int i = 0; i < destinationListModelList.size(); i++) {
                        if (destinationListModelList.get(i).getChartSelectedVal() == 1) {
                            destinationListModelList.get(i).setChartSelectedVal(0);
                            chartDownloadManagerDB.updateChartState(destinationListModelList.get(i));
                        }
                    }
                    ConfigData.setCfg(ConfigField.CFG_SELECTED_CHART_INDEX, String.valueOf(destinationListModelList.size()-1));
                    ConfigData.save();
                }


                // The outline and dialog appear only if the database insert reports success.
                if (chartDownloadManagerDB.create(dc)) {
                    System.out.println("chart inserted");


                    Map<String, PathOverlay> mp = new HashMap<String, PathOverlay>();

                    // The map is a single-entry holder for the overlay, keyed by chart name. The
                    // outline is green with a width of 3.
                    mp.put(offlineChartsListPojo.getChartName(), new PathOverlay(Color.parseColor("#20fd02"), 3));
                    List<ChartCoordinatePojo> list = offlineChartsListPojo.getChartCoordinates();
                    // Converts the chart's coordinate list into map points in order, so the
                    // overlay draws the chart's border.
                    mp.get(offlineChartsListPojo.getChartName()).addPoints(getLatLng(list));
                    mapView.addOverlay(mp.get(offlineChartsListPojo.getChartName()));


                    // The dialog is skipped if the activity is closing, but the button listeners
                    // below are still assigned.
                    if (!mainactivity.isFinishing()) {
                        mCtx.createAlertDialog(mCtx.getResources().getString(R.string.chart_download), mCtx.getResources().getString(R.string.chart_was_downloaded));
                    }
                    mCtx.alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertMessageDialog.dismiss();
                            // Cancel unchecks item 7 of the submenu under the second menu item,
                            // then lets the activity refresh its layer state.
                            mCtx.navigationView.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
                            mCtx.checkLayerData();

                        }
                    });
                    mCtx.alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // OK centers the map on the chart's stored center point before
                            // switching to the offline view.
                            LatLng mMapCenter = new LatLng(offlineChartsListPojo.getChartCenter().getChartCenterLatitude(), offlineChartsListPojo.getChartCenter().getChartCenterLongitude());
                            mapView.setCenter(mMapCenter);
                            mapView.getZoomLevel();
                            alertMessageDialog.dismiss();
                            // Unchecks the menu item whose position equals the saved CFG_MAPTYPE
                            // value, then opens the downloaded chart.
                            mCtx.navigationView.getMenu().getItem(1).getSubMenu().getItem((int) ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE)).setChecked(false);
                            mCtx.offlineViewClicked(offlineChartsListPojo);

                        }
                    });
                }
            } else {
                // Failure path for any state other than 2, including a reset to 0 by the download
                // or unZip catch blocks.
                offlineChartsListPojo.setChartDownloaded(false);
                if (!mainactivity.isFinishing()) {
                    mCtx.createAlertDialog(mCtx.getResources().getString(R.string.alert), mCtx.getResources().getString(R.string.problem_occurred));
                }
                mCtx.alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                mCtx.alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessageDialog.dismiss();
                        mCtx.checkLayerData();
                    }
                });

            }
            super.onPostExecute(integer);
        }

        /**
         * Extracts every entry of the archive into dir, on the calling background thread. UI
         * updates are posted through zzail.runOnUiThread. The archive is deleted and the state set
         * to 2 only after every entry has been read.
         */
        void unZip(String dir, String zipFileString, final ProgressBar progressBar) {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            zzail.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(mCtx, R.string.unzipping_chart, Toast.LENGTH_LONG).show();
                    // The bar becomes indeterminate because extraction does not report its
                    // progress.
                    progressBar.setIndeterminate(true);
                }
            });
            InputStream inputStream = null;
            ZipInputStream zipInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                File folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // A trailing separator is added so the prefix check matches only paths inside the
                // folder. For example, ".../Offline_Charts2/x" does not start with
                // ".../Offline_Charts/".
                String canonicalDir = folder.getCanonicalPath() + File.separator;

                inputStream = new FileInputStream(zipFileString);
                zipInputStream = new ZipInputStream(inputStream);

                ZipEntry zipEntry = null;

                String FILENAME = "";
                int size = 0;

                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    FILENAME = zipEntry.getName();
                    // Directory entries only create folders. Their contents come as separate
                    // entries later in the loop.
                    if (zipEntry.isDirectory()) {
                        String fmd = dir + File.separator + FILENAME;
                        new File(fmd).mkdirs();
                        continue;
                    }
                    File mFile = new File(dir, FILENAME);
                    // The entry path is resolved to canonical form, so ".." segments are removed
                    // before the containment check.
                    String canonicalPath = mFile.getCanonicalPath();
                    // skip entries that would be written outside the target folder
                    if (!canonicalPath.startsWith(canonicalDir)) {
                        System.out.println("Security Exception");
                    } else {
                        System.out.println("file unzip : " + mFile.getAbsoluteFile());
                        // Creates any missing parent folders for nested entries before the file is
                        // opened.
                        File parent = new File(mFile.getParent());
                        parent.mkdirs();
                        fileOutputStream = new FileOutputStream(mFile);
                        // read returns -1 at the end of the current entry, which ends this entry's
                        // copy loop.
                        while ((size = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, size);
                        }
                        fileOutputStream.close();
                    }

                }

                inputStream.close();
                zipInputStream.closeEntry();
                zipInputStream.close();
                System.out.println("Done");
                // The zip is removed only on success. When an IOException occurs, the catch below
                // leaves the archive on disk and resets the state to 0.
                new File(zipFileString).delete();
                // State 2 tells DoRequest.onPostExecute that the chart files are ready.
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 2L);
                ConfigData.save();
            } catch (IOException ioex) {
                ioex.printStackTrace();
                // State 0 sends onPostExecute to the failure dialog and allows a new download.
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
                ConfigData.save();
            } finally {
                // Releases any stream still open after an exception; on success these closes do
                // nothing.
                closeQuietly(fileOutputStream);
                closeQuietly(zipInputStream);
                closeQuietly(inputStream);
            }
        }



        /**
         * Maps each coordinate record to a map LatLng, keeping the original order for the outline.
         */
        private ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> getLatLng(List<ChartCoordinatePojo> chartCoordinatePojos) {

            ArrayList<com.mapbox.mapboxsdk.geometry.LatLng> list1 = new ArrayList<>();
            for (int i = 0; i < chartCoordinatePojos.size(); i++) {

                // The boxed Double values are unboxed when the LatLng is built.
                Double lat = chartCoordinatePojos.get(i).getLat();
                Double lng = chartCoordinatePojos.get(i).getLon();
                com.mapbox.mapboxsdk.geometry.LatLng ll = new com.mapbox.mapboxsdk.geometry.LatLng(lat, lng);
                list1.add(ll);
            }
            return list1;
        }

    }

    /**
     * Before downloading, asks the server for the archive size and compares twice that size with
     * the free space on the device. It starts DoRequest only if there is enough room.
     */
    public static class checkDeviceMemory extends AsyncTask {
        String strurl;
        long avllen;
        long freeBytesInternal;
        OfflineChartsListPojo chartsListPojo;
        HttpURLConnection urlConnection = null;

        public checkDeviceMemory(OfflineChartsListPojo offlineChartsListPojo) {
            this.chartsListPojo = offlineChartsListPojo;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same address as DoRequest, so the size reported here belongs to the archive
            // that will be downloaded.
            strurl = "https://charts.seachartvendor.example/download/get?cht="+chartsListPojo.getChartHshKey();
            File path = new File(mCtx.getFilesDir().getAbsoluteFile().toString());
            // Free space is measured on the volume holding the app's internal files folder, on the
            // main thread before the request.
            freeBytesInternal = path.getFreeSpace();
            // Marks a download as running from the start of the check, so offlineDialog blocks a
            // second request.
            ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 1L);
            ConfigData.save();
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            try {

                // Sets up the same client-certificate TLS as DoRequest; the server's size answer
                // is all that is used.
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                InputStream input = mCtx.getAssets().open("ftm.p12");
                try {
                    keyStore.load(input, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    closeQuietly(input);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
                KeyManager[] kms = kmf.getKeyManagers();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                SSLContext sslContext = null;
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kms, tmf.getTrustManagers(), new SecureRandom());
                URL url = new URL(strurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            return hostname.equalsIgnoreCase("charts.seachartvendor.example")
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    });
                }
                // require twice the download size to be free
                avllen = urlConnection.getContentLength();
                // Doubles the reported length, for example 50,000,000 bytes becomes 100,000,000.
                // The zip and its extracted files need room at the same time.
                avllen += avllen;
            } catch (CertificateException | KeyManagementException | UnrecoverableKeyException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // After a failure, avllen keeps its last value, 0 if never set. onPostExecute then
                // compares the free space with that value.
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
                ConfigData.save();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Example: 80,000,000 free bytes against a required 100,000,000 gives the low-storage
            // toast and resets the state to idle.
            if (freeBytesInternal < avllen) {
                System.out.println("LOW MEMORY");
                Toast.makeText(mCtx, R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
                ConfigData.setIntCfg(ConfigField.CFG_OFFLINE_DOWNLOADED, 0L);
                ConfigData.save();
            } else {
                // Enough space: the download starts. DoRequest sets the state to 1 again in its
                // onPreExecute.
                new DoRequest(chartsListPojo).execute();
            }
        }
    }
}
