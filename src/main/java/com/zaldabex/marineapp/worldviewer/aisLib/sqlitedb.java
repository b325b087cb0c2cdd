package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper per AIS database file. onCreate runs that file's table type create statement.
 */
class sqlitedb extends SQLiteOpenHelper {

    AisDatabase.TableType type;

    public sqlitedb(Context context, String name1, int version, AisDatabase.TableType type1) {
        super(context, name1, null, version);
        type = type1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AisDatabase.getCreateStatement(type));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
