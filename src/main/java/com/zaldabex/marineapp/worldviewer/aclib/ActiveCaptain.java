/*
 * Runs the sign-in, bulk download, periodic update, cancel and sign-out cycle for marker and
 * review data, and keeps its progress in ACConfig so that an interrupted download or update
 * resumes when the object is built again. Requests go out through AcDownload. Their replies come
 * back as "myIntentService" broadcasts, which onReceive dispatches on the "restype" extra to
 * handlers. Each handler persists the new state or substates, then either issues the next request
 * or creates an AcParser for the downloaded file. Parser results return through done and failed,
 * and outcomes are reported to the AcDe delegate.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldabex.marineapp.worldviewer.MainActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the broadcast receiver, the AcDownload callback target and the AcParser delegate at
 * once. The persisted ACCFG_FIELD_STATE holds an ACSTATE ordinal, while the marker and review
 * substates each hold an ACSUBSTATE ordinal.
 */
public class ActiveCaptain extends BroadcastReceiver implements AcDownload.AcDownloadDelegate, AcParser.AcParserDelegate {

    /**
     * Credentials passed to loginWithUser are kept here until the validate-user reply arrives, and
     * onReceive writes them to config only when that reply is "OK".
     */
    String user;
    String pwds;
    /**
     * Snapshot of the persisted state, read only in the constructor to decide whether to resume.
     * Every other method reads the config directly.
     */
    long state;
    /**
     * Latest parser created for a marker file (mparser) or a review file (rparser), bulk or
     * update.
     */
    AcParser mparser;
    AcParser rparser;
    AcDe de;
    AcParser.AcParserDelegate acparsede;
    /**
     * Ordinals are stored in config, so the order is part of the stored format: LOGOUT 0, LOGIN 1,
     * DOWNLOADING 2, UPDATING 3, READY 4. initialize compares against 4 directly, so reordering
     * these values breaks both saved data and that check.
     */
    public enum ACSTATE {
        ACS_LOGOUT,
        ACS_LOGIN,
        ACS_DOWNLOADING,
        ACS_UPDATING,
        ACS_READY
    } ;


    /**
     * Per-table progress stored as ordinals: INVAILD 0 means not started or reset, then
     * DOWNLOADING 1, PASRING 2 and DONE 3. updateACData tests "<= INVAILD", which relies on
     * INVAILD being 0.
     */
    public enum ACSUBSTATE {
        ACSS_INVAILD,
        ACSS_DOWNLOADING,
        ACSS_PASRING,
        ACSS_DONE
    } ;

    /**
     * Static and overwritten by each construction. parseComplete reads it, so an instance must
     * have been constructed before parseComplete is called.
     */
    public static Context context;

    /**
     * Shared by all instances. The constructor replaces it, so the newest instance's AcDownload
     * receives every request.
     */
    static AcDownload download;

    public interface ActiveCaptainDelegate {
        public void addMarker(ACMarker m);
        public Context getAppContext();
    }

    /**
     * For the marker table, walks every stored row with an ACMarkerReader and sends one local
     * "custom-event-name" broadcast per marker, with the marker in the "message" extra. Any other
     * table type sends nothing and logs a count of 0.
     */
    public static void parseComplete(AcDatabase.TableType ty)
    {
        int i=0;
        if (ty == AcDatabase.TableType.TT_MARKER) {
            ACMarkerReader mr = AcDatabase.startMarkerReader();
            while(mr.gotoNext()) {
                ACMarker m = mr.getMarker();
                // invoke event that new markers been added
                Intent intent = new Intent("custom-event-name");
                // This putExtra overload compiles only if ACMarker is Serializable or Parcelable.
                intent.putExtra("message", m);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                i++;
            }
        }
        Log.d("ASdfasdfa",String.format("%d markers added",i));
    }

    /**
     * Callbacks to the caller. Each one is invoked from the reply, parser or cancel handlers
     * below.
     */
    public interface AcDe {
        public void loginSucessful();
        public void loginfailedWithError();
        public void downloadfailed(ACConnection.ConnectionType ty);
        public void downloadComplete();
        public void timeLabelAfterUpdate();
        public void reviewSubmitWithResult(HashMap<String,String> res);
        public void reviewFailedWithResult(HashMap<String,String> res);
        public void noRecordToUpdate();
        public void cancelComplete();
    }

