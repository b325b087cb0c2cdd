package com.zaldabex.marineapp.worldviewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.mapbox.mapboxsdk.views.util.Projection;
import com.zaldabex.marineapp.worldviewer.appUtilityViews.SettingsMenu;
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
import com.zaldabex.marineapp.worldviewer.aclib.RMProjectedPoint;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.ChartCatalog;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.OfflineChartManager;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.ChartPojo;
import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.OfflineChartsListPojo;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.CommonMain;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.FilesDialog;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.GpxParser;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.KmlParser;
import com.zaldabex.marineapp.worldviewer.kmlgpxlib.KmzParser;
import com.zaldabex.marineapp.worldviewer.locationListners.CLocation;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfigField;
import com.zaldabex.marineapp.worldviewer.aisLib.AISMarkerReader;
import com.zaldabex.marineapp.worldviewer.aisLib.AisCallOutView;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDataBaseDownloadManager;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDatabase;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDetailsViewController;
import com.zaldabex.marineapp.worldviewer.aisLib.AisInfoWindow;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMenuViewController;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.AddMarker;
import com.zaldabex.marineapp.worldviewer.markerlib.MarkerActivity;
import com.zaldabex.marineapp.worldviewer.markerlib.Markerslist;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search1;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.gson.Gson;
import com.zaldabex.marineapp.worldviewer.tipViews.MarkersBubbleView;
import com.zaldabex.marineapp.worldviewer.tipViews.MarkersInfoWindow;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackList;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackViewController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.zaldabex.marineapp.worldviewer.routelib.RouteManagerDB;
import com.zaldabex.marineapp.worldviewer.routelib.RouteManagerDelegate;
import com.zaldabex.marineapp.worldviewer.routelib.RoutePojo;
import com.zaldabex.marineapp.worldviewer.routelib.RouteState;
import com.zaldabex.marineapp.worldviewer.routelib.RouteViewController;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
        AisDataBaseDownloadManager.AisDownloadMangerInterface, ChartCatalog.ChartInterface, LocationListener,
        RouteManagerDelegate, View.OnTouchListener {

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
     * Offline charts: the catalogue dialog, the download progress bar's layout and text, and the
     * downloaded chart shown while the map type is OFFLINE_MAP (the drawer's Offline item).
     */
    public static Dialog chartCatalogDialog;
    public View progresslayout;
    public TextView progresstext;
    OfflineChartsListPojo offlineChart;
    static final int OFFLINE_MAP = 7;

    /**
     * Favourites: the markers drawn from the favourites table and their one bubble.
     */
    public boolean hasgpsindevice;
    ArrayList<Marker> favMarkers = new ArrayList<>();
    MarkersInfoWindow favInfoWindow;
    static final int MARKER_DETAILS = 1, FAVOURITES_LIST = 2, FAVOURITE_EDIT = 3;

    /**
     * Mapbox map ids of the online map types 1..6; type 0 is the nautical chart.
     */
    static final String[] MAPBOX_TYPES = {"mapbox.streets", "mapbox.satellite", "mapbox.streets-satellite",
            "mapbox.outdoors", "mapbox.light", "mapbox.dark"};

    public static Dialog aisMainDialog, aisDetailsDialog;
    public static AisDetailsViewController aisDVC;
    public static View aisProgressBar;
    public AisDataBaseDownloadManager aisBroadcastReceiver;
    public Handler downloadAisDbHandler;
    /**
     * Downloads the vessel database (bulk until it has been imported, then the update) and runs
     * again every AIS_CFG_FIELD_AUTO_UPDATE minutes.
     */
    public Runnable downloadAisDbRunnable;
    public AisInfoWindow aisInfoWindow;
    /**
     * The vessels on the map, one marker each; a tap opens the vessel's callout.
     */
    ItemizedIconOverlay aisOverlay;
    /**
     * Indexed by CFG_DISTANCE_UNITS (metres, yards, feet, nautical miles). Column 0 turns metres
     * into the large unit and column 1 the large unit into the small one; the labels are for
     * small, medium and large distances.
     */
    public double[][] distMf = {{0.001, 1000d}, {0.000621371, 1760d}, {0.000539957, 6076.12}, {0.000539957, 6076.12}};
    public String[][] distUnits = {{"Mt", "Km", "Km"}, {"Yd", "Mi", "Mi"}, {"Ft", "Nm", "Nm"}, {"Nm", "Nm", "Nm"}};

    /**
     * Tracks: the track dialog and the saved-track list, the recording panel's controller and the
     * running track's details view that it fills; tracktrue while the panel is up.
     */
    public static Dialog trackmaindia, tracklistdia;
    public TrackViewController tvc;
    public boolean tracktrue;
    public View trckdialog;
    static final int SEARCH = 5;

    /**
     * GPS (shared with routes): the navigation mode a1 (1 GPS, 2 destination, 3 route), the map
     * views that the track and route code show and hide, the current speed, and the flow waiting
     * for the GPS permission (1 track, 2 route). speedMF turns m/s into the speed unit of
     * CFG_DISTANCE_UNITS.
     */
    public int a1 = 1, appUnitsVal;
    public boolean gpsOn, setasdest;
    public View speedLayout, time, centercurs;
    public ImageView gpsImageBtn;
    public Marker directionArrowMarker, redLine, destmarker;
    public double speed;
    public int speedInt, speedDec;
    public double[] speedMF = {3.6, 2.2369363, 1.9438445, 1.9438445};
    public String[] speedUnits = {"Kmh", "Mph", "Kn", "Kn"};
    int gpsFlow;
    /**
     * Routes: the route store, the route dialogs and the route panel's controller, the route being
     * drawn (its line and numbered markers), the measure tool's marks and line.
     */
    public static RouteManagerDB mRouteMang;
    public static Dialog routemaindia, routelistdia, routeclickeddia;
    public RouteViewController mRVC;
    public boolean routefeature, measureOn;
    public View mRouteMsgView, distanceDisplay, rteFullDetailsView;
    public Marker marker1, marker2;
    public PathOverlay ll, measureLineOverlay;
    public PointF mHotspot = new PointF(0.5f, 0.5f);
    public InfoWindow arrowtool;
    RoutePojo drawnRoute;
    PathOverlay rteLine;
    ArrayList<Marker> rteMarkers = new ArrayList<>();

    /**
     * Settings and the map screen's own tools: the settings dialog; the centre cursor's position
     * (cursordet); the destination or man overboard mark (destmarker) with distdes, its distance in
     * metres from the last fix (myLocation), shown in time; measuring (measureOn: marker1, marker2,
     * the line between them and markerDistance in metres, shown in distanceDisplay); scaleDistance,
     * the metres that the scale bar spans; the map type or chart name; navMode, the mode of the
     * last updateSpeed.
     */
    public static Dialog appSettingsDialog;
    public View cursordet, mobbtn, currentChartNameVal, scaleText;
    public boolean mobfeature;
    public float markerDistance, distdes, scaleDistance, course;
    public Location myLocation;
    public int navMode = 1;
    int measureTaps;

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
        // its views take the download broadcasts of an automatic update before the menu is opened
        acmenu.init(getLayoutInflater().inflate(R.layout.acmenu, null));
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
        aisProgressBar = findViewById(R.id.aisProgressBar);
        aisDVC = new AisDetailsViewController(this);
        aisInfoWindow = new AisInfoWindow(inflater.inflate(R.layout.ais_callout, null), this, mapView);
        aisOverlay = new ItemizedIconOverlay(this, new ArrayList<Marker>(), new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
            public boolean onItemSingleTapUp(int index, Marker item) {
                new AisCallOutView((AisMarker) item.getRelatedObject(), MainActivity.this).showBubble(aisInfoWindow, mapView, true);
                return true;
            }

            public boolean onItemLongPress(int index, Marker item) {
                return false;
            }
        });
        mapView.addItemizedOverlay(aisOverlay);
        aisBroadcastReceiver = new AisDataBaseDownloadManager(this, this);
        aisBroadcastReceiver.init(this);
        downloadAisDbHandler = new Handler();
        downloadAisDbRunnable = new Runnable() {
            public void run() {
                aisBroadcastReceiver.DownloadDataBase(ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED) == 1 ? 2 : 1);
                long minutes = AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE);
                if (minutes > 0) {
                    downloadAisDbHandler.postDelayed(this, minutes * 60000);
                }
            }
        };
        findViewById(R.id.aisBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayAisMenu();
            }
        });
        drawAisVessels();
        // Keeps imported vessels current; the first download starts from the AIS menu or settings.
        if (ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED) == 1 && AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE) == 1
                && AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE) != 0) {
            downloadAisDbHandler.post(downloadAisDbRunnable);
        }

        progresslayout = findViewById(R.id.progresslayout);
        progresstext = findViewById(R.id.progresstext);
        OfflineChartManager.init(this);
        if (ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE) == OFFLINE_MAP) {
            showOfflineChart();
        }

        hasgpsindevice = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        findViewById(R.id.favListBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Markerslist.class);
                i.putExtra("myinfo", false);
                startActivityForResult(i, FAVOURITES_LIST);
            }
        });
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
            drawFavoritesOnMap();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mapView.setUserLocationEnabled(true);

        speedLayout = findViewById(R.id.speedLayout);
        time = findViewById(R.id.time);
        centercurs = findViewById(R.id.centercurs);
        gpsImageBtn = findViewById(R.id.gpsImageBtn);
        gpsImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkGpsTrackPermission(0);
                gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1)
                    centercurs.setVisibility(View.INVISIBLE);
                mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
            }
        });
        mRouteMang = new RouteManagerDB(this, this);
        mRVC = new RouteViewController(this, (RelativeLayout) findViewById(R.id.routePanel));
        mRouteMsgView = findViewById(R.id.routeMsg);
        distanceDisplay = findViewById(R.id.distanceDisplay);
        arrowtool = new InfoWindow(R.layout.tooltip, mapView);
        updateSpeed(null, a1);
        drawRoute();
        tvc = new TrackViewController(this, (RelativeLayout) findViewById(R.id.trackPanel));
        drawSavedTracks();
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Search.class);
                i.putExtra("itIsFrom", 0);
                i.putExtra("markerLat", mapView.getCenter().getLatitude());
                i.putExtra("markerLon", mapView.getCenter().getLongitude());
                startActivityForResult(i, SEARCH);
            }
        });

        cursordet = findViewById(R.id.cursordet);
        mobbtn = findViewById(R.id.mobbtn);
        currentChartNameVal = findViewById(R.id.currentChartNameVal);
        scaleText = findViewById(R.id.scaleText);
        findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displaySettings();
            }
        });
        findViewById(R.id.measureBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                measureFun();
            }
        });
        mobbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                manOverboard();
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopNavigation();
            }
        });
        int cursorOn = ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1 ? View.VISIBLE : View.INVISIBLE;
        cursordet.setVisibility(cursorOn);
        centercurs.setVisibility(cursorOn);
        mobbtn.setVisibility(ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_MOB_ICON) == 1 ? View.VISIBLE : View.INVISIBLE);
        if (ConfigData.getIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON) == 1)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showMapButtons();
        displayChartNameFun();
        displayLatLngText();
        updateScale();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            updatelocations();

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
     * Puts the online layer of the stored map type on the map; on Offline it sets the current source
     * again.
     */
    public void checkLayerData() {
        int type = (int) ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE);
        if (type == OFFLINE_MAP && offlineChart != null) {
            mapView.getTileProvider().clearTileMemoryCache();
            mapView.getTileProvider().clearTileDiskCache();
            mapView.setTileSource(mapView.getTileProvider().getTileSource());
        }
        if (type < 0 || type >= layers.size()) {
            return;
        }
        navigationView.getMenu().getItem(1).getSubMenu().getItem(type).setChecked(true);
        if (TileSourceLayers.cache != null) {
            TileSourceLayers.cache.purgeMemoryCache();
            TileSourceLayers.cache.purgeDiskCache();
        }
        mapView.setTileSource(layers.get(type));
        displayChartNameFun();
    }

    /**
     * Drops the cached composite tiles and sets the current source again, so that layer flags and
     * markers are drawn anew.
     */
    public static void reloadAcTiles() {
        if (mainactivity != null) {
            mainactivity.checkLayerData();
            mainactivity.drawAisVessels();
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
        } else if (id == R.id.nav_tracks) {
            displayTrack(0, "");
        } else if (id == R.id.nav_charts) {
            displayChartCatalog();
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
        } else if (item.getGroupId() == R.id.group_maptype && item.getOrder() == OFFLINE_MAP) {
            showOfflineChart();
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
     * Draws every stored favourite as a marker; a tap on a marker's bubble opens it in AddMarker.
     */
    public void drawFavoritesOnMap() {
        for (Marker m : favMarkers)
            mapView.removeMarker(m);
        favMarkers.clear();
        if (favInfoWindow == null) {
            favInfoWindow = new MarkersInfoWindow(getLayoutInflater().inflate(R.layout.markers_bubble, null), mapView, 1);
            favInfoWindow.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Marker m = favInfoWindow.getBoundMarker();
                        favInfoWindow.close();
                        if (m != null) {
                            Intent i = new Intent(MainActivity.this, AddMarker.class);
                            i.putExtra("click", true);
                            i.putExtra("id", m.getTitle());
                            i.putExtra("markerLat", m.getPoint().getLatitude());
                            i.putExtra("markerLon", m.getPoint().getLongitude());
                            startActivityForResult(i, FAVOURITE_EDIT);
                        }
                    }
                    return true;
                }
            });
        }
        for (Add fav : new TableControllerFavourite(this).read()) {
            MarkersBubbleView m = new MarkersBubbleView(fav.name, fav.desc, new LatLng(fav.lat, fav.log));
            m.setMarker(ContextCompat.getDrawable(this, R.drawable.fav_marker));
            m.setToolTip(favInfoWindow);
            mapView.addMarker(m);
            favMarkers.add(m);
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
     * While a route is drawn or edited a tap adds a route point there, while measuring it places a
     * measure point; otherwise a tap near an AC marker drawn on the map (zoom 13 and more) opens its
     * bubble.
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
        if (measureOn) {
            measureTap(new LatLng(pPosition.getLatitude(), pPosition.getLongitude()));
            return;
        }
        ACMarker m = null;
        if (pMapView.getZoomLevel() >= 13) {
            // the closest marker of any type: each source is searched with the best so far
            double closest = Double.MAX_VALUE;
            RMProjectedPoint c = ftacsrc[0].getMetersFromLatlons(pPosition.getLatitude(), pPosition.getLongitude());
            for (int i = 0; i < ftacsrc.length; i++) {
                m = ftacsrc[i].getPlaceMarkAt(pPosition, pMapView, closest, m);
                if (m != null) {
                    closest = (m.pnt.x - c.x) * (m.pnt.x - c.x) + (m.pnt.y - c.y) * (m.pnt.y - c.y);
                }
            }
        }
        if (m != null) {
            new AcCaalloutview(m, this).showBubble(acinfo, pMapView, true);
        } else {
            acinfo.close();
        }
    }

    /**
     * Results of the favourites screens: favourites are drawn anew, and the map is centred on the
     * point that the result carries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4: // MarkerActivity: back, or a favourite added at the point
            case 6: // AddMarker: a favourite changed or deleted
            case 13: // Search's favourites: a favourite changed or deleted
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                    drawFavoritesOnMap();
                break;
            case 16: // MarkerActivity: the point saved as the destination favourite
                String destMarkerName = data.getStringExtra("Destmarkername");
                LatLng destPosition = extraPoint(data);
                if (destPosition != null) {
                    newDestMarker(destMarkerName, destPosition, R.drawable.dest_marker);
                    setasdestfun(1);
                }
                // then as for a favourite added there
            case 3: // AddMarker: favourite added
            case 22:
            case 23: // Markerslist: favourite added
            case 41: // AddMarker: show on map
            case 21: // Markerslist: show on map, changed or deleted
            case 46: // Search's favourites: show on map
            case 15: // Search's my info: a point to show
            case 47:
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                    drawFavoritesOnMap();
                if (extraPoint(data) != null)
                    mapView.setCenter(extraPoint(data));
                break;
            case 33: // Search's position: a position favourite saved there
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                    drawFavoritesOnMap();
                mapView.setCenter(new LatLng(Double.parseDouble(data.getStringExtra("mPosistionLat")),
                        Double.parseDouble(data.getStringExtra("mPosistionLon"))));
                break;
            case 8: // Search: a place found or a position entered
                mapView.setCenter(new LatLng(Double.parseDouble(data.getStringExtra("n")), Double.parseDouble(data.getStringExtra("n1"))));
                break;
            case 26: // Search's tracks: a track's details
                displayTrack(1, data.getStringExtra("tracklatlngname"));
                break;
            case 32:
                displayTrack(1, data.getStringExtra("tracklat"));
                break;
            case 10: // Search: back, the map stays as it was
                break;
        }
    }

    /**
     * The markerLat/markerLon of a result: AddMarker puts its wheel position as floats, the other
     * screens put doubles.
     */
    private static LatLng extraPoint(Intent data) {
        Bundle b = data == null ? null : data.getExtras();
        if (b == null || !(b.get("markerLat") instanceof Number) || !(b.get("markerLon") instanceof Number))
            return null;
        return new LatLng(((Number) b.get("markerLat")).doubleValue(), ((Number) b.get("markerLon")).doubleValue());
    }

    /**
     * A long press on the map opens the details of that point.
     */
    @Override
    public void onLongPressMap(MapView pMapView, ILatLng pPosition) {
        Intent i = new Intent(this, MarkerActivity.class);
        i.putExtra("markerLat", pPosition.getLatitude());
        i.putExtra("markerLon", pPosition.getLongitude());
        startActivityForResult(i, MARKER_DETAILS);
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
        // kmzdone follows and shows the error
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

    /**
     * Opens the AIS menu (on/off, vessel categories, auto update, Done, Download).
     */
    public void displayAisMenu() {
        View aisMenuView = new AisMenuViewController(this).init(getLayoutInflater().inflate(R.layout.ais_menu, null));
        aisMainDialog = new Dialog(this, R.style.MaterialDialogSheet);
        aisMainDialog.setContentView(aisMenuView);
        aisMainDialog.getWindow().setLayout((int) (width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        aisMainDialog.getWindow().setGravity(Gravity.CENTER);
        aisMainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aisMainDialog.show();
    }

    /**
     * Puts the downloaded vessels of the categories switched on in the AIS menu on the map.
     */
    public void drawAisVessels() {
        ArrayList<Marker> vessels = new ArrayList<>();
        AISMarkerReader reader = AisDatabase.startMarkerReader();
        while (reader.gotoNext()) {
            AisMarker m = reader.getMarker();
            if (AISConfig.getIntCfg(AisMenuViewController.configflds[m.vesselType]) == 1) {
                Marker marker = new Marker(mapView, m.vesselName, m.vesselDest, m.loc);
                marker.setMarker(new BitmapDrawable(getResources(), AisDatabase.getAisIcon(m.vesselIcon)));
                marker.setRelatedObject(m);
                vessels.add(marker);
            }
        }
        aisOverlay.removeAllItems();
        aisOverlay.addItems(vessels);
        mapView.invalidate();
    }

    /**
     * The vessel database has been downloaded and imported: marks it imported and draws the
     * vessels.
     */
    @Override
    public void aisDownloadMangerDone() {
        runOnUiThread(new Runnable() {
            public void run() {
                ConfigData.setIntCfg(ConfigField.CFG_AIS_DB_IMPORTED, 1);
                ConfigData.save();
                AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING, 0);
                AISConfig.save();
                aisProgressBar.setVisibility(View.GONE);
                drawAisVessels();
            }
        });
    }

    /**
     * The update has been merged into the vessel database: the vessels are drawn at their new
     * positions.
     */
    @Override
    public void aisUpdateMangerDone() {
        aisDownloadMangerDone();
    }

    /**
     * Opens the chart catalogue over the lower half of the map, so the chart outlines it draws stay
     * in sight.
     */
    public void displayChartCatalog() {
        chartCatalogDialog = new Dialog(this, R.style.MaterialDialogSheet);
        chartCatalogDialog.setContentView(new ChartCatalog(this, this).init(getLayoutInflater().inflate(R.layout.chartcatalog, null)));
        chartCatalogDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height / 2);
        chartCatalogDialog.getWindow().setGravity(Gravity.BOTTOM);
        chartCatalogDialog.show();
    }

    /**
     * Shows the selected downloaded chart (its position in chart_list is CFG_SELECTED_CHART_INDEX);
     * with none yet, opens the catalogue to download one.
     */
    void showOfflineChart() {
        OfflineChartsListPojo chart = null;
        InputStreamReader reader = null;
        try {
            int index = Integer.parseInt(ConfigData.getCfg(ConfigField.CFG_SELECTED_CHART_INDEX));
            reader = new InputStreamReader(getResources().openRawResource(R.raw.chart_list), "UTF-8");
            ChartPojo charts = new Gson().fromJson(reader, ChartPojo.class);
            chart = charts.getOfflineChartsList().get(index);
        } catch (Exception e) {
            System.out.print("Exception is" + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (chart != null) {
            offlineViewClicked(chart);
        } else {
            if (ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE) == OFFLINE_MAP) {
                ConfigData.setIntCfg(ConfigField.CFG_MAPTYPE, 0);
                ConfigData.save();
            }
            checkLayerData();
            displayChartCatalog();
        }
    }

    /**
     * Switches the map to the Offline type and the downloaded chart, then puts that chart's file
     * for the current zoom on the map.
     */
    public void offlineViewClicked(OfflineChartsListPojo chart) {
        selectedChart(chart);
        OfflineChartManager.setMBTiles(chart);
    }

    /**
     * The map type becomes Offline with this chart, and both tile caches are emptied.
     */
    @Override
    public void selectedChart(OfflineChartsListPojo chart) {
        offlineChart = chart;
        ConfigData.setIntCfg(ConfigField.CFG_MAPTYPE, OFFLINE_MAP);
        ConfigData.save();
        navigationView.getMenu().getItem(1).getSubMenu().getItem(OFFLINE_MAP).setChecked(true);
        mapView.getTileProvider().clearTileMemoryCache();
        mapView.getTileProvider().clearTileDiskCache();
        displayChartNameFun();
    }

    /**
     * Opens the track dialog: isTrackFront 0 for the running or last track, 1 for the saved track
     * whose table is name.
     */
    public void displayTrack(int isTrackFront, String name) {
        trackmaindia = new Dialog(this, R.style.MaterialDialogSheet);
        trackmaindia.setContentView(tvc.init(getLayoutInflater().inflate(R.layout.trackmain, null), isTrackFront, name));
        trackmaindia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        trackmaindia.show();
    }

    public void displayTrackList() {
        tracklistdia = new Dialog(this, R.style.MaterialDialogSheet);
        tracklistdia.setContentView(tvc.inittracklist(getLayoutInflater().inflate(R.layout.tracklist, null)));
        tracklistdia.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tracklistdia.show();
        tvc.traclistpop();
    }

    /**
     * Puts the saved tracks that are on on the map, one green line per segment.
     */
    void drawSavedTracks() {
        for (TrackList track : tvc.ttc.read()) {
            if ("on".equals(track.trackonoff)) {
                for (int i = 1; i <= track.segcount; i++) {
                    mapView.addOverlay(tvc.ttc.map1.get(track.trackLatLng + i));
                }
            }
        }
    }

    /**
     * Asks for the location permission and a GPS that is on, then starts the GPS and the flow that
     * needs it (0 none: the GPS button, 1 track: the track dialog's start, 2 route); a permission
     * granted later resumes it.
     */
    public void checkGpsTrackPermission(int flow) {
        gpsFlow = flow;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utility.requestGpsPermission(this);
            return;
        }
        if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, R.string.accracy_gps, Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        updatelocations();
        gpsOn = true;
        mapView.setUserLocationEnabled(true);
        if (flow == 1 && trackmaindia != null && trackmaindia.isShowing()) {
            trackmaindia.findViewById(R.id.startT).performClick();
        }
        if (flow == 2) {
            mRVC.startingRoute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.REQUEST_GPS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkGpsTrackPermission(gpsFlow);
        } else if (requestCode == 7 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Settings saved AIS on without storage permission: AIS starts now as Save would have.
            for (int i = 0; i < 9; i++) {
                AISConfig.setIntCfg(AisMenuViewController.configflds[i], 1L);
            }
            AISConfig.save();
            downloadAisDbHandler.post(downloadAisDbRunnable);
            reloadAcTiles();
        }
    }

    /**
     * GPS fixes come to this screen from here on; a paused track stops them with removelocation().
     */
    public void updatelocations() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
    }

    public void removelocation() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * While a track records, each fix is a point of it; a fix goes to the route panel while a
     * route is followed, else to the speed shown on the map and the heading line (not while a track
     * records). A map not north up turns with each fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        orientMap(location);
        if (TrackViewController.gpstrack) {
            tvc.updatelocation(new CLocation(location, useMetricUnits()), (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        }
        if (a1 == 3 && mRVC.rteStarted) {
            mRVC.updateData(new CLocation(location, useMetricUnits()));
        } else {
            updateSpeed(location, a1);
            if (!tracktrue) {
                addRedLineAtGps(location);
            }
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
     * Fixes stay in metres and m/s: distMf and speedMF convert from those.
     */
    public boolean useMetricUnits() {
        return true;
    }

    /**
     * The fix's speed (0 without one) in the unit of CFG_DISTANCE_UNITS, kept to one decimal in
     * speedInt and speedDec and shown in speedLayout. In mode 2 the fix also gives the distance to
     * destmarker and the arrow that points to it.
     */
    public void updateSpeed(Location location, int mode) {
        appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
        speed = location == null ? 0 : location.getSpeed() * speedMF[appUnitsVal];
        double rounded = Math.round(speed * 10) / 10.0;
        speedInt = (int) rounded;
        speedDec = (int) Math.round((rounded - speedInt) * 10);
        ((TextView) speedLayout).setText(speedInt + "." + speedDec + " " + speedUnits[appUnitsVal]);
        navMode = mode;
        if (mode == 2 && (setasdest || mobfeature)) {
            if (location != null) {
                LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                float[] db = distanceBearing(here, destmarker.getPoint());
                distdes = db[0];
                mapView.removeMarker(directionArrowMarker);
                directionArrowMarker = new Marker("", "", here);
                directionArrowMarker.setMarker(getRotateDrawable(BitmapFactory.decodeResource(getResources(), R.mipmap.a), Math.round(db[1] + mapView.getMapOrientation())));
                directionArrowMarker.setAnchor(mHotspot);
                mapView.addMarker(directionArrowMarker);
            }
            displayDistanceConverterFav(distdes, appUnitsVal);
        }
    }

    /**
     * Steers to destmarker (again): 1 a destination, 2 a man overboard mark (navigation mode 2);
     * time shows its name and distance.
     */
    public void setasdestfun(int mode) {
        a1 = 2;
        setasdest = mode == 1;
        mobfeature = mode == 2;
        time.setVisibility(View.VISIBLE);
        updateSpeed(myLocation, a1);
    }

    /**
     * Opens the settings; Save applies them to this screen and closes the dialog, and the closing
     * puts on the ones that Save leaves to this screen (map buttons, orientation).
     */
    public void displaySettings() {
        appSettingsDialog = new Dialog(this, R.style.MaterialDialogSheet);
        appSettingsDialog.setContentView(new SettingsMenu(this).init(getLayoutInflater().inflate(R.layout.settings_menu, null)));
        appSettingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                showMapButtons();
                orientMap(myLocation);
            }
        });
        appSettingsDialog.show();
    }

    /**
     * With CFG_DISPLAY_ALL_BUTTONS off, the map keeps only its menu, favourites, search and settings
     * buttons.
     */
    void showMapButtons() {
        int shown = ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_ALL_BUTTONS) == 1 ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.acBtn, R.id.aisBtn, R.id.measureBtn}) {
            findViewById(id).setVisibility(shown);
        }
    }

    /**
     * North up (0) keeps the map still; head up (1) and course up (2) turn it so that the fix's
     * course points up.
     */
    void orientMap(Location location) {
        if (ConfigData.getIntCfg(ConfigField.CFG_MAP_ORIENTATION) == 0) {
            mapView.setMapOrientation(0);
        } else if (location != null && location.hasBearing()) {
            mapView.setMapOrientation(-location.getBearing());
        }
    }

    /**
     * The map type's name, or the offline chart's, when CFG_DISPLAY_CHART_NAME is on.
     */
    public void displayChartNameFun() {
        if (currentChartNameVal == null) {
            return;
        }
        int type = (int) ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE);
        ((TextView) currentChartNameVal).setText(type == OFFLINE_MAP && offlineChart != null ? offlineChart.getChartName()
                : navigationView.getMenu().getItem(1).getSubMenu().getItem(type).getTitle());
        currentChartNameVal.setVisibility(ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CHART_NAME) == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The map centre (the cursor) in the format of CFG_COORDINATE_UNITS.
     */
    public void displayLatLngText() {
        LatLng center = mapView.getCenter();
        ((TextView) cursordet).setText(lat(center.getLatitude()).trim() + "  " + lon(center.getLongitude()));
    }

    /**
     * The scale bar spans its own width in pixels at the map centre's latitude and zoom.
     */
    void updateScale() {
        scaleDistance = (float) (Projection.groundResolution(mapView.getCenter().getLatitude(), mZoomCount) * scaleText.getLayoutParams().width);
        displayScaleConverter(scaleDistance, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
    }

    /**
     * Metres in the distance unit k (CFG_DISTANCE_UNITS), as the AIS views show them: below 0.1 of
     * the large unit in the small one (nautical miles alone keep two decimals), up to 10 with one
     * decimal (kilometres stay metres up to 1), above that whole.
     */
    String distanceText(float metres, int k) {
        double value = metres * distMf[k][0];
        if (value < 0.1) {
            return k == 3 ? Math.round(value * 100) / 100d + distUnits[k][0] : Math.round(value * distMf[k][1]) + distUnits[k][0];
        } else if (value <= 10) {
            return value <= 1 && k == 0 ? Math.round(value * distMf[k][1]) + distUnits[k][0] : Math.round(value * 10) / 10d + distUnits[k][1];
        }
        return Math.round(value) + " " + distUnits[k][2];
    }

    /**
     * The measured distance, once measuring.
     */
    public void displayDistanceConverter(float metres, int k) {
        if (measureOn) {
            ((TextView) distanceDisplay).setText(distanceText(metres, k));
        }
    }

    /**
     * The destination's name and, after a fix, its distance.
     */
    public void displayDistanceConverterFav(float metres, int k) {
        if (setasdest || mobfeature) {
            ((TextView) time).setText(destmarker.getTitle() + (myLocation == null ? "" : " " + distanceText(metres, k)));
        }
    }

    public void displayScaleConverter(float metres, int k) {
        ((TextView) scaleText).setText(distanceText(metres, k));
    }

    /**
     * Distance in metres and initial bearing in degrees from a to b.
     */
    static float[] distanceBearing(LatLng a, LatLng b) {
        float[] result = new float[2];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result;
    }

    /**
     * Puts destmarker, the point to steer to, on the map in place of the one before.
     */
    void newDestMarker(String title, LatLng point, int art) {
        if (destmarker != null) {
            mapView.removeMarker(destmarker);
        }
        destmarker = new Marker(mapView, title, "", point);
        destmarker.setMarker(ContextCompat.getDrawable(this, art));
        mapView.addMarker(destmarker);
    }

    /**
     * Man overboard: a mark at the last fix to steer back to.
     */
    void manOverboard() {
        if (myLocation == null) {
            Toast.makeText(this, R.string.accracy_gps, Toast.LENGTH_LONG).show();
            return;
        }
        newDestMarker(getString(R.string.mob), new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), R.drawable.mob_marker);
        setasdestfun(2);
    }

    /**
     * A tap on the destination readout asks whether to stop steering to it.
     */
    void stopNavigation() {
        if (!setasdest && !mobfeature) {
            return;
        }
        createAlertDialog(getString(R.string.stop_navigation), getString(R.string.stop_navigation_to, destmarker.getTitle()));
        alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertMessageDialog.dismiss();
                mapView.removeMarker(destmarker);
                mapView.removeMarker(directionArrowMarker);
                setasdest = false;
                mobfeature = false;
                a1 = 1;
                time.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The measure button: both measure points start at the map centre, joined by a line; map taps
     * then move the first and the second in turn. Pressed again, measuring ends.
     */
    void measureFun() {
        if (measureOn) {
            mapView.removeOverlay(measureLineOverlay);
            mapView.removeMarker(marker1);
            mapView.removeMarker(marker2);
            distanceDisplay.setVisibility(View.GONE);
            measureOn = false;
            return;
        }
        measureOn = true;
        measureTaps = 0;
        measureLineOverlay = new PathOverlay(Color.RED, 4);
        mapView.addOverlay(measureLineOverlay);
        marker1 = measureMarker(null, "1", mapView.getCenter());
        marker2 = measureMarker(null, "2", mapView.getCenter());
        distanceDisplay.setVisibility(View.VISIBLE);
        drawMeasure();
    }

    void measureTap(LatLng point) {
        if (measureTaps++ % 2 == 0) {
            marker1 = measureMarker(marker1, "1", point);
        } else {
            marker2 = measureMarker(marker2, "2", point);
        }
        drawMeasure();
    }

    Marker measureMarker(Marker old, String label, LatLng point) {
        if (old != null) {
            mapView.removeMarker(old);
        }
        Marker m = new Marker("", "", point);
        m.setMarker(new BitmapDrawable(getResources(), writeTextOnDrawable(label, true)));
        m.setAnchor(mHotspot);
        mapView.addMarker(m);
        return m;
    }

    void drawMeasure() {
        measureLineOverlay.removeAllPoints();
        measureLineOverlay.addPoints(marker1.getPoint(), marker2.getPoint());
        markerDistance = distanceBearing(marker1.getPoint(), marker2.getPoint())[0];
        displayDistanceConverter(markerDistance, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        mapView.invalidate();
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
     * Set on the map while a route is followed; the map's location overlay itself stops following
     * on a drag, so the touch goes on to the map.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The heading line: a red line from the fix ahead along its course (the last fix's course when
     * this one has none), when the setting is on; markers stand upright on the screen, so the line
     * also turns with the map.
     */
    public void addRedLineAtGps(Location location) {
        if (redLine != null) {
            mapView.removeMarker(redLine);
            redLine = null;
        }
        if (location.hasBearing()) {
            course = location.getBearing();
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE) == 1) {
            int h = (int) (120 * getResources().getDisplayMetrics().density);
            Bitmap line = Bitmap.createBitmap(4, 2 * h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            new Canvas(line).drawRect(0, 0, 4, h, paint);
            redLine = new Marker("", "", new LatLng(location.getLatitude(), location.getLongitude()));
            redLine.setMarker(getRotateDrawable(line, Math.round(course + mapView.getMapOrientation())));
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

    @Override
    public void onScroll(ScrollEvent event) {
        displayLatLngText();
        updateScale();
        // a drag by the user ends GPS follow, as it does in the map's location overlay
        if (event.getUserAction()) {
            gpsImageBtn.setImageResource(R.mipmap.gps_off_btn);
            if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1)
                centercurs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onZoom(ZoomEvent event) {
        int band = (int) mZoomCount;
        mZoomCount = event.getZoomLevel();
        updateScale();
        // the offline chart's file changes with the whole zoom level
        if (offlineChart != null && ConfigData.getIntCfg(ConfigField.CFG_MAPTYPE) == OFFLINE_MAP && band != (int) mZoomCount) {
            OfflineChartManager.setMBTiles(offlineChart);
        }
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
        downloadAisDbHandler.removeCallbacks(downloadAisDbRunnable);
        unregisterReceiver(aisBroadcastReceiver);
        removelocation();
        if (mainactivity == this) {
            mainactivity = null;
        }
    }
}
