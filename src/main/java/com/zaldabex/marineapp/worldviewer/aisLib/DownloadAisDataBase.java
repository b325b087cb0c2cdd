/*
 * Downloads a zipped AIS vessel database over HTTPS with a client certificate, extracts it into
 * the app's AIS directory, records progress flags in AISConfig, and broadcasts the result.
 * onCreate builds the notification that onStartCommand uses to put the service in the foreground,
 * and each queued intent then reaches onHandleIntent on the worker thread. The "aisType" extra
 * selects either the bulk download or the update download; the two branches follow the same steps
 * with different flags, resources, timeouts and archive names. Each branch streams the response to
 * a zip file and hands it to unZip, which deletes the archive and sets the flag to 2 only when
 * extraction finishes. The caller treats an archive still on disk as a failure.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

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
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * IntentService queues each start intent and handles them one at a time on a single worker thread,
 * so the bulk and update branches do not run at the same moment within one instance.
 */
public class DownloadAisDataBase extends IntentService {

    HashMap<String, String> info;
    String urlParameters;
    /**
     * Reassigned by each handled intent; each branch releases the lock it acquired itself.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Outcome text for the broadcast: "details completed" on success, otherwise the name of the
     * branch that failed, CONN_MARKER_BULK or CONN_MARKER_UPDATE.
     */
    String Response;
    /**
     * The same id is used for the channel created in onCreate and for the notification builder;
     * from API 26 on, a notification whose channel id does not match a created channel is not
     * shown.
     */
    public static String CHANNEL_ID ="ais_channel";
    public static final String CHANNEL_NAME = "AIS Vessels Data";
    public static final String CHANNEL_DESC= "AIS Vessels Data Download";

    /**
     * Built in onCreate and used in onStartCommand; the service lifecycle runs onCreate first, so
     * it is set by the time startForeground needs it.
     */
    NotificationCompat.Builder notification;

