/*
 * Opens or creates a database through SQLiteOpenHelper and, on creation, runs AcDatabase's
 * creation SQL for the helper's table type. When the version changes, it drops both markertable
 * and reviewtable whatever the type and then reruns that creation SQL. Rows stored in either table
 * are lost on upgrade.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class sqlitedb extends SQLiteOpenHelper {

    String name;
    int version;
    Context context;
    AcDatabase.TableType type;

    public sqlitedb(Context context1, String name1, int version1, AcDatabase.TableType type1) {
        super(context1, name1, null, version1);
        name = name1;
        version = version1;
        type = type1;
        context = context1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String s = AcDatabase.getCreateStatment(type);
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int firstver, int seccondver) {
        db.execSQL("DROP TABLE IF EXISTS markertable");
        db.execSQL("DROP TABLE IF EXISTS reviewtable");
        onCreate(db);
    }
}
