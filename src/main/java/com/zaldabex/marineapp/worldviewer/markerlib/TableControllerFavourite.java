/*
 * Stores favourite map markers as rows of the favourites table and reads, updates and deletes
 * them, each method mapping between a row and an Add object by column name (name, desc, date,
 * image, lat, log, id). Every method opens its own writable connection from the inherited Database
 * helper and closes it before returning, so no connection is shared between calls. getId lets a
 * caller work out the next id before it creates a record.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table controller for storing favourite markers in the database
 */
public class TableControllerFavourite extends Database {

    public TableControllerFavourite(Context context) {
        super(context);
    }

    /*
     * create new favourite record
     * */
    public boolean create(Add add) {
        // Only the data columns are set; id is not put here, so whatever id the row gets is left
        // to the table.
        ContentValues values = new ContentValues();
        values.put("name", add.name);
        values.put("desc", add.desc);
        values.put("date", add.date);
        values.put("image", add.image);
        values.put("lat", add.lat);
        values.put("log", add.log);

        SQLiteDatabase db = this.getWritableDatabase();

        // insert returns the new row id, or -1 on failure, so any positive result counts as
        // success.
        boolean createSuccessful = db.insert("favourites", null, values) > 0;
        db.close();
        return createSuccessful;
    }

    /*
     * read all favourite records
     * */
    public List<Add> read() {
        List<Add> recordsList = new ArrayList<Add>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM favourites";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list,
        // never null, is returned.
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                Double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                Double log = cursor.getDouble(cursor.getColumnIndex("log"));

                Add add = new Add();
                add.id = id;
                add.name = name;
                add.desc = desc;
                add.date = date;
                add.lat = lat;
                add.log = log;
                add.image = image;

                recordsList.add(add);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        // Return the list of records
        return recordsList;
    }

    /*
     * get the favourite record with the given name
     * */

    public Add readSingleRecord(String userId) {
        // Stays null when no row matches, so callers must check for null.
        Add add = null;
        // Matches the argument against the name column; if several rows share the name, only the
        // first row the cursor returns is used.
        String sql = "SELECT * FROM favourites WHERE name = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});

        cursor.moveToFirst();
        // Get the data into the Add object
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            Double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            Double log = cursor.getDouble(cursor.getColumnIndex("log"));

            add = new Add();
            add.id = id;
            add.name = name;
            add.desc = desc;
            add.date = date;
            add.image = image;
            add.lat = lat;
            add.log = log;
        }

        cursor.close();
        db.close();

        return add;
    }

    /*
     * get next id (highest stored id + 1) from favourite database
     * */

    public int getId() {
        // Keeps 0 if anything below throws, since the catch only prints, so 0 signals a failure
        // rather than a valid id.
        int Id = 0;
        List<Integer> recordsList = new ArrayList<Integer>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "SELECT * FROM favourites";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    recordsList.add(id);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

            // Sorting the ids in descending order puts the highest first, e.g. ids 3, 7, 5 become
            // 7, 5, 3 and the result is 8; with no rows the first id is 1.
            if (recordsList.size() != 0) {
                Collections.sort(recordsList, Collections.<Integer>reverseOrder());
                Id = recordsList.get(0) + 1;
            } else {
                Id = 1;
            }
        } catch (Exception e) {
            System.out.println("error is" + e);
        }
        return Id;
    }

    /*
     * delete favourite record
     * */
    public boolean delete(int id) {
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // delete returns the number of removed rows, so false means no row had this id.
        deleteSuccessful = db.delete("favourites", "id" + "='" + id + "'", null) > 0;
        db.close();
        return deleteSuccessful;
    }

    /*
     * update favourite record
     * */
    public boolean update(Add favourite) {
        boolean updateSuccessful = false;
        ContentValues values = new ContentValues();
        values.put("name", favourite.name);
        values.put("desc", favourite.desc);
        values.put("date", favourite.date);
        values.put("image", favourite.image);
        values.put("lat", favourite.lat);
        values.put("log", favourite.log);

        // The row to change is chosen by favourite.id, while every data column is overwritten with
        // the object's current values, so an unchanged field must still hold its old value.
        String where = "id = ?";
        String[] whereArgs = {String.valueOf(favourite.id)};

        SQLiteDatabase db = this.getWritableDatabase();
        updateSuccessful = db.update("favourites", values, where, whereArgs) > 0;
        db.close();

        return updateSuccessful;
    }

    /*
     * update image string
     * */
    public void updateImg(int id, String img) {
        ContentValues values = new ContentValues();
        values.put("image", img);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(id)};
        SQLiteDatabase db = this.getWritableDatabase();
        // The count of updated rows is ignored, so a missing id passes silently.
        db.update("favourites", values, where, whereArgs);
        db.close();
    }

    public void deleteRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table itself.
        db.execSQL("delete from favourites");
        db.close();// Closing database connection
    }

}
