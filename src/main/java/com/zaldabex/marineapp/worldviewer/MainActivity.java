package com.zaldabex.marineapp.worldviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.zaldabex.marineapp.worldviewer.aclib.FTMapboxTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FTWebTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfigField;
import com.zaldabex.marineapp.worldviewer.aisLib.AISMarkerReader;
import com.zaldabex.marineapp.worldviewer.aisLib.AisCallOutView;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDataBaseDownloadManager;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDatabase;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDetailsViewController;
import com.zaldabex.marineapp.worldviewer.aisLib.AisInfoWindow;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMenuViewController;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search1;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.io.File;
import java.util.ArrayList;

/**
 * The map screen. Other parts reach it through its static fields and the running instance in
 * mainactivity.
 */
public class MainActivity extends AppCompatActivity implements MapListener, NavigationView.OnNavigationItemSelectedListener,
        AisDataBaseDownloadManager.AisDownloadMangerInterface {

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
        } else if (item.getGroupId() == R.id.group_maptype && item.getOrder() < layers.size()) {
            ConfigData.setIntCfg(ConfigField.CFG_MAPTYPE, item.getOrder());
            ConfigData.save();
            checkLayerData();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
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
        downloadAisDbHandler.removeCallbacks(downloadAisDbRunnable);
        unregisterReceiver(aisBroadcastReceiver);
        if (mainactivity == this) {
            mainactivity = null;
        }
    }
}
