package com.zaldabex.marineapp.worldviewer.markerlib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.locationListners.IBaseGpsListener;
import com.zaldabex.marineapp.worldviewer.searchTabPagerFragments.MyInfoFavoriteList;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.tipViews.TipDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The activity handles its own button taps through onClick, receives the Play services connection
 * callbacks, and is passed to LocationManager as the listener in centerGpsMethod. The location
 * callbacks further down are empty, so the updates that arrive are ignored.
 */
public class AddMarker extends AppCompatActivity implements IBaseGpsListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Result code set by addingMarkerMethod and centerGpsMethod after a new favorite is created,
     * when the extras lack the markerListAdd flag.
     */
    public static final int ADDMARKERTOMARKERACTIVITY = 3;
    /**
     * Request code used by requestStoragePermission. onRequestPermissionsResult has no branch for
     * 0, so a grant made under this code starts nothing by itself.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Request code of the camera intent started in captureImage and matched in onActivityResult.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Request code of the gallery chooser from galleryIntent. onActivityResult hands its data to
     * onSelectFromGalleryResult whatever the result code is.
     */
    private static final int SELECT_FILE = 1;
    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Sub-path under the app's external pictures folder, set in onCreate from the app_name string
     * plus /Images. Because it is static, every instance shares it, and it must be set before any
     * image-file method runs.
     */
    private static String IMAGE_DIRECTORY_NAME;
    ImageView img;
    TextView date;
    TextView time;
    EditText name;
    EditText desc;
    TextView latln;
    Button addMarkerButton;
    TextView sendmail;
    Button showonmap;
    Button centergps;
    Button delete;
    Button update;
    ScrollView scrollView;
    /**
     * Image path of the record loaded by editRecord, null when the record has none. Being public
     * static, it is one value for the whole process rather than one per screen.
     */
    public static String s;
    /**
     * Play services client that is built and connected in onCreate and disconnected in onDestroy.
     * onConnected reads its last known location.
     */
    GoogleApiClient apiClient;
    Location location;
    /**
     * Holds the last position from onConnected. centerGpsMethod overwrites it with the map view's
     * user location before saving.
     */
    double longitude;
    double latitude;
    /**
     * Set only in centerGpsMethod. onDestroy checks it for null before removing the update
     * registration made there.
     */
    LocationManager locationManager;
    /**
     * Camera target file made by createImageFile. previewCapturedImage reads it when the capture
     * returns.
     */
    private File filepath;
    /**
     * Absolute path of the newly chosen image, set by createImageFile, previewCapturedImage or
     * saveImage. It is null until something is picked, and the add paths treat null or an empty
     * string as no new image.
     */
    String current;
    String favName;
    /**
     * Id of the record loaded by editRecord, 0 while adding. Updates and deletes target this id.
     */
    int recordId;
    String favObjName;
    /**
     * Last record read from TableControllerFavourite, either by editRecord or by one of the export
     * methods.
     */
    Add objectStudent;
    /**
     * Trimmed text of the name field. Each save path sets it before calling checkNames, which
     * compares against it.
     */
    String name1;
    /**
     * Stored position of the loaded record. In click mode showPositionDialog seeds the wheels from
     * these, so editRecord has to run first.
     */
    Double markerLatFromDb;
    Double markerLonFromDb;
    /**
     * Position the wheels are seeded from: the stored record's in click mode, and the extras'
     * markerLat/markerLon otherwise.
     */
    Double showPositionLat;
    Double showPositionLon;
    /**
     * Extras of the launching intent, read throughout for the mode flags (add, click, marklist,
     * myinfo, itIsFromNav, markerListAdd), the record id and the marker position.
     */
    Bundle extras;
    /**
     * Value passed to TipDialog by shareMarkersMethod.
     */
    int sendingfile;
    TextView mAddMarkBack;
    /**
     * Records which option was tapped in selectImage, so that a later grant with request code 123
     * can resume the same action.
     */
    String userChoosenTask;


    /**
     * Coordinate dialog, built once in showPositionDialog and shown again each time the position
     * text is tapped.
     */
    Dialog positionDialog;
    /**
     * Each axis has three wheel layouts in one dialog. showPositionDialog makes only the layout
     * for CFG_COORDINATE_UNITS visible, and getLatLngFromPositionWheel reads only that layout's
     * wheels.
     */
    LinearLayout mDmsLatitudeLayout;
    LinearLayout mDmLatitudeLayout;
    LinearLayout mDegLatitudeLayout;
    /**
     * Degrees-minutes-seconds wheels: whole degrees, minutes, seconds and a two-entry direction
     * wheel.
     */
    private NumberPicker mLatitudeDegrees;
    private NumberPicker mLatitudeMinutes;
    private NumberPicker mLatitudeSeconds;
    private NumberPicker mLatitudeDirection;
    /**
     * Degrees-minutes wheels: whole degrees and whole minutes, then three single-digit wheels for
     * the minute fraction, plus direction.
     */
    private NumberPicker mDMLatitudeDegrees;
    private NumberPicker mDMLatitudeMinutes;
    private NumberPicker mLatitudeDMSecondsWheel1;
    private NumberPicker mLatitudeDMSecondsWheel2;
    private NumberPicker mLatitudeDMSecondsWheel3;
    private NumberPicker mDMLatitudeDirection;
    /**
     * Decimal-degree wheels: a +/- direction wheel, whole degrees, and three two-digit wheels that
     * together hold six decimals of the fraction.
     */
    private NumberPicker mLatitudeDegDirection;
    private NumberPicker mDegLatitudeDegrees;
    private NumberPicker mDegLatitudeSeconds;
    private NumberPicker mDegLatitudeSeconds1;
    private NumberPicker mDegLatitudeSeconds2;
    LinearLayout mDmsLongitudeLayout;
    LinearLayout mDmLongitudeLayout;
    LinearLayout mDegLongitudeLayout;
    private NumberPicker mLongitudeDegrees;
    private NumberPicker mLongitudeMinutes;
    private NumberPicker mLongitudeSeconds;
    private NumberPicker mLongitudeDirection;
    private NumberPicker mDMLongitudeDegrees;
    private NumberPicker mDMLongitudeMinutes;
    private NumberPicker mLongitudeDMSecondsWheel1;
    private NumberPicker mLongitudeDMSecondsWheel2;
    private NumberPicker mLongitudeDMSecondsWheel3;
    private NumberPicker mDMLongitudeDirection;
    private NumberPicker mLongitudeDegDirection;
    private NumberPicker mDegLongitudeDegrees;
    private NumberPicker mDegLongitudeSeconds;
    private NumberPicker mDegLongitudeSeconds1;
    private NumberPicker mDegLongitudeSeconds2;
    /**
     * Position read back from the wheels by getLatLngFromPositionWheel. It stays 0 until that
     * method runs, because showPositionDialog works on local variables with the same names.
     */
    float mPositionLatitude = 0.0F;
    float mPositionLongitude = 0.0F;
    /**
     * Scratch values used only while showPositionDialog seeds the fraction wheels.
     */
    String latCents;
    String lonCents;
    String latCent1;
    String latCent2;
    String latCent3;
    String lonCent1;
    String lonCent2;
    String lonCent3;
    double latCent12;
    double latCent34;
    double latCent56;
    /**
     * Position text from MainActivity.lat and lon, which showPositionDialog splits to seed the
     * fraction wheels.
     */
    String latData;
    String lonData;
    double latCents1;
    double lonCents1;
    double lonCent12;
    double lonCent34;
    double lonCent56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Oreo and later the status bar gets the thickblue color, and LIGHT_STATUS_BAR asks for
        // dark icons on it. Older versions make the window full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.thickblue));
            AddMarker.this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            AddMarker.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Every findViewById below depends on the activity_addmark layout being set first.
        AddMarker.this.setContentView(R.layout.activity_addmark);
        latln = (TextView) findViewById(R.id.addMarkerLatLongTxt);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.marktime);
        img = (ImageView) findViewById(R.id.image);
        name = (EditText) findViewById(R.id.name);
        // Puts the cursor after any existing text.
        name.setSelection(name.getText().length());
        desc = (EditText) findViewById(R.id.desc);
        desc.setSelection(desc.getText().length());
        addMarkerButton = (Button) findViewById(R.id.addMarkerButton1);
        sendmail = (TextView) findViewById(R.id.addfavsharetrack);
        mAddMarkBack = (TextView) findViewById(R.id.addmarkback);
        mAddMarkBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        centergps = (Button) findViewById(R.id.centergps);
        delete = (Button) findViewById(R.id.delete);
        update = (Button) findViewById(R.id.update);
        showonmap = (Button) findViewById(R.id.showonmap);

        extras = getIntent().getExtras();
        // Has to be set before any image method runs, since those methods build the folder path
        // from it.
        IMAGE_DIRECTORY_NAME = getResources().getString(R.string.app_name) + "/Images";


        scrollView = (ScrollView) findViewById(R.id.addm);

        // The two-line pattern is split on its newline further down: the clock part goes to the
        // time view and the weekday-and-date part to the date view. Locale.ENGLISH keeps the day
        // and month names in English whatever the device language is.
        DateFormat df = new SimpleDateFormat(" hh:mm\nEEE,dd MMMM yyyy",Locale.ENGLISH);

        Date date_result = new Date();

        // The default name is Favorite_ followed by day, month, two-digit year and 12-hour time
        // with seconds. Screens opened within the same second therefore start with equal names,
        // and checkNames rejects the second one if both are saved.
        final String date_name = new SimpleDateFormat("d_M_yy_h:mm:ss_aa", Locale.getDefault()).format(new Date());
        // Connecting is asynchronous: the last known location reaches latitude and longitude only
        // when onConnected runs later.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();    // build google client for getting location

        apiClient.connect();

        // This value is replaced a few lines down by the date half of the split.
        date.setText(df.format(date_result));

        String[] item = df.format(date_result).split("\n");
        time.setText(item[0]);
        date.setText(item[1]);
        name.setText("Favorite_" + date_name);

        // Shows the position passed in by the caller. In click mode editRecord then replaces it
        // with the stored position.
        latln.setText(MainActivity.lat(extras.getDouble("markerLat")) + " - " + MainActivity.lon(extras.getDouble("markerLon")));
        // Check From Where This Activity Is Called.
        if (extras != null) {
            // Add mode, for a new favorite: delete, update and show-on-map are hidden, and the
            // send view is disabled and blanked.
            if (extras.getBoolean("add")) {
                delete.setVisibility(View.GONE);
                update.setVisibility(View.GONE);
                showonmap.setVisibility(View.GONE);
                sendmail.setEnabled(false);
                sendmail.setText("");
            } else if (extras.getBoolean("click")) {
                String id = extras.getString("id");
                try {
                    AddMarker.this.editRecord(id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showonmap.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                update.setVisibility(View.VISIBLE);
                sendmail.setEnabled(true);
                sendmail.setText(AddMarker.this.getResources().getString(R.string.send_email));
                addMarkerButton.setVisibility(View.GONE);
                centergps.setVisibility(View.GONE);
            }
        }
        // Must come after editRecord, because in click mode the dialog seeds its wheels from
        // markerLatFromDb and markerLonFromDb, which editRecord sets.
        showPositionDialog();      /* Show Position In Degree or Degree, Minute, Second Format.*/
        // All these views go through onClick, which dispatches on the view id.
        addMarkerButton.setOnClickListener(this);
        img.setOnClickListener(this);
        latln.setOnClickListener(this);
        update.setOnClickListener(this);
        delete.setOnClickListener(this);
        showonmap.setOnClickListener(this);
        sendmail.setOnClickListener(this);
        centergps.setOnClickListener(this);
    }

    /**
     * Builds the coordinate dialog and seeds the wheels of the active unit mode from the position.
     * The dialog cannot be cancelled, so Done is the only way out, and Done writes the position it
     * reads into the position text.
     */
    private void showPositionDialog() {
        // Inflate the dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.posti,null);
        positionDialog = new Dialog(this,R.style.MaterialDialogSheet);
        positionDialog.setContentView(dialogView);
        // Width is 90% of MainActivity.width, and the height wraps the content.
        positionDialog.getWindow().setLayout((int) (MainActivity.width *0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        positionDialog.getWindow().setGravity(Gravity.CENTER);
        positionDialog.setCancelable(false);
        positionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get The Position of Marker (Latitude And Longitude) from the intent extras.
        double mPositionLatitude = extras.getDouble("markerLat");
        double mPositionLongitude = extras.getDouble("markerLon");

        // Latitude And Longitude Direction.
        String[] latitudeDirSymbols = new String[]{"N", "S"};
        String[] longitudeDirSymbols = new String[]{"E", "W"};
        String[] mDirectionSymbols = new String[]{"+", "-"};

        // Coordinate Units Layouts for Latitude and Longitude.
        mDmsLatitudeLayout = (LinearLayout) dialogView.findViewById(R.id.dmsLatitudeLayout);
        mDmLatitudeLayout = (LinearLayout) dialogView.findViewById(R.id.dmLatitudeLayout);
        mDegLatitudeLayout = (LinearLayout) dialogView.findViewById(R.id.degreeLatitudeLayout);
        mDmsLongitudeLayout = (LinearLayout) dialogView.findViewById(R.id.dmslongitudeLayout);
        mDmLongitudeLayout = (LinearLayout) dialogView.findViewById(R.id.dmlongitudeLayout);
        mDegLongitudeLayout = (LinearLayout) dialogView.findViewById(R.id.deglongitudeLayout);

        // NumberPicker in DMS Coordinate Units.
        mLatitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.latitudeDegreesWheel);
        mLatitudeMinutes = (NumberPicker) dialogView.findViewById(R.id.latitudeMinutesWheel);
        mLatitudeSeconds = (NumberPicker) dialogView.findViewById(R.id.latitudeSecondsWheel);
        mLatitudeDirection = (NumberPicker) dialogView.findViewById(R.id.latitudeDirectionWheel);

        // NumberPicker in DM Coordinate Units.
        mDMLatitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.latitudeDMDegreesWheel);
        mDMLatitudeMinutes = (NumberPicker) dialogView.findViewById(R.id.latitudeDMMinutesWheel);
        mLatitudeDMSecondsWheel1 = (NumberPicker) dialogView.findViewById(R.id.latitudeDMSecondsWheel1);
        mLatitudeDMSecondsWheel2 = (NumberPicker) dialogView.findViewById(R.id.latitudeDMSecondsWheel2);
        mLatitudeDMSecondsWheel3 = (NumberPicker) dialogView.findViewById(R.id.latitudeDMSecondsWheel3);
        mDMLatitudeDirection = (NumberPicker) dialogView.findViewById(R.id.latitudeDMDirectionWheel);

        // NumberPicker in Degree Coordinate Units.
        mLatitudeDegDirection = (NumberPicker) dialogView.findViewById(R.id.latitudeDegDirectionWheel);
        mDegLatitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.latitudeDegDegreesWheel);
        mDegLatitudeSeconds = (NumberPicker) dialogView.findViewById(R.id.latitudeDegSecondsWheel);
        mDegLatitudeSeconds1 = (NumberPicker) dialogView.findViewById(R.id.latitudeDegSecondsWheel1);
        mDegLatitudeSeconds2 = (NumberPicker) dialogView.findViewById(R.id.latitudeDegSecondsWheel2);

        // NumberPicker in DMS Coordinate Units.
        mLongitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.longitudeDegreesWheel);
        mLongitudeMinutes = (NumberPicker) dialogView.findViewById(R.id.longitudeMinutesWheel);
        mLongitudeSeconds = (NumberPicker) dialogView.findViewById(R.id.longitudeSecondsWheel);
        mLongitudeDirection = (NumberPicker) dialogView.findViewById(R.id.longitudeDirectionWheel);

        // NumberPicker in DM Coordinate Units.
        mDMLongitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.longitudeDMDegreesWheel);
        mDMLongitudeMinutes = (NumberPicker) dialogView.findViewById(R.id.longitudeDMMinutesWheel);
        mLongitudeDMSecondsWheel1 = (NumberPicker) dialogView.findViewById(R.id.longitudeDMSecondsWheel1);
        mLongitudeDMSecondsWheel2 = (NumberPicker) dialogView.findViewById(R.id.longitudeDMSecondsWheel2);
        mLongitudeDMSecondsWheel3 = (NumberPicker) dialogView.findViewById(R.id.longitudeDMSecondsWheel3);
        mDMLongitudeDirection = (NumberPicker) dialogView.findViewById(R.id.longitudeDMDirectionWheel);

        // NumberPicker in Degree Coordinate Units.
        mLongitudeDegDirection = (NumberPicker) dialogView.findViewById(R.id.longitudeDegDirectionWheel);
        mDegLongitudeDegrees = (NumberPicker) dialogView.findViewById(R.id.longitudeDegDegreesWheel);
        mDegLongitudeSeconds = (NumberPicker) dialogView.findViewById(R.id.longitudeDegSecondsWheel);
        mDegLongitudeSeconds1 = (NumberPicker) dialogView.findViewById(R.id.longitudeDegSecondsWheel1);
        mDegLongitudeSeconds2 = (NumberPicker) dialogView.findViewById(R.id.longitudeDegSecondsWheel2);

        Button doneButton = (Button) dialogView.findViewById(R.id.latlongDoneButton);
        Button markerButton1= (Button) dialogView.findViewById(R.id.latlongMarkerButton1);

        markerButton1.setVisibility(View.GONE);

        // Done converts the wheels into the float fields and shows them. Nothing is stored until a
        // save, update or delete button is pressed.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getLatLngFromPositionWheel();
                latln.setText(MainActivity.lat(AddMarker.this.mPositionLatitude) + " - " + MainActivity.lon(AddMarker.this.mPositionLongitude));
                positionDialog.dismiss();
            }
        });
        String[] latSplit;
        String[] lonSplit;
        String[] secMincent;
        String[] lonSecMincent;
        // When opened by a click on a stored favorite, use its stored position.
        if (extras.getBoolean("click")) {
            showPositionLat = markerLatFromDb;
            showPositionLon = markerLonFromDb;
            latData=MainActivity.lat(markerLatFromDb);
            lonData=MainActivity.lon(markerLonFromDb);
        } else { // Else use the position passed in the extras.
            latData=MainActivity.lat(mPositionLatitude);
            lonData=MainActivity.lon(mPositionLongitude);
            showPositionLat = mPositionLatitude;
            showPositionLon = mPositionLongitude;

        }
        // Index 0 is latitude and index 1 is longitude in every branch below.
        double[] mPosition = {showPositionLat, showPositionLon};

        // Layout according to different ConfigField.CFG_COORDINATE_UNITS ( 0=Degree,Minute,Second   1=Degree,Minute,Decimal    2=Degree,Decimal )
        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0) {
            mDmsLatitudeLayout.setVisibility(View.VISIBLE);
            mDmLatitudeLayout.setVisibility(View.INVISIBLE);
            mDegLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmsLongitudeLayout.setVisibility(View.VISIBLE);
            mDmLongitudeLayout.setVisibility(View.INVISIBLE);
            mDegLongitudeLayout.setVisibility(View.INVISIBLE);
            mLatitudeDegrees.setMinValue(0);
            mLatitudeDegrees.setMaxValue(90);
            // Java's % keeps the sign of the dividend, so a negative position is negated after the
            // modulo to get a positive wheel value. Example: -33.7 % 91 = -33.7, negated to 33.7,
            // cast to 33. The sign lives on the direction wheel. The modulo keeps the value inside
            // the wheel's 0..90 range, as 180 does for longitude.
            mLatitudeDegrees.setValue((int) (((int)mPosition[0]<0) ? -1*(mPosition[0]%91) : 1*(mPosition[0]%91)));
            // Set after the range so the 91 labels cover 0..90. NumberPicker looks labels up by
            // value - min, so every array passed here must hold max - min + 1 entries.
            mLatitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",91));
            mLongitudeDegrees.setMinValue(0);
            // Longitude degrees run from 0 to 179, so 180 cannot be picked; the modulo by 180 maps
            // 180 to 0.
            mLongitudeDegrees.setMaxValue(179);
            mLongitudeDegrees.setValue((int) (((int)mPosition[1]<0) ? -1*(mPosition[1]%180) : 1*(mPosition[1]%180)));
            mLongitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",180));
            mLatitudeMinutes.setMinValue(0);
            mLatitudeMinutes.setMaxValue(59);
            // Minutes are the absolute value times 60, modulo 60. For 12.5: 12.5 times 60 is 750,
            // and 750 mod 60 is 30.
            mLatitudeMinutes.setValue((int) ((((mPosition[0]<0)? -1*(mPosition[0]): 1*(mPosition[0]))*60)%60));
            mLatitudeMinutes.setDisplayedValues(stringFormatt("'",60));
            mLatitudeSeconds.setMinValue(0);
            mLatitudeSeconds.setMaxValue(59);
            // Seconds use the same idea with 3600: 12.5 times 3600 is 45000, and 45000 mod 60 is
            // 0, so 12.5 shows as 12 degrees, 30 minutes, 0 seconds.
            mLatitudeSeconds.setValue((int) ((((mPosition[0]<0)? -1*(mPosition[0]): 1*(mPosition[0]))*3600)%60));
            mLatitudeSeconds.setDisplayedValues(stringFormatt("\"",60));
            // Labels are set before the 0..1 range. Index 0 (N) is used only for strictly positive
            // values; 0 and negatives take index 1.
            mLatitudeDirection.setDisplayedValues(latitudeDirSymbols);
            mLatitudeDirection.setMinValue(0);
            mLatitudeDirection.setMaxValue(1);
            // getLatLngFromPositionWheel turns index 1 into a factor of -1 and index 0 into a
            // factor of 1.
            mLatitudeDirection.setValue((mPosition[0] > 0) ? 0 : 1);
            mLongitudeMinutes.setMinValue(0);
            mLongitudeMinutes.setMaxValue(59);
            mLongitudeMinutes.setValue((int) ((((mPosition[1]<0)? -1*(mPosition[1]): 1*(mPosition[1]))*60)%60));
            mLongitudeMinutes.setDisplayedValues(stringFormatt("'",60));
            mLongitudeSeconds.setMinValue(0);
            mLongitudeSeconds.setMaxValue(59);
            mLongitudeSeconds.setValue((int) ((((mPosition[1]<0)? -1*(mPosition[1]): 1*(mPosition[1]))*3600)%60));
            mLongitudeSeconds.setDisplayedValues(stringFormatt("\"",60));
            mLongitudeDirection.setDisplayedValues(longitudeDirSymbols);
            mLongitudeDirection.setMinValue(0);
            mLongitudeDirection.setMaxValue(1);
            mLongitudeDirection.setValue((mPosition[1] > 0) ? 0 : 1);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {
            mDmsLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmLatitudeLayout.setVisibility(View.VISIBLE);
            mDegLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmsLongitudeLayout.setVisibility(View.INVISIBLE);
            mDmLongitudeLayout.setVisibility(View.VISIBLE);
            mDegLongitudeLayout.setVisibility(View.INVISIBLE);
            //For latitude
            latSplit = latData.split("\\.");
            secMincent = latSplit[1].split("\"");
            latCents=secMincent[0];
            latCent1 = String.valueOf(latCents.charAt(0));
            latCent2 = String.valueOf(latCents.charAt(1));
            latCent3 = String.valueOf(latCents.charAt(2));
            //for longitude
            lonSplit = lonData.split("\\.");
            lonSecMincent = lonSplit[1].split("\"");
            lonCents=lonSecMincent[0];
            lonCent1 = String.valueOf(lonCents.charAt(0));
            lonCent2 = String.valueOf(lonCents.charAt(1));
            lonCent3 = String.valueOf(lonCents.charAt(2));
            mDMLatitudeDegrees.setMinValue(0);
            mDMLatitudeDegrees.setMaxValue(90);
            mDMLatitudeDegrees.setValue((int) (((int)mPosition[0]<0) ? -1*(mPosition[0]%91) : 1*(mPosition[0]%91)));
            mDMLatitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",91));
            mDMLatitudeMinutes.setMinValue(0);
            mDMLatitudeMinutes.setMaxValue(59);
            mDMLatitudeMinutes.setValue((int) ((((mPosition[0]<0)? -1*(mPosition[0]): 1*(mPosition[0]))*60)%60));
            mDMLatitudeMinutes.setDisplayedValues(stringFormatt("'",60));
            mLatitudeDMSecondsWheel1.setMinValue(0);
            mLatitudeDMSecondsWheel1.setMaxValue(9);
            // Each single-digit wheel gets one of those characters: a fraction text starting 345
            // sets the three wheels to 3, 4 and 5.
            mLatitudeDMSecondsWheel1.setValue(Integer.parseInt(latCent1));
            mLatitudeDMSecondsWheel2.setMinValue(0);
            mLatitudeDMSecondsWheel2.setMaxValue(9);
            mLatitudeDMSecondsWheel2.setValue(Integer.parseInt(latCent2));
            mLatitudeDMSecondsWheel3.setMinValue(0);
            mLatitudeDMSecondsWheel3.setMaxValue(9);
            mLatitudeDMSecondsWheel3.setValue(Integer.parseInt(latCent3));
            mLatitudeDMSecondsWheel3.setDisplayedValues(stringFormatt("",10));
            mDMLatitudeDirection.setDisplayedValues(latitudeDirSymbols);
            mDMLatitudeDirection.setMinValue(0);
            mDMLatitudeDirection.setMaxValue(1);
            // Same direction rule as in the first mode: index 0 only for a strictly positive
            // value.
            mDMLatitudeDirection.setValue((mPosition[0] > 0) ? 0 : 1);
            mDMLongitudeDegrees.setMinValue(0);
            mDMLongitudeDegrees.setMaxValue(179);
            mDMLongitudeDegrees.setValue((int) (((int)mPosition[1]<0) ? -1*(mPosition[1]%180) : 1*(mPosition[1]%180)));
            mDMLongitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",180));
            mDMLongitudeMinutes.setMinValue(0);
            mDMLongitudeMinutes.setMaxValue(59);
            mDMLongitudeMinutes.setValue((int) ((((mPosition[1]<0)? -1*(mPosition[1]): 1*(mPosition[1]))*60)%60));
            mDMLongitudeMinutes.setDisplayedValues(stringFormatt("'",60));
            mLongitudeDMSecondsWheel1.setMinValue(0);
            mLongitudeDMSecondsWheel1.setMaxValue(9);
            mLongitudeDMSecondsWheel1.setValue(Integer.parseInt(lonCent1));
            mLongitudeDMSecondsWheel2.setMinValue(0);
            mLongitudeDMSecondsWheel2.setMaxValue(9);
            mLongitudeDMSecondsWheel2.setValue(Integer.parseInt(lonCent2));
            mLongitudeDMSecondsWheel3.setMinValue(0);
            mLongitudeDMSecondsWheel3.setMaxValue(9);
            mLongitudeDMSecondsWheel3.setValue(Integer.parseInt(lonCent3));
            mLongitudeDMSecondsWheel3.setDisplayedValues(stringFormatt("",10));
            mDMLongitudeDirection.setDisplayedValues(longitudeDirSymbols);
            mDMLongitudeDirection.setMinValue(0);
            mDMLongitudeDirection.setMaxValue(1);
            mDMLongitudeDirection.setValue((mPosition[1] > 0) ? 0 : 1);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {
            mDmsLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmLatitudeLayout.setVisibility(View.INVISIBLE);
            mDegLatitudeLayout.setVisibility(View.VISIBLE);
            mDmsLongitudeLayout.setVisibility(View.INVISIBLE);
            mDmLongitudeLayout.setVisibility(View.INVISIBLE);
            mDegLongitudeLayout.setVisibility(View.VISIBLE);
            //for latitude
            secMincent = latData.split("\\.");
            latCents1 = Double.parseDouble(secMincent[1]);
            // Whole degrees are computed as in the other modes. latd is the remaining fraction;
            // when the position is not positive, the parsed text is negated first.
            int latdeg=(int) (((int)mPosition[0]<0) ? -1*(mPosition[0]%91) : 1*(mPosition[0]%91));
            double latd=(mPosition[0] > 0) ? Double.parseDouble(latData)-latdeg: (Double.parseDouble(latData)*-1.0)-latdeg;
            // The fraction's six decimals as one whole number, split into three two-digit groups.
            // Example: 0.345678 gives 34 here, then 56 and 78 for the next two wheels.
            long latc=Math.round(latd*1000000.0);
            // Integer arithmetic on the long; the results are kept as doubles and cast back to int
            // for the 0..99 wheels.
            latCent12=latc/10000;
            latCent34=latc/100%100;
            latCent56=latc%100;
            //for longitude
            lonSplit = lonData.split("\\.");
            lonCents1 = Double.parseDouble(lonSplit[1]);
            int londeg=(int) (((int)mPosition[1]<0) ? -1*(mPosition[1]%180) : 1*(mPosition[1]%180));
            double lond=(mPosition[1] > 0) ? Double.parseDouble(lonData)-londeg: (Double.parseDouble(lonData)*-1.0)-londeg;
            long lonc=Math.round(lond*1000000.0);
            lonCent12=lonc/10000;
            lonCent34=lonc/100%100;
            lonCent56=lonc%100;
            // Latitude
            mDegLatitudeDegrees.setMinValue(0);
            mDegLatitudeDegrees.setMaxValue(90);
            mDegLatitudeDegrees.setValue((int) (((int)mPosition[0]<0) ? -1*(mPosition[0]%91) : 1*(mPosition[0]%91)));
            mDegLatitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",91));
            mDegLatitudeSeconds.setMinValue(0);
            mDegLatitudeSeconds.setMaxValue(99);
            mDegLatitudeSeconds.setValue((int)latCent12);
            mDegLatitudeSeconds.setDisplayedValues(stringFormatt("",100));
            mDegLatitudeSeconds1.setMinValue(0);
            mDegLatitudeSeconds1.setMaxValue(99);
            mDegLatitudeSeconds1.setValue((int)latCent34);
            mDegLatitudeSeconds1.setDisplayedValues(stringFormatt("",100));
            mDegLatitudeSeconds2.setMinValue(0);
            mDegLatitudeSeconds2.setMaxValue(99);
            mDegLatitudeSeconds2.setValue((int)latCent56);
            mDegLatitudeSeconds2.setDisplayedValues(stringFormatt("",100));
            // This mode labels direction with + and - instead of compass letters. The rule is the
            // same: 0 for a positive value, 1 otherwise.
            mLatitudeDegDirection.setDisplayedValues(mDirectionSymbols);
            mLatitudeDegDirection.setMinValue(0);
            mLatitudeDegDirection.setMaxValue(1);
            mLatitudeDegDirection.setValue((mPosition[0] > 0) ? 0 : 1);
            // Longitude
            mDegLongitudeDegrees.setMinValue(0);
            mDegLongitudeDegrees.setMaxValue(179);
            mDegLongitudeDegrees.setValue((int) (((int)mPosition[1]<0) ? -1*(mPosition[1]%180) : 1*(mPosition[1]%180)));
            mDegLongitudeDegrees.setDisplayedValues(stringFormatt("\u00BA",180));
            mDegLongitudeSeconds.setMinValue(0);
            mDegLongitudeSeconds.setMaxValue(99);
            mDegLongitudeSeconds.setValue((int)lonCent12);
            mDegLongitudeSeconds.setDisplayedValues(stringFormatt("",100));
            mDegLongitudeSeconds1.setMinValue(0);
            mDegLongitudeSeconds1.setMaxValue(99);
            mDegLongitudeSeconds1.setValue((int)lonCent34);
            mDegLongitudeSeconds1.setDisplayedValues(stringFormatt("",100));
            mDegLongitudeSeconds2.setMinValue(0);
            mDegLongitudeSeconds2.setMaxValue(99);
            mDegLongitudeSeconds2.setValue((int)lonCent56);
            mDegLongitudeSeconds2.setDisplayedValues(stringFormatt("",100));
            mLongitudeDegDirection.setDisplayedValues(mDirectionSymbols);
            mLongitudeDegDirection.setMinValue(0);
            mLongitudeDegDirection.setMaxValue(1);
            mLongitudeDegDirection.setValue((mPosition[1] > 0) ? 0 : 1);
        }
    }

    // Builds the displayed values 0..numberLoop-1, each followed by the given suffix.
    public String[] stringFormatt(String stringformat,int numberLoop) {
        // For example, stringFormatt with an apostrophe and 3 returns the labels 0', 1' and 2'. A
        // count of 0 returns an empty array.
        String[] stringLatLon = new String[numberLoop];

        for (int i=0;i<numberLoop;i++){
            String lonString = i+stringformat;

            stringLatLon[i]=lonString;
        }
        return stringLatLon;
    }

    /**
     * Shows the photo-source dialog. Permission is checked once, when the dialog opens. If it is
     * false, a tap only records the choice in userChoosenTask for the 123 branch of
     * onRequestPermissionsResult to resume.
     */
    private void selectImage() {
        // Inflate the dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.choose_image_option_lay,null);
        final Dialog chooseImageOptionsDialog = new Dialog(this,R.style.MaterialDialogSheet);
        chooseImageOptionsDialog.setContentView(dialogView);
        chooseImageOptionsDialog.setCancelable(true);
        chooseImageOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        chooseImageOptionsDialog.getWindow().setGravity(Gravity.CENTER);
        chooseImageOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        chooseImageOptionsDialog.show();
        // Evaluated once per dialog, so a grant given while the dialog is open does not change
        // what its buttons do.
        final boolean result = Utility.checkPermission(AddMarker.this);

        TextView takePhotoBtn = dialogView.findViewById(R.id.takePhotoBtn);
        TextView chooseGalleryBtn = dialogView.findViewById(R.id.fromLibraryBtn);
        ImageView closeBtn = dialogView.findViewById(R.id.imageOptionClose);

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageOptionsDialog.dismiss();
                userChoosenTask = "Take Photo";
                if (result) {
                    AddMarker.this.captureImage();
                }
            }
        });
        chooseGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageOptionsDialog.dismiss();
                userChoosenTask = "Choose from Library";
                if (result) {
                    AddMarker.this.galleryIntent();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageOptionsDialog.dismiss();
            }
        });
    }

    /**
     * Opens a chooser for ACTION_GET_CONTENT with any image type. The picked image comes back in
     * onActivityResult under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent takePictureIntent = new Intent();
        takePictureIntent.setType("image/*");
        takePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(takePictureIntent, "Select File"), SELECT_FILE);
    }

    /**
     * Empties a directory tree: it recurses into subfolders and deletes them once they are empty,
     * but keeps the folder passed in. The argument must be a directory, because File.list returns
     * null otherwise and the loop would throw. It takes a File, so it overloads
     * Context.deleteFile(String) rather than overriding it.
     */
    public void deleteFile(File file) {


        for (String string : file.list()) {
            System.out.println(" " + file.getAbsolutePath());
            File myFile = new File(file.getAbsolutePath() + "/" + string);
            if (myFile.isDirectory()) {
                deleteFile(myFile);
                myFile.delete();
            } else {

                myFile.delete();
            }
        }
    }

    /**
     * Copies inputPath/inputFile to outputPath under the same name in 1 KB chunks, then deletes
     * the source. The source is deleted only when the copy finished without an IOException.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in;
        OutputStream out;
        try {
            File input = new File(inputPath + File.separator + inputFile);
            File output = new File(outputPath + File.separator + inputFile);
            in = new FileInputStream(input);
            out = new FileOutputStream(output);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {

                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.close();
            out = null;
            // delete the original file
            input.delete();

            System.out.println("File is copied successful!");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same copy as moveFile, but the source stays in place. An existing output file is
     * overwritten, because FileOutputStream truncates it.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File input = new File(inputPath + File.separator + inputFile);
            File output = new File(outputPath + File.separator + inputFile);
            in = new FileInputStream(input);
            out = new FileOutputStream(output);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {

                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            out.close();
            out = null;

            System.out.println("File is copied successful!");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Capturing Camera Image will launch camera app request image capture
     */
    private void captureImage() {
        // If no app handles ACTION_IMAGE_CAPTURE, or the target file cannot be created, nothing
        // happens and no message is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // The authority is the package name plus .provider, which has to match a
                // FileProvider declared for the app. With EXTRA_OUTPUT the camera app writes the
                // full photo to this URI.
                Uri imageUri = FileProvider.getUriForFile(AddMarker.this,
                        getApplicationContext().getPackageName() + ".provider",
                        imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * Creates the empty target file and records it in filepath and current before the camera
     * starts, so previewCapturedImage knows where to look.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
        // createTempFile puts a random number between the prefix and the suffix, so names stay
        // distinct within one second. It needs storageDir to exist, so it is created first when
        // missing.
        storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        filepath=image;
        current = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds a path in the same image folder named IMG_ plus a timestamp with one-second
     * resolution, without creating the file. Returns null when the folder cannot be made or the
     * type is not MEDIA_TYPE_IMAGE.
     */
    private File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Removes the GPS update registration that centerGpsMethod made with this activity as
        // listener, then disconnects the client opened in onCreate.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Reads every favorite and returns false, after showing the unique-name alert, when another
     * record (an id other than recordId, which is 0 while adding) has exactly name1
     * (case-sensitive). Every other case returns true, including an empty table. The caller must
     * set name1 first.
     */
    private boolean checkNames() {
        boolean mBoolean;
        TableControllerFavourite controller = new TableControllerFavourite(this);
        final List<Add> objects;
        objects = controller.read();
        if (objects.size() > 0) {
            mBoolean = false;
            for (Add ob : objects) {
                final int objectId = ob.id;
                String name = ob.name;
                // contentEquals compares the exact characters, so a name differing only by a
                // trailing space is already equal here, because every caller trims name1 first.
                if (name1.contentEquals(name) && objectId != recordId) {
                    displayAlertMessageDialog(getResources().getString(R.string.unique_name), getResources().getString(R.string.change_name));
                    return false;
                } else {
                    mBoolean = true;
                }
            }
            return mBoolean;
        } else {
            mBoolean = true;
        }
        return mBoolean;
    }

    /**
     * One-button message dialog: the cancel view is hidden, so only OK closes it.
     */
    private void displayAlertMessageDialog(String mTitle,String message) {

        // Inflate the dialog layout
        View dialogView = getLayoutInflater().inflate(R.layout.alert_msg_layout,null);
        final Dialog alertMessageDialog = new Dialog(this,R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(dialogView);
        alertMessageDialog.setCancelable(true);
        // Width is 90% of the screen width in pixels.
        alertMessageDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = dialogView.findViewById(R.id.alertTitleTxt);
        TextView messageTxt = dialogView.findViewById(R.id.alertMessageTxt);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView okBtn = dialogView.findViewById(R.id.okBtn);

        // Overrides the setCancelable(true) above, so back presses and outside taps do not close
        // the dialog.
        alertMessageDialog.setCancelable(false);

        alertMessageDialog.show();

        title.setText(mTitle);
        messageTxt.setText(message);

        cancelBtn.setVisibility(View.INVISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMessageDialog.dismiss();
            }
        });


    }

    /**
     * Loads the record with the given id into recordId, the form fields, s and the stored
     * position. Any exception is only printed, and fields already set stay as they are.
     */
    private void editRecord(String recordID) throws IOException {
        try {
            TableControllerFavourite obControl = new TableControllerFavourite(this);
            objectStudent = obControl.readSingleRecord(recordID);
            recordId = objectStudent.id;
            favObjName = objectStudent.name;
            name.setText(objectStudent.name);
            desc.setText(objectStudent.desc);
            date.setText(objectStudent.date);
            s = objectStudent.image;
            markerLatFromDb = objectStudent.lat;
            markerLonFromDb = objectStudent.log;

            // Only the click branch of onCreate calls this method, so the stored position is what
            // gets shown there.
            if (extras.getBoolean("click")) {
                latln.setText(MainActivity.lat(markerLatFromDb.doubleValue()) + " - " + MainActivity.lon(markerLonFromDb.doubleValue()));
            } else {
                latln.setText(MainActivity.lat(extras.getDouble("markerLat")) + " - " + MainActivity.lon(extras.getDouble("markerLon")));
            }
            // A record without an image stops here, leaving the image view as the layout defines
            // it.
            if (s == null) return;
            File file = new File(objectStudent.image);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Uri imageUri= Uri.fromFile(new File(objectStudent.image));
            options.inSampleSize = 8;
            // The image is shown only if the file still exists. Rotate, given the file URI and the
            // content resolver, supplies the bitmap that is displayed.
            if (file.exists()) {

                img.setBackgroundColor(Color.TRANSPARENT);
                Rotate mRotatedImage = new Rotate(imageUri, getContentResolver());
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                img.setImageBitmap(mRotatedImage.getBitmap());
            }
        } catch (Exception e) {
            System.out.println("error is" + e);

        }
    }

    /**
     * Shows the camera result stored at filepath and sets current to its path. A
     * NullPointerException along the way is caught and only printed.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Rotate mRotatedImage = new Rotate(Uri.fromFile(filepath), getContentResolver());
            options.inSampleSize = 8;
            current = filepath.getPath();
            Bitmap bmp = BitmapFactory.decodeFile(filepath.getPath(), options);
            img.setBackgroundColor(Color.TRANSPARENT);
            try {
                img.setImageBitmap(mRotatedImage.getBitmap());
            } catch (IOException e) {
                e.printStackTrace();
            }
            img.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if the result is capturing Image
        if(requestCode==CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // successfully captured the image
                // display it in image view
                previewCapturedImage();
            } else if(resultCode==RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        R.string.user_cancel, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        R.string.user_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // The gallery branch runs whatever the resultCode is. onSelectFromGalleryResult does
        // nothing when the intent is null.
        if (requestCode == SELECT_FILE)
            onSelectFromGalleryResult(data);

    }

    /**
     * Decodes the picked image, saves a JPEG copy in the app image folder through saveImage, and
     * keeps that copy's path in current. The stored record then points at the app's copy, not at
     * the source.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        Uri selectedImageUri;
        if (data != null) {
            selectedImageUri = data.getData();

            try {
                // Get bitmap
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                current=saveImage(bm);
                img.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to IMG_ plus a timestamp in
     * the image folder, and asks the media scanner to index it. Returns the absolute path, null
     * when the folder cannot be made, or an empty string on an IOException.
     */
    private String saveImage(Bitmap bm) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            if (!wallpaperDirectory.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        try {
            File f = new File(wallpaperDirectory.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            // createNewFile does nothing when the name already exists, and FileOutputStream
            // truncates, so a second save within the same second replaces the first file.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The add paths treat this empty string, like null, as no image.
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 123 resumes the option tapped in selectImage once the first result is
        // granted. A denial only prints a line.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (userChoosenTask.equals("Take Photo"))
                    AddMarker.this.captureImage();
                else if (userChoosenTask.equals("Choose from Library"))
                    AddMarker.this.galleryIntent();
            } else {
                System.out.println("code for deny");
            }
        }
        // Request code 7 comes from RequestMultiplePermission. Indexes 0, 1 and 2 follow its
        // order: camera, read storage, write storage.
        if (requestCode == 7) {
            if (grantResults.length > 0) {
                boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean writeStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                // The photo dialog opens only when all three are granted; a partial grant does
                // nothing.
                if (cameraPermission && readStorage && writeStorage) {


                    // all three permissions are granted
                    selectImage();

                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();

                }
            }
        }

    }

    /**
     * Empty: GPS updates from centerGpsMethod are not used, because the position saved there comes
     * from the map view.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider,int status,Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Empty, like the other location callbacks.
     */
    public void onGpsStatusChanged(int event) {

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without both location permissions the last location is not read, and latitude and
        // longitude keep their earlier values, 0 by default.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission granted
            return;
        }
        // getLastLocation returns null when no location is cached, and the fields then stay
        // unchanged.
        location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once. A failed connection does the same below, with no limit on the number
        // of retries.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        apiClient.connect();
    }

    @Override
    public void onBackPressed() {
        // Without the marklist flag the extras go back unchanged with result 6. With it, marklist
        // is set to false, the wheel position is added, and the original extras are merged in too.
        if (extras.getBoolean("marklist")==false)
        {
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtras(extras);
            this.setResult(6,intent);
            finish();
        }else{
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("marklist",false);
            // The fields hold the result of the last wheel read on this screen, or 0 if none has
            // happened yet.
            intent.putExtra("markerLat",mPositionLatitude);
            intent.putExtra("markerLon",mPositionLongitude);
            intent.putExtras(extras);
            this.setResult(6,intent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * When the system says a rationale should be shown, an indefinite Snackbar explains the
     * request and its OK action sends it; otherwise the request goes out directly. Both paths use
     * REQUEST_CAMERA (0).
     */
    private void requestStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.
                WRITE_EXTERNAL_STORAGE)){
            Snackbar.make(scrollView, R.string.storage_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AddMarker.this, new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        }

    }

    /**
     * Same pattern for the camera permission, with request code 0.
     */
    private void requestCameraPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
            Snackbar.make(scrollView, R.string.camera_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AddMarker.this, new String[]{Manifest.permission.CAMERA},0);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Same pattern for fine and coarse location. centerGpsMethod does not continue after the
     * answer, so the user presses its button again after granting.
     */
    private void requestGpsPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            Snackbar.make(scrollView, R.string.gps_permission_needed,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AddMarker.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},0);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Reads the record named by the id extra and writes it as a KML file with one placemark, named
     * after the favorite, under MainActivity.appName. The file is then offered through ACTION_SEND
     * as a content URI. Any exception, including the rethrown write failure, ends in the
     * not-supported toast.
     */
    public void getKml()
    {
        try {
            StringBuilder sb1 = new StringBuilder();
            String recordID = extras.getString("id");
            TableControllerFavourite obControl = new TableControllerFavourite(this);
            objectStudent = obControl.readSingleRecord(recordID);
            favObjName = objectStudent.name;
            markerLatFromDb = objectStudent.lat;
            markerLonFromDb = objectStudent.log;
            // The document header always names the collection Favorite List. The placemark name is
            // escaped with htmlEncode before it enters the XML.
            sb1.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document> <name>%s</name> <description> <![CDATA[Generated by Android application from ChartWorks http://www.chartworks.example]]></description>     <Style id=\"ChartWorksStyle\">  <LineStyle>     <color>FF000000</color>     <width>2</width>     </LineStyle>     </Style>", "Favorite List"))
                    .append(String.format("<Placemark>\n     <name>%s</name>\n <visibility>1</visibility>\n     <open>1</open>     <Snippet maxLines=\"0\" />     <description><![CDATA[Generated by Android application from ChartWorks http://www.chartworks.example]]></description>                           <styleUrl>#ChartWorksStyle</styleUrl>", TextUtils.htmlEncode(favObjName)))
                    .append("<Point>                          <extrude>true</extrude>                <coordinates>\n")
                    .append(markerLonFromDb).append(",").append(markerLatFromDb).append(",").append(0.0).append(" ")
                    .append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append("</coordinates>     </Point>\n").append("   </Placemark>\n ").append(" </Document>     </kml>");
            // checkNames keeps stored names distinct, so each favorite maps to its own file name.
            // A later export of the same favorite overwrites the file.
            File pathToKmlFile = new File(MainActivity.appName, favObjName + ".kml");

            try {
                FileOutputStream stream = new FileOutputStream(pathToKmlFile);

                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the encoding declared in the header.
                stream.write(sb1.toString().getBytes());

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown so the outer catch shows the toast instead of sharing a file that was
                // not written.
                throw e;
            }
            Uri sendkml;
            // Same provider authority as the camera URI. FLAG_GRANT_READ_URI_PERMISSION below lets
            // the receiving app open the file.
            sendkml = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    pathToKmlFile);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            // EXTRA_EMAIL holds one empty address, so the user fills in the recipient.
            String[] to = {""};
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place sent from Android device.\n\n This mail is generated by ChartWorks application upon my request.\n\n Buy ChartWorks's Applications from playstore starting from 2.99$.\n Check www.chartworks.example for details.");
            emailIntent.putExtra(Intent.EXTRA_STREAM, sendkml);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Favorite:-" + favObjName);
            // Among the apps that accept the intent, the last one whose package ends in .gm or
            // whose activity name contains gmail is targeted directly. With no match, the system
            // resolves the intent as usual.
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }
            if (best != null) emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            // If no activity handles the intent, startActivity throws and the catch shows the
            // toast.
            startActivity(emailIntent);


        } catch (Exception e) {
            Toast.makeText(this, "That action is not currently supported by your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same KML as getKml and writes the .kml file. It then zips that file as the single
     * entry of a .kmz file in the same folder and shares the .kmz. Unlike getKml, a failed .kml
     * write is only printed and the method goes on.
     */
    public void getKmz()
    {
        try {
            StringBuilder sb1 = new StringBuilder();
            String recordID = extras.getString("id");
            TableControllerFavourite obControl = new TableControllerFavourite(this);
            objectStudent = obControl.readSingleRecord(recordID);
            favObjName = objectStudent.name;
            markerLatFromDb = objectStudent.lat;
            markerLonFromDb = objectStudent.log;
            sb1.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document> <name>%s</name> <description> <![CDATA[Generated by Android application from ChartWorks http://www.chartworks.example]]></description>     <Style id=\"ChartWorksStyle\">  <LineStyle>     <color>FF000000</color>     <width>2</width>     </LineStyle>     </Style>", "Favorite List"))
                    .append(String.format("<Placemark>\n     <name>%s</name>\n <visibility>1</visibility>\n     <open>1</open>     <Snippet maxLines=\"0\" />     <description><![CDATA[Generated by Android application from ChartWorks http://www.chartworks.example]]></description>                           <styleUrl>#ChartWorksStyle</styleUrl>", TextUtils.htmlEncode(favObjName)))
                    .append("<Point>                          <extrude>true</extrude>                <coordinates>\n")
                    .append(markerLonFromDb).append(",").append(markerLatFromDb).append(",").append(0.0).append(" ")
                    .append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append(" ").append("</coordinates>     </Point>\n").append("   </Placemark>\n ").append(" </Document>     </kml>");

            File pathToKmlFile = new File(MainActivity.appName, favObjName + ".kml");

            try {
                FileOutputStream stream = new FileOutputStream(pathToKmlFile);

                stream.write(sb1.toString().getBytes());

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] buf = new byte[1024];
            File pathkmz = new File(MainActivity.appName, "/" + favObjName + ".kmz");
            try {
                int ln;
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pathkmz));
                FileInputStream fis = new FileInputStream(pathToKmlFile);
                // getName keeps only the last part of the path, so the zip entry is the bare file
                // name.
                File pathFile = new File(favObjName + ".kml");
                out.putNextEntry(new ZipEntry(pathFile.getName()));
                // Copies the KML into the entry in 1 KB chunks. closeEntry comes before close so
                // the entry is finished before the archive.
                while ((ln = fis.read(buf)) > 0)
                {
                    out.write(buf, 0, ln);
                }
                out.closeEntry();
                fis.close();
                out.close();
            } catch (IOException e) {
                System.out.println("Exception Is: " + e);
            }

            Uri sendkmz;
            sendkmz = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    pathkmz);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            String[] to = {""};
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place sent from Android device.\n\n This mail is generated by ChartWorks application upon my request.\n\n Buy ChartWorks's Applications from playstore starting from 2.99$.\n Check www.chartworks.example for details.");
            emailIntent.putExtra(Intent.EXTRA_STREAM, sendkmz);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Favorite:-" + favObjName);
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivity(emailIntent);
        } catch (Exception e) {
            Toast.makeText(this, "That action is not currently supported by your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the record as a GPX 1.0 file with one waypoint: lon and lat attributes plus an
     * escaped name. Outer whitespace is trimmed, and the file is shared like in getKml. This
     * export uses the item email MIME type, where the other two use dir.
     */
    public void getGpx()
    {
        try {
            StringBuilder sb2 = new StringBuilder();
            String recordID = extras.getString("id");
            TableControllerFavourite obControl = new TableControllerFavourite(this);
            objectStudent = obControl.readSingleRecord(recordID);
            favObjName = objectStudent.name;
            markerLatFromDb = objectStudent.lat;
            markerLonFromDb = objectStudent.log;
            sb2.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx creator=\"ChartWorks http://www.chartworks.example\" version=\"1.0\">\n\t<name>")
                    .append(String.format("%s</name>\n", favObjName))
                    .append("\t\t<wpt lon=\"").append(markerLonFromDb).append("\"")
                    .append("\tlat=\"").append(markerLatFromDb).append("\">\t\t\t\t\n")
                    .append(String.format("\t\t\t<name>%s</name>\n\t\t</wpt>\n\n", TextUtils.htmlEncode(favObjName)))
                    .append("</gpx>");

            File pathToGpxFile = new File(MainActivity.appName, favObjName + ".gpx");

            try {
                FileOutputStream stream = new FileOutputStream(pathToGpxFile);

                // trim removes the tabs and newlines around the document before it is written.
                stream.write(sb2.toString().trim().getBytes());

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri sendgpx;
            sendgpx = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    pathToGpxFile);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.item/email");
            String[] to = {""};
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place sent from Android device.\n\n This mail is generated by ChartWorks application upon my request.\n\n Buy ChartWorks's Applications from playstore starting from 2.99$.\n Check www.chartworks.example for details.");
            emailIntent.putExtra(Intent.EXTRA_STREAM,sendgpx);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Favorite:-"+ favObjName);
            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.packageName.endsWith(".gm")
                        || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            }
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName,best.activityInfo.name);
            startActivity(emailIntent);

        } catch (Exception e) {
            Toast.makeText(this,"That action is not currently supported by your device",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.addfavsharetrack:
                shareMarkersMethod();
                break;
            case R.id.addMarkerLatLongTxt:
                positionDialog.show();
                break;
            case R.id.addMarkerButton1:
                addingMarkerMethod();
                break;
            case R.id.centergps:
                centerGpsMethod();
                break;
            case R.id.delete:
                deleteMarkerMethod();
                break;
            case R.id.update:
                updatingMarkerMethod();
                break;
            case R.id.image:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // all three are granted. Any denial requests all three at once with code 7.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) + ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AddMarker.this.RequestMultiplePermission();

                } else {
                   selectImage();
                }
                break;
            case R.id.showonmap:
                showOnMapMethod();
                break;
        }
    }

    /**
     * This order fixes the grantResults indexes that the code 7 branch of
     * onRequestPermissionsResult reads.
     */
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 7);

    }

    /**
     * Opens a TipDialog anchored to the send view that closes on an outside touch; this activity
     * and the value 3 are passed to it. Its dismiss and show callbacks are empty.
     */
    private void shareMarkersMethod() {
        sendingfile=3;
        new TipDialog(this, AddMarker.this,sendingfile)
        .setLayoutResourceId(R.layout.layout_tip_image_text).setGravity(Gravity.CENTER_HORIZONTAL)
                .setBackgroundColor(getResources().getColor(R.color.background_color_black))
                .setLocationByAttachedView(sendmail)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0,24)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .setOnTipDialogDismissed(new TipDialog.OnTipDialogDismissed() {
                    @Override
                    public void onDismissed() {

                    }
                })
                .setOnTipDialogShow(new TipDialog.OnTipDialogShow() {
                    @Override
                    public void onShow() {

                    }
                }) .show();
    }

    /**
     * Reads the wheels, then returns to the caller with a result code picked by the extras flags:
     * 41 when none of marklist, myinfo or itIsFromNav is set, 42 for myinfo, and 20 for
     * itIsFromNav. When only marklist is set, no branch runs and the screen stays open.
     */
    private void showOnMapMethod() {
        getLatLngFromPositionWheel();
        if (extras.getBoolean("marklist")==false &&
                extras.getBoolean("myinfo")==false &&
                extras.getBoolean("itIsFromNav")==false) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(extras);
            this.setResult(41, intent);
            finish();
        } else if (extras.getBoolean("myinfo")){
            // The old position keys are removed first, because putExtras below copies every key of
            // extras into the intent and would replace the stored position put just before it.
            extras.remove("markerLat");
            extras.remove("markerLon");
            Intent intent = new Intent(this, MyInfoFavoriteList.class);
            intent.putExtra("marklist", false);
            intent.putExtra("markerLat", markerLatFromDb);
            intent.putExtra("markerLon", markerLonFromDb);
            intent.putExtras(extras);
            this.setResult(42, intent);
            finish();
        }else if (extras.getBoolean("itIsFromNav")){
            extras.remove("markerLat");
            extras.remove("markerLon");
            Intent intent = new Intent(this, Markerslist.class);
            intent.putExtra("marklist", false);
            intent.putExtra("markerLat", markerLatFromDb);
            intent.putExtra("markerLon", markerLonFromDb);
            intent.putExtras(extras);
            this.setResult(20, intent);
            finish();
        }
    }

    /**
     * Saves edits to the loaded record: the wheel position and the trimmed name, description and
     * date text go into an Add carrying recordId, so the update targets the record that editRecord
     * loaded.
     */
    private void updatingMarkerMethod() {
        String dateStr = date.getText().toString().trim();
        name1 = name.getText().toString().trim();
        String descStr = desc.getText().toString().trim();

        getLatLngFromPositionWheel();
        if (!name1.isEmpty()&& checkNames()) {
            Add object = new Add();
            object.id = recordId;
            // Store data in the object
            object.name = name1;
            object.desc = descStr;
            object.date = dateStr;
            object.lat = mPositionLatitude;
            object.log = mPositionLongitude;


            // If no new image was picked, the old path s is kept. Otherwise the path is rebuilt
            // from the image folder and the new file's name, which is where createImageFile and
            // saveImage put the file.
            if (current==null)
            {
                object.image = s;
            }else {
                if (s!=null)

                    if (s.isEmpty()){
                        File mFile = new File(s);
                    }

                String mDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getResources().getString(R.string.app_name)+"/Images").getPath();
                File mFileFrom = new File(current);
                object.image = mDirectory + File.separator + mFileFrom.getName();

            }
            // Update the record in the local database.
            TableControllerFavourite controller = new TableControllerFavourite(this);
            // On success the result code follows the same flags as showOnMapMethod: 6 when no flag
            // is set, 12 for myinfo, 20 for itIsFromNav. With only marklist set, the record is
            // updated but the screen stays open.
            if (controller.update(object)) {
                if (s != null)
                    if (!s.equalsIgnoreCase(current))
                    {   if (current!=null){
                        File path = new File(s);
                    }}
                if (extras.getBoolean("marklist")==false &&
                        extras.getBoolean("myinfo")==false &&
                        extras.getBoolean("itIsFromNav")==false ) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    this.setResult(6, intent);
                    finish();
                } else if (extras.getBoolean("myinfo")){
                    Intent intent = new Intent(this, MyInfoFavoriteList.class);
                    intent.putExtra("myinfo", false);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    this.setResult(12, intent);
                    finish();
                }else if (extras.getBoolean("itIsFromNav")) {
                    Intent intent = new Intent(this, Markerslist.class);
                    intent.putExtra("marklist", false);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    this.setResult(20, intent);
                    finish();
                }
            } else {
                // A failed update keeps the screen open with all form values in place.
                Toast.makeText(getApplicationContext(), R.string.unable_to_update_fav,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // A duplicate name has already shown the unique-name alert inside checkNames, so only
            // the empty-name case is handled here.
            if (name1.isEmpty()) {
                displayAlertMessageDialog(getResources().getString(R.string.update), getResources().getString(R.string.enter_the_name));
            }
        }
    }

    /**
     * Creates a new record from the form and the wheel position. recordId is still 0, so
     * checkNames compares against every stored record.
     */
    private void addingMarkerMethod() {
        String dateStr = date.getText().toString().trim();
        name1 = name.getText().toString().trim();
        String descStr = desc.getText().toString().trim();
        getLatLngFromPositionWheel();
        if (!name1.isEmpty()&& checkNames()) {
            Add object = new Add();
            // Store data in the object
            object.name = name1;
            object.desc = descStr;
            object.date = dateStr;
            object.lat = mPositionLatitude;
            object.log = mPositionLongitude;

            // A null or empty current, the latter being what saveImage returns on failure, stores
            // no image.
            if (current!=null && !current.isEmpty())
            {
                String mDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getResources().getString(R.string.app_name)+"/Images").getPath();
                File mFileFrom = new File(current);
                String mFileNameTo = mFileFrom.getName();
                object.image = mDirectory + File.separator + mFileNameTo;
            }else {
                object.image = null;
            }
            // These statements add the favorite to the local database.
            TableControllerFavourite controller = new TableControllerFavourite(this);
            // Result code 22 when the caller set markerListAdd, and ADDMARKERTOMARKERACTIVITY
            // otherwise. Both intents carry the new position plus the original extras.
            if (controller.create(object)) {
                if (extras.getBoolean("markerListAdd")) {
                    Intent intent = new Intent(this, Markerslist.class);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    this.setResult(22, intent);
                } else {
                    Intent intent = new Intent(this, MarkerActivity.class);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    this.setResult(ADDMARKERTOMARKERACTIVITY, intent);
                }
                finish();

            } else {
                Toast.makeText(getApplicationContext(), R.string.unable_to_save_fav,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (name1.isEmpty()) {
                displayAlertMessageDialog(getResources().getString(R.string.add_marker),getResources().getString(R.string.enter_the_name));
            }
        }
    }

    /**
     * Adds a favorite at the device position instead of the wheel position. Without fine location
     * permission it only asks for that permission.
     */
    private void centerGpsMethod() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            requestGpsPermission();
        }else {
            try{
                locationManager =
                        (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Registers this activity for GPS updates with zero time and distance limits;
                // onDestroy removes the registration.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0F,
                        AddMarker.this);
                // getting GPS status
                boolean isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                // When GPS is disabled, location settings open and nothing is saved; the user
                // comes back and presses again.
                if (!isGPSEnabled) {
                    // GPS is not enabled
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else if (isGPSEnabled) {
                    // The saved position is the map view's user location, read right after it is
                    // enabled. It overwrites the latitude and longitude from onConnected.
                    MainActivity.mapView.setUserLocationEnabled(true);
                    String dateStr = date.getText().toString().trim();
                    name1 = name.getText().toString().trim();
                    String descStr = desc.getText().toString().trim();
                    // Same name checks as addingMarkerMethod, but an empty name here ends silently
                    // with no alert.
                    if (!name1.isEmpty() && checkNames()) {
                        Add object = new Add();
                        // Store data in the object
                        object.name = name1;
                        object.desc = descStr;
                        object.date = dateStr;
                        latitude=MainActivity.mapView.getUserLocation().getLatitude();
                        longitude=MainActivity.mapView.getUserLocation().getLongitude();
                        object.lat = latitude;
                        object.log = longitude;
                        if (current!=null && !current.isEmpty())
                        {
                            String mDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),getResources().getString(R.string.app_name)+"/Images").getPath();
                            File mFileFrom = new File(current);
                            String mFileNameTo = mFileFrom.getName();
                            object.image = mDirectory + File.separator + mFileNameTo;
                        }else {
                            object.image = null;
                        }
                        // These statements add the favorite to the local database.
                        TableControllerFavourite controller = new TableControllerFavourite(this);
                        // Same result codes as addingMarkerMethod, carrying the device position
                        // instead of the wheel position.
                        if (controller.create(object)) {
                            if (extras.getBoolean("markerListAdd")) {
                                Intent intent = new Intent(this, Markerslist.class);
                                intent.putExtra("markerLat", latitude);
                                intent.putExtra("markerLon", longitude);
                                intent.putExtras(extras);
                                this.setResult(22, intent);
                            } else {
                                Intent intent = new Intent(this, MarkerActivity.class);
                                intent.putExtra("markerLat", latitude);
                                intent.putExtra("markerLon", longitude);
                                intent.putExtras(extras);
                                this.setResult(ADDMARKERTOMARKERACTIVITY, intent);
                            }
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.unable_to_save_fav,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }catch (Exception e){
                // Any exception from the steps above ends here. A toast appears only when
                // MainActivity reports that the device has no GPS; otherwise the failure is
                // silent.
                if (!(MainActivity.mainactivity.hasgpsindevice)){
                    Toast.makeText(MainActivity.mainactivity,R.string.no_gps_feature,Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Asks for confirmation in a two-button dialog built like displayAlertMessageDialog; only OK
     * deletes.
     */
    private void deleteMarkerMethod() {
        View dialogView = getLayoutInflater().inflate(R.layout.alert_msg_layout,null);
        final Dialog alertMessageDialog = new Dialog(this,R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(dialogView);
        alertMessageDialog.setCancelable(true);
        alertMessageDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels*0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);

        TextView title = dialogView.findViewById(R.id.alertTitleTxt);
        TextView messageTxt = dialogView.findViewById(R.id.alertMessageTxt);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        TextView okBtn = dialogView.findViewById(R.id.okBtn);

        alertMessageDialog.setCancelable(false);

        alertMessageDialog.show();

        // Reads the wheels now so the position sent back on OK is current.
        getLatLngFromPositionWheel();
        title.setText(getResources().getString(R.string.delete));
        messageTxt.setText(getResources().getString(R.string.delet_favorite));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMessageDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMessageDialog.dismiss();
                int recordID = recordId;
                TableControllerFavourite controller = new TableControllerFavourite(AddMarker.this);
                // The image file at s is deleted only when deleting the record succeeds. The
                // screen returns to the caller either way.
                if (controller.delete(recordID)) {
                    if (s != null)
                        new File(s).delete();
                } else
                    Toast.makeText(AddMarker.this, R.string.unable_delete_fav, Toast.LENGTH_SHORT).show();
                // Result codes: 6 when no flag is set, 12 for myinfo, 20 for itIsFromNav. With
                // only marklist set, the dialog closes and the screen stays.
                if (extras.getBoolean("marklist")==false &&
                        extras.getBoolean("myinfo")==false &&
                        extras.getBoolean("itIsFromNav")==false ) {
                    Intent intent = new Intent(AddMarker.this, MainActivity.class);
                    intent.putExtras(extras);
                    AddMarker.this.setResult(6, intent);
                    finish();
                } else if (extras.getBoolean("myinfo")){
                    Intent intent = new Intent(AddMarker.this, MyInfoFavoriteList.class);
                    intent.putExtra("marklist", false);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    AddMarker.this.setResult(12, intent);
                    finish();
                }else if (extras.getBoolean("itIsFromNav")) {
                    Intent intent = new Intent(AddMarker.this, Markerslist.class);
                    intent.putExtra("marklist", false);
                    intent.putExtra("markerLat", mPositionLatitude);
                    intent.putExtra("markerLon", mPositionLongitude);
                    intent.putExtras(extras);
                    AddMarker.this.setResult(20, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Converts the wheels of the active unit mode into the float fields. The mode must be the one
     * showPositionDialog used, or unseeded wheels are read. For a mode outside 0..2 the fields
     * keep their old values.
     */
    private void getLatLngFromPositionWheel() {

        // when coordinate units is 0 from preference menu.
        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0) {
            // Degrees plus minutes/60 plus seconds/3600, times 1 for direction index 0 or -1 for
            // index 1: 12, 30 and 0 with S gives -12.5.
            mPositionLatitude = (mLatitudeDegrees.getValue() + (float) mLatitudeMinutes.getValue() / 60 + (float) mLatitudeSeconds.getValue() / 3600) * (1.0f - ((float) mLatitudeDirection.getValue() * 2));
            mPositionLongitude = (mLongitudeDegrees.getValue() + (float) mLongitudeMinutes.getValue() / 60 + (float) mLongitudeSeconds.getValue() / 3600) * (1.0f - ((float) mLongitudeDirection.getValue() * 2));

        } // when coordinate units is 1 from preference menu.
        else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {
            mPositionLatitude = mDMLatitudeDegrees.getValue();
            mPositionLongitude = mDMLongitudeDegrees.getValue();
            // decimal part of the minutes, then minutes / 60 plus a small fixed offset
            String latValue1 = "0." + mLatitudeDMSecondsWheel1.getValue();
            String latValue2 = latValue1 + mLatitudeDMSecondsWheel2.getValue();
            String latValue3 = latValue2 + mLatitudeDMSecondsWheel3.getValue();
            float latd = ((float) mDMLatitudeMinutes.getValue() + Float.parseFloat(latValue3)) / 60 + 8.3e-07F;
            mPositionLatitude = mPositionLatitude + latd;
            mPositionLatitude = mPositionLatitude * (1.0f - ((float) mDMLatitudeDirection.getValue() * 2));
            String lonValue1 = "0." + mLongitudeDMSecondsWheel1.getValue();
            String lonValue2 = lonValue1 + mLongitudeDMSecondsWheel2.getValue();
            String lonValue3 = lonValue2 + mLongitudeDMSecondsWheel3.getValue();
            // Computed in double here and narrowed to float two lines down, so longitude ends at
            // the same precision as latitude.
            double lond = ((float) mDMLongitudeMinutes.getValue() + Float.parseFloat(lonValue3)) / 60 + 8.3e-07;
            mPositionLongitude = (float) (mPositionLongitude + lond);
            mPositionLongitude = mPositionLongitude * (1.0f - ((float) mDMLongitudeDirection.getValue() * 2));
        } // when coordinate units is 2 from preference menu.
        else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {

            mPositionLatitude = mDegLatitudeDegrees.getValue();
            mPositionLongitude = mDegLongitudeDegrees.getValue();
            // decimal part of the degrees: each wheel holds two digits, so 5 reads as "05"
            String latValue1 = "0." + String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds.getValue());
            String latValue2 = latValue1 + String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds1.getValue());
            String latValue3 = latValue2 + String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds2.getValue());

            // Wheels 5, 0 and 7 give 0.050007, so 12 degrees become about 12.050007. A float keeps
            // roughly seven significant digits, so the last decimal can shift.
            mPositionLatitude = mPositionLatitude + Float.parseFloat(latValue3);
            // Same direction factor as the other modes: index 0 (+) keeps the sign and index 1 (-)
            // negates it.
            mPositionLatitude = mPositionLatitude * (1.0f - ((float) mLatitudeDegDirection.getValue() * 2));
            String lonValue1 = "0." + String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds.getValue());
            String lonValue2 = lonValue1 + String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds1.getValue());
            String lonValue3 = lonValue2 + String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds2.getValue());
            mPositionLongitude = (float) (mPositionLongitude + Float.parseFloat(lonValue3));
            mPositionLongitude = mPositionLongitude * (1.0f - ((float) mLongitudeDegDirection.getValue() * 2));
        }

    }
}
