/*
 * Opens the track database and creates its index table, trackList, which holds one summary row per
 * track. Each row includes the name of that track's point table in trackLatLng and an on/off
 * state.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

 class TrackDb extends SQLiteOpenHelper {
     private final static int DATABASE_VERSION = 1;
      private final static String DATABASE_NAME = "TrackDatabase";
    TrackDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE trackList(" +
                " name TEXT," +
                " date TEXT," +
                " dist FLOAT,"+
                " time TEXT,"+
                " speed TEXT,"+
                " trackLatLng TEXT,"+
                " trackonoff TEXT,"+
                " segcount INTEGER,"+

                "desc TEXT,"+
                "Extra1 TEXT," +
                "Extra2 TEXT," +
                "Extra3 TEXT," +
                "Extra4 TEXT," +
                "Extra5 TEXT," +
                "Extra6 TEXT) ";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops trackList and recreates it empty. The per-track point tables
        // are not dropped here, so they remain without index rows.
        db.execSQL("DROP TABLE IF EXISTS trackList");
        onCreate(db);
    }
}
