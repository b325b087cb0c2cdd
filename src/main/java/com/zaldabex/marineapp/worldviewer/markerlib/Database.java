/*
 * SQLite helper for one database with a single favourites table holding id, name, desc, date,
 * image, lat and log. The framework calls onCreate on first open and onUpgrade when
 * DATABASE_VERSION rises.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public  class Database extends SQLiteOpenHelper {
    protected static final String DATABASE_NAME = "FavouriteDatabase";
    private static final int DATABASE_VERSION=1 ;
    public Database(Context context){

        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String query = "CREATE TABLE favourites(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, date TEXT, image TEXT, lat DOUBLE, log DOUBLE) ";

        sqLiteDatabase.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade drops the table with every saved favourite and recreates it empty.
        String query = "DROP TABLE IF EXISTS favourites";
        sqLiteDatabase.execSQL(query);
        onCreate(sqLiteDatabase);

    }
}