    public DownloadAisDataBase() {
        super("DownloadAisDataBase");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(CHANNEL_DESC);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        // Request code of the PendingIntent, kept apart from the foreground notification id 8966;
        // with FLAG_UPDATE_CURRENT a later call with the same code and an equivalent intent
        // updates the existing PendingIntent instead of creating a second one.
        final int NOTIFY_ID = 5686; // request code of the pending intent
        Intent notificationIntent;

        notificationIntent = new Intent(this, MainActivity.class);


        PendingIntent intent = PendingIntent.getActivity(this, NOTIFY_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification opens MainActivity through the pending intent built above.
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Ais DataBase is Updating")
                .setContentText(getResources().getString(R.string.tap_show))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setContentIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call queues the intent for onHandleIntent, and startForeground then shows the
        // notification while the queued work runs.
        super.onStartCommand(intent, flags, startId);

        startForeground(8966, notification.build());
        // START_STICKY replaces the value returned by super and asks the system to recreate the
        // service if its process is killed.
        return START_STICKY;
    }

    // Returns the platform's default trust manager, used to verify the server's certificate chain
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // Passing a null KeyStore makes the factory use the platform's default trust store; the
        // first X509TrustManager found is returned, and the KeyStoreException thrown when there is
        // none is caught by the caller's multi-catch.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager trustManager : tmf.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyStoreException("No default X509TrustManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The same directory holds the downloaded archive and the extracted files.
            String appAisDataBase = MainActivity.appAisDB.toString();

            // A missing extra yields 11, so an intent without "aisType" enters neither branch and
            // sends no broadcast unless one of these enum ordinals equals 11.
            if(intent.getIntExtra("aisType", 11) == AisConnection.ConnectionType.CONN_MARKER_BULK.ordinal()) {
                HttpURLConnection urlConnection = null;
                try {
                    // Cleared and saved together with the marker flag before any network work
                    // starts.
                    ConfigData.setIntCfg(ConfigField.CFG_AIS_DB_IMPORTED, 0);
                    // Marker DB state: 1 is saved before the transfer starts, 0 is saved on a
                    // caught failure, and 2 is set by unZip only after extraction completes. An
                    // IOException inside unZip keeps the archive on disk, which counts as a caught failure.
                    AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED, 1);
                    AISConfig.save();
                    ConfigData.save();
                    // A partial wake lock keeps the CPU running with the screen off; it is
                    // acquired without a timeout and released after the broadcast below.
                    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:");
                    wakeLock.acquire();

                    char[] password = "KEYSTORE_PASSWORD".toCharArray();

                    // The PKCS12 keystore from the app assets holds the client key and
                    // certificate; the stream is closed in finally even if load throws.
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    InputStream ksStream = MainActivity.mainactivity.getAssets().open("ftm.p12");
                    try {
                        ks.load(ksStream, password);
                    } finally {
                        ksStream.close();
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    // The same password unlocks both the keystore and the private key inside it; a
                    // key that cannot be recovered with it raises UnrecoverableKeyException, which
                    // is caught below.
                    kmf.init(ks, password);
                    KeyManager[] keyManagers = kmf.getKeyManagers();

                    final X509TrustManager systemTrustManager = defaultTrustManager();

                    // Wraps the system trust manager: the server's leaf certificate must first
                    // pass the date check, and then the full chain goes to the platform
                    // validation. The client check only logs, because this side acts only as a TLS
                    // client.
                    final TrustManager[] trustManagers = new TrustManager[] {
                            new X509TrustManager() {
                                @Override
                                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                                    System.out.println("checkClientTrusted");
                                }
                                @Override
                                public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                                    System.out.println("checkServerTrusted");
                                    try {
                                        // chain[0] is the server's own certificate; checkValidity
                                        // throws when the current time falls outside its validity
                                        // period, and any such exception is turned into a
                                        // CertificateException.
                                        chain[0].checkValidity();
                                    } catch (Exception e){
                                        throw new CertificateException("Certificate not valid or trusted.");
                                    }
                                    systemTrustManager.checkServerTrusted(chain, authType);
                                }
                                @Override
                                public X509Certificate[] getAcceptedIssuers() {
                                    return new X509Certificate[0];
                                }
                            }
                    };


                    // The context combines the client key managers with the wrapping trust
                    // manager; only this connection uses it, through the socket factory set below,
                    // so process-wide defaults stay as they are.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(keyManagers, trustManagers, new SecureRandom());


                    // The query value comes from the ais_database string resource; the update
                    // branch reads ais_update_database instead.
                    URL url=new URL( "https://downloads.marinevendor.example/download/get?cht="+getApplicationContext().getResources().getString(R.string.ais_database));
// download the file
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // An https URL produces an HttpsURLConnection, which is the only kind that
                    // takes a socket factory and a hostname verifier.
                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                        ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Both checks must pass: the host must equal the expected name
                                // ignoring case, and the default verifier must match the
                                // certificate to that host, so a valid certificate issued for
                                // another host is rejected.
                                return hostname.equalsIgnoreCase("downloads.marinevendor.example")
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        });

                    }
                    urlConnection.setRequestMethod("GET");
                    // These timeouts cover establishing the connection and each single read, not
                    // the whole transfer, so a slow but steady download does not time out.
                    urlConnection.setConnectTimeout(25000);
                    urlConnection.setReadTimeout(25000);

                    File file = new File(appAisDataBase);
                    // mkdirs returns false when the directory already exists; the result is
                    // ignored, and a directory that cannot be created makes the FileOutputStream
                    // below throw.
                    file.mkdirs();
                    // Opening the stream truncates any archive left by an earlier failed attempt.
                    File outputFile = new File(file, "AIS_DATABASE.zip");
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = null;
                    try {
                    is = urlConnection.getInputStream();

                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;
                    urlConnection.getContentLength();

                    // Copies in chunks of up to 4096 bytes until read returns -1; for example, a
                    // 10000-byte body is written as 4096, 4096 and 1808 bytes.
                    while ((bufferLength = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bufferLength);
                    }
                    } finally {
                        // The output is closed in finally, so the archive is complete on disk
                        // before unZip opens it.
                        fos.close();
                        if (is != null)
                            is.close();
                    }

                    // Type 1 makes unZip set the downloaded flag rather than the updated one.
                    unZip(appAisDataBase, String.valueOf(outputFile), 1);
                    // unZip deletes the archive only after a complete extraction.
                    if (outputFile.exists())
                        throw new IOException("AIS database extraction failed");
                    Response = "details completed";

                } catch (CertificateException | KeyManagementException | UnrecoverableKeyException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                    Log.e("Exception Value", "" + e);
                    Response = "CONN_MARKER_BULK";
                    // Overwrites the 1 saved before the transfer, so the stored state is 0 after
                    // any caught failure.
                    AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED, 0);
                    AISConfig.save();
                }finally {

                    // Runs on success and on failure and releases the connection's resources.
                    if(urlConnection != null)
                        urlConnection.disconnect();
                }

                Intent intentResponse = new Intent();
                intentResponse.setAction("myAisIntentService");
                // Reads the extra again with the same default, so the broadcast echoes the type
                // that chose this branch and receivers of "myAisIntentService" can tell the two
                // apart.
                intentResponse.putExtra("aisRestype", intent.getIntExtra("aisType", 11));
                intentResponse.putExtra("aisResponse", Response);
                sendBroadcast(intentResponse);

                wakeLock.release();

            }else if (intent.getIntExtra("aisType", 11) == AisConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal()) {
                HttpURLConnection urlConnection = null;
                try {
                    // 1 marks an update in progress; unZip sets it to 2 on completion, and the
                    // catch below sets it to 0.
                    AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED, 1);
                    AISConfig.save();
                    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:");
                    wakeLock.acquire();

                    char[] password = "KEYSTORE_PASSWORD".toCharArray();

                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    InputStream ksStream = MainActivity.mainactivity.getAssets().open("ftm.p12");
                    try {
                        ks.load(ksStream, password);
                    } finally {
                        ksStream.close();
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                    kmf.init(ks, password);
                    KeyManager[] keyManagers = kmf.getKeyManagers();

                    final X509TrustManager systemTrustManager = defaultTrustManager();

                    final TrustManager[] trustManagers = new TrustManager[] {
                            new X509TrustManager() {
                                @Override
                                public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                                    System.out.println("checkClientTrusted");
                                }
                                @Override
                                public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                                    System.out.println("checkServerTrusted");
                                    try {
                                        chain[0].checkValidity();
                                    } catch (Exception e){
                                        throw new CertificateException("Certificate not valid or trusted.");
                                    }
                                    systemTrustManager.checkServerTrusted(chain, authType);
                                }
                                @Override
                                public X509Certificate[] getAcceptedIssuers() {
                                    return new X509Certificate[0];
                                }
                            }
                    };


                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(keyManagers, trustManagers, new SecureRandom());


                    URL url=new URL( "https://downloads.marinevendor.example/download/get?cht="+getApplicationContext().getResources().getString(R.string.ais_update_database));
