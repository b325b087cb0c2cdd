/*
 * Keeps AIS vessel data in three SQLite files, each reached through its own sqlitedb helper: a
 * base file, a downloaded file with the full vessel table, and an update file with a smaller table
 * of position and voyage columns. init must run before any other static method, because it builds
 * the three helpers, stores the context and listener, and resolves the icon resource ids.
 * initDataBase then replaces the downloaded or update file with a prepared .db file from
 * MainActivity.appAisDB and tells the listener when the copy ends. addOrUpdate writes rows keyed
 * by MMSI, and the list and reader methods read them back. Most static methods reassign the one
 * shared db field.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class AisDatabase extends sqlitedb {

    /**
     * Chooses the file and table: getCreateStatement maps TT_AIS_DATABASE to aistable,
     * TT_AIS_DOWNLOADED_DATABASE to aisdatatable and TT_AIS_UPDATED_DATABASE to aisupdatetable.
     */
    public enum TableType {
     TT_AIS_DATABASE,
            TT_AIS_DOWNLOADED_DATABASE,
            TT_AIS_UPDATED_DATABASE
    }
    /**
     * Full column list for aistable and aisdatatable. addToDB also uses it for any table, and its
     * order sets the order of columns and bound values in the INSERT. MMSI is the primary key.
     */
    private static  TABLEFIELDS[] mrktableflds = {
            new TABLEFIELDS("MMSI", TableKeyTypes.TABLE_TYPE_INT_PRI),
            new TABLEFIELDS("NAME", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("TIME", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("LONGITUDE", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("LATITUDE", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("COG", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("SOG", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("HEADING", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ROT", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("NAVSTAT", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("IMO", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("CALLSIGN", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("TYPE", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("AIS_TYPE_A", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("AIS_TYPE_B", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("AIS_TYPE_C", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("AIS_TYPE_D", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DRAUGHT", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DEST", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("ETA", TableKeyTypes.TABLE_TYPE_TXT)
    };


    /**
     * Column list for aisupdatetable. updateDB also uses it as the only columns it will SET,
     * whatever the table.
     */
    private static TABLEFIELDS[] vesselsUpdatedTableFields =  {
            new TABLEFIELDS("MMSI", TableKeyTypes.TABLE_TYPE_INT_PRI),
            new TABLEFIELDS("TIME", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("LONGITUDE", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("LATITUDE", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("COG", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("SOG", TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("HEADING", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("NAVSTAT", TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DEST", TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("ETA", TableKeyTypes.TABLE_TYPE_TXT),
    };

    /**
     * Loop bounds for the two column arrays, fixed when the class loads.
     */
    private static int markertablekeyscount = mrktableflds.length;

    private static int vesselsUpdatedTableKeysCount = vesselsUpdatedTableFields.length;

    /**
     * Connection shared by the static methods: almost every one reassigns it, and close() also
     * closes whatever it holds last.
     */
    private static SQLiteDatabase db;

    /**
     * Icon file names. A name's position here is the index getAisIcon takes, because init adds one
     * resource id per name in this order.
     */
    private static String[] aisIcons = {
            "ais_cargo_arrow.png",
            "ais_cargo_arrow_1.png",
            "ais_cargo_round.png",
            "ais_cargo_round_1.png",
            "ais_fishing_arrow.png",
            "ais_fishing_arrow_1.png",
            "ais_fishing_round.png",
            "ais_fishing_round_1.png",
            "ais_high_speed_craft_arrow.png",
            "ais_high_speed_craft_arrow_1.png",
            "ais_high_speed_craft_round.png",
            "ais_high_speed_craft_round_1.png",
            "ais_other_type_arrow.png",
            "ais_other_type_arrow_1.png",
            "ais_other_type_round.png",
            "ais_other_type_round_1.png",
            "ais_passenger_arrow.png",
            "ais_passenger_arrow_1.png",
            "ais_passenger_round.png",
            "ais_passenger_round_1.png",
            "ais_sailing_ychats_arrow.png",
            "ais_sailing_ychats_arrow_1.png",
            "ais_sailing_ychats_round.png",
            "ais_sailing_ychats_round_1.png",
            "ais_sar_military_arrow.png",
            "ais_sar_military_arrow_1.png",
            "ais_sar_military_round.png",
            "ais_sar_military_round_1.png",
            "ais_tanker_arrow.png",
            "ais_tanker_arrow_1.png",
            "ais_tanker_round.png",
            "ais_tanker_round_1.png",
            "ais_unknown_type_arrow.png",
            "ais_unknown_type_arrow_1.png",
            "ais_unknown_type_round.png",
            "ais_unknown_type_round_1.png",
            "ais_cargo_arrow_2.png",
            "ais_cargo_round_2.png",
            "ais_fishing_arrow_2.png",
            "ais_fishing_round_2.png",
            "ais_high_speed_craft_arrow_2.png",
            "ais_high_speed_craft_round_2.png",
            "ais_other_type_arrow_2.png",
            "ais_other_type_round_2.png",
            "ais_passenger_arrow_2.png",
            "ais_passenger_round_2.png",
            "ais_sailing_ychats_arrow_2.png",
            "ais_sailing_ychats_round_2.png",
            "ais_sar_military_arrow_2.png",
            "ais_sar_military_round_2.png",
            "ais_tanker_arrow_2.png",
            "ais_tanker_round_2.png",
            "ais_unknown_type_arrow_2.png",
            "ais_unknown_type_round_2.png",
    };
    /**
     * One helper per TableType, created in init; until then these are null and every method that
     * uses them throws.
     */
    private static sqlitedb aisDb;
    private static sqlitedb details_db;

    private static sqlitedb updatedDbDetails;

    /**
     * Told when a file copy has finished: aisInsertionDone for the downloaded file,
     * aisUpdationDone for the update file.
     */
    private static AisManagerInterface aisManagerInterface;
    private static int aisIconCount = aisIcons.length;
    private static String DB_PATH = null;
    /**
     * Each name is the database name given to its helper and the copy target under DB_PATH; with
     * ".db" added, it is also the source file name under MainActivity.appAisDB.
     */
    private static String MARKER_DB_NAME = "FTM_AIS_DATABASE";
    private static String MARKER_DOWNLOADED_DB_NAME = "FTM_AIS_DATABASE_Latest";

    private static String MARKER_UPDATED_DB_NAME  = "FTM_AIS_DATABASE_Update";

    private static Context ct;
    /**
     * Mipmap resource ids, in the same order as aisIcons.
     */
    static ArrayList<Integer> icons;
    public AisDatabase(Context context, String tablename, int dbversion, TableType tt) {
        super(context, tablename, dbversion, tt);
        // The folder the helpers open their files in. Every instance writes the same value into
        // this shared static.
        DB_PATH = context.getDatabasePath(tablename).getParent() + "/";
    }

    /**
     * Any exception is logged and swallowed, so fields assigned after the failing step keep their
     * old values.
     */
    public static void init(Context ctx, AisManagerInterface aisManagerInterface) {
        try {
            ct = ctx;
            aisDb = new AisDatabase(ct, MARKER_DB_NAME, 1, TableType.TT_AIS_DATABASE);
            details_db = new AisDatabase(ct, MARKER_DOWNLOADED_DB_NAME, 1, TableType.TT_AIS_DOWNLOADED_DATABASE);
            updatedDbDetails = new AisDatabase(ct,MARKER_UPDATED_DB_NAME,1,TableType.TT_AIS_UPDATED_DATABASE);
            icons = new ArrayList<>();
            AisDatabase.aisManagerInterface = aisManagerInterface;
            int id;
            for (int i = 0; i < aisIconCount; i++) {
                String midi = aisIcons[i];
                // Keeps the text before the first dot, so "ais_cargo_arrow.png" gives the resource
                // name "ais_cargo_arrow".
                midi = new StringTokenizer(midi, ".").nextToken();
                // getIdentifier returns 0 when no mipmap of that name exists; the 0 is still
                // added, so later ids keep their positions.
                id = ctx.getResources().getIdentifier(midi, "mipmap", ctx.getPackageName());
                Log.d("initdatabase",String.format("%d and id is %d %s", i, id,aisIcons[i]));
                icons.add(id);
            }
        } catch (Exception e) {
            Log.d("init dab", e.toString());
        }
    }

    /**
     * Builds the CREATE TABLE text from a column array. For the update type the result is "CREATE
     * TABLE IF NOT EXISTS aisupdatetable (MMSI INTEGER PRIMARY KEY  NOT NULL, TIME TEXT, LONGITUDE
     * FLOAT, ..., ETA TEXT)".
     */
    public static String getCreateStatement(TableType tt) {
        String crestr;
        TABLEFIELDS[] tablefields;
        int count;

        if(tt == TableType.TT_AIS_DATABASE || tt==TableType.TT_AIS_DOWNLOADED_DATABASE){
            tablefields = mrktableflds;
            count = markertablekeyscount;
            if(tt == TableType.TT_AIS_DATABASE)
            crestr = "CREATE TABLE IF NOT EXISTS aistable (";
            else   crestr = "CREATE TABLE IF NOT EXISTS aisdatatable (";
        }
        else{
            tablefields = vesselsUpdatedTableFields;
            count = vesselsUpdatedTableKeysCount;
             crestr = "CREATE TABLE IF NOT EXISTS aisupdatetable (";
        }
        StringBuilder sbuild = new StringBuilder(crestr);
        for (int i = 0; i < count; i++) {
            sbuild.append(tablefields[i].name).append(" ");
            sbuild.append(getSQLtypestr(tablefields[i].type));
            // The last column closes the parenthesis instead of adding a separator.
            if (i < count - 1) sbuild.append(", ");
            else sbuild.append(")");
        }
        return sbuild.toString();
    }

    /**
     * If the imported flag is 1 and aisdatatable has at least one row, only the update file is
     * replaced; otherwise the downloaded file is replaced. read returns an empty list on any
     * error, so a missing table also leads to the full copy.
     */
    public static void initDataBase() {
        try {
            if (ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED) == 1) {

List<AisMarker> listMarker = read();

                if(listMarker.size()>0)
                  updateDataBase();
                else createDataBase();
            } else {
                createDataBase();
            }
        } catch (Exception e) {
            Log.d("init DataBase", e.toString());
        }
    }

    /**
     * The helper opens, and may create, the downloaded file before the copy. A failed copy is
     * printed and not rethrown, so aisInsertionDone is not called.
     */
    private static void createDataBase() throws IOException {
      db =  details_db.getReadableDatabase();
      // Closed before the copy replaces its file, so that later reads do not use pages cached
      // from the old file.
      db.close();

        try {
                copyMarkerDataBase();
        } catch (Exception e) {
            System.out.println("Error copying database");
        }

    }

    /**
     * Same steps for the update file; a failed copy is logged and aisUpdationDone is not called.
     */
    private static void updateDataBase() throws IOException {

        db = updatedDbDetails.getReadableDatabase();
        db.close();
        try {
            copyUpdatedVesselDataBase();
        } catch (Exception e) {
            Log.e("Ais Error","Error copying updated database");
        }

    }

    /**
     * Copies the file byte for byte in 1024-byte blocks. FileInputStream.read returns -1 at end of
     * file, which ends the loop. The listener runs only after both streams are closed.
     */
    private static void copyUpdatedVesselDataBase() throws IOException {
        File file = new File(MainActivity.appAisDB.toString() + "/" + MARKER_UPDATED_DB_NAME + ".db");

        FileInputStream ins = new FileInputStream(file);
        // The target has no ".db" suffix, so it matches the database name passed to this helper's
        // constructor.
        String outFileName = DB_PATH + MARKER_UPDATED_DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while((length = ins.read(buffer))>0){
            myOutput.write(buffer,0,length);
        }
        myOutput.flush();
        myOutput.close();
        ins.close();
        aisManagerInterface.aisUpdationDone();
    }

    /**
     * Same copy as the update version, but for the downloaded file, and it ends by calling
     * aisInsertionDone.
     */
    private static void copyMarkerDataBase() throws IOException {
        File file = new File(MainActivity.appAisDB.toString() + "/" + MARKER_DOWNLOADED_DB_NAME + ".db");

        FileInputStream ins = new FileInputStream(file);
        String outFileName = DB_PATH + MARKER_DOWNLOADED_DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;

        while ((length = ins.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        ins.close();
        aisManagerInterface.aisInsertionDone();
    }

    /**
     * Tests the downloaded file by opening it read-only. Because db is the shared field, a failed
     * open leaves its earlier value there, and that value decides the result.
     */
    private static boolean checkMarkerDataBase() {

        try {
            String myPath = DB_PATH + MARKER_DOWNLOADED_DB_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            System.out.println("SQLiteException");
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    /**
     * With write-ahead logging off, committed data stays in the main database file, the one the
     * copy methods overwrite.
     */
    @Override
    public void onOpen(SQLiteDatabase db) { super.onOpen(db); db.disableWriteAheadLogging(); }

    /**
     * Closes the shared static connection before the helper's own.
     */
    @Override
    public synchronized void close() {
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Only NAME is filled in each marker; initDataBase only looks at the list size. An error is
     * printed, and the rows collected so far are returned.
     */
    public static List<AisMarker> read() {
        List<AisMarker> aisMarker = new ArrayList<AisMarker>();
        try {

            db = details_db.getWritableDatabase();
            String selectQuery = "SELECT * FROM aisdatatable";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // This first move's result is ignored; the one in the if decides whether the table has
            // any row.
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    AisMarker aismarker = new AisMarker();
                    aismarker.vesselName = cursor.getString(cursor.getColumnIndex("NAME"));

                    aisMarker.add(aismarker);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            System.out.print("Error is " + e);
        }
        return aisMarker;
    }

    /**
     * t indexes icons. An index out of range makes ArrayList.get throw. The copy returns a mutable
     * ARGB_8888 bitmap that callers can draw on.
     */
    public static Bitmap getAisIcon(int t) {
        Bitmap mBitmap = BitmapFactory.decodeResource(ct.getResources(), icons.get(t)).copy(Bitmap.Config.ARGB_8888, true);
        return mBitmap;
    }
    /**
     * Any other value, including null, returns the empty string, which gives the column no
     * declared type.
     */
    public static String getSQLtypestr(TableKeyTypes tt) {
        String tstr = "";
        if (tt == TableKeyTypes.TABLE_TYPE_INT_PRI) {
            tstr = "INTEGER PRIMARY KEY  NOT NULL";
        } else if (tt == TableKeyTypes.TABLE_TYPE_INT) {
            tstr = "INTEGER";
        } else if (tt == TableKeyTypes.TABLE_TYPE_TXT) {
            tstr = "TEXT";
        } else if (tt == TableKeyTypes.TABLE_TYPE_FLT) {
            tstr = "FLOAT";
        }

        return tstr;
    }
    /**
     * Any type other than the downloaded one, TT_AIS_DATABASE included, closes the update helper's
     * connection; getting a writable connection may open the file only to close it.
     */
    public static void end(TableType tt) {
        if(tt==TableType.TT_AIS_DOWNLOADED_DATABASE) {
            db = details_db.getWritableDatabase();
            db.close();
        }
        else {
            db= updatedDbDetails.getWritableDatabase();
            db.close();
        }
    }

    /**
     * Same as end with a type other than the downloaded one.
     */
    public static void endUpdateDetailsDb(){
        db = updatedDbDetails.getWritableDatabase();
        db.close();
    }

    /**
     * Picks the connection and its table by type, as getCreateStatement names them: aisdatatable
     * for the downloaded type, aisupdatetable for any other. The existence check, the insert and
     * the update below all address that table.
     */
    public static void addOrUpdate(TableType tt, HashMap<String, String> addupdate_map) {

        if(tt==TableType.TT_AIS_DOWNLOADED_DATABASE) {
            db = details_db.getReadableDatabase();
        }
        else db = updatedDbDetails.getReadableDatabase();
        String table = tt == TableType.TT_AIS_DOWNLOADED_DATABASE ? "aisdatatable" : "aisupdatetable";

        // The map should hold "MMSI". Without it the lookup binds null, which matches no row, so
        // an insert follows.
        boolean ista = isRowPresent(db,table,addupdate_map);
        if (ista) updateDB(db,table,addupdate_map);
        else addToDB(db, table, addupdate_map);
    }


    /**
     * simpleQueryForString returns the first column of the first matching row, so reaching the
     * next line means a row exists. Because the query only reads, committing or rolling back the
     * transaction changes no data.
     */
    private static boolean isRowPresent(SQLiteDatabase db,String table,HashMap<String, String> data) {

        String sql = "SELECT * FROM " + table + " where MMSI = ?";
        String mmsi = data.get("MMSI");
        boolean isPresent = false;
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        if (mmsi == null) statement.bindNull(1);
        else statement.bindString(1, mmsi);
        // simpleQueryForString throws when no row matches
        try {
            statement.simpleQueryForString();
            db.setTransactionSuccessful();
            isPresent = true;
        } catch (Exception ex) {
            Log.d("isrowpresent", "error" + ex.getMessage());
        } finally {
            db.endTransaction();
        }
        if (!isPresent) statement.clearBindings();
        statement.close();
        return isPresent;
    }

    /**
     * Columns come from the full list whatever the table, so map keys outside it are ignored. A
     * key whose column the table lacks, such as NAME on aisupdatetable, makes the insert fail; the
     * failure is logged. For example, {MMSI:"123", NAME:"X", SOG:"4.5"} gives "INSERT INTO
     * aisdatatable(MMSI, NAME, SOG) VALUES (?, ?, ?)" with args [123, X, 4.5]. A duplicate MMSI
     * breaks the primary key and is logged.
     */
    public static void addToDB(SQLiteDatabase db, String table, HashMap<String, String> data) {

        StringBuilder sb = new StringBuilder();
        StringBuilder sbnames = new StringBuilder();
        StringBuilder sbvalues = new StringBuilder();
        List<String> args = new ArrayList<>();
        TABLEFIELDS[] fields = mrktableflds;
        int keycount = markertablekeyscount;
        boolean bfirst = true;
        String fname, fval;
        db.beginTransaction();
        sb.append("INSERT INTO ").append(table);
        sbnames.append("(");
        sbvalues.append(" VALUES (");
        for (int i = 0; i < keycount; i++) {
            fname = fields[i].name;

            fval = data.get(fname);
            // Columns with a null value are left out of the statement, so the row gets that
            // column's default.
            if (fval == null)
                continue;
            if (bfirst){
                sbvalues.append("?");
                sbnames.append(fname);
                bfirst = false;
            }else {
                sbvalues.append(", ?");
                sbnames.append(String.format(", %s", fname));
            }
            args.add(fval);
        }
        sbnames.append(")");
        sbvalues.append(")");
        sb.append(String.format("%s%s", sbnames, sbvalues));
        String ins = sb.toString();
        try {
            db.execSQL(ins, args.toArray());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("addtodb", String.format("Failed to insert %s record to DB with error %s", data.get("MMSI"), ex.getMessage()));
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only columns in the update list can be set, even on aisdatatable, so NAME or TYPE are never
     * changed here. For example, {MMSI:"123", SOG:"5", NAME:"X"} gives "UPDATE aisdatatable SET
     * SOG = ? WHERE MMSI = ?" with args [5, 123]. A map holding only MMSI gives "SET  WHERE",
     * which SQLite rejects; the error is logged.
     */
    public static void updateDB(SQLiteDatabase db, String table, HashMap<String, String> data) {
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();

        TABLEFIELDS[] fields = vesselsUpdatedTableFields;
        int keycount = vesselsUpdatedTableKeysCount;
        boolean bfirst = true;
        String fval, fname;

        db.beginTransaction();
        sb.append("UPDATE ").append(table).append(" SET ");

        for (int i = 0; i < keycount; i++) {
            fname = fields[i].name;
            fval = data.get(fname);
            if (fval == null)
                continue;
            // MMSI belongs in the WHERE clause, and its value is added last to match the final
            // placeholder.
            if (fname.equalsIgnoreCase("MMSI"))
                continue;
            if (bfirst) {
                sb.append(String.format("%s = ?", fname));
                bfirst = false;
            } else {
                sb.append(String.format(", %s = ?", fname));
            }
            args.add(fval);
        }
        sb.append(" WHERE MMSI = ?");
        args.add(data.get("MMSI"));

        String update = sb.toString();
        try {
            db.execSQL(update, args.toArray());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("updateDB", String.format("Failed to update %s record to DB with error %s", data.get("MMSI"), ex.getMessage()));
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SQL column names ignore case, so "type" matches TYPE. Rows whose TYPE is NULL are also
     * excluded, because NULL <> -1 is not true. The open cursor is handed to the reader, and this
     * method does not close it.
     */
    public static AISMarkerReader startMarkerReader() {
        db = details_db.getReadableDatabase();
        String sel = "SELECT * FROM aisdatatable WHERE type <> -1";
        Cursor csr = db.rawQuery(sel, null);
        AISMarkerReader aMR = new AISMarkerReader(csr);
        return aMR;
    }
    /**
     * Builds one fully filled marker per row. Rows with a null or blank NAME are skipped. The
     * connection is closed before returning.
     */
    public static List<AisMarker> getVesselList()
    {
        List<AisMarker> aisMarker = new ArrayList<>();
        try {

            SQLiteDatabase db = details_db.getReadableDatabase();
            String selectQuery = "SELECT * FROM aisdatatable";

            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {

                    String vesselNAme = cursor.getString(cursor.getColumnIndex("NAME"));
                    // Inside a do-while, continue jumps to the moveToNext condition, so the row is
                    // skipped, not read again.
                    if(vesselNAme == null) continue;
                    AisMarker aismarker = new AisMarker();
                    aismarker.vesselMMSI = cursor.getInt(cursor.getColumnIndex("MMSI"));
                    aismarker.vesselName = cursor.getString(cursor.getColumnIndex("NAME")).trim();
                    aismarker.vesselTime = cursor.getString(cursor.getColumnIndex("TIME"));
                    aismarker.vesselLatitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    aismarker.vesselLongitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    // getInt turns the stored FLOAT into a whole number, so a SOG of 12.7 comes
                    // back as 12.
                    aismarker.vesselCog = cursor.getInt(cursor.getColumnIndex("COG"));
                    aismarker.vesselSpeed = cursor.getInt(cursor.getColumnIndex("SOG"));
                    aismarker.vesselHeading = cursor.getInt(cursor.getColumnIndex("HEADING"));
                    aismarker.vesselROT = cursor.getFloat(cursor.getColumnIndex("ROT"));
                    aismarker.vesselNAVSAT = cursor.getString(cursor.getColumnIndex("NAVSTAT"));
                    aismarker.vesselIMO  = cursor.getInt(cursor.getColumnIndex("IMO"));
                    aismarker.vesselCallSign = cursor.getString(cursor.getColumnIndex("CALLSIGN"));
                    aismarker.vesselType = cursor.getInt(cursor.getColumnIndex("TYPE"));
                    aismarker.vessel_A_Dimension_Bow = cursor.getInt(cursor.getColumnIndex("AIS_TYPE_A"));
                    aismarker.vessel_B_Dimension_Stern = cursor.getInt(cursor.getColumnIndex("AIS_TYPE_B"));
                    aismarker.vessel_C_Dimension_Port = cursor.getInt(cursor.getColumnIndex("AIS_TYPE_C"));
                    aismarker.vessel_D_Dimension_Starboard = cursor.getInt(cursor.getColumnIndex("AIS_TYPE_D"));
                    aismarker.vesselDraught = cursor.getInt(cursor.getColumnIndex("DRAUGHT"));
                    aismarker.vesselDest = cursor.getString(cursor.getColumnIndex("DEST"));
                    aismarker.vesselETA = cursor.getString(cursor.getColumnIndex("ETA"));
                    // The name was trimmed above, so a name made only of spaces is dropped here.
                    if(!aismarker.vesselName.isEmpty()) aisMarker.add(aismarker);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e("Error:-",ex.getMessage());
        }
        return aisMarker;
    }

    /**
     * Returns every row with no filtering. This table has no NAME, IMO or dimension columns, so
     * those fields keep the marker's defaults.
     */
    public static List<AisMarker> getUpdatedVesselList()
    {
        List<AisMarker> aisMarkerUpdated = new ArrayList<>();
        try {

            SQLiteDatabase db = updatedDbDetails.getReadableDatabase();
            String select = "SELECT * FROM aisupdatetable";

            Cursor cursor = db.rawQuery(select, null);
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    AisMarker aisMarker = new AisMarker();
                    aisMarker.vesselMMSI = cursor.getInt(cursor.getColumnIndex("MMSI"));
                    aisMarker.vesselTime = cursor.getString(cursor.getColumnIndex("TIME"));
                    aisMarker.vesselLatitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    aisMarker.vesselLongitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    aisMarker.vesselCog = cursor.getInt(cursor.getColumnIndex("COG"));
                    aisMarker.vesselSpeed = cursor.getInt(cursor.getColumnIndex("SOG"));
                    aisMarker.vesselHeading = cursor.getInt(cursor.getColumnIndex("HEADING"));
                    aisMarker.vesselNAVSAT = cursor.getString(cursor.getColumnIndex("NAVSTAT"));
                    aisMarker.vesselDest = cursor.getString(cursor.getColumnIndex("DEST"));
                    aisMarker.vesselETA = cursor.getString(cursor.getColumnIndex("ETA"));

                    aisMarkerUpdated.add(aisMarker);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e("Error:-",ex.getMessage());
        }
        return aisMarkerUpdated;
    }
    /**
     * Drops the table, then deletes the whole database file by name through
     * Context.deleteDatabase.
     */
    public static void dropMarkerTable(){
        db = details_db.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS aisdatatable");
        db.close();
        ct.deleteDatabase(MARKER_DOWNLOADED_DB_NAME);
    }
    /**
     * getSQLtypestr turns each value into its SQL column type.
     */
    public enum TableKeyTypes {TABLE_TYPE_INT_PRI, TABLE_TYPE_INT, TABLE_TYPE_TXT, TABLE_TYPE_FLT}

    /**
     * Both callbacks run on the thread that made the copy, after its streams are closed.
     */
    public interface AisManagerInterface{
        void aisInsertionDone();
        void aisUpdationDone();
    }
}
