/*
 * Manages two SQLite databases on Android, one holding markertable and one holding reviewtable,
 * plus a list of marker icon resources. init creates one helper per database, and each constructor
 * sets the shared DB_PATH directory. It then copies each database from the app assets when the
 * file cannot be opened or its table reads as empty, and resolves each icon file name to a mipmap
 * resource id. The column arrays mrktableflds and rvwtableflds drive the CREATE TABLE text, the
 * positional bulk INSERT and the dynamic insert and update statements. All static methods share
 * the single static SQLiteDatabase field db and reassign it, and bulk loading must run
 * startBulkInserts, then insertFast for each record, then end with the same table type.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Nearly all behaviour is static and depends on init having run. The two instances created there
 * serve only as the helpers behind details_db and review_db, plus the instance method
 * getNextMarker.
 */
public class AcDatabase extends sqlitedb {
    /**
     * Helper for the marker database, assigned in init; every static marker method dereferences
     * it, so calling one before init fails with a NullPointerException.
     */
    public static sqlitedb details_db;
    public static sqlitedb review_db;
    /**
     * Last handle opened by any static method; each method overwrites it, and close() closes
     * whichever handle it refers to at that moment.
     */
    private static SQLiteDatabase db;
    /**
     * Used both as the helper's database name and as the asset base name, so the asset read is
     * this name plus ".db".
     */
    private static String MARKER_DB_NAME = "FTMMARKERAC";
    private static String REVIEW_DB_NAME = "FTMREVIEWAC";
    /**
     * Context stored by init and used for assets, resources and deleteDatabase; static methods
     * that touch it require init first.
     */
    static Context ct;
    /**
     * Directory of the helper databases with a trailing slash, rewritten by every constructor
     * call. Both names resolve through getDatabasePath, so both calls store the folder that holds
     * those files.
     */
    static String DB_PATH = null;
    /**
     * Resource ids parallel to acIcons: icons.get(z) belongs to acIcons[z]. getIdentifier stores 0
     * for a name with no matching mipmap.
     */
    public static ArrayList<Integer> icons;

    /**
     * Order matters: both helpers must exist before the create calls, because the constructors set
     * DB_PATH, which the check and copy methods prepend to the file name. A failed copy raises an
     * Error, which the catch below does not intercept, so it escapes init and icons stays unset.
     */
    public static void init(Context iContext) {
        try {
            ct = iContext;
            details_db = new AcDatabase(ct, MARKER_DB_NAME, 1, TableType.TT_MARKER);
            review_db = new AcDatabase(ct, REVIEW_DB_NAME, 1, TableType.TT_REVIEW);
            createDataBase();
            createReviewDataBase();
            // Look up the mipmap resource id of every AC icon
            icons = new ArrayList<Integer>();
            // One pass over all acIconCount names, so icons ends with the same length and order as
            // acIcons.
            for(int z = 0; z < acIconCount; z++)
            {
                String iconName = acIcons[z];
                // Splitting on "." keeps only the first token, so "marinemarker.png" yields the
                // resource name "marinemarker".
                StringTokenizer tokenizer = new StringTokenizer(iconName,".");
                String iName = tokenizer.nextToken();
                int id = ct.getResources().getIdentifier(iName,"mipmap",ct.getPackageName());
                Log.d("initdatabase",String.format("%d and id is %d %s",z,id,iconName));
                icons.add(id);
            }
        } catch (Exception e) {
            // Any Exception is only logged, so callers are not told that init stopped part way.
            Log.d("init dab", e.getMessage());
        }
    }

    /**
     * Skips the copy only when the file opens and markertable returns at least one row. Because
     * read() swallows its own errors and returns an empty list, a missing table and an empty table
     * both lead to a copy.
     */
    public static void createDataBase() throws IOException {

        boolean dbExist = checkMarkerDataBase();

        // read() opens and then closes a writable handle through details_db on every call, so this
        // check has that side effect.
        if (dbExist && read().size() > 0) {
            System.out.println("Error copying database");
        }
        // copy the bundled database again if the table is missing or empty
        else {
            db = details_db.getReadableDatabase();
            try {
                // read() is evaluated a second time here, after the helper open above, and only an
                // empty result triggers the overwrite from assets.
                if(read().size() <= 0)
                    copyMarkerDataBase();

            }
            catch (IOException e) {

                // The IOException becomes an unchecked Error, so callers catching Exception,
                // including init, do not intercept it.
                throw new Error("Error copying database");

            }
        }
    }

