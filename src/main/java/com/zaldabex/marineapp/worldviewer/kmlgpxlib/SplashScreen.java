/*
 * Launch screen that also receives files opened from other apps and routes them to MainActivity.
 * onCreate styles the window, loads stored settings, creates the app's picture folders, then
 * checks running tasks. When MainActivity heads a task and an opened file is present, the file is
 * copied into the Kmlkmzgpx folder and handed to the live MainActivity through fromSplash. When
 * this screen heads a task, storage permission is checked before gotopathintent starts
 * MainActivity with the copy's path, folder and name. The settings resets at the end of onCreate
 * run whichever branch was taken.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfigField;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SplashScreen extends AppCompatActivity {


    RelativeLayout rootLayout;

    /**
     * appName is the app's folder under the external Pictures files directory and the root of
     * every path this class builds; appImages is its Images subfolder.
     */
    File appName,appImages;

    float width,height;

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 26 and up get a coloured status bar with dark icons; older versions hide the status
        // bar with a fullscreen window.
        if(Build.VERSION.SDK_INT >= 26)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.thickblue));

            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);

        //初始化配置数据
        ConfigData.init(this);
        AISConfig.init(getApplicationContext());

        rootLayout = findViewById(R.id.relative_layout);

        // Running tasks decide whether an existing MainActivity receives the opened file
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        // On current Android versions this lists only the calling app's own tasks, so the loop
        // below sees only this app's activities.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(Integer.MAX_VALUE);

        // app files folder in pictures
        appName = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));
        // mkdir creates one level only. getExternalFilesDir creates the Pictures directory, so the
        // app folder can be made directly, and it must exist before Images is made below.
        if (!appName.exists()) {
            appName.mkdir();
        }

        appImages = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name) + "/Images");
        if (!appImages.exists()) {
            appImages.mkdir();
        }

        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
            System.out.println(runningTaskInfo.baseActivity.toString());
            if (runningTaskInfo.baseActivity.getClassName().equalsIgnoreCase("com.zaldabex.marineapp.worldviewer.MainActivity")) {
                // Without an opened file this branch does nothing, and no MainActivity is started
                // from here.
                if (getIntent().getData() != null) {

                    File mainfolder = null;

                    String filename = getContentName(getContentResolver(), getIntent().getData());
                    // String concatenation shows "null" when the provider gives no display name.
                    Toast.makeText(this, filename + "", Toast.LENGTH_LONG).show();

                    //创建 main folder
                    mainfolder = new File(appName.toString() + "/" + "Kmlkmzgpx");
                    if (!mainfolder.exists()) {
                        mainfolder.mkdir();
                    }

                    String path = null;
                    try {
                        // On failure path stays null, so the running MainActivity is not notified,
                        // but this screen still finishes.
                        path = readTextFromUri(getIntent().getData(), filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("folder", mainfolder.toString());
                    intent.putExtra("name", filename);

                    if (path != null) {
                        // Hands the intent to the MainActivity that is already running instead of
                        // starting a new one.
                        MainActivity.fromSplash(intent);
                    }

                    // finish does not end onCreate, so the loop continues and the settings below
                    // are still written.
                    finish();
                }
            } else if (runningTaskInfo.baseActivity.getClassName().equalsIgnoreCase("com.zaldabex.marineapp.worldviewer.kmlgpxlib.SplashScreen")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is the value onRequestPermissionsResult checks; once the
                        // permission is granted, gotopathintent runs from there.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        gotopathintent(getIntent());
                    }
                } else {
                    gotopathintent(getIntent());
                }
            }
        }

        // 恢复一些默认设置
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING, 0);
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED, 0);
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED, 0);
        // Persists the three zeroed AIS flags. These resets run on every launch, even when finish
        // was called earlier in onCreate.
        AISConfig.save();

        // 配置文件里标记数据库已导入
        ConfigData.setIntCfg(ConfigField.CFG_AC_DB_IMPORTED, 1);
        // The imported flag is set to 1 on every launch, whichever branch ran above.
        ConfigData.save();
    }

    /**
     * Copies the intent's file, if any, and starts MainActivity with extras path (the copy's
     * location), folder (the Kmlkmzgpx folder) and name (the provider's display name). If the copy
     * fails, only folder is sent. Without a file, MainActivity starts after a 2000 ms delay,
     * keeping the splash on screen until then.
     */
    private void gotopathintent(Intent getIntent) {
        File mainfolder = new File(appName.toString() + "/" + "Kmlkmzgpx");
        if (!mainfolder.exists()) {
            mainfolder.mkdir();
        }

        if (getIntent.getData() != null) {
            try {


                String filename = getContentName(getContentResolver(), getIntent.getData());

                String path = readTextFromUri(getIntent.getData(), filename);
                Intent intent = new Intent(SplashScreen.this,  MainActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("folder", mainfolder.toString());
                intent.putExtra("name", filename);
                startActivity(intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Intent intent = new Intent(SplashScreen.this,  MainActivity.class);
                intent.putExtra("folder", mainfolder.toString());
                startActivity(intent);
                finish();
            }
        } else {
            {

                // mainfolder is assigned only once, which lets the Runnable capture it.
                new Handler().postDelayed(new Runnable() {


                    public void run() {

                        Intent intent = new Intent(SplashScreen.this,   MainActivity.class);
                        intent.putExtra("folder", mainfolder.toString());
                        startActivity(intent);
                        finish();
                    }
                }, 2000);

            }
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 matches the request sent from onCreate; other request codes go to the superclass.
        if (requestCode == 1) {

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(rootLayout, "Storage Permission has been granted.",
                        Snackbar.LENGTH_SHORT).show();

                File mainfolder = null;


                // Created here too because the no-file path below starts MainActivity without
                // calling gotopathintent.
                mainfolder = new File(appName.toString() + "/" + "Kmlkmzgpx");
                if (!mainfolder.exists()) {
                    mainfolder.mkdir();
                }

                if (getIntent().getData() != null) {


                    gotopathintent(getIntent());
                } else {
                    {

                        // Unlike the no-file path in gotopathintent, this launch carries no
                        // extras.
                        new Handler().postDelayed(new Runnable() {


                            public void run() {

                                Intent intent = new Intent(SplashScreen.this,  MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);

                    }
                }
            } else {
                Snackbar.make(rootLayout, "Permissions were not granted.", Snackbar.LENGTH_SHORT).show();
                // When permission is denied, the splash closes without starting MainActivity.
                finish();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies the opened content into the Kmlkmzgpx folder and returns the copy's path. Names
     * ending in .kmz are copied as raw bytes. Any other name is read as text line by line and
     * written back, so its line endings become "\n" and its text is re-encoded with the platform
     * default charset. Returns "" when a non-KMZ stream cannot be opened.
     */
    private String readTextFromUri(Uri uri, String uriname) throws IOException {

        String path = "";
        // Keeps only the last path component, so a display name such as "dir/route.kml" is stored
        // as route.kml directly in Kmlkmzgpx. A null name throws NullPointerException here.
        uriname = new File(uriname).getName();
        InputStream inputStream = getContentResolver().openInputStream(uri);

        if (!uriname.endsWith(".kmz")) {

            StringBuilder stringBuilder = new StringBuilder();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine strips line terminators, so each line gets its newline back.
                try {
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } finally {
                    inputStream.close();
                }

                path = appName.toString() + "/Kmlkmzgpx/" + uriname;
                File file = new File(path);
                FileOutputStream fop = null;

                try {
                    fop = new FileOutputStream(file);

                    // get the content in bytes
                    byte[] contentInBytes = stringBuilder.toString().getBytes();

                    fop.write(contentInBytes);
                    fop.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    if (fop != null) {
                        fop.close();
                    }
                }
                return file.toString();

            }

        } else {

            File file = new File(appName.toString() + "/Kmlkmzgpx/" + uriname);
            // When the URI already points at this same copy, opening the target for writing would
            // truncate the source before it is read, so the existing file is returned as it is.
            if (!uri.getPath().contains(appName.toString() + "/Kmlkmzgpx/" + uriname)) {

                try {
                    FileOutputStream outPutStream = new FileOutputStream(file);
                    int read = 0;
                    // Copies in 4096-byte chunks and writes only the count just read, so the last
                    // partial chunk adds no stale bytes.
                    byte[] bytes = new byte[4096];
                    try {
                        if (inputStream != null) {
                            while ((read = inputStream.read(bytes)) != -1) {
                                outPutStream.write(bytes, 0, read);
                            }
                        }
                    } finally {
                        outPutStream.close();
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                return file.toString();
            } else {
                if (inputStream != null) {
                    inputStream.close();
                }
                return file.toString();
            }
        }
        return "";
    }

    /**
     * Asks the content provider for the DISPLAY_NAME column and returns null if that column is
     * absent. When the query yields no cursor, it falls back to the last segment of the URI path.
     */
    public static String getContentName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    return cursor.getString(nameIndex);
                } else {
                    return null;
                }
            } finally {
                cursor.close();
            }
        } else {
            return new File(uri.getPath()).getName();
        }
    }
}
