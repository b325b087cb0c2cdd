package com.zaldabex.marineapp.worldviewer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.zaldabex.marineapp.worldviewer.aclib.FTMapboxTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FTWebTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.AddMarker;
import com.zaldabex.marineapp.worldviewer.markerlib.MarkerActivity;
import com.zaldabex.marineapp.worldviewer.markerlib.Markerslist;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.markerlib.Utility;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.Search1;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.tipViews.MarkersBubbleView;
import com.zaldabex.marineapp.worldviewer.tipViews.MarkersInfoWindow;

import java.io.File;
import java.util.ArrayList;

/**
 * The map screen. Other parts reach it through its static fields and the running instance in
 * mainactivity.
 */
public class MainActivity extends AppCompatActivity implements MapListener, NavigationView.OnNavigationItemSelectedListener,
        MapViewListener {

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
     * Favourites: the markers drawn from the favourites table, their one bubble, and the
     * destination favourite that MarkerActivity saved (result 16).
     */
    public boolean hasgpsindevice;
    ArrayList<Marker> favMarkers = new ArrayList<>();
    MarkersInfoWindow favInfoWindow;
    public String destMarkerName;
    public LatLng destPosition;
    static final int MARKER_DETAILS = 1, FAVOURITES_LIST = 2, FAVOURITE_EDIT = 3;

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

        hasgpsindevice = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        mapView.setMapViewListener(this);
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
        else
            Utility.requestGpsPermission(this);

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
     * Results of the favourites screens: favourites are drawn anew, and the map is centred on the
     * point that the result carries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4: // MarkerActivity: back, or a favourite added at the point
            case 6: // AddMarker: a favourite changed or deleted
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                    drawFavoritesOnMap();
                break;
            case 16: // MarkerActivity: the point saved as the destination favourite
                destMarkerName = data.getStringExtra("Destmarkername");
                destPosition = extraPoint(data);
                // then as for a favourite added there
            case 3: // AddMarker: favourite added
            case 22:
            case 23: // Markerslist: favourite added
            case 41: // AddMarker: show on map
            case 21: // Markerslist: show on map, changed or deleted
                if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1)
                    drawFavoritesOnMap();
                if (extraPoint(data) != null)
                    mapView.setCenter(extraPoint(data));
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utility.REQUEST_GPS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            mapView.setUserLocationEnabled(true);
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
    public void onTapMap(MapView pMapView, ILatLng pPosition) {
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