    /**
     * Same check-then-copy sequence as createDataBase, applied to the review database and its
     * reviewtable rows through readReviewData.
     */
    public static void createReviewDataBase() throws IOException {

        boolean dbExist = checkReviewDataBase();

        // readReviewData also swallows query errors, so a missing reviewtable reads as zero rows
        // and goes to the copy branch.
        if (dbExist && readReviewData().size() > 0) {
            System.out.println("Error copying database");
        }

        // copy the bundled database again if the table is missing or empty
        else {
            db = review_db.getReadableDatabase();
            try {
                if(readReviewData().size() <= 0)
                    copyReviewDataBase();

            }
            catch (IOException e) {

                throw new Error("Error copying database");

            }
        }
    }


    /**
     * Overwrites the helper's database file with the asset of the same name plus ".db". For
     * example, FTMMARKERAC.db becomes FTMMARKERAC in the app's databases folder. DB_PATH must
     * already be set by the constructor, or the path starts with "null".
     */
    private static void copyMarkerDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = ct.getAssets().open(MARKER_DB_NAME + ".db");

        // With DB_PATH ending in "/", this is the file the marker helper opens, so the copy
        // replaces it byte for byte.
        String outFileName = DB_PATH + MARKER_DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[myInput.available()];
        int length;
        // read returns -1 at the end of the asset, which ends the loop; each pass writes exactly
        // the bytes just read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Copies the asset FTMREVIEWAC.db over DB_PATH + FTMREVIEWAC, the same way copyMarkerDataBase
     * handles the marker file.
     */
    private static void copyReviewDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = ct.getAssets().open(REVIEW_DB_NAME + ".db");

