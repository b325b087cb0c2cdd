/*
 * Stand-in for the Play services internal helper that OfflineChartManager calls (no served Play
 * services version has it): runs a Runnable on the main thread.
 */

package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzail {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
