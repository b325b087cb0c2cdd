/*
 * Opens the app's SQLite file RouteDatabase and creates its RouteList table, which holds one
 * summary row per route; rp_name names the route's own point table.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RouteDb extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "RouteDatabase"; 

	public RouteDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS RouteList(name TEXT, descr TEXT, rp_name TEXT, routeDistance FLOAT, routeTime FLOAT, routePointCnt INTEGER, state INTEGER, mode INTEGER, date TEXT, Extra2 TEXT, Extra3 TEXT, Extra4 TEXT) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops only RouteList, so the per-route point tables created by RouteManagerDB
		// stay in the database.
		db.execSQL("DROP TABLE IF EXISTS " + "RouteList");
		onCreate(db);
	}

}
