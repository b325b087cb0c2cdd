/*
 * Drives the AIS database download and its follow-up steps. init must run first: it stores the
 * activity, hands this object to AisDatabase as its completion callback and registers a receiver
 * for ACTION_AisIntentService broadcasts. DownloadDataBase asks AisConnection to start the bulk or
 * update download, or shows an error dialog when offline. onReceive reads the "aisResponse" extra
 * and either starts another request or rebuilds the database in the background. When AisDatabase
 * reports an insert or update as done, a config flag is saved, and the AisDownloadMangerInterface
 * is told only if there is data; otherwise aisDataBaseReady runs.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;

import java.util.HashMap;
import java.util.List;

public class AisDataBaseDownloadManager extends BroadcastReceiver implements AisDatabase.AisManagerInterface {
   public IntentFilter intentFilter;
    /**
     * Static and set only by init, so the offline dialog in DownloadDataBase needs init to have
     * been called first.
     */
    static MainActivity mCtx;
    AisConnection aisConn;
    AisDownloadMangerInterface aisDownloadMangerInterface;


     public AisDataBaseDownloadManager(Context activityContext, AisDownloadMangerInterface aisManagerInterface) {
      this.aisDownloadMangerInterface=aisManagerInterface;
      aisConn=new AisConnection(activityContext);
    }

    /**
     * A raw AsyncTask that runs AisDatabase.initDataBase off the UI thread and returns null; it is
     * started whenever a step finds no usable data or the broadcast status is neither request
     * type.
     */
    public static class aisDataBaseReady extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            AisDatabase.initDataBase();
            return null;
        }

    }


    public void init(MainActivity mainactivity)
    {
        mCtx=mainactivity;
        AisDatabase.init(mainactivity,this);
        intentFilter = new IntentFilter(AisConnection.ACTION_AisIntentService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver registered is MainActivity.mainactivity.aisBroadcastReceiver, with the
        // filter built above.
        mainactivity.registerReceiver(MainActivity.mainactivity.aisBroadcastReceiver,intentFilter);
    }



 /**
  * Mode 1 starts a full download; any other value, such as 0 or 2, starts an update.
  */
 public void DownloadDataBase(int mode)
 {
     if (MainActivity.checkInternetOn()) {
         if (mode == 1) {
             downloadMarkerBulk();
         } else
         {
             updateMarkers();
         }
     } else {
         mCtx.createAlertDialog(
                 mCtx.getResources().getString(R.string.network_error),
                 mCtx.getResources().getString(R.string.check_network));
         mCtx.alertDialogCancelBtn.setVisibility(View.INVISIBLE);
         mCtx.alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 MainActivity.alertMessageDialog.dismiss();
             }
         });
     }

 }

    public void downloadMarkerBulk()
    {
        aisConn.aisConnectionDetails.type = AisConnection.ConnectionType.CONN_MARKER_BULK;
        aisConn.aisConnect.createRequest(aisConn.aisConnectionDetails);

        // The progress bar change is posted to the UI thread, so this method can be called from
        // any thread.
        MainActivity.mainactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MainActivity.aisProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public  void updateMarkers()
    {
        aisConn.aisConnectionDetails.type = AisConnection.ConnectionType.CONN_MARKER_UPDATE;
        aisConn.aisConnect.createRequest(aisConn.aisConnectionDetails);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null status is ignored; any non-null value other than the two type names ends in
        // aisDataBaseReady.
        String aisStatus = intent.getStringExtra("aisResponse");
        Log.d("aisResponse",String.valueOf(aisStatus));
        if(aisStatus !=null){
            if (aisStatus.equalsIgnoreCase("CONN_MARKER_BULK")) {
                downloadMarkerBulk();
            } else if (aisStatus.equalsIgnoreCase("CONN_MARKER_UPDATE")) {
                updateMarkers();
            } else {
                new aisDataBaseReady().execute();
            }
        }
    }

    @Override
    public void aisInsertionDone() {
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING, 1);
        AISConfig.save();
        // If read() returns no rows, the database is rebuilt in the background instead of the
        // listener being notified.
        if (AisDatabase.read().size()>0)
        {
            aisDownloadMangerInterface.aisDownloadMangerDone();
        }else {
            new aisDataBaseReady().execute();

        }
    }

    @Override
    public void aisUpdationDone() {
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING, 1);
        AISConfig.save();
        // If the list is empty, nothing is written and aisDataBaseReady runs instead.
        List<AisMarker> vessel=  AisDatabase.getUpdatedVesselList();
        if(vessel.size()>0)
        {
            for (int i=0;i<vessel.size();i++)
            {
                // Each vessel becomes a map keyed MMSI, TIME, LATITUDE, LONGITUDE, COG, SOG,
                // HEADING, NAVSTAT, DEST and ETA, with every value turned into a String.
                HashMap<String, String> aisMap = new HashMap<>();
                String Mmsi = String.valueOf(vessel.get(i).vesselMMSI);
                aisMap.put("MMSI",Mmsi);
                String Time = String.valueOf(vessel.get(i).vesselTime);
                aisMap.put("TIME",Time);
                String Latitude = String.valueOf(vessel.get(i).vesselLatitude);
                aisMap.put("LATITUDE",Latitude);
                String Longitude = String.valueOf(vessel.get(i).vesselLongitude);
                aisMap.put("LONGITUDE",Longitude);
                String Cog = String.valueOf(vessel.get(i).vesselCog);
                aisMap.put("COG",Cog);
                String Sog = String.valueOf(vessel.get(i).vesselSpeed);
                aisMap.put("SOG",Sog);
                String Heading = String.valueOf(vessel.get(i).vesselHeading);
                aisMap.put("HEADING",Heading);
                String Navsat = String.valueOf(vessel.get(i).vesselNAVSAT);
                aisMap.put("NAVSTAT",Navsat);
                String Dest = String.valueOf(vessel.get(i).vesselDest);
                aisMap.put("DEST",Dest);
                String Eta = String.valueOf(vessel.get(i).vesselETA);
                aisMap.put("ETA",Eta);


                AisDatabase.addOrUpdate(AisDatabase.TableType.TT_AIS_DOWNLOADED_DATABASE,aisMap);
            }
            // Called once, after all rows have been written, and before the listener is told the
            // update is done.
            AisDatabase.endUpdateDetailsDb();
            aisDownloadMangerInterface.aisUpdateMangerDone();
        }else {
            new aisDataBaseReady().execute();
        }

    }
    public interface AisDownloadMangerInterface{
        void aisDownloadMangerDone();
        void aisUpdateMangerDone();
    }

}
