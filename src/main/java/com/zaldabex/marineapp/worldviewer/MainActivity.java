package com.zaldabex.marineapp.worldviewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.zaldabex.marineapp.worldviewer.aclib.AAcInfowindow;
import com.zaldabex.marineapp.worldviewer.aclib.ACConfig;
import com.zaldabex.marineapp.worldviewer.aclib.ACDetailsViewController;
import com.zaldabex.marineapp.worldviewer.aclib.ACMarker;
import com.zaldabex.marineapp.worldviewer.aclib.ACMarkerReader;
import com.zaldabex.marineapp.worldviewer.aclib.ACMenuViewController;
import com.zaldabex.marineapp.worldviewer.aclib.ACReviewViewController;
import com.zaldabex.marineapp.worldviewer.aclib.AcCaalloutview;
import com.zaldabex.marineapp.worldviewer.aclib.AcDatabase;
import com.zaldabex.marineapp.worldviewer.aclib.ActiveCaptain;
import com.zaldabex.marineapp.worldviewer.aclib.FTMapboxTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FTWebTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FtACTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.CommonMain;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.FilesDialog;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.GpxParser;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.KmlParser;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.KmzParser;
import com.zaldabex.marineapp.worldviewer.locationListners.CLocation;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.routelib.RouteManagerDB;
import com.zaldabex.marineapp.worldviewer.routelib.RouteManagerDelegate;
import com.zaldabex.marineapp.worldviewer.routelib.RoutePojo;
import com.zaldabex.marineapp.worldviewer.routelib.RouteState;
import com.zaldabex.marineapp.worldviewer.routelib.RouteViewController;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search1;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.tipViews.MarkersBubbleView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * The map screen. Other parts reach it through its static fields and the running instance in
 * mainactivity.
 */
