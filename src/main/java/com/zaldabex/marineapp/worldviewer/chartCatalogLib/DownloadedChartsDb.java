/*
 * Defines the SQLite database that records downloaded charts: onCreate makes the
 * DownloadedChartsList table on first open, and onUpgrade drops and recreates it.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadedChartsDb extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DownloadedChartsDatabase";

    public DownloadedChartsDb(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadedChartsList(chartName TEXT, chartDownloadedTime TEXT, chartSelectedVal INTEGER, Extra1 TEXT, Extra2 INTEGER) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored download record whenever DATABASE_VERSION
        // rises.
        db.execSQL("DROP TABLE IF EXISTS DownloadedChartsList");
        onCreate(db);
    }
}