        String outFileName = DB_PATH + REVIEW_DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[myInput.available()];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Returns true only when the marker file at DB_PATH opens read-only; it says nothing about
     * whether markertable exists or has rows.
     */
    private static boolean checkMarkerDataBase() {

        boolean checkDB = true;

        try {
            String myPath = DB_PATH + MARKER_DB_NAME;
            // Resetting the shared field first means a failed open leaves null here rather than an
            // earlier handle, which the null test below relies on.
            db = null;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {

            System.out.println("SQLiteException");

        }

        // The handle is closed but the field is not cleared, so the test that follows still sees
        // it as non-null and reports the file as present.
        if (db != null) {
            db.close();
        }

        if (db == null) {
            checkDB = false;
        }

        return checkDB;

    }

    /**
     * Same probe as checkMarkerDataBase, applied to the review file at DB_PATH + REVIEW_DB_NAME.
     */
    private static boolean checkReviewDataBase() {

        boolean checkDB = true;

        try {
            String myPath = DB_PATH + REVIEW_DB_NAME;
            db = null;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {

            System.out.println("SQLiteException");

        }

        if (db != null) {
            db.close();
        }

        if (db == null) {
            checkDB = false;
        }

        return checkDB;

    }

    public AcDatabase(Context context, String name, int version, TableType type) {
        super(context, name, version, type);
        // Relies on the superclass having stored the context in this.context. The result is the
        // parent folder of the named database plus "/", and it overwrites the static value for all
        // instances.
        DB_PATH = this.context.getDatabasePath(name).getParent() + "/";
    }

    /**
     * Builds one ACMarker per markertable row with only the name filled in. createDataBase uses
     * only the size of this list, as a row count.
     */
    public static List<ACMarker> read() {

        List<ACMarker> bookAllList = new ArrayList<>();

        try {
            db = details_db.getWritableDatabase();
            Cursor bCursor = db.rawQuery("SELECT * FROM markertable", null);
            bCursor.moveToFirst();

            // moveToFirst returns false for an empty result, so an empty table yields an empty
            // list rather than one blank marker.
            if (bCursor.moveToFirst()) {
                do {
                    String name = bCursor.getString(bCursor.getColumnIndex("Name"));
                    ACMarker bName = new ACMarker();
                    bName.name = name;
                    bookAllList.add(bName);
                } while (bCursor.moveToNext());
            }
            bCursor.close();
            // Closes the handle still referenced by the shared db field, so later users of that
            // field must reopen.
            db.close();
        } catch (Exception e) {
            // Any failure, such as a missing markertable, is printed and the list built so far is
            // returned, often empty.
            System.out.print("Error is " + e);
        }

        return bookAllList;
    }

    /**
     * Builds one ACMarker per reviewtable row holding only the MarkerID, stored in mkid;
     * createDataBase's review counterpart uses the list size as a row count.
     */
    public static List<ACMarker> readReviewData() {
        List<ACMarker> bookAllList = new ArrayList<>();
        try {
            db = review_db.getWritableDatabase();
            Cursor bCursor = db.rawQuery("SELECT * FROM reviewtable", null);
            bCursor.moveToFirst();

            if (bCursor.moveToFirst()) {
                do {
                    int mID = bCursor.getInt(bCursor.getColumnIndex("MarkerID"));
                    ACMarker bName = new ACMarker();
                    bName.mkid = mID;
                    bookAllList.add(bName);
                } while (bCursor.moveToNext());
            }
            bCursor.close();
            db.close();
        } catch (Exception e) {
            // As in read(), query failures are printed and whatever was collected is returned.
            System.out.print("Error is " + e);
        }

        return bookAllList;
    }


    @Override
    public synchronized void close() {
        // db may have come from either helper, since it holds the handle opened most recently by
        // any static method, not necessarily by this instance.
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * Selects both the helper and the table name (markertable or reviewtable) in every method that
     * takes it.
     */
    public enum TableType {TT_MARKER,TT_REVIEW}
    /**
     * getSQLtypestr maps each value to its SQL column type text for getCreateStatment.
     */
    public enum TableKeyTypes {TABLE_TYPE_INT_PRI, TABLE_TYPE_INT, TABLE_TYPE_TXT, TABLE_TYPE_FLT}
    /**
     * Order is significant: getCreateStatment emits columns in this order, and startBulkInserts
     * and insertFast bind positionally, so parameter i+1 receives field i. The copied asset table
     * must have its columns in the same order for bulk inserts to land in the right columns.
     */
    public static TABLEFIELDS[] mrktableflds = new TABLEFIELDS[]{
            new TABLEFIELDS("ID",TableKeyTypes.TABLE_TYPE_INT_PRI),
            new TABLEFIELDS("Type",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("LastUpdate",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("New",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("Name",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Badge",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DisplayLat",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("DisplayLon",TableKeyTypes.TABLE_TYPE_FLT),

            new TABLEFIELDS("LKCategory",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("LKSubCat",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("RatingSum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("RatingCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CoOpID",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CoOpName",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("CoOpDetail",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("CoOpStart",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("CoOpEnd",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("ProOps",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("AddrStreet",TableKeyTypes.TABLE_TYPE_TXT),        //ContactInfo
            new TABLEFIELDS("AddrCity",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("AddrState",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("AddrZip",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("AddrCountry",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Phone",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("UnitsLength",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("UnitsFuel",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Currency",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("AfterHoursContact",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("TypeMarina",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypeClub",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypeFuel",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypeRepair",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypePublic",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypeOther",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TypeOtherDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Notes",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Channel",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Website",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Email",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("OwnerManager",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Harbormaster",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Dockmaster",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("PaymentUnknown",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("PaymentCredit",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("PaymentCheck",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("PaymentDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("PaymentDiscounts",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("SeasonalUnknown",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Seasonal",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("SeasonalDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("Approach",TableKeyTypes.TABLE_TYPE_TXT),      //TideCurrent/Depth
            new TABLEFIELDS("Tide",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("Current",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("TideCurrentDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("DepthApproach",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("DepthTransient",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("DepthFuel",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("DepthDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("DocksWood",TableKeyTypes.TABLE_TYPE_INT),      //DockTypes
            new TABLEFIELDS("DocksConcrete",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DocksFloating",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DocksFixed",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DocksTAlongside",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DocksOther",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("DocksDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("SlipsTransient",TableKeyTypes.TABLE_TYPE_INT),    //SlipsDocking
            new TABLEFIELDS("SlipsTotal",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("SlipsTPrice",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("SlipsTPriceDate",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("SlipsPriceDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("MooringsTransient",TableKeyTypes.TABLE_TYPE_INT),    //MooringsDocking
            new TABLEFIELDS("MooringsTotal",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("MooringsTPrice",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("MooringsTPriceDate",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("MooringsPriceDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("ACPower30",TableKeyTypes.TABLE_TYPE_INT),        //AC Power Types
            new TABLEFIELDS("ACPower50",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ACPower100",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ACPowerUnknown",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ACPowerDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("ACPowerPriceDesc",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("CableTV",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("PhoneHookup",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Water",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Liveaboard",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("SizeLOAMax",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("SizeBeamMax",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("SizeRestrictionDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Dinghy",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("FuelGas",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("FuelDiesel",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("FuelBrand",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("GasPrice",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("GasPriceDate",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("GasPriceDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("DieselPrice",TableKeyTypes.TABLE_TYPE_FLT),
            new TABLEFIELDS("DieselPriceDate",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("DieselPriceDesc",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Propane",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("PetsUnknown",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("PetsWelcome",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Pets",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("DisabilityAccess",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("Launch",TableKeyTypes.TABLE_TYPE_TXT),  //Services
            new TABLEFIELDS("PumpOut",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Ice",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Trash",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Showers",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Heads",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Laundry",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Grocery",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Hardware",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Restaurant",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Bar",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("HotelMotel",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Repair",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("HaulOut",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Storage",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("FishingSupplies",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Charter",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Internet",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("BoatRamp",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Transportation",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("ServicesOther",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Attractions",TableKeyTypes.TABLE_TYPE_TXT),

            new TABLEFIELDS("CurrentSum",TableKeyTypes.TABLE_TYPE_INT), //Star Sums
            new TABLEFIELDS("CurrentCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("HoldingSum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("HoldingCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("WindSum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("WindCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("WakeSum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("WakeCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ScenerySum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("SceneryCount",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ShoppingSum",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("ShoppingCount",TableKeyTypes.TABLE_TYPE_INT),

            new TABLEFIELDS("CrossPro",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("CrossPro1",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CrossPro2",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CrossPro3",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CrossPro4",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CrossPro5",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CrossPro6",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("BadgeWiFi",TableKeyTypes.TABLE_TYPE_INT)
    };
    /**
     * Sets the number of placeholders in the marker bulk INSERT and the loop bounds in the insert,
     * update and bind methods.
     */
    public static int markertablekeyscount = mrktableflds.length;

    /**
     * Column list for reviewtable, with the same ordering rules as mrktableflds; MarkerID and
     * CaptainID are the columns the review lookups filter on.
     */
    public static TABLEFIELDS[] rvwtableflds = new TABLEFIELDS[]{
            new TABLEFIELDS("ID",TableKeyTypes.TABLE_TYPE_INT_PRI),
            new TABLEFIELDS("MarkerID",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("CaptainID",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("LastUpdate",TableKeyTypes.TABLE_TYPE_INT),

            new TABLEFIELDS("CaptainText",TableKeyTypes.TABLE_TYPE_TXT),//Review Specifics
            new TABLEFIELDS("Date",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Stars",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Title",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Review",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("Response",TableKeyTypes.TABLE_TYPE_TXT),
            new TABLEFIELDS("eBCBlog",TableKeyTypes.TABLE_TYPE_INT),

            new TABLEFIELDS("Current",TableKeyTypes.TABLE_TYPE_INT),//Star Sums
            new TABLEFIELDS("Holding",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Wind",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Wake",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Scenery",TableKeyTypes.TABLE_TYPE_INT),
            new TABLEFIELDS("Shopping",TableKeyTypes.TABLE_TYPE_INT)
    };
    /**
     * Number of review columns, used the same way as markertablekeyscount.
     */
    public static int reviewtablekeyscount = rvwtableflds.length;

    // AC icon file names; the part before the dot is the mipmap resource name
    public static String[] acIcons = new String[]{
            "marinemarker.png",
            "marinawifi.png",
            "marinacoop.png",
            "marinacoopwifi.png",
            "marinasponser.png",
            "marinasponserwifi.png",
            "marinasponsercoop.png",
            "marinasponsercoopwifi.png",
            "marina1st.png",
            "marina1stwifi.png",
            "marina1stcoop.png",
            "marina1stcoopwifi.png",
            "anchorage.png",
            "lknormal.png",
            "lkbridge.png",
            "lklock.png",
            "lkdam.png",
            "lkferry.png",
            "lkinlet.png",
            "lkboatramp.png",
            "lkmarinestore.png",
            "lktowing.png",
            "lkshopping.png",
            "lkairport.png",
            "lknormalsp.png",
            "lkbridgesp.png",
            "lklocksp.png",
            "lkdamsp.png",
            "lkferrysp.png",
            "lkinletsp.png",
            "lkboatrampsp.png",
            "lkmarinestoresp.png",
            "lktowingsp.png",
            "lkshoppingsp.png",
            "lkairportsp.png",
            "hazardsmarker.png"};
    /**
     * Equals acIcons.length, 36, and bounds the resource lookup loop in init.
     */
    static public int acIconCount = acIcons.length;
    /**
     * Decodes the resource stored at icons[which] and returns a mutable ARGB_8888 copy that
     * callers may draw on. For example which = 12 decodes the anchorage mipmap. It requires init
     * to have filled icons, and an index outside 0 to 35 throws from the list lookup.
     */
    public static Bitmap getACIcon(int which) {
        Bitmap retBitmap = (Bitmap) BitmapFactory.decodeResource(ct.getResources(),icons.get(which)).copy(Bitmap.Config.ARGB_8888, true);
        return (retBitmap);
    }

    /**
     * For example TABLE_TYPE_FLT gives "FLOAT". A null type matches no branch and gives an empty
     * string.
     */
    public static String getSQLtypestr(TableKeyTypes type) {
        if (type == TableKeyTypes.TABLE_TYPE_INT_PRI) {
            return ("INTEGER PRIMARY KEY  NOT NULL");
        } else if (type == TableKeyTypes.TABLE_TYPE_INT) {
            return ("INTEGER");
        } else if (type == TableKeyTypes.TABLE_TYPE_TXT) {
            return ("TEXT");
        } else if (type == TableKeyTypes.TABLE_TYPE_FLT) {
            return ("FLOAT");
        }
        return ("");
    }

    /**
     * For TT_REVIEW the result starts "CREATE TABLE IF NOT EXISTS reviewtable (ID INTEGER PRIMARY
     * KEY  NOT NULL, MarkerID INTEGER, ..." and ends "Shopping INTEGER)". A null type returns
     * null.
     */
    public static String getCreateStatment(TableType type) {
        TABLEFIELDS[] keyFlds;
        int count;
        StringBuilder tbl;

        if (type == TableType.TT_MARKER) {
            count = markertablekeyscount;
            keyFlds = mrktableflds;
            tbl = new StringBuilder("CREATE TABLE IF NOT EXISTS markertable (");
        }
        else if (type == TableType.TT_REVIEW) {
            count = reviewtablekeyscount;
            keyFlds = rvwtableflds;
            tbl = new StringBuilder("CREATE TABLE IF NOT EXISTS reviewtable (");
        }
        else {
            return null;
        }

        for (int i = 0; i < count; i++) {
            tbl.append(keyFlds[i].name);
            tbl.append(" ");
            tbl.append(getSQLtypestr(keyFlds[i].type));
            // The closing parenthesis is added only after the last field, so the text is complete
            // only because both field arrays are non-empty.
            if (i < count-1)
                tbl.append(", ");
            else
                tbl.append(")");
        }
        return(tbl.toString());
    }

    /**
     * Builds "INSERT OR REPLACE INTO markertable VALUES (?,?,...,?)" with one placeholder per
     * field, opens a writable handle and begins a transaction. That transaction stays open until
     * end() is called with the same type. A row whose ID already exists is replaced. A null type
     * returns null.
     */
    public static ACBulkInsert startBulkInserts(TableType type) {
        ACBulkInsert insert = null;

        // Large initial capacity so the placeholder list is built without reallocation.
        StringBuilder inStmt = new StringBuilder(65536);

        if (type == TableType.TT_MARKER) {
            int keycount = markertablekeyscount;
            inStmt.append("INSERT OR REPLACE INTO markertable VALUES (");
            for (int i = 0; i < (keycount-1); i++) {
                inStmt.append("?,");
            }
            inStmt.append("?");
            inStmt.append(")");
            // The handle opened here stays open for the whole batch; end() later asks the same
            // helper for its writable database and commits there.
            db = details_db.getWritableDatabase();
            db.beginTransactionNonExclusive();

            SQLiteStatement stmt = db.compileStatement(inStmt.toString());
            insert = new ACBulkInsert();
            insert.db = db;
            insert.type = type;
            insert.stmt = stmt;
        }
        if (type == TableType.TT_REVIEW) {
            db = review_db.getWritableDatabase();
            db.beginTransactionNonExclusive();
            int keycount = reviewtablekeyscount;
            // The review statement differs from the marker one only in its table name and the ", "
            // spacing between placeholders.
            inStmt.append("INSERT OR REPLACE INTO reviewtable VALUES (");
            for (int i = 0; i < (keycount-1); i++) {
                inStmt.append("?, ");
            }
            inStmt.append("?").append(")");
            SQLiteStatement stmt = db.compileStatement(inStmt.toString());
            insert = new ACBulkInsert();
            insert.db = db;
            insert.type = type;
            insert.stmt = stmt;
        }
        return(insert);
    }

    /**
     * Binds each field present in the map, as a string, to the placeholder at that field's
     * position, then executes the compiled statement. For a marker record holding only ID and
     * Name, parameters 1 and 5 are bound (Name is field 4) and all others stay unbound, which
     * SQLite treats as NULL. Map keys that are not schema fields are ignored.
     */
    public static void insertFast(ACBulkInsert insert, HashMap<String, String> inRecord) {
        int keycount = 0;
        TABLEFIELDS keys[] = null;

        if (insert.type == TableType.TT_MARKER) {
            keycount = markertablekeyscount;
            keys = mrktableflds;
        }
        else if (insert.type == TableType.TT_REVIEW) {
            keycount = reviewtablekeyscount;
            keys = rvwtableflds;
        }
        // Runs from 1 to keycount inclusive because SQLite parameter indices start at 1, so index
        // i takes field i-1.
        for (int i = 1; i < keycount+1; i++) {
            String fld = null;
            if (keys != null)
                fld = keys[i-1].name;
            String val = inRecord.get(fld);
            if (val != null) {
                insert.stmt.bindString(i, val);
            }
        }
        insert.stmt.execute();
        // Clearing is needed so a value bound for one record does not carry over into a parameter
        // the next record leaves out.
        insert.stmt.clearBindings();
        return;
    }

    /**
     * Commits and closes the batch opened by startBulkInserts. Any type other than TT_MARKER,
     * including null, uses the review helper, and with no active transaction
     * setTransactionSuccessful throws IllegalStateException.
     */
    public static void end(TableType type) {
        if (type == TableType.TT_MARKER) {
            db = details_db.getWritableDatabase();
        }
        else
            db = review_db.getWritableDatabase();

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns the first row matching both ids as column strings in table order, with null columns
     * turned into "". If several rows match, only the first is read, and no match gives an empty
     * list. A null argument is sent as the text "null" by String.valueOf.
     */
    public static ArrayList<String> reviewFromDBForMarker(String markerID, String captainID) {
        ArrayList<String> tempReviewArray = new ArrayList<>();
        db = review_db.getReadableDatabase();
        String myQuery = "SELECT * FROM reviewtable WHERE MarkerID=? AND CaptainID=?";
        Cursor bCursor = db.rawQuery(myQuery, new String[]{String.valueOf(markerID), String.valueOf(captainID)});
        if(bCursor != null){
            bCursor.moveToFirst();
            if(bCursor.getCount() > 0){
                for(int i = 0; i < bCursor.getColumnCount();i++)
                {
                    String colData = bCursor.getString(i);
                    if(colData == null){
                        colData = "";
                    }
                    tempReviewArray.add(colData);
                }
            }
            bCursor.close();
        }
        return tempReviewArray;
    }


    /**
     * Upsert keyed on the record's "ID" entry: isRowPresent decides between updateDB and addToDB,
     * all on one handle from the chosen helper. Write failures are only logged, so callers cannot
     * tell whether the record was stored.
     */
    public static void addOrUpdate(TableType toUse,HashMap<String, String> inRecord) {
        if (toUse == TableType.TT_MARKER) {
            db = details_db.getReadableDatabase();
        }
        else
            db = review_db.getReadableDatabase();


        if(isRowPresent(db,inRecord,toUse))
            //found - this is an update
            updateDB(db,inRecord,toUse);
        else
            //not found - This is a insert
            addToDB(db,inRecord, toUse);
        db.close(); // Closing database connection
    }

    /**
     * Inserts only the schema fields present in the map, in schema order, as bound arguments. For
     * example {ID: "7", Name: "Dock"} on the marker table gives "INSERT INTO markertable (ID,
     * Name) VALUES (?, ?)" with args ["7", "Dock"]. Any type other than TT_MARKER writes to
     * reviewtable.
     */
    public static void addToDB(SQLiteDatabase writeDB,HashMap<String, String> inRecord,TableType toUse)
    {
        int keycount = 0;
        TABLEFIELDS keys[] = null;
        StringBuilder execStatement = new StringBuilder();

        if (toUse == TableType.TT_MARKER) {
            keycount = markertablekeyscount;
            keys = mrktableflds;
        }
        else {
            keys = rvwtableflds;
            keycount = reviewtablekeyscount;
        }

        execStatement.append(String.format("INSERT INTO %s ",(toUse == TableType.TT_MARKER) ? "markertable" : "reviewtable"));

        StringBuilder execColumns = new StringBuilder();
        StringBuilder execValues = new StringBuilder();
        List<Object> execArgs = new ArrayList<>();
        execColumns.append("(");
        execValues.append(" VALUES (");

        boolean first = true;

        // Walking the schema array rather than the map keeps the column list and the argument list
        // in the same order.
        for (int i = 0; i < keycount; i++) {
            String fld = keys[i].name;
            String val = inRecord.get(fld);
            if (val != null) {
                if(first){
                    execValues.append("?"); //Add in the first value
                    execColumns.append(fld);
                    first = false;
                }else{
                    execValues.append(", ?");
                    execColumns.append(String.format(", %s",fld));
                }
                execArgs.add(val);
            }
        }

        execColumns.append(")");
        execValues.append(")");

        // Joins the column list directly to " VALUES (...)", giving for example "(ID, Name) VALUES
        // (?, ?)".
        execStatement.append(String.format("%s%s",execColumns,execValues));

        try{

            writeDB.execSQL(execStatement.toString(), execArgs.toArray());

        }catch (Exception e){
            // A failure such as a duplicate ID or an empty record is logged with the record's ID
            // and not rethrown.
            Log.d("addtodb",String.format("Failed to insert %s record to DB with error %s",inRecord.get("ID"),e.getMessage()));
        }
    }

    /**
     * Sets every present non-ID field and matches the row by the record's ID. For example {ID:
     * "7", Name: "Dock", Phone: "555"} gives "UPDATE markertable SET Name = ?, Phone = ? WHERE ID
     * = ?" with args ["Dock", "555", "7"]. A record holding only ID produces no SET items and the
     * statement fails, which is logged.
     */
    public static void updateDB(SQLiteDatabase writeDB,HashMap<String, String> inRecord,TableType toUse)
    {
        int keycount = 0;
        TABLEFIELDS keys[] = null;
        StringBuilder execStatement = new StringBuilder();

        if (toUse == TableType.TT_MARKER) {
            keycount = markertablekeyscount;
            keys = mrktableflds;
        }
        else {
            keys = rvwtableflds;
            keycount = reviewtablekeyscount;
        }

        execStatement.append(String.format("UPDATE %s SET ",(toUse == TableType.TT_MARKER) ? "markertable" : "reviewtable"));

        List<Object> execArgs = new ArrayList<>();
        boolean first = true;
        for (int i = 0; i < keycount; i++) {
            String fld = keys[i].name;
            String val = inRecord.get(fld);
            if (val != null) {
                // ID is only matched in the WHERE clause, never assigned, so an update cannot move
                // a row to another key.
                if(fld.equalsIgnoreCase("ID")){ //dont touch the ID!
                    continue;
                }
                if(first){
                    first = false;
                    execStatement.append(String.format("%s = ?",fld));
                }else{
                    execStatement.append(String.format(", %s = ?",fld));
                }
                execArgs.add(val);
            }
        }
        execStatement.append(" WHERE ID = ?");
        // Appended last so it lines up with the final placeholder in " WHERE ID = ?".
        execArgs.add(inRecord.get("ID"));


        try{
            writeDB.execSQL(execStatement.toString(), execArgs.toArray());
        }catch (Exception e){
            Log.d("addtodb",String.format("Failed to update %s record to DB with error %s",inRecord.get("ID"),e.getMessage()));
        }
        // Closes the handle it was given, so after an update the handle addOrUpdate closes is
        // already closed.
        writeDB.close();
    }

    /**
     * Returns true when a row with the record's ID exists. simpleQueryForString throws
     * SQLiteDoneException when no row matches, and that path, like any other failure such as a
     * missing table, returns false. The query runs inside its own transaction, which is always
     * committed.
     */
    public static boolean isRowPresent(SQLiteDatabase writeDB,HashMap<String, String> inRecord,TableType toUse)
    {
        boolean result = true;
        String inIDVal = inRecord.get("ID");
        String sql = String.format("SELECT * FROM %s where ID = ?",toUse == TableType.TT_MARKER ? "markertable" : "reviewtable");


        writeDB.beginTransactionNonExclusive();
        SQLiteStatement stmt = writeDB.compileStatement(sql);
        // String.valueOf turns a missing ID into the text "null", so the query still runs with a
        // bound value.
        stmt.bindString(1, String.valueOf(inIDVal));

        try{
            String res = stmt.simpleQueryForString();
            Log.d("res",res);

        }catch (Exception e){
            result = false;
            Log.d("isrowpresent","error" + e.getMessage());
            stmt.clearBindings();
        }
        writeDB.setTransactionSuccessful();
        writeDB.endTransaction();
        return (result);
    }

    /**
     * Returns a reader over every marker whose Type is not -1. SQLite column names are
     * case-insensitive, so "type" matches Type, and rows with NULL Type are also excluded because
     * NULL <> -1 is not true. The cursor and the db handle stay open for the reader to consume.
     */
    public static ACMarkerReader startMarkerReader() {
        db = details_db.getReadableDatabase();
        // query for markers in table
        Cursor c = db.rawQuery("SELECT * FROM markertable WHERE type <> -1", null);
        ACMarkerReader reader = new ACMarkerReader(c);
        return(reader);
    }

    /**
     * Advances the reader and returns its current marker, or null once gotoNext reports no more
     * rows, which ends a caller's loop.
     */
    public ACMarker getNextMarker(ACMarkerReader reader) {
        if (reader.gotoNext()) {
            ACMarker mkr = reader.getMarker();
            return(mkr);
        }
        else
            return(null);
    }

    /**
     * Returns one marker row as column strings, with nulls turned into "". The order follows the
     * table's own columns, which is mrktableflds order for a table built by getCreateStatment, so
     * index 4 is Name. An unknown ID gives an empty list.
     */
    public static ArrayList<String> getMarkerDetailsForMarkerID(String markerID) {
        ArrayList<String> tempMarkerResultsArray = new ArrayList<>();
        db = details_db.getReadableDatabase();
        String myQuery = "SELECT * FROM markertable WHERE ID = ?";
        Cursor bCursor = db.rawQuery(myQuery, new String[]{String.valueOf(markerID)});
        if(bCursor != null){

            bCursor.moveToFirst();
            if(bCursor.getCount() > 0){

                for(int i = 0; i < bCursor.getColumnCount();i++)
                {
                    String colData = bCursor.getString(i);
                    if(colData == null){
                        // missing column data becomes an empty string
                        colData = "";
                    }
                    tempMarkerResultsArray.add(colData);
                }
            }
            bCursor.close();
        }
        return tempMarkerResultsArray;
    }

    /**
     * Delivers each review for the marker, newest Date first, to ACDetailsViewController one row
     * at a time. Date is TEXT, so the order is by string comparison.
     */
    public static void getReviewDetailsForMarkerID(String markerID) {
        ArrayList<String> tempReviewArray = new ArrayList<>();
        db = review_db.getReadableDatabase();
        String myQuery = "SELECT * FROM reviewtable WHERE MarkerID = ? ORDER BY Date DESC";

        Cursor bCursor = db.rawQuery(myQuery, new String[]{String.valueOf(markerID)});

        if (bCursor.moveToFirst()) {
            do {
                String colData = "";
                for(int i = 0; i < bCursor.getColumnCount();i++)
                {
                    colData = bCursor.getString(i);
                    if(colData == null){
                        // missing column data becomes an empty string
                        colData = "";
                    }
                    tempReviewArray.add(colData);
                }
                // The same list object is passed for every row and cleared right after the call,
                // so the receiver must copy any values it keeps.
                ACDetailsViewController.gettingReviewByReview(tempReviewArray);
                tempReviewArray.clear(); //clear the array for the next review
            } while (bCursor.moveToNext());
        }
        bCursor.close();

    }

    /**
     * Replaces markertable with an empty table of the current schema, then closes the handle. It
     * also deletes any database named "Markers" through the context, a name different from
     * FTMMARKERAC.
     */
    public static void dropMarkerTable() {
        db = details_db.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS markertable");
        db.execSQL(getCreateStatment(TableType.TT_MARKER));
        db.close();
        AcDatabase.ct.deleteDatabase("Markers");
    }

    /**
     * Same as dropMarkerTable for reviewtable, also deleting any database named "Reviews" through
     * the context.
     */
    public static void dropReviewTable() {
        db = review_db.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS reviewtable");
        db.execSQL(getCreateStatment(TableType.TT_REVIEW));
        db.close();
        AcDatabase.ct.deleteDatabase("Reviews");
    }
}