public class MainActivity extends AppCompatActivity implements MapListener, NavigationView.OnNavigationItemSelectedListener,
        MapViewListener, KmlParser.Kmlparserdel, KmzParser.Kmzparserdel, GpxParser.Gpxparserdel,
        RouteManagerDelegate, LocationListener, View.OnTouchListener {

    public static MainActivity mainactivity;
    public static MapView mapView;
    public static LayoutInflater inflater;
    public static int width, height;
    public static File appName, appAisDB;
    public static View loading;
    public static ProgressBar progressBar;
    public static Dialog alertMessageDialog;

    /**
     * One list per online map type: base source first, then OpenSeaMap when on.
     */
    public ArrayList<ArrayList<FtTileSource>> tsl = new ArrayList<>();
    public ArrayList<TileSourceLayers> layers = new ArrayList<>();
    public FtTileSource openseamap;
    public float mZoomCount;
    public NavigationView navigationView;
    public TextView alertDialogOkBtn, alertDialogCancelBtn;
    DrawerLayout drawerLayout;

    /**
     * ActiveCaptain: the AC menu and details dialogs, the review form, the shared message builder and
     * one marker layer per AC type (index = ACMarker.type), drawn over every online map type.
     */
    public static Dialog acmaindialog, acreview;
    public static AlertDialog.Builder acsucess;
    public static FtACTileSource[] ftacsrc = new FtACTileSource[4];
    public ACDetailsViewController acdet;
    public View acdetails;
    public AAcInfowindow acinfo;
    public ACMenuViewController acmenu;

    /**
     * Routes: the route store, the route dialogs and the route panel's controller. a1 is the
     * navigation mode: 1 GPS, 2 destination, 3 route.
     */
    public static RouteManagerDB mRouteMang;
    public static Dialog routemaindia, routelistdia, routeclickeddia;
    public RouteViewController mRVC;
    public int a1 = 1, appUnitsVal;
    public boolean gpsOn, routefeature, measureOn, setasdest, hasgpsindevice;
    public View speedLayout, time, centercurs, mRouteMsgView, distanceDisplay, rteFullDetailsView;
    public ImageView gpsImageBtn;
    public Marker directionArrowMarker, redLine, marker1, marker2;
    public PathOverlay ll, measureLineOverlay;
    public PointF mHotspot = new PointF(0.5f, 0.5f);
    public InfoWindow arrowtool;
    /**
     * Indexed by CFG_DISTANCE_UNITS (0 km, 1 mi, 2 NM and ft, 3 NM). distMf column 0 turns metres
     * into the large unit, column 1 the large unit into the small one; speedMF turns m/s into
     * the speed unit.
     */
    public double[][] distMf = {{0.001, 1000d}, {0.000621371, 1760d}, {0.000539957, 6076.12}, {0.000539957, 6076.12}};
    public String[][] distUnits = {{"Mt", "Km", "Km"}, {"Yd", "Mi", "Mi"}, {"Ft", "Nm", "Nm"}, {"Nm", "Nm", "Nm"}};
    public double[] speedMF = {3.6, 2.2369363, 1.9438445, 1.9438445};
    public String[] speedUnits = {"Kmh", "Mph", "Kn", "Kn"};
    /**
     * The route being drawn (its line and numbered markers), and the flow waiting for the GPS
     * permission (1 track, 2 route).
     */
    RoutePojo drawnRoute;
    PathOverlay rteLine;
    ArrayList<Marker> rteMarkers = new ArrayList<>();
    int gpsFlow;

    /**
     * Mapbox map ids of the online map types 1..6; type 0 is the nautical chart.
     */
    static final String[] MAPBOX_TYPES = {"mapbox.streets", "mapbox.satellite", "mapbox.streets-satellite",
            "mapbox.outdoors", "mapbox.light", "mapbox.dark"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainactivity = this;
        ConfigData.init(this);
        AISConfig.init(getApplicationContext());

        setContentView(R.layout.activity_main);
        inflater = getLayoutInflater();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        appName = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
        if (!appName.exists()) {
            appName.mkdirs();
        }
        appAisDB = new File(appName, "AisDB");
        if (!appAisDB.exists()) {
            appAisDB.mkdirs();
        }

        loading = findViewById(R.id.loading);
        progressBar = findViewById(R.id.progressBar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.menuBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        mapView = findViewById(R.id.mapview);
        String token = getResources().getString(R.string.mapbox_access_token);
        openseamap = new FTWebTileSource(this, "http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png", null);
        for (int i = 0; i <= MAPBOX_TYPES.length; i++) {
            ArrayList<FtTileSource> list = new ArrayList<>();
            if (i == 0)
                list.add(new FTWebTileSource(this, "http://tiles.marinevendor.example/nautical/ft/{z}/{x}/{y}.png",
                        "http://tiles.marinevendor.example/nautical/mt/{z}/{x}/{y}.png"));
            else
                list.add(new FTMapboxTileSource(this, token, MAPBOX_TYPES[i - 1]));
            if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_OPENSEAMAP) == 1)
                list.add(openseamap);
            tsl.add(list);
            layers.add(new TileSourceLayers(list));
        }

        double lat = ConfigData.getRealCfg(ConfigField.CFG_LATITUDE_VALUE);
        double lon = ConfigData.getRealCfg(ConfigField.CFG_LONGITUDE_VALUE);
        mZoomCount = (float) ConfigData.getRealCfg(ConfigField.CFG_ZOOM_VALUE);
        checkLayerData();
        mapView.setCenter(new LatLng(lat, lon));
        mapView.setZoom(mZoomCount < 3 ? 3 : mZoomCount);
        mZoomCount = mapView.getZoomLevel();
        mapView.addListener(this);

        ACConfig.init(this);
        for (int i = 0; i < ftacsrc.length; i++) {
            ftacsrc[i] = new FtACTileSource(getResources(), FtACTileSource.AcType.values()[i]);
        }
        for (ArrayList<FtTileSource> list : tsl) {
            list.addAll(Arrays.asList(ftacsrc));
        }
        acsucess = new AlertDialog.Builder(this);
        acdet = new ACDetailsViewController(this, this);
        acinfo = new AAcInfowindow(getLayoutInflater().inflate(R.layout.acinfowindow, null), this, mapView);
        acmenu = new ACMenuViewController(this);
        new acCaptainReady().execute();
        mapView.setMapViewListener(this);
        findViewById(R.id.acBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acmaindialog = new Dialog(MainActivity.this, R.style.MaterialDialogSheet);
                acmaindialog.setContentView(acmenu.init(getLayoutInflater().inflate(R.layout.acmenu, null)));
                acmaindialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                acmaindialog.show();
            }
        });

        mRouteMang = new RouteManagerDB(this, this);
        mRVC = new RouteViewController(this, (RelativeLayout) findViewById(R.id.routePanel));
        speedLayout = findViewById(R.id.speedLayout);
        time = findViewById(R.id.time);
        centercurs = findViewById(R.id.centercurs);
        mRouteMsgView = findViewById(R.id.routeMsg);
        distanceDisplay = findViewById(R.id.distanceDisplay);
        gpsImageBtn = findViewById(R.id.gpsImageBtn);
        arrowtool = new InfoWindow(R.layout.tooltip, mapView);
        hasgpsindevice = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        updateSpeed(null, a1);
        drawRoute();

        if (getIntent().getStringExtra("path") != null) {
            Parse(getIntent().getStringExtra("path"));
        }
    }

    /**
     * Hands a file opened from another app to the running map screen.
     */
    public static void fromSplash(Intent intent) {
        if (mainactivity != null && intent.getStringExtra("path") != null) {
            mainactivity.Parse(intent.getStringExtra("path"));
        }
    }

    /**
     * Opens a KML, KMZ or GPX file by its extension; the parser's delegate call draws what it
     * holds.
     */
    public void Parse(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".kmz")) {
            new KmzParser(this, path);
        } else if (name.endsWith(".gpx")) {
            new GpxParser(this, path);
        } else if (name.endsWith(".kml")) {
            new KmlParser(this, path);
        }
    }

    /**
     * Puts the online layer of the stored map type on the map.
     */
    public void checkLayerData() {
        int type = (int) ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE);
        if (type < 0 || type >= layers.size()) {
            return;
        }
        navigationView.getMenu().getItem(1).getSubMenu().getItem(type).setChecked(true);
        if (TileSourceLayers.cache != null) {
            TileSourceLayers.cache.purgeMemoryCache();
            TileSourceLayers.cache.purgeDiskCache();
        }
        mapView.setTileSource(layers.get(type));
    }

    /**
     * Drops the cached composite tiles and sets the current source again, so that layer flags and
     * markers are drawn anew.
     */
    public static void reloadAcTiles() {
        if (mainactivity != null) {
            mainactivity.checkLayerData();
        }
    }

    public static boolean checkInternetOn() {
        ConnectivityManager cm = (ConnectivityManager) mainactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String lat(double lat) {
        return Search1.lat(lat);
    }

    public static String lon(double lon) {
        return Search1.lon(lon);
    }

    /**
     * Builds and shows alert_msg_layout; callers set the buttons' listeners afterwards.
     */
    public void createAlertDialog(String title, String message) {
        View alertMessageView = getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
        alertMessageDialog = new Dialog(this, R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(alertMessageView);
        alertMessageDialog.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
        alertMessageDialog.setCancelable(false);
        alertMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertMessageDialog.show();
        alertDialogCancelBtn = alertMessageView.findViewById(R.id.cancelBtn);
        alertDialogOkBtn = alertMessageView.findViewById(R.id.okBtn);
        ((TextView) alertMessageView.findViewById(R.id.alertTitleTxt)).setText(title);
        ((TextView) alertMessageView.findViewById(R.id.alertMessageTxt)).setText(message);
        alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertMessageDialog.dismiss();
            }
        });
    }

    public void displayHelpDialog() {
        startActivity(new Intent(this, GuideActivity.class));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_help) {
            displayHelpDialog();
        } else if (id == R.id.nav_routes) {
            routemaindia = new Dialog(this, R.style.MaterialDialogSheet);
            routemaindia.setContentView(mRVC.init(getLayoutInflater().inflate(R.layout.routemain, null), 0, null));
            routemaindia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            routemaindia.show();
        } else if (id == R.id.nav_kml) {
            FilesDialog.newInstance("kml").show(getSupportFragmentManager(), "kml");
        } else if (id == R.id.nav_kmz) {
            FilesDialog.newInstance("kmz").show(getSupportFragmentManager(), "kmz");
        } else if (id == R.id.nav_gpx) {
            FilesDialog.newInstance("gpx").show(getSupportFragmentManager(), "gpx");
        } else if (item.getGroupId() == R.id.group_maptype && item.getOrder() < layers.size()) {
            ConfigData.setIntCfg(ConfigField.CFG_MAPTYPE, item.getOrder());
            ConfigData.save();
            checkLayerData();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Creates the one ActiveCaptain, with the AC menu as its delegate, after the menu's database
     * set-up that runs before it on the same serial executor; then reads the AC markers.
     */
    class acCaptainReady extends AsyncTask<Void, Void, ActiveCaptain> {
        @Override
        protected ActiveCaptain doInBackground(Void... params) {
            return new ActiveCaptain(acmenu, MainActivity.this);
        }

        @Override
        protected void onPostExecute(ActiveCaptain ac) {
            acmenu.ac = ac;
            ac.initialize();
        }
    }

    /**
     * Reads the AC markers from the database into ftacsrc by type and redraws the tiles.
     */
    public static class acMarkersReady extends AsyncTask<Void, Void, ArrayList<ACMarker>> {
        @Override
        protected ArrayList<ACMarker> doInBackground(Void... params) {
            ArrayList<ACMarker> markers = new ArrayList<>();
            ACMarkerReader reader = AcDatabase.startMarkerReader();
            while (reader.gotoNext()) {
                markers.add(reader.getMarker());
            }
            return markers;
        }

        @Override
        protected void onPostExecute(ArrayList<ACMarker> markers) {
            for (FtACTileSource source : ftacsrc) {
                source.removeAllObjects();
            }
            for (ACMarker m : markers) {
                ftacsrc[m.type].addMarker(m);
            }
            reloadAcTiles();
        }
    }

    public static void AcMarkersrermove() {
        for (FtACTileSource source : ftacsrc) {
            source.removeAllObjects();
        }
        reloadAcTiles();
    }

    /**
     * Opens the review form for the marker whose details are shown.
     */
    public void displayAcReview(String markerid, String type, String title) {
        ACReviewViewController review = new ACReviewViewController(this, acdet);
        review.markerid = markerid;
        review.typeofmarkerstr = type;
        review.titlestr = title;
        acreview = new Dialog(this, R.style.MaterialDialogSheet);
        acreview.setContentView(review.init(getLayoutInflater().inflate(R.layout.acreview, null), acmenu.ac));
        acreview.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        acreview.show();
    }

    /**
     * While a route is drawn or edited a tap adds a route point there; otherwise a tap near an AC
     * marker drawn on the map (zoom 13 and more) opens its bubble.
     */
    @Override
    public void onTapMap(MapView pMapView, ILatLng pPosition) {
        if (routefeature || mRVC.rteEditBtnPressed) {
            Location loc = new Location("");
            loc.setLatitude(pPosition.getLatitude());
            loc.setLongitude(pPosition.getLongitude());
            if (mRVC.rteEditBtnPressed) {
                mRouteMang.addRoutePoint(loc, 0);
            } else {
                // A new drawing starts a new route; so does one after an edit that was stopped,
                // which leaves the edited route current.
                if (drawnRoute == null || mRouteMang.currentRoute != drawnRoute) {
                    mRouteMang.startNewRoute();
                    drawnRoute = mRouteMang.currentRoute;
                }
                mRouteMang.addRoutePoint(loc, 1);
            }
            return;
        }
        ACMarker m = null;
        if (pMapView.getZoomLevel() >= 13) {
            for (int i = 0; m == null && i < ftacsrc.length; i++) {
                m = ftacsrc[i].getPlaceMarkAt(pPosition, pMapView, Double.MAX_VALUE, null);
            }
        }
        if (m != null) {
            new AcCaalloutview(m, this).showBubble(acinfo, pMapView, true);
        } else {
            acinfo.close();
        }
    }

    @Override
    public void onShowMarker(MapView pMapView, Marker pMarker) {
    }

    @Override
    public void onHideMarker(MapView pMapView, Marker pMarker) {
    }

    @Override
    public void onTapMarker(MapView pMapView, Marker pMarker) {
    }

    @Override
    public void onLongPressMarker(MapView pMapView, Marker pMarker) {
    }

    @Override
    public void onLongPressMap(MapView pMapView, ILatLng pPosition) {
    }

    @Override
    public void kmldone(ArrayList<CommonMain> places) {
        drawFileItems(places);
    }

    @Override
    public void kmlerror() {
        fileError();
    }

    @Override
    public void gpxdone(ArrayList<CommonMain> places) {
        drawFileItems(places);
    }

    @Override
    public void gpxerror() {
        fileError();
    }

    /**
     * A KMZ's extracted KML is parsed in turn; no KML in the archive is a file that can't be read.
     */
    @Override
    public void kmzdone(File location) {
        if (location != null) {
            new KmlParser(this, location.toString());
        } else {
            fileError();
        }
    }

    @Override
    public void kmzerror() {
        fileError();
    }

    /**
     * The parsers report errors from their worker threads, so the message goes to the UI thread.
     */
    void fileError() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, R.string.kml_file_not_read, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Draws a parsed file: points as markers; lines, polygon rings and track segments as paths.
     * Then the map moves to all of them.
     */
    void drawFileItems(ArrayList<CommonMain> items) {
        ArrayList<LatLng> all = new ArrayList<>();
        try {
            for (CommonMain item : items) {
                if (item.point != null) {
                    LatLng p = item.point.getPoint();
                    mapView.addMarker(new Marker(mapView, item.name, "", p));
                    all.add(p);
                }
                if (item.lineroute != null) {
                    all.addAll(addFilePath(item.lineroute.getLatlngs(), Color.BLUE));
                }
                if (item.trackpoly != null) {
                    for (ArrayList<LatLng> seg : item.trackpoly.getSeg()) {
                        all.addAll(addFilePath(seg, "trk".equals(item.type) ? Color.RED : Color.MAGENTA));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            fileError();
        }
        if (all.size() > 0) {
            BoundingBox box = BoundingBox.fromLatLngs(all);
            if (box.isValid()) {
                mapView.zoomToBoundingBox(box, true, false);
            } else {
                mapView.setCenter(box.getCenter());
            }
        }
        mapView.invalidate();
    }

    ArrayList<LatLng> addFilePath(ArrayList<LatLng> points, int color) {
        PathOverlay line = new PathOverlay(color, 5);
        line.addPoints(points);
        mapView.addOverlay(line);
        return points;
    }

    /**
     * Writes the items parsed from the file at path as KML (code 0), KMZ (1) or GPX (2) under the
     * file's own name in appName and hands it to a mail app through the FileProvider.
     */
    public void sendemail(int code, String path, ArrayList<CommonMain> items) {
        try {
            String name = new File(path).getName();
            name = name.substring(0, name.lastIndexOf('.'));
            File file = new File(appName, name + (code == 2 ? ".gpx" : code == 1 ? ".kmz" : ".kml"));
            FileOutputStream stream = new FileOutputStream(file);
            if (code == 2) {
                stream.write(gpxText(name, items).getBytes("UTF-8"));
            } else if (code == 1) {
                ZipOutputStream zos = new ZipOutputStream(stream);
                zos.putNextEntry(new ZipEntry("doc.kml"));
                zos.write(kmlText(name, items).getBytes("UTF-8"));
                zos.closeEntry();
                zos.finish();
            } else {
                stream.write(kmlText(name, items).getBytes("UTF-8"));
            }
            stream.close();

            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("vnd.android.cursor.dir/email");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            i.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.kml_send_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One Placemark per point, line and polygon; a track gives one LineString per segment.
     */
    String kmlText(String name, ArrayList<CommonMain> items) {
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>" + TextUtils.htmlEncode(name) + "</name>\n");
        for (CommonMain item : items) {
            String mark = "<Placemark>\n<name>" + (item.name == null ? "" : TextUtils.htmlEncode(item.name)) + "</name>\n";
            if (item.point != null) {
                LatLng p = item.point.getPoint();
                kml.append(mark).append("<Point><coordinates>").append(p.getLongitude()).append(",").append(p.getLatitude())
                        .append(",").append(p.getAltitude()).append("</coordinates></Point>\n</Placemark>\n");
            }
            if (item.lineroute != null) {
                kml.append(mark).append(kmlLine(item.lineroute.getLatlngs())).append("</Placemark>\n");
            }
            if (item.trackpoly != null && "Polygon".equals(item.type)) {
                kml.append(mark).append("<Polygon>\n");
                ArrayList<ArrayList<LatLng>> rings = item.trackpoly.getSeg();
                for (int r = 0; r < rings.size(); r++) {
                    String boundary = r == 0 ? "outerBoundaryIs" : "innerBoundaryIs";
                    kml.append("<").append(boundary).append("><LinearRing><coordinates>").append(kmlCoords(rings.get(r)))
                            .append("</coordinates></LinearRing></").append(boundary).append(">\n");
                }
                kml.append("</Polygon>\n</Placemark>\n");
            } else if (item.trackpoly != null) {
                for (ArrayList<LatLng> seg : item.trackpoly.getSeg()) {
                    kml.append(mark).append(kmlLine(seg)).append("</Placemark>\n");
                }
            }
        }
        return kml.append("</Document>\n</kml>\n").toString();
    }

    String kmlLine(ArrayList<LatLng> points) {
        return "<LineString><coordinates>" + kmlCoords(points) + "</coordinates></LineString>\n";
    }

    String kmlCoords(ArrayList<LatLng> points) {
        StringBuilder c = new StringBuilder();
        for (LatLng p : points) {
            c.append("\n").append(p.getLongitude()).append(",").append(p.getLatitude()).append(",").append(p.getAltitude());
        }
        return c.append("\n").toString();
    }

    /**
     * Points become wpt, lines rte, and tracks and polygons trk with a trkseg per segment or ring,
     * in the order GPX asks for: all wpt, then rte, then trk.
     */
    String gpxText(String name, ArrayList<CommonMain> items) {
        StringBuilder wpt = new StringBuilder(), rte = new StringBuilder(), trk = new StringBuilder();
        for (CommonMain item : items) {
            String tag = "<name>" + (item.name == null ? "" : TextUtils.htmlEncode(item.name)) + "</name>\n";
            if (item.point != null) {
                LatLng p = item.point.getPoint();
                wpt.append("<wpt lat=\"").append(p.getLatitude()).append("\" lon=\"").append(p.getLongitude()).append("\">")
                        .append(tag).append("</wpt>\n");
            }
            if (item.lineroute != null) {
                rte.append("<rte>").append(tag).append(gpxPoints("rtept", item.lineroute.getLatlngs())).append("</rte>\n");
            }
            if (item.trackpoly != null) {
                trk.append("<trk>").append(tag);
                for (ArrayList<LatLng> seg : item.trackpoly.getSeg()) {
                    trk.append("<trkseg>\n").append(gpxPoints("trkpt", seg)).append("</trkseg>\n");
                }
                trk.append("</trk>\n");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"" + getResources().getString(R.string.app_name)
                + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<metadata><name>" + TextUtils.htmlEncode(name) + "</name></metadata>\n"
                + wpt + rte + trk + "</gpx>\n";
    }

    String gpxPoints(String tag, ArrayList<LatLng> points) {
        StringBuilder pts = new StringBuilder();
        for (LatLng p : points) {
            pts.append("<").append(tag).append(" lat=\"").append(p.getLatitude()).append("\" lon=\"").append(p.getLongitude()).append("\"/>\n");
        }
        return pts.toString();
    }

    public void displayRouteList() {
        routelistdia = new Dialog(this, R.style.MaterialDialogSheet);
        routelistdia.setContentView(mRVC.initroutelist(getLayoutInflater().inflate(R.layout.routelist, null)));
        routelistdia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        routelistdia.show();
    }

    public void displayClickedRoute(RoutePojo route) {
        routeclickeddia = new Dialog(this, R.style.MaterialDialogSheet);
        routeclickeddia.setContentView(mRVC.initclickedview(getLayoutInflater().inflate(R.layout.routeclicked, null), route));
        routeclickeddia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        routeclickeddia.show();
    }

    /**
     * Puts the saved routes that are switched on (RS_DISPLAYED) on the map and takes the others
     * off; the line of a route no longer drawn or edited goes too.
     */
    public void drawRoute() {
        for (PathOverlay p : mRouteMang.map.values()) {
            mapView.removeOverlay(p);
        }
        if (!routefeature) {
            removeRouteDrawing();
        }
        for (RoutePojo r : mRouteMang.read()) {
            if (r.state == RouteState.RS_DISPLAYED.ordinal() && mRouteMang.map.get(r.rtepnt_name) != null) {
                mapView.addOverlay(mRouteMang.map.get(r.rtepnt_name));
            }
        }
    }

    void removeRouteDrawing() {
        mapView.removeOverlay(rteLine);
        if (!rteMarkers.isEmpty()) {
            mapView.removeMarkers(rteMarkers);
        }
        rteMarkers = new ArrayList<>();
    }

    @Override
    public void beforeRouteDelete(RoutePojo route) {
        mapView.removeOverlay(mRouteMang.map.get(route.rtepnt_name));
        if (route == mRouteMang.currentRoute) {
            removeRouteDrawing();
        }
    }

    @Override
    public void routeDisplayOn(RoutePojo route) {
        mapView.removeOverlay(mRouteMang.map.get(route.rtepnt_name));
        mapView.addOverlay(mRouteMang.map.get(route.rtepnt_name));
    }

    @Override
    public void routeDisplayOff(RoutePojo route) {
        mapView.removeOverlay(mRouteMang.map.get(route.rtepnt_name));
    }

    /**
     * A saved or updated route is drawn from its stored points in place of the line being drawn;
     * drawing is over.
     */
    @Override
    public void routeSaved(RoutePojo route) {
        if (route != null) {
            mapView.removeOverlay(mRouteMang.map.get(route.rtepnt_name));
            PathOverlay line = new PathOverlay(Color.GREEN, 10);
            line.addPoints(mRouteMang.readRoute(route.rtepnt_name));
            mRouteMang.map.put(route.rtepnt_name, line);
            mapView.removeOverlay(rteLine);
            mapView.addOverlay(line);
            mRouteMsgView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws the route being drawn or edited: its line and a marker numbered from 0 per point;
     * the panel shows its length once it has two points.
     */
    @Override
    public void routeChanged(RoutePojo route) {
        removeRouteDrawing();
        if (route == null || route.currSeg.rtepntlist == null) {
            return;
        }
        if (route.rtemarker != null) {
            mapView.removeMarkers(route.rtemarker);
        }
        ArrayList<LatLng> points = route.currSeg.rtePoints();
        rteLine = new PathOverlay(Color.RED, 5);
        rteLine.addPoints(points);
        mapView.addOverlay(rteLine);
        for (int i = 0; i < points.size(); i++) {
            Marker m = new Marker("", "", points.get(i));
            m.setMarker(new BitmapDrawable(getResources(), writeTextOnDrawable(i + "", false)));
            m.setAnchor(mHotspot);
            mapView.addMarker(m);
            rteMarkers.add(m);
        }
        route.rtemarker = rteMarkers;
        mRVC.changingUnits(route, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        View distance = mRVC.rteEditBtnPressed ? mRVC.mEditRouteDistanceTV : mRVC.mRouteDistanceTV;
        distance.setVisibility(points.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        mRVC.clearEnabled();
        mRVC.mEditRmvLastPntTV.setEnabled(true);
    }

    @Override
    public void routedeleted() {
        mapView.invalidate();
    }

    @Override
    public void routesLoaded(RouteManagerDB saveroute) {
        drawRoute();
    }

    /**
     * Asks for the location permission and a GPS that is on, then starts the GPS and the flow that
     * needs it (1 track, 2 route); a permission granted later resumes that flow.
     */
    public void checkGpsTrackPermission(int flow) {
        gpsFlow = flow;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utility.requestGpsPermission(this);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, R.string.accracy_gps, Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        gpsOn = true;
        mapView.setUserLocationEnabled(true);
        if (flow == 2) {
            mRVC.startingRoute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.REQUEST_GPS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkGpsTrackPermission(gpsFlow);
        }
    }

    /**
     * A fix goes to the route panel while a route is followed, else to the speed shown on the map.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (a1 == 3 && mRVC.rteStarted) {
            mRVC.updateData(new CLocation(location, useMetricUnits()));
        } else {
            updateSpeed(location, a1);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Set on the map while a route is followed; the map's location overlay itself stops following
     * on a drag, so the touch goes on to the map.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Fixes stay in metres and m/s: distMf and speedMF convert from those.
     */
    public boolean useMetricUnits() {
        return true;
    }

    public void updateSpeed(Location location, int mode) {
        appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
        double speed = location == null ? 0 : location.getSpeed() * speedMF[appUnitsVal];
        ((TextView) speedLayout).setText(String.format(Locale.US, "%.1f %s", speed, speedUnits[appUnitsVal]));
    }

    /**
     * The heading line: a red line from the fix ahead along its course, when the setting is on.
     */
    public void addRedLineAtGps(Location location) {
        if (redLine != null) {
            mapView.removeMarker(redLine);
            redLine = null;
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE) == 1) {
            int h = (int) (120 * getResources().getDisplayMetrics().density);
            Bitmap line = Bitmap.createBitmap(4, 2 * h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            new Canvas(line).drawRect(0, 0, 4, h, paint);
            redLine = new Marker("", "", new LatLng(location.getLatitude(), location.getLongitude()));
            redLine.setMarker(getRotateDrawable(line, (int) location.getBearing()));
            redLine.setAnchor(mHotspot);
            mapView.addMarker(redLine);
        }
    }

    /**
     * A route point's marker: its number on a blue disc, or a red one for the point steered to.
     */
    public Bitmap writeTextOnDrawable(String text, boolean red) {
        float d = getResources().getDisplayMetrics().density;
        int size = (int) (28 * d);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(red ? Color.RED : Color.BLUE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    public Drawable getRotateDrawable(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return new BitmapDrawable(getResources(), Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void drawFavoritesOnMap() {
        for (Add favourite : new TableControllerFavourite(this).read()) {
            mapView.addMarker(new MarkersBubbleView(favourite.name, favourite.desc, new LatLng(favourite.lat, favourite.log)));
        }
    }

    @Override
    public void onScroll(ScrollEvent event) {
    }

    @Override
    public void onZoom(ZoomEvent event) {
        mZoomCount = event.getZoomLevel();
    }

    @Override
    public void onRotate(RotateEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        LatLng center = mapView.getCenter();
        ConfigData.setIRealCfg(ConfigField.CFG_LATITUDE_VALUE, center.getLatitude());
        ConfigData.setIRealCfg(ConfigField.CFG_LONGITUDE_VALUE, center.getLongitude());
        ConfigData.setIRealCfg(ConfigField.CFG_ZOOM_VALUE, mapView.getZoomLevel());
        ConfigData.save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainactivity == this) {
            mainactivity = null;
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }
}
