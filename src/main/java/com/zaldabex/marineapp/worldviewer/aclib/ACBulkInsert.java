/*
 * Groups a database, a table type and a prepared statement.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

class ACBulkInsert {
    SQLiteDatabase db;
    AcDatabase.TableType type;
    SQLiteStatement stmt;
}
