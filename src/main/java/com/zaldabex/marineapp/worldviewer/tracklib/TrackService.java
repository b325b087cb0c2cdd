/*
 * Runs as a foreground service that keeps GPS updates flowing and publishes the newest fix as a
 * "latitude,longitude" string in the static field lat. onCreate registers for updates and sends
 * the user to the location settings when GPS is off. It also takes a partial wake lock when a last
 * known fix exists and builds a notification that opens MainActivity. onStartCommand then promotes
 * the service to the foreground with that notification. onDestroy stops the updates, releases the
 * wake lock and cancels the timer.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;

import java.util.Timer;
import java.util.TimerTask;

public class TrackService extends Service implements LocationListener {
    NotificationCompat.Builder notification;
     Location location;
   /**
    * Holds the latest fix as text, for example "12.5,-45.25". It is static, so it can be read
    * without a reference to the service.
    */
   static String lat;
    LocationManager locationManager;

public static final  String CHANNEL_DESC ="GPS Track Running";
  public static String  CHANNEL_ID="track_channel";
    public static final String CHANNEL_NAME ="GPS Track";

    Timer timer;
    TimerTask task;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    NotificationCompat.Builder notif;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // A daemon timer thread does not keep the process alive. The timer and its task are
        // cancelled in onDestroy.
        timer = new Timer("tracktime",
                true);

        task = new TimerTask() {
            @Override
            public void run() {
                timer.scheduleAtFixedRate(task, 0, 5000);
            }
        };

        // Without coarse location permission this returns early and also skips the channel and
        // notification setup below, so onStartCommand stops the service.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }
         locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Zero minimum time and zero minimum distance ask for every fix the GPS provider delivers.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,this);

        boolean enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // check if enabled and if not send user to the GPS settings
        if (!enabled) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.accracy_gps), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // A service has no task of its own to start the settings screen in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
          // This is null when the GPS provider has no cached fix. In that case no wake lock is
          // created, and onLocationChanged has none to reacquire.
          location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location != null) {
            System.out.println(location.getProvider());

            powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so updates keep
            // arriving.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:");
            wakeLock.acquire();
        }

    // Notification channels exist only from API 26. Older versions ignore the channel id passed to
    // the builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(CHANNEL_DESC);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 5686 and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,5686,intent,PendingIntent.FLAG_UPDATE_CURRENT);

    notification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getResources().getString(R.string.track_running))
            .setContentText(getResources().getString(R.string.tap_show))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher))
            .setContentIntent(pendingIntent);


  }
    public TrackService() {
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the notification built in onCreate. START_STICKY asks the system to recreate the
        // service after it is killed, with a null intent. Without the location permission onCreate
        // built none, and the service stops.
        if (notification == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // startForeground needs a nonzero notification id; 8966 identifies this service's
        // notification.
        startForeground(8966,notification.build());
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The parameter shadows the field, so the field keeps the fix read in onCreate. This keeps
        // the release check in onDestroy matched to the condition under which the wake lock was
        // acquired.
        if (location !=null) {
            if(wakeLock !=null) {
                // Reacquires the lock only after it has been released, because a reference-counted
                // wake lock acquired twice would need two releases.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
            lat = location.getLatitude() + "," + location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
    @Override
    public void onProviderEnabled(String s) {

    }
    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onDestroy() {

        // Without either location permission this returns before removing updates, releasing the
        // lock or calling super.onDestroy.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }
        if(location !=null){

            wakeLock.release();
        }
        locationManager.removeUpdates(this);
        timer.cancel();
        task.cancel();
        super.onDestroy();
    }
}
