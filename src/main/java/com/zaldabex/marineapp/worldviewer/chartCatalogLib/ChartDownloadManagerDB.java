/*
 * Provides create, read, delete and update access to the DownloadedChartsList table whose schema
 * DownloadedChartsDb defines. Each call opens its own writable database and closes it before
 * returning. Each row links a catalog chart name to a download time and a selection flag.
 */
package com.zaldabex.marineapp.worldviewer.chartCatalogLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldabex.marineapp.worldviewer.chartCatalogLib.model.DownloadedChartsPojo;

import java.util.ArrayList;

public class ChartDownloadManagerDB extends DownloadedChartsDb {
    SQLiteDatabase dbase;
    Context ctx;

    public ChartDownloadManagerDB(Context context) {
        super(context);
        this.ctx = context;
    }

    //To create the each row
    public boolean create(DownloadedChartsPojo cp) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("chartName", cp.downloadedChartName);
        contentValues.put("chartDownloadedTime", cp.chartDownloadedTime);
        contentValues.put("chartSelectedVal", cp.chartSelectedVal);
        // db.insert returns the new row id, or -1 on failure, so the result below is true only
        // when a row was added.
        SQLiteDatabase db = this.getWritableDatabase();

        // Inserting Row
        boolean createSuccessful = db.insert("DownloadedChartsList", null, contentValues) > 0;
        db.close();
        return createSuccessful;
    }

    //To read the saved data
    public ArrayList<DownloadedChartsPojo> read() {
        // Returns every row; any exception is logged and the rows gathered so far are returned, so
        // the result may be empty but is never null.
        ArrayList<DownloadedChartsPojo> recordsList = new ArrayList<>();
        String sql = "SELECT * FROM DownloadedChartsList";
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            // moveToFirst returns false on an empty table, so the do-while runs only when at least
            // one row exists.
            if (cursor.moveToFirst()) {
                do {
                    DownloadedChartsPojo recordsSet = new DownloadedChartsPojo();
                    recordsSet.downloadedChartName = cursor.getString(cursor.getColumnIndex("chartName"));
                    recordsSet.chartDownloadedTime = cursor.getString(cursor.getColumnIndex("chartDownloadedTime"));
                    recordsSet.chartSelectedVal = cursor.getInt(cursor.getColumnIndex("chartSelectedVal"));
                    recordsList.add(recordsSet);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            Log.e("Error:-", "Failed to read downloaded charts", e);
        }
        return recordsList;
    }

    public boolean delete(String chartName) {

        SQLiteDatabase db = this.getWritableDatabase();//Open the database..
        // Removes every row whose name equals chartName under SQLite's default case-sensitive
        // comparison, and returns true when at least one row was removed.
        boolean deleteSuccessful = db.delete("DownloadedChartsList", "chartName=?", new String[]{String.valueOf(chartName)}) > 0;
        db.close();
        return deleteSuccessful;
    }

    public void updateChartState(DownloadedChartsPojo chartsPojo) {
        // Changes only chartSelectedVal, for all rows with the given name; a name with no row
        // changes nothing and raises no error.
        String sql = "UPDATE DownloadedChartsList set chartSelectedVal = ? WHERE chartName = ?";

        dbase = this.getWritableDatabase();
        dbase.execSQL(sql, new Object[]{chartsPojo.chartSelectedVal, String.valueOf(chartsPojo.downloadedChartName)});
        dbase.close();

    }
}
