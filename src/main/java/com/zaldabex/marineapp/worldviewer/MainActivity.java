package com.zaldabex.marineapp.worldviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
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
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search1;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The map screen. Other parts reach it through its static fields and the running instance in
 * mainactivity.
 */
public class MainActivity extends AppCompatActivity implements MapListener, NavigationView.OnNavigationItemSelectedListener, MapViewListener {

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

    public void Parse(String path) {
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
     * A tap near an AC marker drawn on the map (zoom 13 and more) opens its bubble.
     */
    @Override
    public void onTapMap(MapView pMapView, ILatLng pPosition) {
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
    }
}
