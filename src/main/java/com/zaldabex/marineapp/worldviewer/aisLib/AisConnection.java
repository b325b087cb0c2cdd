/*
 * Starts the background download of the AIS database. A caller sets the ConnectionType on the
 * shared aisConnectionDetails and passes it to aisConnect.createRequest, which builds the download
 * URL from a string resource and starts the DownloadAisDataBase service with the type and URL as
 * extras. The inner AisConnect reads the outer context field, so the constructor must have set it
 * before any request is made.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaldabex.marineapp.worldviewer.R;

import java.net.MalformedURLException;
import java.net.URL;

public class AisConnection {

    public static final String ACTION_AisIntentService ="myAisIntentService";
    public enum ConnectionType{CONN_MARKER_BULK, CONN_MARKER_UPDATE}

    public class AisConnectionDetails{

        ConnectionType type;

        AisConnectionDetails() {}
    }

    /**
     * Shared by callers and aisConnect: each request overwrites its type before calling
     * createRequest.
     */
    AisConnectionDetails aisConnectionDetails = new AisConnectionDetails();
    AisConnect aisConnect = new AisConnect(aisConnectionDetails);
    private Context context;

    /**
     * An inner class, so it uses the enclosing AisConnection's context when it builds and starts
     * the intent.
     */
    class AisConnect{
        AisConnectionDetails details;

        private AisConnect(AisConnectionDetails details) {
            this.details = details;
        }

        void createRequest(AisConnectionDetails details)
        {
            this.details = details;
            URL url = null;
            try {
                // The database name comes from the R.string.ais_database resource; if the URL
                // cannot be built, url stays null and the intent still carries it.
                url = new URL("https://charts.vendor.example/download/get?cht="+ context.getResources().getString(R.string.ais_database));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            switch (details.type)
            {
                case CONN_MARKER_BULK:
                {
                    Intent intent=new Intent(context,DownloadAisDataBase.class);
                    // The type travels as its ordinal, so the service has to map the int back to
                    // the enum; reordering ConnectionType changes what a given number means.
                    intent.putExtra("aisType", ConnectionType.CONN_MARKER_BULK.ordinal());
                    intent.putExtra("aisUrl",url);
                    // From API 26, background apps must use startForegroundService, and the
                    // started service must then call startForeground.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }break;

                case CONN_MARKER_UPDATE:
                {
                    Intent intent=new Intent(context,DownloadAisDataBase.class);
                    intent.putExtra("aisType", ConnectionType.CONN_MARKER_UPDATE.ordinal());
                    intent.putExtra("aisUrl",url);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }break;
            }
        }

    }

    AisConnection(Context context) {
       this.context=context;
    }



}
