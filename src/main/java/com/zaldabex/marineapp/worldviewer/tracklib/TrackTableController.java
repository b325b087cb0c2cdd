/*
 * Reads and writes the track database. The trackList index holds one summary row per track, and
 * each track's points live in a table named Track_<n>, whose name is also stored in that row's
 * trackLatLng column. Recording asks getId for the next n, creates the point table with creatable,
 * inserts points with create and adds the summary with createList. Readers rebuild points per
 * segment or for a whole table, and map1 caches one green path overlay per segment. Each method
 * opens the database, closes it on its normal path and logs failures instead of rethrowing them.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackTableController extends TrackDb {

    private Context context;

    public Map<String, PathOverlay> map1;
    public TrackTableController(Context context) {
        super(context);
        this.context = context;
        // Builds the overlay cache at construction, which opens the database and reads every
        // track's points.
        map1 = getsvedlist();
    }
    public int getId() {

        // Starts at 0, which is the value returned if anything below throws.
        int tracknumer = 0;
        List<Integer> records1 = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String far = "SELECT * FROM trackList";
            Cursor cursor = db.rawQuery(far, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor.moveToFirst()) {
                do {
                    String tr = cursor.getString(cursor.getColumnIndex("trackLatLng"));
                    // Point table names look like Track_7, so the part after the underscore is the
                    // track number. A name without an underscore throws, and getId then returns 0.
                    String[] tra = tr.split("_");
                    int tracksid = Integer.parseInt(tra[1]);
                    records1.add(tracksid);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            if (records1.size() != 0) {
                // The descending sort puts the highest number first, so stored tables 1, 3 and 2
                // give 4. An empty index gives 1.
                Collections.sort(records1, Collections.<Integer>reverseOrder());
                tracknumer = records1.get(0) + 1;
            }else {
                tracknumer=1;
            }

        } catch (Exception ee) {
            Log.e("Error:-", ee.getMessage());

        }
        return tracknumer;


    }
    boolean creatable(int trackid,View anchor){
        boolean createSuccessful = false;
            try {
                SQLiteDatabase db = this.getWritableDatabase();

               // Any existing table for this id is dropped first, so reusing an id discards its
               // earlier points.
               db.execSQL("DROP TABLE IF EXISTS " + "Track_"+trackid );
                String CREATE_TABLE = "CREATE TABLE "+"Track_"+trackid+"(" +
                        "name TEXT," +
                        "date TEXT," +


                        "desc TEXT," +
                        "heading FLOAT," +
                        "lat FLOAT," +
                        "log FLOAT,"+
                        "Extra1 TEXT," +
                        "Extra2 TEXT," +
                        "Extra3 TEXT," +
                        "Extra4 TEXT," +
                        "segid INTEGER) ";
                db.execSQL(CREATE_TABLE);
                db.close();
                createSuccessful=true;
            }catch (SQLiteException se ){
                // SQLite errors are shown on the anchor view, and the method returns false.
                Snackbar.make(anchor, se.getMessage(), Snackbar.LENGTH_LONG).show();
            }
            return createSuccessful;
    }

    public boolean create(Track track, int trackid) {
        boolean createSuccessful = false;
        try {
            ContentValues values = new ContentValues();
            values.put("name", track.name);
            values.put("date", track.date);
            // Only these five columns are set; heading, desc and the extra columns stay null.
            values.put("segid", track.segid);
            values.put("lat", track.lat);
            values.put("log", track.log);
            SQLiteDatabase db = this.getWritableDatabase();
            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            if (db.insert("Track_"+trackid, null, values) > 0) {
                createSuccessful = true;
            }
            db.close();
        } catch (Exception e) {
            Log.e("Error:-", e.getMessage());
        }
        return createSuccessful;
    }
    boolean createList(TrackList tracks) {
        boolean createSuccessful = false;
        try {
            ContentValues values = new ContentValues();
            values.put("name", tracks.name);
            values.put("date", tracks.date);
            // segcount tells getsvedlist how many segments, numbered from 1, to load for this
            // track.
            values.put("segcount", tracks.segcount);
            values.put("dist", tracks.dist);
            values.put("speed", tracks.speed);
            values.put("time", tracks.time);
            values.put("trackLatLng", tracks.trackLatLng);
            values.put("trackonoff", tracks.trackonoff);
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.insert("trackList", null, values) > 0) {
                createSuccessful = true;
            }
            db.close();
        } catch (Exception e) {
            Log.e("Error:-", e.getMessage());
        }
        return createSuccessful;
    }
    public List<TrackList> read() {
        // Returns an empty list when trackList has no rows or the query fails.
        List<TrackList> records1 = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String far = "SELECT * FROM trackList";
            Cursor cursor = db.rawQuery(far, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String trackLatLng = cursor.getString(cursor.getColumnIndex("trackLatLng"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int segcount = cursor.getInt(cursor.getColumnIndex("segcount"));
                    Float dists = cursor.getFloat(cursor.getColumnIndex("dist"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String trackonoff = cursor.getString(cursor.getColumnIndex("trackonoff"));
                    String speed = cursor.getString(cursor.getColumnIndex("speed"));

                    TrackList tracks = new TrackList();
                    tracks.name = name;
                    tracks.trackLatLng= trackLatLng;
                    tracks.dist= dists;
                    tracks.time= time;
                    tracks.date= date;
                    tracks.speed= speed;
                    tracks.segcount= segcount;
                    tracks.trackonoff=trackonoff;

                    records1.add(tracks);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();
        } catch (Exception ee) {
            Log.e("Error:-", ee.getMessage());

        }
        return records1;
    }

    public Map<String, PathOverlay> getsvedlist() {
        Map<String, PathOverlay> polylineMap = new HashMap<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // SQLite table names are case-insensitive, so TrackList matches the trackList table.
            String far = "SELECT * FROM TrackList";
            Cursor cursor = db.rawQuery(far, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor.moveToFirst()) {
                do {

                    TrackList track =new TrackList();
                    // trackLatLng holds the point table name, not coordinates, and is passed to
                    // getLatLng as the table to query.
                    String tra1 = cursor.getString(cursor.getColumnIndex("trackLatLng"));
                    track.trackLatLng=tra1;
                   // Segments are taken to be numbered from 1 to segcount, so a segcount of 0 adds
                   // no overlay.
                   int segcount = cursor.getInt(cursor.getColumnIndex("segcount"));
                    track.segcount=segcount;
                    // one overlay per segment, keyed by track table name + segment number
                    for (int i = 1; i <= track.segcount; i++) {
                        // Keys join the table name and the segment number without a separator, so
                        // Track_3 segment 2 becomes Track_32.
                        polylineMap.put(track.trackLatLng+i, new PathOverlay(Color.GREEN, 10));
                        polylineMap.get(
                                track.trackLatLng+i)
                                .addPoints(getLatLng(i, track.trackLatLng));

                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();
        } catch (Exception ee) {
            System.out.print("Error is "+ee);
            Log.e("Error:-", ee.getMessage());

        }
       return   polylineMap;
    }

    public ArrayList<LatLng> getLatLng(int segid,String trackname) {
        ArrayList<LatLng> paths =new ArrayList<>();
        // There is no ORDER BY, so points come back in the order SQLite scans the table. A missing
        // table is logged and yields an empty list.
        String query = "SELECT * FROM "+trackname+" WHERE segid="+segid;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

             Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor.moveToFirst()) {
                do {
                    // Coordinates are stored as FLOAT and read back as float, so they carry about
                    // seven significant digits.
                    float lat = cursor.getFloat(cursor.getColumnIndex("lat"));
                    float log = cursor.getFloat(cursor.getColumnIndex("log"));
                    paths.add(new LatLng(lat,log));
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();
        } catch (Exception ee) {
            Log.e("Error:-", ee.getMessage());

        }
        return paths;
    }

    public List<Track> readTrack(String table) {
        List<Track> records1 = new ArrayList<Track>();
        // Reads every point in the table regardless of segment. Each Track gets only segid, lat
        // and log, so date and name stay unset.
        String query = "SELECT * FROM "+table;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor.moveToFirst()) {
                do {
                    float lat = cursor.getFloat(cursor.getColumnIndex("lat"));
                    float log = cursor.getFloat(cursor.getColumnIndex("log"));
                    int segid = cursor.getInt(cursor.getColumnIndex("segid"));

                    Track track = new Track(segid,lat, log);

                    records1.add(track);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();
        } catch (Exception ee) {
            Log.e("Error:-", ee.getMessage());

        }
        return records1;
    }
    Cursor getLastrecord(int trackid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
                // Looks up the summary row of the previous track, Track_<trackid-1>, so trackid 5
                // reads Track_4. For trackid 1 or less the result is null.
                if(trackid>1) {
                    cursor =
                            db.rawQuery("SELECT * FROM trackList WHERE trackLatLng='Track_" + (trackid - 1) + "'", null);
                    if (cursor != null) {
                 cursor.moveToFirst();
            }
        }
            db.close();

        }catch(Exception ee){
            Log.e("Error:-",ee.getMessage());

        }
        // The returned cursor sits on its first row, if there is one. The caller must check it for
        // null and for an empty result, and must close it.
        return cursor;
    }

    public Cursor getClickRecord(String table) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The table name is bound as a parameter, so it is compared as a literal value.
            cursor = db.rawQuery("SELECT * FROM trackList WHERE trackLatLng=?", new String[]{String.valueOf(table)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            db.close();

        } catch (Exception ee) {
            Log.e("Error:-", ee.getMessage());

        }
        return cursor;
    }


    public boolean delete(String name,String tbl) {
        boolean deleteSuccessful = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Rows are matched by name, so every track that shares the name loses its index row.
            // Writing tracklist still matches trackList because table names ignore case.
            if (db.delete("tracklist", "name=?", new String[]{String.valueOf(name)}) > 0) {
                deleteSuccessful = true;
            }
            // The drop runs even when no row matched. The return value reflects only the row
            // deletion, and a failing drop is only logged.
            db.execSQL("DROP TABLE '"+tbl+"'");
            db.close();
        } catch (Exception e) {
            Log.e("Error:-", e.getMessage());

        }
        return deleteSuccessful;
    }
    public void deleteT(String tbl) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes only the point table; any trackList row that names it stays.
            db.execSQL("DROP TABLE '"+tbl+"'");
            db.close();
        }  catch (Exception e) {
            Log.e("Error:-", e.getMessage());

        }

    }
    void updtetrackstate(String name,String state){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // State strings are stored as given. The adapter shows "on" as on and anything else as
            // off.
            cv.put("trackonoff", state);

            // Updates every row with this name, so tracks with duplicate names all change state
            // together.
            db.update("trackList", cv, "name = ?", new String[]{name});
            db.close();
        } catch (Exception e) {
            Log.e("Error:-", e.getMessage());
    }
        }

}