// download the file
                    urlConnection = (HttpURLConnection) url.openConnection();

                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                        ((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return hostname.equalsIgnoreCase("downloads.marinevendor.example")
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        });

                    }
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    File file = new File(appAisDataBase);
                    file.mkdirs();
                    File outputFile = new File(file, "AIS_UPDATE_DATABASE.zip");
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = null;
                    try {
                    is = urlConnection.getInputStream();

                    byte[] buffer = new byte[4096];
                    int bufferLength = 0;
                    urlConnection.getContentLength();

                    while ((bufferLength = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bufferLength);
                    }
                    } finally {
                        fos.close();
                        if (is != null)
                            is.close();
                    }

                    // Type 2 makes unZip set the updated flag instead of the downloaded flag.
                    unZip(appAisDataBase, String.valueOf(outputFile), 2);
                    // unZip deletes the archive only after a complete extraction.
                    if (outputFile.exists())
                        throw new IOException("AIS update extraction failed");
                    Response = "details completed";

                } catch (CertificateException | KeyManagementException | UnrecoverableKeyException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
                    // This catch sends no log output; only the Response text and the flag record
                    // the failure.
                    Response = "CONN_MARKER_UPDATE";
                    AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED, 0);
                    AISConfig.save();
                }finally {

                    if(urlConnection != null)
                        urlConnection.disconnect();
                }

                Intent intentResponse = new Intent();
                intentResponse.setAction("myAisIntentService");
                intentResponse.putExtra("aisRestype", intent.getIntExtra("aisType", 11));
                intentResponse.putExtra("aisResponse", Response);
                sendBroadcast(intentResponse);

                wakeLock.release();
            }
        } catch (Exception e) {
            System.out.println("Throw Null Pointer Exception");
        }
    }
    /**
     * Extracts each entry of the archive under customDirectory and keeps the entry's relative
     * path. On success it deletes the archive and sets the flag chosen by type to 2; type 1
     * selects the downloaded flag and any other value selects the updated flag. An IOException is
     * printed and swallowed, which leaves the archive and the flag unchanged for the caller to
     * detect.
     */
    public void unZip(String customDirectory, String customZipFile, int type)
    {
        //this constant defines the size of the buffer used to transfer the file's data between streams
        int BUFFER_SIZE=1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        try
        {
            // Create input and output streams
            final File destDirectory = new File(customDirectory);
            // mkdir creates only the last path level; both callers have already run mkdirs on the
            // same path.
            if(!destDirectory.exists())
                destDirectory.mkdir();

            FileInputStream fileInputStream=new FileInputStream(customZipFile);
            ZipInputStream zipInputStream=new ZipInputStream(fileInputStream);
            try {
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            // Extract all entries in a loop
            while (zipEntry!=null)
            {
                final String entryName = zipEntry.getName();
                // Archives do not have to list directory entries, so file entries also create
                // their parent directories further down.
                if (zipEntry.isDirectory()){
                    final File entryDir = new File(customDirectory, entryName);
                    entryDir.mkdirs();
                    zipEntry = zipInputStream.getNextEntry();
                }else {
                    final File newFile = new File(customDirectory, entryName);
                    // The canonical path resolves ".." and symbolic links. With destination
                    // /data/ais, the entry "../x.txt" resolves to /data/x.txt, fails the prefix
                    // check and is skipped. The appended separator keeps a sibling path such as
                    // /data/ais2/x.txt from matching the prefix /data/ais.
                    final String canonicalPath = newFile.getCanonicalPath();
                    // skip entries that would be written outside the destination directory
                    if (!canonicalPath.startsWith(destDirectory.getCanonicalPath() + File.separator)) {
                        System.out.println("Security Exception");
                        zipEntry = zipInputStream.getNextEntry();
                        continue;
                    }

                    System.out.println("file unzip : " + newFile.getAbsoluteFile());

                    // Creates intermediate directories for nested entries; for example,
                    // "a/b/c.dat" needs a/b to exist before the file can be opened.
                    File aisdata = new File(newFile.getParent());
                    aisdata.mkdirs();
                    // for files do
                    FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                    try {
                    //write contents of 'zipInputStream' to 'fileOutputStream'
                    int len;
                    // read returns -1 at the end of the current entry rather than the end of the
                    // archive, so the loop copies exactly one entry and getNextEntry moves on to
                    // the next.
                    while ((len = zipInputStream.read(buffer)) > 0)
                    {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    } finally {
                        fileOutputStream.close();
                    }
                    zipEntry = zipInputStream.getNextEntry();
                }
            }
            //close
            fileInputStream.close();
            zipInputStream.closeEntry();
            zipInputStream.close();
            } finally {
                zipInputStream.close();
            }
            System.out.println("aisDone");
            // deleting zip file after un-compressing
            File fdelete = new File(customZipFile);
            // The result of delete is ignored; if deletion fails the archive stays on disk and the
            // caller treats the run as a failure even though the flag is set to 2.
            fdelete.delete();

            if (type ==1){
                AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED, 2);
            }else{

                AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED, 2);
            }
            // Saves the flag so the completed state persists after the service stops.
            AISConfig.save();

        }
        catch (IOException e){
            e.printStackTrace();
        }
    }

}