    IntentFilter intentFilter;

    /**
     * The order of steps matters. The database is initialised first, context is set before
     * AcDownload is built from it, and the receiver is registered before any resume, so the reply
     * to a resumed request is caught.
     */
    public  ActiveCaptain (AcDe del, Context c) {
        this.de = del;
        this.acparsede = this;

       AcDatabase.init(c);
       context  = c;
       this.download =new AcDownload(context);

        intentFilter = new IntentFilter("myIntentService");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The three-argument registerReceiver with an export flag exists from API 33. NOT_EXPORTED
        // limits the receiver to broadcasts from this app, and older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }

        // Resume an interrupted download or update.
        this.state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);

        // When resuming in DOWNLOADING, downloadACData either restarts the marker bulk download or
        // asks for counts again. When resuming in UPDATING, updateACData restarts the marker
        // update only if the marker substate was reset.
        if(this.state == ACSTATE.ACS_DOWNLOADING.ordinal()) {
            downloadACData();
        }

        if(this.state == ACSTATE.ACS_UPDATING.ordinal()) {
            updateACData();
        }
    }

    /**
     * Starts the marker-ready task every time. When the state is READY, it then checks the
     * auto-update setting: 0 disables updates, 2 allows them on any active network, and any other
     * nonzero value requires a connected Wi-Fi network. autoupdate then decides by age whether to
     * update.
     */
    public void initialize () {
        long s = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
        new MainActivity.acMarkersReady().execute();
        // 4 is the ordinal of ACS_READY, the highest state.
        if(s >= 4) {
            // this is to check for weekly update
            int autoUpdate = (int) ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE);

            if(autoUpdate != 0) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo anetInfo = cm.getActiveNetworkInfo();

                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // With no active network nothing is attempted, whatever the setting.
                if(anetInfo != null) {
                    if (autoUpdate == 2) {
                        // everytime
                        autoupdate();
                    } else {
                        // wifi only
                        if (wifiInfo != null && wifiInfo.isConnected()) {
                            autoupdate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the stored last-update time from seconds into milliseconds and updates when more than
     * 7 whole days have passed. Long.parseLong throws NumberFormatException if the stored value is
     * not numeric.
     */
    public void autoupdate() {
        // get current date
        Date currentDate = new Date();

        String lasttime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
        // last update time is stored in seconds
        Date lastdate = new Date(Long.parseLong(lasttime) * 1000L);


        long diff = currentDate.getTime() - lastdate.getTime();
        System.out.println("Days: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));


        // convert truncates to whole days. A gap of 7 days 23 hours gives 7, which is not > 7, so
        // no update starts. A gap of exactly 8 days gives 8, which starts one.
        if(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 7) {
            // update the aclib
            updateACData();
        }
    }

    /**
     * The result arrives later as a CONN_VALIDATE_USER broadcast handled in onReceive, not as a
     * return value.
     */
    public void loginWithUser(String username, String password) {

        user = username; pwds = password;

        download.loginWithUsername(username, password);
    }

    /**
     * Resets the state to LOGOUT and both substates to INVAILD, clears the stored identity and
     * saves before dropping both tables and removing the markers from the map. After this,
     * downloadACData does nothing until loginOk sets LOGIN again.
     */
    public void logout() {
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_LOGOUT.ordinal());
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRNAME, "");
        ACConfig.setCfg(ACConfigField.ACCFG_FIELD_PASSWORD, "");
        ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRID, "");
        ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRCODE, "");
        ACConfig.save();

        AcDatabase.dropMarkerTable();
        AcDatabase.dropReviewTable();

        MainActivity.AcMarkersrermove();
    }

    /**
     * In LOGIN it persists DOWNLOADING before requesting bulk counts, so a restart during the
     * request resumes here. In DOWNLOADING it goes straight to the marker bulk download if the
     * marker substate is INVAILD and a nonzero marker count is stored; otherwise it asks for
     * counts again. In any other state it does nothing.
     */
    public void downloadACData() {
        long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
        long markerSubState = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE);
        ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE);

        if(state == ACSTATE.ACS_LOGIN.ordinal()) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_DOWNLOADING.ordinal());
            ACConfig.save();
            download.getCountforBulkDownloads();

        }
        else if(state == ACSTATE.ACS_DOWNLOADING.ordinal()) {
            // MARKERCOUNT is written by the CONN_UPDATE_COUNTS handler. The bulk-count handler
            // writes MARKERSIZE instead.
            if(markerSubState == ACSUBSTATE.ACSS_INVAILD.ordinal()
                    && ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERCOUNT) != 0) {
                download.downloadMarkerBulk();
            }
            else {
                download.getCountforBulkDownloads();
            }
        }
    }

    /**
     * In READY it persists UPDATING and then requests update counts. In UPDATING it restarts the
     * marker update only when the marker substate is INVAILD; a substate still downloading,
     * parsing or done causes no action.
     */
    public void updateACData() {
        long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
        long markerSubState = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE);

        if(state == ACSTATE.ACS_READY.ordinal()) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_UPDATING.ordinal());
            ACConfig.save();
            download.getCountForUpdate();
        }
        else if (state == ACSTATE.ACS_UPDATING.ordinal()) {
            if(markerSubState  <= ACSUBSTATE.ACSS_INVAILD.ordinal()) {
                download.updateMarkers();
            }
        }
    }

    /**
     * Set when a cancel arrives while a bulk transfer is in flight. The next bulk completion
     * handler consumes it and clears it.
     */
    boolean canceled;

    /**
     * Acts only in DOWNLOADING, and leaves the state itself unchanged. If either table is
     * mid-transfer, the cancel is deferred through the flag and finished by the completion
     * handler. Otherwise both substates are reset at once and cancelComplete fires. In any other
     * state no callback fires at all.
     */
    public void cancelDownload() {

        long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
        long markersubstate = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE);
        long reviewsubstate = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE);

        if(state == ACSTATE.ACS_DOWNLOADING.ordinal()) {
            if(markersubstate == ACSUBSTATE.ACSS_DOWNLOADING.ordinal() ||
                reviewsubstate ==ACSUBSTATE.ACSS_DOWNLOADING.ordinal()) {
                    canceled = true;
            }
            else {
                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());

                ACConfig.save();

                de.cancelComplete();
            }
        }

    }

    /**
     * The outcome returns as a CONN_SUBMIT_REVIEW broadcast.
     */
    public void reviewWritingOfMarkerType(int markerID, HashMap<String, String> map) {
        download.reviewWritingType(markerID, map);
    }


    //AcDlDelegate
    @Override
    public void loginOk() {
        // LOGIN is saved before the delegate is notified, so a delegate that calls downloadACData
        // from loginSucessful already sees LOGIN.
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_LOGIN.ordinal());
        ACConfig.save();
        de.loginSucessful();
    }

    @Override
    public void loginFailed(String response) {
        // The persisted state is left as it was, and the response text is not passed on.
        de.loginfailedWithError();

    }

    @Override
    public void countForBulkDownloadOK() {
        // Both substates become DOWNLOADING, but only markers are requested here. The review bulk
        // download is started from markerBulkDownloadComplete.
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_DOWNLOADING.ordinal());
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_DOWNLOADING.ordinal());
        ACConfig.save();
        download.downloadMarkerBulk();

    }

    @Override
    public void downloadFailed(ACConnection.ConnectionType rty) {
        // Only bulk marker or review failures reset a substate, so a later download retries them.
        // Count failures just save and notify.
        if(rty == ACConnection.ConnectionType.CONN_MARKER_BULK) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        }
        else if (rty == ACConnection.ConnectionType.CONN_REVIEW_BULK) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        }
        ACConfig.save();

        de.downloadfailed(rty);
    }

    @Override
    public void markerBulkDownloadComplete(String url) {

        // On the cancel path the review bulk download is never requested, so the sequence stops
        // after markers.
        if(canceled) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
            ACConfig.save();
            canceled = false;
            de.cancelComplete();
        }
        else {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_PASRING.ordinal());
            ACConfig.save();

            // true marks a bulk parse; done() reads it back as p.bulk.
            mparser = new AcParser(this, url, true, AcDatabase.TableType.TT_MARKER);
            download.downloadReviewsBulk();
        }
    }

    @Override
    public void reviewBulkDownloadComplete(String url) {
        // Sent before the cancel check, so the first-update count request goes out even when the
        // download was cancelled.
        download.getCountForFirstUpdate();

        if(canceled) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
            canceled = false;
            de.cancelComplete();
        }
        else {
            // Unlike the marker path, config is saved here only after the parser has been
            // constructed.
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_PASRING.ordinal());
            // create parser here.
            rparser = new AcParser(this, url, true, AcDatabase.TableType.TT_REVIEW);
            ACConfig.save();
        }
    }

    @Override
    public void countForUpdateOK(ACConnection.ConnectionType rty) {
        // Only these two connection types act; any other value does nothing.
        if(rty == ACConnection.ConnectionType.CONN_MARKER_UPDATE){
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_DOWNLOADING.ordinal());
            ACConfig.save();
            download.updateMarkers();
        }
        else if(rty == ACConnection.ConnectionType.CONN_REVIEW_UPDATE){
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_DOWNLOADING.ordinal());
            ACConfig.save();
            download.updateReviews();
        }
    }

    @Override
    public void markerUpdateComplete(String url) {
        // switch system to review.
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_DOWNLOADING.ordinal());
        ACConfig.save();

        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_PASRING.ordinal());
        ACConfig.save();

        // false marks an incremental parse, so done() sends the "Markers Update Completed"
        // broadcast.
        mparser = new AcParser(this, url, false, AcDatabase.TableType.TT_MARKER);

        download.updateReviews();
    }

    @Override
    public void reviewUpdateComplete(String url) {
        ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_PASRING.ordinal());
        ACConfig.save();
        rparser = new AcParser(this, url, false, AcDatabase.TableType.TT_REVIEW);
    }

    @Override
    public void nothingToUpdate() {
        // update the label field
         de.timeLabelAfterUpdate();
         // change state back to ready
         ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_READY.ordinal());
         ACConfig.save();

        de.noRecordToUpdate();
    }

    @Override
    public void updateTimeLabel() {
        de.timeLabelAfterUpdate();
    }

    @Override
    public void reviewSumbitedSuccesfully(HashMap<String, String> map) {
        de.reviewSubmitWithResult(map);
    }

    @Override
    public void reviewSumbitFailed(HashMap<String, String> map) {
        de.reviewFailedWithResult(map);

    }


    @Override
    public void onReceive(Context context, Intent intent) {

                // A case-insensitive "OK" stores the credentials, user code, id and last-update
                // URL, then calls loginOk. Any other result, or any exception such as a missing
                // map, calls loginFailed. A null response triggers no callback at all.
                if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_VALIDATE_USER.ordinal()) {
                    String response = intent.getStringExtra("response");
                    if(response != null) {
                        try {
                            // the response carries the user code, so it is not logged
                            Log.d("login", "login response received");

                            HashMap<String,String> map = (HashMap<String,String>) intent.getSerializableExtra("map");


                            String res = map.get("result");

                            try {
                                if (res.equalsIgnoreCase("OK")) {
                                    String usercode = map.get("uc");
                                    String userid = map.get("id");
                                    String lastUpdateURl = map.get("url");

                                    ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRNAME, this.user);
                                    ACConfig.setCfg(ACConfigField.ACCFG_FIELD_PASSWORD, this.pwds);
                                    ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRCODE, usercode);
                                    ACConfig.setCfg(ACConfigField.ACCFG_FIELD_LASTUPDATEURL, lastUpdateURl);
                                    ACConfig.setCfg(ACConfigField.ACCFG_FIELD_USRID, userid);
                                    ACConfig.save();
                                    loginOk();
                                } else {
                                    loginFailed(response);
                                }
                            }
                            catch(Exception ___e) {
                                loginFailed(response);
                            }
                        } catch (Exception e) {
                            loginFailed(response);
                        }
                    }
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_BULK_COUNTS.ordinal()) {
                    String response = intent.getStringExtra("response");
                    if(response != null) {

                        Log.d("login", response);
                        HashMap<String,String> map = (HashMap<String,String>) intent.getSerializableExtra("map");
                        String result = map.get("result");
                        if (result.equals("OK")) {
                            String reviewSize = map.get("rSize");
                            String detailSize = map.get("dSize");

                            // A non-numeric size makes parseLong throw, and nothing in this branch
                            // catches it.
                            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSIZE, Long.parseLong(detailSize));
                            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSIZE, Long.parseLong(reviewSize));
                            ACConfig.save();


                            countForBulkDownloadOK();

                        } else if(result.equals("err")) {
                            downloadFailed(ACConnection.ConnectionType.CONN_BULK_COUNTS);;
                        }
                    }
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_UPDATE_FIRST_COUNTS.ordinal()) {
                    String response = intent.getStringExtra("response");

                    if(response != null) {
                        Log.d("login", response);
                        HashMap<String,String> map = (HashMap<String,String>) intent.getSerializableExtra("map");
                        String result = map.get("result");
                        if (result.equalsIgnoreCase("OK")) {
                           String timeNow = map.get("timeNow");
                            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME, Long.parseLong(timeNow));
                            ACConfig.save();

                            updateTimeLabel();

                            // download done
                            long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
                            if(state == ACSTATE.ACS_READY.ordinal()) {
                                long dly = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE);
                                long rdy = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE);

                                if (dly == ACSUBSTATE.ACSS_DONE.ordinal() && rdy == ACSUBSTATE.ACSS_DONE.ordinal()) {
                                    de.downloadComplete();
                                }
                            }

                        } else if(result.equals("err")) {

                            // An error counts as a bulk-count failure while downloading and as an
                            // update-count failure in any other state.
                            long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
                            if(state == ACSTATE.ACS_DOWNLOADING.ordinal()) {
                                downloadFailed(ACConnection.ConnectionType.CONN_BULK_COUNTS);;
                            }
                            else {
                                downloadFailed(ACConnection.ConnectionType.CONN_UPDATE_COUNTS);
                            }
                        }
                    }
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_UPDATE_COUNTS.ordinal()) {
                    String response = intent.getStringExtra("response");
                    if(response != null) {
                        HashMap<String,String> map = (HashMap<String,String>) intent.getSerializableExtra("map");

                        String result = map.get("result");
                        if(result.equalsIgnoreCase("OK")) {

                            String timeNow = map.get("timeNow");
                            String dSize = map.get("detailCount");
                            String rSize = map.get("reviewCount");
                            String url = map.get("url");

                            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERCOUNT, Long.parseLong(dSize));
                            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWCOUNT, Long.parseLong(rSize));
                            ACConfig.setCfg(ACConfigField.ACCFG_FIELD_LASTUPDATEURL, url);
                            ACConfig.save();

                            // Integer.parseInt throws for values beyond int range, even where
                            // parseLong above accepted them.
                            int markerC = Integer.parseInt(dSize);
                            int reviewC = Integer.parseInt(rSize);

                            if(markerC > 0) {
                                countForUpdateOK(ACConnection.ConnectionType.CONN_MARKER_UPDATE);
                            }

                            else if(reviewC > 0) {
                                countForUpdateOK(ACConnection.ConnectionType.CONN_REVIEW_UPDATE);
                            }

                            if(markerC <= 0 && reviewC <=0) {
                                // no record to update
                                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME, Long.parseLong(timeNow));
                                ACConfig.save();
                                nothingToUpdate();
                            }

                        }
                        else {
                            downloadFailed(ACConnection.ConnectionType.CONN_UPDATE_COUNTS);
                        }
                    }
                    else {
                        downloadFailed(ACConnection.ConnectionType.CONN_UPDATE_COUNTS);
                    }
                }
                // The download service adds its error map to a transfer's reply only when it failed.
                else if(intent.getIntExtra("restype", 11)!= ACConnection.ConnectionType.CONN_SUBMIT_REVIEW.ordinal() && intent.getSerializableExtra("map") != null) {
                    // Turns the ordinal back into its ConnectionType. An out-of-range restype
                    // throws ArrayIndexOutOfBoundsException here.
                    downloadFailed(ACConnection.ConnectionType.values()[intent.getIntExtra("restype", 11)]);
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_MARKER_BULK.ordinal()) {
                    Log.d("login", intent.getStringExtra("response"));
                    // The reply only signals completion. The data itself is read from fixed file
                    // paths under the external storage "ACC" directory.
                    markerBulkDownloadComplete(Environment.getExternalStorageDirectory().toString() + "/ACC/_details.xml");
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_REVIEW_BULK.ordinal()) {
                    String response = intent.getStringExtra("response");
                    if(response != null) {
                        Log.d("login", response);
                        reviewBulkDownloadComplete(Environment.getExternalStorageDirectory().toString() + "/ACC/_reviews.xml");
                    }
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal()) {
                    Log.d("login", intent.getStringExtra("response"));
                    markerUpdateComplete(Environment.getExternalStorageDirectory().toString() + "/ACC/MarkerUpdate.xml");
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_REVIEW_UPDATE.ordinal()) {
                    String response = intent.getStringExtra("response");
                    if(response != null) {
                        Log.d("login", response);
                        reviewUpdateComplete(Environment.getExternalStorageDirectory().toString() + "/ACC/ReviewUpdate.xml");
                    }
                }
                else if(intent.getIntExtra("restype", 11)== ACConnection.ConnectionType.CONN_SUBMIT_REVIEW.ordinal()) {
                    // Results go to static methods on ACReviewViewController rather than to the
                    // AcDe delegate.
                    String response = intent.getStringExtra("response");
                    if(response != null) {
                        HashMap<String,String> map = (HashMap<String, String>) intent.getSerializableExtra("map");

                        String result = map.get("result");
                        if(result.equalsIgnoreCase("OK")) {
                            ACReviewViewController.reviewSubmitWithResul(map);
                        }
                        else {
                            ACReviewViewController.reviewFailedWithResult(map);
                        }
                    }
                }


    }

    @Override
    public void done(AcParser p) {

        Log.d("Parser completed ",String.format("%s",p.ty));

            if(p.ty == AcDatabase.TableType.TT_MARKER) {
                if(!p.bulk) {
                    Intent intent = new Intent();
                    intent.setAction("receiver");
                    intent.putExtra("done", 1);
                    intent.putExtra("desc1", "Markers Update Completed");
                    // Unlike parseComplete, this uses Context.sendBroadcast rather than
                    // LocalBroadcastManager.
                    context.sendBroadcast(intent);
                }
                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_DONE.ordinal());
                ACConfig.save();
            }
            else if(p.ty == AcDatabase.TableType.TT_REVIEW) {
                if(!p.bulk) {
                    Intent intent = new Intent();
                    intent.setAction("receiver");
                    intent.putExtra("done", 1);
                    intent.putExtra("desc1", "Reviews Update Completed");
                    context.sendBroadcast(intent);
                }
                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_DONE.ordinal());
                ACConfig.save();
            }

            long dly = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE);
            long rdy = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE);

            // Example: markers finish first, leaving the substates DONE and PASRING, so nothing
            // further happens. When reviews then finish, both are DONE, the state becomes READY
            // and the follow-up steps run.
            if (dly == ACSUBSTATE.ACSS_DONE.ordinal() && rdy == ACSUBSTATE.ACSS_DONE.ordinal()) {
                ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_STATE, ACSTATE.ACS_READY.ordinal());
                ACConfig.save();


                if(p.bulk) {
                    // checking for export; update when the export is newer than the last update
                    String exportTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_EXPORTTIME);
                    String curTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);

                    // Plain string comparison. A different export time is adopted as the last
                    // update time, and updateACData, now starting from READY, begins an
                    // incremental update.
                    if (!exportTime.equals(curTime)) {
                        ACConfig.setCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME, exportTime);
                        ACConfig.save();
                        // call update marker
                        updateACData();
                    } else {
                        // On this path the first-update count request repeats the one already sent
                        // by reviewBulkDownloadComplete.
                        new MainActivity.acMarkersReady().execute();
                        download.getCountForFirstUpdate();
                    }
                }
                else {

                    new MainActivity.acMarkersReady().execute();

                    download.getCountForFirstUpdate();
                }
            }
    }

    @Override
    public void failed(AcParser p) {
        Log.d("Parser Failed ",String.format("%s",p.ty));

        if(p.ty == AcDatabase.TableType.TT_MARKER) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        }
        if(p.ty == AcDatabase.TableType.TT_REVIEW) {
            ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE, ACSUBSTATE.ACSS_INVAILD.ordinal());
        }
        ACConfig.save();

    }
}
