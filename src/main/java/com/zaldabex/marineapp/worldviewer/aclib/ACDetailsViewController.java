/*
 * Shows the details of one map marker as a list of labelled rows. Descriptor tables, not per-field
 * code, decide what each row contains. The constructor builds Ac_format_desc arrays that say which
 * column of the marker's database row to read, how to turn it into text and how to join it to its
 * neighbours. It groups these under AcKeydef labels and groups the labels into a page for each
 * marker type and tab. init binds the layout's views and allocates the shared lists, then
 * viewwillapper fetches the row into dbdataarr through AcDatabase, renders the starting page with
 * loadpageData into tablekeyarr and tablevaluearr, and gives those to an AcAdapter on the
 * ListView. Tab clicks in onClick rebuild the same two lists from another page, while reviews pass
 * through the static gettingReviewByReview and getreviewsData into fourteen static parallel lists,
 * so init must run before any static review method.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One instance is the click listener for every button in the detail layout: done, new review and
 * the six tabs. onClick tells them apart by view id, so the listener holds the page state, the
 * marker row and the views between clicks.
 */
public class ACDetailsViewController implements View.OnClickListener {
    String latvalue, lonvalue;
    int index;
    /**
     * Label pairs for BOOLSTRING descriptors: a column value of 0 selects entry 0 and any other
     * integer selects entry 1. Entry 0 is empty in these flag pairs, so an unset flag renders as
     * an empty value, and the join in loadpageData skips it together with its comma or line break.
     */
    String Facilitytype_marinastrings[] = {"", "Marina"};
    String Facilitytype_clubstrings[] = {"", "Club"};
    String Facilitytype_Fuelstrings[] = {"", "Fuel"};
    String Facilitytype_Repairstrings[] = {"", "Repair"};
    String Facilitytype_Publicstrings[] = {"", "Municipal"};
    String Facilitytype_otherstrings[] = {"", "Other"};
    String Paymentaccepted_Credit[] = {"", "Cash,Credit cards"};
    String Paymentaccepted_checks[] = {"", "Checks"};
    /**
     * Unlike the flag pairs, both entries here are non-empty, so an openings value of 0 still
     * shows text: 0 gives "Year round", 1 gives "Seasonal".
     */
    String openings_seasonaltype[] = {"Year round", "Seasonal"};
    /**
     * Unit names picked by the flag in column 24: 0 gives "feet", any other integer gives
     * "meters". Every length descriptor (tide, closed height, the three depths, LOA and beam)
     * reads column 24 through this same pair, so one flag sets the length unit for the whole
     * marker.
     */
    String unitslength[] = {"feet", "meters"};
    /**
     * Read by an ACTYPE_STRARRSTART1 descriptor, so indexing is 1-based: "1" gives "Weak", "3"
     * gives "Strong", and 0 or a negative value gives an empty string.
     */
    String currentvalues[] = {"Weak", "Moderate", "Strong"};
    String woodendocks[] = {"", "Wood"};
    String concretedocks[] = {"", "Concrete"};
    String floatingdocks[] = {"", "Floating"};
    String fixeddocks[] = {"", "Fixed"};
    String alongdock[] = {"", "T/alongside"};
    String othersidedock[] = {"", "Other docks"};
    String ac30amp[] = {"", "30 amp"};
    String ac50amp[] = {"", "50 amp"};
    String ac100amp[] = {"", "100 amp"};
    /**
     * Both availability texts are non-empty, so each fuel produces a visible line whether its flag
     * is 0 or not, as long as the column holds integer text.
     */
    String fuelgasavail[] = {"Gas: not available", "Gas: available"};
    String fueldieselavail[] = {"Diesel: not available", "Diesel: available"};
    /**
     * Unit suffix chosen by the flag in column 25 for both the gas and the diesel price: 0 selects
     * the per-gallon text, any other integer selects the per-liter text.
     */
    String unitsfuel[] = {"per gallons including all taxes", "per liters including all taxes"};
    String petswelcome[] = {"", "Pets welcome"};

    /**
     * Parallel review lists. getreviewsData appends exactly one entry to each of the fourteen
     * lists per review, so index i in every list describes the same review. They are static so the
     * static review methods can reach them without an instance. init allocates them and
     * removereviewsdata empties them.
     */
    public static ArrayList<String>reviewtitlearr;
    public static ArrayList<String>reviewstararr;
    public static ArrayList<String>reviewdescarr;
    public static ArrayList<String>reviewcurrentarr;
    public static ArrayList<String>reviewratingarr;
    public static ArrayList<String>reviewholdingarr;
    public static ArrayList<String>reviewwindarr;
    public static ArrayList<String>reviewwakearr;
    public static ArrayList<String>reviewscenaryarr;
    public static ArrayList<String>reviewshoppingarr;
    public static ArrayList<String>reviewresposearr;
    public static ArrayList<String>reviewblogarr;
    public static ArrayList<String>reviewcaptaintextarr;
    public static ArrayList<String>reviewmanagementarr;

    /**
     * Tab buttons. Their icons switch between on and off images to mark the page being shown, and
     * for non-marina marker types some are made invisible in viewwillapper and onClick.
     */
    ImageView general;
    ImageView navigation;
    ImageView dockage;
    ImageView fuel;
    ImageView services;
    ImageView reviews;

    /**
     * Output of loadpageData, rebuilt for every page. tablekeyarr holds the decoded row labels and
     * tablevaluearr the rendered texts, added in pairs so both lists keep the same order. A new
     * AcAdapter is built over both after each load.
     */
    public static ArrayList<String> tablekeyarr;
    public static ArrayList<String> tablevaluearr;

    /**
     * The current marker's database row as column strings, indexed by the column numbers in the
     * descriptor tables. gatherdataForCounts replaces it, and addoverallRating may append two more
     * entries at its end. getnearsetSponsor reads columns 6 and 7 from it, and getreviewsData
     * reads column 1.
     */
    static ArrayList<String> dbdataarr;
    MainActivity ma;
    /**
     * ct comes from the two-argument constructor and tabledescview from init. Both are static so
     * that the static newReviewCreated can attach a new adapter without an instance.
     */
    static Context ct;
    static ListView tabledescview;
    String namevaluestr;

    /**
     * Page lengths, each read from the key array beside it at the end of construction;
     * loadpageData walks exactly this many AcKeydef entries of the page.
     */
    int generalpagelengthFormarina;
    AcKeydef generalPageKeysFormarina[];
    int navigationpagelengthFormarina;
    AcKeydef navigationalPagekeysFormarina[];
    int dockagepagelengthFormarina;
    AcKeydef dockagepagekeysFormarina[];

    int fuelpagelengthFormarina;
    AcKeydef fuelpagekeysFormarina[];

    int servicespagelengthFormarina;
    AcKeydef servicespagekeysFormarina[];

    int DetailpagelengthForAnchorage;
    AcKeydef detailPageKeysForAnchorage[];
    /**
     * Done button and the name label; the label shows the plain marker title, without the "[New]"
     * suffix that title may carry.
     */
    TextView acdetdone;

    TextView acmardetname;

    /**
     * Marker type as the text of column 1: 0 marina, 1 anchorage, 2 lock, anything else hazard. It
     * is static because the static getreviewsData reads it to choose the heading of a response.
     */
    static String typeofmarkerstr;
    int sizevalue;
    int latSecondscents;
    int longSecondscents;
    float heightOfcell;
    String prev;
    String cooptext;
    String badgestr;
    /**
     * Identity of the marker on display, copied from the callout in init. markerid is the string
     * key passed to AcDatabase for both the marker row and its reviews.
     */
    static String markername;
    static String markerid;
    /**
     * Title handed to displayAcReview: the marker name, with "[New]" appended when column 3 holds
     * 1.
     */
    private String title;

    /**
     * Conversion kinds for Ac_format_desc.type, interpreted by stringwithformat. STRING shows the
     * column or a fixed text, BOOLSTRING maps 0 or non-zero to a label pair, STRARRSTART1 is a
     * 1-based lookup, RATING renders stars, LATCORD and LONGCORD render degrees, minutes and
     * seconds, and SPONSOR lists sponsor entries. The two LOGIC kinds also gate visibility in
     * loadpageData: a zero STRLOGIC value blanks itself and a counted run of the descriptors after
     * it.
     */
    public static int ACTYPE_STRING = 0;
    public static int ACTYPE_BOOLSTRING = 1;
    public static int ACTYPE_BOOLLOGIC = 2;
    public static int ACTYPE_STRLOGIC = 3;
    public static int ACTYPE_STRARRSTART1 = 4;
    public static int ACTYPE_RATING = 5;
    public static int ACTYPE_LATCORD = 6;
    public static int ACTYPE_LONGCORD = 7;
    public static int ACTYPE_SPONSOR = 8;


    /**
     * Separator appended after a non-empty value, taken from that value's own descriptor: NONE
     * adds nothing, NEWLINE adds "\n", COMMA adds ", " and SPACE adds " ". PREFIX works
     * differently: it marks a descriptor as the label for the value just before it, so
     * loadpageData writes its text in front of that value and drops it when the value is empty.
     */
    public static int ACJOINTYPE_NONE = 0;
    public static int ACJOINTYPE_NEWLINE = 1;
    public static int ACJOINTYPE_COMMA = 2;
    public static int ACJOINTYPE_SPACE = 3;
    public static int ACJOINTYPE_PREFIX = 4;
    TextView reviewbutton;
    static TextView reviewTotallabel;
    /**
     * True only while the reviews tab is showing; viewwillapper and every other tab set it back to
     * false.
     */
    boolean Isreviewpage;
    /**
     * Scratch fields for one review row. elementToNil clears them to null and
     * gettingReviewByReview fills them before getreviewsData turns them into list entries. A field
     * left null produces an empty entry, not a missing one.
     */
    static String reviewcaptainstr, reviewdescstr;
    static String reviewdatestr;
    static String reviewstarstr, reviewtitlestr;
    static String reviewblogstr, reviewresponsestr, reviewcurrentsr;
    static String reviewholdingstr;
    static String reviewwindstr;
    static String reviewwakestr;
    static String reviewscenerystr;
    static String reviewshoppingstr;
    /**
     * Lookup tables built in init. ratingnamearr maps a star count from 1 to 5 straight to its
     * word because entry 0 is empty. ratingdescarr gives the category names in the order current,
     * holding, wind, wake, scenery, shopping.
     */
    static ArrayList<String> ratingnamearr, ratingdescarr;
    /**
     * Header bar whose background colour viewwillapper sets from the marker type.
     */
    LinearLayout header;

    /**
     * One rendering step of a row: the column to read (or -1 for a fixed text), the ACTYPE
     * conversion to apply, the extra data that conversion needs, and the ACJOINTYPE separator that
     * follows the value.
     */
    class Ac_format_desc {
        public Ac_format_desc(int colindex, int type, Object data, int jointype) {
            columnindex = colindex;
            this.type = type;
            this.data = data;
            this.jointype = jointype;
        }

        /**
         * A negative index means no column is read. loadpageData then passes null, and an
         * ACTYPE_STRING descriptor shows its data text instead.
         */
        int columnindex;
        int type;
        int jointype;
        /**
         * Type-dependent extra data: the fixed text for STRING, a String[] for BOOLSTRING and
         * STRARRSTART1, the Integer column of the divisor for RATING, the Integer count of
         * descriptors hidden along with a zero value for STRLOGIC, and an int[] of sponsor columns
         * for SPONSOR.
         */
        Object data;
    }

    /**
     * A labelled row: the key text shown in the left column and the descriptors whose joined
     * output forms the value. numberoffields is how many descriptors loadpageData reads, and the
     * constructors set it to the array length for every row.
     */
    class AcKeydef {
        public AcKeydef(String key, Ac_format_desc infodata[], int numberoffields) {
            this.key = key;
            formatdata = infodata;
            this.numberoffields = numberoffields;
        }

        String key;
        Ac_format_desc formatdata[];
        int numberoffields;
    }

    /**
     * Descriptor tables, one per row kind. Several rows share a table, and some tables read the
     * same column under different labels.
     */
    Ac_format_desc typeofmarker_format[];
    Ac_format_desc New_format[];
    Ac_format_desc Name_format[];
    Ac_format_desc Coordinates_format[];
    Ac_format_desc Rating_format[];
    Ac_format_desc Coopdetails_format[];
    Ac_format_desc proops_format[];
    Ac_format_desc Address_format[];
    Ac_format_desc phone_format[];
    Ac_format_desc Afterhourscontact_format[];
    Ac_format_desc Facilitytype_format[];
    Ac_format_desc Paymenttype_format[];
    Ac_format_desc Notes_format[];
    Ac_format_desc channel_format[];
    Ac_format_desc Links_format[];
    Ac_format_desc Dockmaster_format[];
    Ac_format_desc lctypee_format[];
    Ac_format_desc Openings_format[];
    Ac_format_desc approch_format[];
    Ac_format_desc Tidecurrent_format[];
    Ac_format_desc TideforAnchorage_format[];
    Ac_format_desc Tideforloc_format[];
    Ac_format_desc Depthapp_format[];
    Ac_format_desc docks_format[];
    Ac_format_desc slips_format[];
    Ac_format_desc Moornings_format[];
    Ac_format_desc acpower_format[];
    Ac_format_desc cabletv_format[];
    Ac_format_desc phonehook_format[];
    Ac_format_desc water_format[];
    Ac_format_desc liveboard_format[];
    Ac_format_desc Sizerestriction_format[];
    Ac_format_desc Dinghy_format[];
    Ac_format_desc fueltypes_format[];
    Ac_format_desc fuelprices_format[];
    Ac_format_desc propane_format[];
    Ac_format_desc pets_format[];
    Ac_format_desc disablity_format[];
    Ac_format_desc launchs_format[];
    Ac_format_desc pumpout_format[];
    Ac_format_desc ice_format[];
    Ac_format_desc trash_format[];
    Ac_format_desc shower_format[];
    Ac_format_desc heads_format[];
    Ac_format_desc laundry_format[];
    Ac_format_desc grocery_format[];
    Ac_format_desc hardware_format[];
    Ac_format_desc restaurant_format[];
    Ac_format_desc bar_format[];
    Ac_format_desc hotelmotel_format[];
    Ac_format_desc repair_format[];
    Ac_format_desc haulout_format[];
    Ac_format_desc storage_format[];
    Ac_format_desc fishingsupply_format[];
    Ac_format_desc charter_format[];
    Ac_format_desc internert_format[];
    Ac_format_desc boatramp_format[];
    Ac_format_desc transport_format[];
    Ac_format_desc serviceother_format[];
    Ac_format_desc attraction_format[];
    Ac_format_desc AnchoragesfacilityRating_format[];
    /**
     * Sponsor column list for ACTYPE_SPONSOR. Entry 0 is the count of column indices that follow
     * it, so the 5 stored here means columns 139 to 143 are scanned after the descriptor's own
     * column 138.
     */
    int sponsorfields[];
    Ac_format_desc visitsponser_format[];
    AcKeydef visitsponser_formatkeystring;
    AcKeydef Namekeystring;
    AcKeydef Coordinates_formatkeystring;
    AcKeydef Addresskeystring;
    AcKeydef phone_formatkeystring;
    AcKeydef afterhours_formatkeystring;
    AcKeydef Coopdetails_formatkeystring;
    AcKeydef proops_formatkeystring;
    AcKeydef Rating_formatkeystring;
    AcKeydef Facilitytype_formatkeystring;
    AcKeydef openings_formatkeystring;
    AcKeydef Paymenttype_formatkeystring;
    AcKeydef Channel_formatkeystring;
    AcKeydef approach_formatkeystring;
    AcKeydef approachForlocknow_formatkeystring;
    AcKeydef links_formatkeystring;
    AcKeydef dockmaster_formatkeystring;
    AcKeydef lctype_formatkeystring;
    AcKeydef Notes_formatkeystring;
    AcKeydef TidesandCurrent_formatkeystring;
    AcKeydef TidesForAnchorage_formatkeystring;
    AcKeydef Depthapproac_formatkeystring;
    AcKeydef TideforLocknow_formatkeystring;
    AcKeydef Sizerestriction_formatkeystring;
    AcKeydef slips_formatkeystring;
    AcKeydef Moornings_formatkeystring;
    AcKeydef docks_formatkeystring;
    AcKeydef acpower_formatkeystring;
    AcKeydef cabletv_formatkeystring;
    AcKeydef phonehook_formatkeystring;
    AcKeydef water_formatkeystring;
    AcKeydef liveboard_formatkeystring;
    AcKeydef Dinghy_formatkeystring;
    AcKeydef fueltypes_formatkeystring;
    AcKeydef fuelprices_formatkeystring;
    AcKeydef propane_formatkeystring;
    AcKeydef pets_formatkeystring;
    AcKeydef disablity_formatkeystring;
    AcKeydef launchs_formatkeystring;
    AcKeydef pumpout_formatkeystring;
    AcKeydef ice_formatkeystring;
    AcKeydef trash_formatkeystring;
    AcKeydef shower_formatkeystring;
    AcKeydef heads_formatkeystring;
    AcKeydef laundry_formatkeystring;
    AcKeydef grocery_formatkeystring;
    AcKeydef hardware_formatkeystring;
    AcKeydef restaurant_formatkeystring;
    AcKeydef bar_formatkeystring;
    AcKeydef hotelmotel_formatkeystring;
    AcKeydef repair_formatkeystring;
    AcKeydef haulout_formatkeystring;
    AcKeydef storage_formatkeystring;
    AcKeydef fishingsupply_formatkeystring;
    AcKeydef charter_formatkeystring;
    AcKeydef internert_formatkeystring;
    AcKeydef boatramp_formatkeystring;
    AcKeydef transport_formatkeystring;
    AcKeydef serviceother_formatkeystring;
    AcKeydef attraction_formatkeystring;
    AcKeydef AnchoragesfacilityRating_formatkeystring;

    /**
     * Pages for lock and hazard markers, which have a single details page; their lengths are kept
     * in the two fields after them.
     */
    AcKeydef detailpagekeysforlocknow[];
    AcKeydef detailpagekeysforHazards[];

    int detailpagelengthForlocknow;
    int detailpagelengthForHazards;

    /**
     * Word appended to a star rating, indexed by the rounded star count minus one: 1 star gives
     * "(poor)", 5 stars give "(excellent)".
     */
    String ratingpostfix[];


    /**
     * Builds every descriptor table, row definition and page list once, so later page loads only
     * walk these arrays. It also stores the context used for adapters and the activity called by
     * the new-review button.
     */
    public ACDetailsViewController(Context ct, MainActivity ma) {
        ACDetailsViewController.ct = ct;
        this.ma = ma;

        typeofmarker_format = new Ac_format_desc[1];
        typeofmarker_format[0] = new Ac_format_desc(1,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        New_format = new Ac_format_desc[1];
        New_format[0] = new Ac_format_desc(3,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        Name_format = new Ac_format_desc[1];
        Name_format[0] = new Ac_format_desc(4,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // 6-Lat, 7-Long
        Coordinates_format = new Ac_format_desc[4];
        // A PREFIX descriptor always sits directly after the value it labels. With column 6 at
        // -12.5 and column 7 at -45.25, the row reads "Latitude: 12°30'0.00"S", then "Longitude:
        // 45°15'0.00"W" on the next line.
        Coordinates_format[0] = new Ac_format_desc(6,ACTYPE_LATCORD, null, ACJOINTYPE_NEWLINE);
        Coordinates_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Latitude: ", ACJOINTYPE_PREFIX);
        Coordinates_format[2] = new Ac_format_desc(7,ACTYPE_LONGCORD, null, ACJOINTYPE_NONE);
        Coordinates_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Longitude: ", ACJOINTYPE_PREFIX);

        Rating_format = new Ac_format_desc[1];
        // Overall rating: column 10 is divided by the column 11 named in data; the RATING branch
        // of stringwithformat turns the quotient into stars.
        Rating_format[0] = new Ac_format_desc(10,ACTYPE_RATING, new Integer(11), ACJOINTYPE_NONE);

        // The constant "\n" between the two columns adds a blank line after column 13. Constants
        // are never empty, so it is emitted even when both columns are empty. In that case the row
        // is left out only because its text is whitespace, which loadpageData checks after
        // trimming.
        Coopdetails_format = new Ac_format_desc[3];
        Coopdetails_format[0] = new Ac_format_desc(13,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Coopdetails_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Coopdetails_format[2] = new Ac_format_desc(14,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        proops_format = new Ac_format_desc[1];
        proops_format[0] = new Ac_format_desc(17,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Address lines. With columns 18 to 22 holding A, B, C, D and E, the value is "A\nB, C,
        // D\nE", because each column's separator comes from its own descriptor and the last column
        // gets none.
        Address_format = new Ac_format_desc[5];
        Address_format[0] = new Ac_format_desc(18,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Address_format[1] = new Ac_format_desc(19,ACTYPE_STRING, null, ACJOINTYPE_COMMA);
        Address_format[2] = new Ac_format_desc(20,ACTYPE_STRING, null, ACJOINTYPE_COMMA);
        Address_format[3] = new Ac_format_desc(21,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Address_format[4] = new Ac_format_desc(22,ACTYPE_STRING, null, ACJOINTYPE_NONE);



        phone_format = new Ac_format_desc[1];
        phone_format[0] = new Ac_format_desc(23,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Afterhourscontact_format = new Ac_format_desc[1];
        Afterhourscontact_format[0] = new Ac_format_desc(27,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Facility flags 28 to 33 are joined with commas. After them come a line break and the
        // description from column 34, labelled "Desc: ". When the description is empty, its label
        // is dropped with it, and the trailing separator trim in loadpageData tidies the flag
        // list.
        Facilitytype_format = new Ac_format_desc[9];
        Facilitytype_format[0] = new Ac_format_desc(28, ACTYPE_BOOLSTRING, Facilitytype_marinastrings, ACJOINTYPE_COMMA);
        Facilitytype_format[1] = new Ac_format_desc(29, ACTYPE_BOOLSTRING, Facilitytype_clubstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[2] = new Ac_format_desc(30, ACTYPE_BOOLSTRING, Facilitytype_Fuelstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[3] = new Ac_format_desc(31, ACTYPE_BOOLSTRING, Facilitytype_Repairstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[4] = new Ac_format_desc(32, ACTYPE_BOOLSTRING, Facilitytype_Publicstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[5] = new Ac_format_desc(33, ACTYPE_BOOLSTRING, Facilitytype_otherstrings, ACJOINTYPE_NEWLINE);
        Facilitytype_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Facilitytype_format[7] = new Ac_format_desc(34, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        Facilitytype_format[8] = new Ac_format_desc(-1,ACTYPE_STRING, "Desc: ", ACJOINTYPE_PREFIX);

        // Payment row. The leading BOOLLOGIC descriptor on column 42 adds no text itself, because
        // stringwithformat returns an empty string for that type. The visible text comes from the
        // credit and check flags, column 45, and column 46 labelled "Discounts: ".
        Paymenttype_format = new Ac_format_desc[7];
        Paymenttype_format[0] = new Ac_format_desc(42, ACTYPE_BOOLLOGIC, null, ACJOINTYPE_NONE);
        Paymenttype_format[1] = new Ac_format_desc(43, ACTYPE_BOOLSTRING, Paymentaccepted_Credit, ACJOINTYPE_COMMA);
        Paymenttype_format[2] = new Ac_format_desc(44, ACTYPE_BOOLSTRING, Paymentaccepted_checks, ACJOINTYPE_NEWLINE);
        Paymenttype_format[3] = new Ac_format_desc(45, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Paymenttype_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Paymenttype_format[5] = new Ac_format_desc(46, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        Paymenttype_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Discounts: ", ACJOINTYPE_PREFIX);

        Notes_format = new Ac_format_desc[1];
        Notes_format[0] = new Ac_format_desc(35, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        channel_format = new Ac_format_desc[1];
        channel_format[0] = new Ac_format_desc(36, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Links_format = new Ac_format_desc[2];
        Links_format[0] = new Ac_format_desc(37, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Links_format[1] = new Ac_format_desc(38, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Column 39 is labelled "Owner/Manager: " and column 40 is labelled "Harbormaster: " on
        // its own line; column 41 follows unlabelled on the next line.
        Dockmaster_format = new Ac_format_desc[5];
        Dockmaster_format[0] = new Ac_format_desc(39, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Dockmaster_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Owner/Manager: ", ACJOINTYPE_PREFIX);
        Dockmaster_format[2] = new Ac_format_desc(40, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Dockmaster_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Harbormaster: ", ACJOINTYPE_PREFIX);
        Dockmaster_format[4] = new Ac_format_desc(41, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // The lock "Type" row reads the same three columns as the People row, one per line,
        // without labels.
        lctypee_format = new Ac_format_desc[3];
        lctypee_format[0] = new Ac_format_desc(39, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        lctypee_format[1] = new Ac_format_desc(40, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        lctypee_format[2] = new Ac_format_desc(41, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Openings: column 48 yields "Year round" or "Seasonal" whenever it holds integer text,
        // with column 49 on the next line.
        Openings_format = new Ac_format_desc[3];
        Openings_format[0] = new Ac_format_desc(47, ACTYPE_BOOLLOGIC, null, ACJOINTYPE_NONE);
        Openings_format[1] = new Ac_format_desc(48, ACTYPE_BOOLSTRING, openings_seasonaltype, ACJOINTYPE_NEWLINE);
        Openings_format[2] = new Ac_format_desc(49, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        approch_format = new Ac_format_desc[1];
        approch_format[0] = new Ac_format_desc(50, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // The current strength in column 52 is looked up 1-based in currentvalues and labelled
        // "Max current: ". A constant line break then separates the free text in column 53.
        Tidecurrent_format = new Ac_format_desc[7];
        Tidecurrent_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        Tidecurrent_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Typical tide: ", ACJOINTYPE_PREFIX);
        Tidecurrent_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Tidecurrent_format[3] = new Ac_format_desc(52, ACTYPE_STRARRSTART1, currentvalues, ACJOINTYPE_NEWLINE);
        Tidecurrent_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Max current: ", ACJOINTYPE_PREFIX);
        Tidecurrent_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Tidecurrent_format[6] = new Ac_format_desc(53, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Anchorage and lock markers reuse column 51 and the column 24 unit, labelled "Typical
        // tide: " or "Closed height: ", without the current lines of the marina row.
        TideforAnchorage_format = new Ac_format_desc[3];
        TideforAnchorage_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        TideforAnchorage_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Typical tide: ", ACJOINTYPE_PREFIX);
        TideforAnchorage_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);



        Tideforloc_format = new Ac_format_desc[3];
        Tideforloc_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        Tideforloc_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Closed height: ",  ACJOINTYPE_PREFIX);
        Tideforloc_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        // Three depth groups, each made of a STRLOGIC value, its label and the unit. The first two
        // carry 2, so a zero hides label and unit. The fuel dock group carries 3, so a zero there
        // also hides the constant "\n". With column 54 at 8 and column 24 at 0, the first line
        // reads "Approach: 8 feet".
        Depthapp_format = new Ac_format_desc[11];
        Depthapp_format[0] = new Ac_format_desc(54, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        Depthapp_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Approach: ",  ACJOINTYPE_PREFIX);
        Depthapp_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Depthapp_format[3] = new Ac_format_desc(55, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        Depthapp_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient dockage: ", ACJOINTYPE_PREFIX);
        Depthapp_format[5] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        Depthapp_format[6] = new Ac_format_desc(56, ACTYPE_STRLOGIC, new Integer(3), ACJOINTYPE_SPACE);
        Depthapp_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, "Fuel dock: ", ACJOINTYPE_PREFIX);
        Depthapp_format[8] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Depthapp_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        Depthapp_format[10] = new Ac_format_desc(57, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        // Dock flags work like the facility flags. With wood and concrete set and no description,
        // the pieces are "Wood, ", "Concrete, " and the constant "\n". loadpageData strips the
        // newline and the trailing comma, leaving "Wood, Concrete".
        docks_format = new Ac_format_desc[9];
        docks_format[0] = new Ac_format_desc(58, ACTYPE_BOOLSTRING, woodendocks, ACJOINTYPE_COMMA);
        docks_format[1] = new Ac_format_desc(59, ACTYPE_BOOLSTRING, concretedocks, ACJOINTYPE_COMMA);
        docks_format[2] = new Ac_format_desc(60, ACTYPE_BOOLSTRING, floatingdocks, ACJOINTYPE_COMMA);
        docks_format[3] = new Ac_format_desc(61, ACTYPE_BOOLSTRING, fixeddocks, ACJOINTYPE_COMMA);
        docks_format[4] = new Ac_format_desc(62, ACTYPE_BOOLSTRING, alongdock, ACJOINTYPE_COMMA);
        docks_format[5] = new Ac_format_desc(63, ACTYPE_BOOLSTRING, othersidedock, ACJOINTYPE_NEWLINE);
        docks_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        docks_format[7] = new Ac_format_desc(64, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        docks_format[8] = new Ac_format_desc(-1,ACTYPE_STRING, "Desc: ", ACJOINTYPE_PREFIX);

        // Slip counts. The first STRLOGIC carries 1, so a zero in column 65 hides only its
        // "Transient: " label. The second carries 2 and also hides the constant "\n". A zero price
        // in column 67 hides its label and the column 26 text after it. A zero in column 68 hides
        // the "Last update: " line, and column 69 still follows after a line break.
        slips_format = new Ac_format_desc[12];
        slips_format[0] = new Ac_format_desc(65, ACTYPE_STRLOGIC, new Integer(1),  ACJOINTYPE_NEWLINE);
        slips_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient: ",  ACJOINTYPE_PREFIX);
        slips_format[2] = new Ac_format_desc(66, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_NEWLINE);
        slips_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Total: ",  ACJOINTYPE_PREFIX);
        slips_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n",  ACJOINTYPE_NONE);
        slips_format[5] = new Ac_format_desc(67, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        slips_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient price: ",  ACJOINTYPE_PREFIX);
        slips_format[7] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        slips_format[8] = new Ac_format_desc(68, ACTYPE_STRLOGIC,  new Integer(1), ACJOINTYPE_NEWLINE);
        slips_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);
        slips_format[10] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        slips_format[11] = new Ac_format_desc(69, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        // Same layout as the slips row on columns 70 to 74, except that no constant line break
        // comes before the final column 74.
        Moornings_format = new Ac_format_desc[11];
        Moornings_format[0] = new Ac_format_desc(70, ACTYPE_STRLOGIC,new Integer(1), ACJOINTYPE_NEWLINE);
        Moornings_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient: ", ACJOINTYPE_PREFIX);
        Moornings_format[2] = new Ac_format_desc(71, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_NEWLINE);
        Moornings_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Total: ", ACJOINTYPE_PREFIX);
        Moornings_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Moornings_format[5] = new Ac_format_desc(72, ACTYPE_STRLOGIC, new Integer(2),ACJOINTYPE_SPACE);
        Moornings_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient price: ", ACJOINTYPE_PREFIX);
        Moornings_format[7] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Moornings_format[8] = new Ac_format_desc(73, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        Moornings_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);

        Moornings_format[10] = new Ac_format_desc(74, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // The 30, 50 and 100 amp flags in columns 75 to 77 are joined with commas. A blank line
        // then precedes columns 79 and 80, each on its own line.
        acpower_format = new Ac_format_desc[6];
        acpower_format[0] = new Ac_format_desc(75, ACTYPE_BOOLSTRING, ac30amp, ACJOINTYPE_COMMA);
        acpower_format[1] = new Ac_format_desc(76, ACTYPE_BOOLSTRING, ac50amp, ACJOINTYPE_COMMA);
        acpower_format[2] = new Ac_format_desc(77, ACTYPE_BOOLSTRING, ac100amp, ACJOINTYPE_NEWLINE);
        acpower_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        acpower_format[4] = new Ac_format_desc(79, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        acpower_format[5] = new Ac_format_desc(80, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        cabletv_format = new Ac_format_desc[1];
        cabletv_format[0] = new Ac_format_desc(81, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        phonehook_format = new Ac_format_desc[1];
        phonehook_format[0] = new Ac_format_desc(82, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        water_format = new Ac_format_desc[1];
        water_format[0] = new Ac_format_desc(83, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        liveboard_format = new Ac_format_desc[1];
        liveboard_format[0] = new Ac_format_desc(84, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        Sizerestriction_format = new Ac_format_desc[8];
        // The plain ints 2 and 3 are boxed to Integer, the type that the cast in loadpageData
        // reads. A zero LOA in column 85 hides its label and unit. A zero beam in column 86 hides
        // its label, its unit and the constant "\n".
        Sizerestriction_format[0] = new Ac_format_desc(85, ACTYPE_STRLOGIC, 2, ACJOINTYPE_SPACE);
        Sizerestriction_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "LOA max: ", ACJOINTYPE_PREFIX);
        Sizerestriction_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        Sizerestriction_format[3] = new Ac_format_desc(86, ACTYPE_STRLOGIC, 3, ACJOINTYPE_SPACE);
        Sizerestriction_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Beam max: ", ACJOINTYPE_PREFIX);
        Sizerestriction_format[5] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Sizerestriction_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Sizerestriction_format[7] = new Ac_format_desc(87, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        Dinghy_format = new Ac_format_desc[1];
        Dinghy_format[0] = new Ac_format_desc(88, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // Each fuel line comes from its own flag column, 89 for gas and 90 for diesel. Column 91
        // follows after a blank line, labelled "Brand: ", and is dropped with its label when
        // empty.
        fueltypes_format = new Ac_format_desc[5];
        fueltypes_format[0] = new Ac_format_desc(89, ACTYPE_BOOLSTRING, fuelgasavail, ACJOINTYPE_NEWLINE);
        fueltypes_format[1] = new Ac_format_desc(90, ACTYPE_BOOLSTRING, fueldieselavail, ACJOINTYPE_NEWLINE);
        fueltypes_format[2] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        fueltypes_format[3] = new Ac_format_desc(91, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        fueltypes_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Brand: ", ACJOINTYPE_PREFIX);

        // Two price groups of the same shape. With column 92 at 4.5, column 26 at X and column 25
        // at 0, the first line is "Gas price: 4.5 X per gallons including all taxes". A zero price
        // carries 3, so it hides the label, column 26 and the unit. A zero in column 93 hides only
        // that value and its "Last update: " label, while column 94 still shows.
        fuelprices_format = new Ac_format_desc[15];
        fuelprices_format[0] = new Ac_format_desc(92, ACTYPE_STRLOGIC,new Integer(3), ACJOINTYPE_SPACE);
        fuelprices_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Gas price: ", ACJOINTYPE_PREFIX);
        fuelprices_format[2] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_SPACE);
        fuelprices_format[3] = new Ac_format_desc(25, ACTYPE_BOOLSTRING, unitsfuel, ACJOINTYPE_NEWLINE);
        fuelprices_format[4] = new Ac_format_desc(93, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        fuelprices_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);
        fuelprices_format[6] = new Ac_format_desc(94, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        fuelprices_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        fuelprices_format[8] = new Ac_format_desc(95, ACTYPE_STRLOGIC, new Integer(3), ACJOINTYPE_SPACE);
        fuelprices_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Diesel price: ", ACJOINTYPE_PREFIX);
        fuelprices_format[10] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_SPACE);
        fuelprices_format[11] = new Ac_format_desc(25, ACTYPE_BOOLSTRING, unitsfuel, ACJOINTYPE_NEWLINE);
        fuelprices_format[12] = new Ac_format_desc(96, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        fuelprices_format[13] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);

        fuelprices_format[14] = new Ac_format_desc(97, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        propane_format = new Ac_format_desc[1];
        propane_format[0] = new Ac_format_desc(98, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        // Pets: the flag in column 100 shows "Pets welcome" or nothing, and column 101 follows on
        // the next line.
        pets_format = new Ac_format_desc[2];
        pets_format[0] = new Ac_format_desc(100, ACTYPE_BOOLSTRING, petswelcome, ACJOINTYPE_NEWLINE);
        pets_format[1] = new Ac_format_desc(101, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        disablity_format = new Ac_format_desc[1];
        disablity_format[0] = new Ac_format_desc(102, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        launchs_format = new Ac_format_desc[1];
        launchs_format[0] = new Ac_format_desc(103, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        pumpout_format = new Ac_format_desc[1];
        pumpout_format[0] = new Ac_format_desc(104, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        ice_format = new Ac_format_desc[1];
        ice_format[0] = new Ac_format_desc(105, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        trash_format = new Ac_format_desc[1];
        trash_format[0] = new Ac_format_desc(106, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        shower_format = new Ac_format_desc[1];
        shower_format[0] = new Ac_format_desc(107, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        heads_format = new Ac_format_desc[1];
        heads_format[0] = new Ac_format_desc(108, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        laundry_format = new Ac_format_desc[1];
        laundry_format[0] = new Ac_format_desc(109, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        grocery_format = new Ac_format_desc[1];
        grocery_format[0] = new Ac_format_desc(110, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        hardware_format = new Ac_format_desc[1];
        hardware_format[0] = new Ac_format_desc(111, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        restaurant_format = new Ac_format_desc[1];
        restaurant_format[0] = new Ac_format_desc(112, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        bar_format = new Ac_format_desc[1];
        bar_format[0] = new Ac_format_desc(113, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        hotelmotel_format = new Ac_format_desc[1];
        hotelmotel_format[0] = new Ac_format_desc(114, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        repair_format = new Ac_format_desc[1];
        repair_format[0] = new Ac_format_desc(115, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        haulout_format = new Ac_format_desc[1];
        haulout_format[0] = new Ac_format_desc(116, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        storage_format = new Ac_format_desc[1];
        storage_format[0] = new Ac_format_desc(117, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        fishingsupply_format = new Ac_format_desc[1];
        fishingsupply_format[0] = new Ac_format_desc(118, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        charter_format = new Ac_format_desc[1];
        charter_format[0] = new Ac_format_desc(119, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        internert_format = new Ac_format_desc[1];
        internert_format[0] = new Ac_format_desc(120, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        boatramp_format = new Ac_format_desc[1];
        boatramp_format[0] = new Ac_format_desc(121, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        transport_format = new Ac_format_desc[1];
        transport_format[0] = new Ac_format_desc(122, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        serviceother_format = new Ac_format_desc[1];
        serviceother_format[0] = new Ac_format_desc(123, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        attraction_format = new Ac_format_desc[1];
        attraction_format[0] = new Ac_format_desc(124, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        // Anchorage category ratings. Each pair divides an odd column by the even column after it.
        // The stars are followed by a space and a constant label ending in a line break, for
        // example "★★★★☆(good) :Holding". The labels are constants, so each label is emitted
        // whether or not its rating produced text.
        AnchoragesfacilityRating_format = new Ac_format_desc[14];
        AnchoragesfacilityRating_format[0] = new Ac_format_desc(10,ACTYPE_RATING, 11, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, ":Overall rating", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[2] = new Ac_format_desc(125,ACTYPE_RATING, 126, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, ":Current protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[4] = new Ac_format_desc(127,ACTYPE_RATING, 128, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, ":Holding", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[6] = new Ac_format_desc(129,ACTYPE_RATING, 130, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, ":Wind protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[8] = new Ac_format_desc(131,ACTYPE_RATING, 132, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, ":Wake protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[10] = new Ac_format_desc(133,ACTYPE_RATING, 134, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[11] = new Ac_format_desc(-1,ACTYPE_STRING, ":Scenery quality", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[12] = new Ac_format_desc(135,ACTYPE_RATING, 136, ACJOINTYPE_SPACE); // Shopping facilities
        AnchoragesfacilityRating_format[13] = new Ac_format_desc(-1,ACTYPE_STRING, ":Shopping facilities", ACJOINTYPE_NEWLINE); // Shopping facilities



        // The scan in stringwithformat runs from entry 1 up to the count held in entry 0, so the
        // count must match the number of column indices listed after it.
        sponsorfields = new  int[6];
        sponsorfields[0] = 5;
        sponsorfields[1] = 139;
        sponsorfields[2] = 140;
        sponsorfields[3] = 141;
        sponsorfields[4] = 142;
        sponsorfields[5] = 143;

        // The descriptor's own column 138 comes first, so up to six sponsor ids are considered:
        // 138, then 139 to 143.
        visitsponser_format = new Ac_format_desc[1];
        visitsponser_format[0] = new Ac_format_desc(138, ACTYPE_SPONSOR, sponsorfields, ACJOINTYPE_NONE);

        // Each AcKeydef pairs a row label with a table, and a label may hold "\n" to wrap in the
        // key column. A table can back more than one row: approch_format backs both "Approach" and
        // "Restrictions".
        visitsponser_formatkeystring = new AcKeydef("Visit a sponsor", visitsponser_format, visitsponser_format.length);
        Namekeystring = new AcKeydef("Name", Name_format, Name_format.length);
        Coordinates_formatkeystring = new AcKeydef("Position", Coordinates_format, Coordinates_format.length);

        Addresskeystring = new AcKeydef("Address", Address_format, Address_format.length);
        phone_formatkeystring = new AcKeydef("Phone", phone_format, phone_format.length);
        afterhours_formatkeystring = new AcKeydef("AfterHours", Afterhourscontact_format, Afterhourscontact_format.length);
        Coopdetails_formatkeystring = new AcKeydef("Co-Op\navailable", Coopdetails_format, Coopdetails_format.length);
        proops_formatkeystring = new AcKeydef("Pro-Op", proops_format, proops_format.length);
        Rating_formatkeystring = new AcKeydef("Rating", Rating_format, Rating_format.length);
        Facilitytype_formatkeystring = new AcKeydef("Facility type", Facilitytype_format, Facilitytype_format.length);
        openings_formatkeystring = new AcKeydef("Openings", Openings_format, Openings_format.length);
        Paymenttype_formatkeystring = new AcKeydef("Payment\naccepted", Paymenttype_format, Paymenttype_format.length);
        Channel_formatkeystring = new AcKeydef("VHF channel", channel_format, channel_format.length);
        approach_formatkeystring = new AcKeydef("Approach", approch_format, approch_format.length);
        approachForlocknow_formatkeystring = new AcKeydef("Restrictions", approch_format, approch_format.length);
        links_formatkeystring = new AcKeydef("Links", Links_format, Links_format.length);
        dockmaster_formatkeystring = new AcKeydef("People", Dockmaster_format, Dockmaster_format.length);
        lctype_formatkeystring = new AcKeydef("Type", lctypee_format, lctypee_format.length);
        Notes_formatkeystring = new AcKeydef("Notes", Notes_format, Notes_format.length);
        TidesandCurrent_formatkeystring = new AcKeydef("Tide and\ncurrent", Tidecurrent_format, Tidecurrent_format.length);
        TidesForAnchorage_formatkeystring = new AcKeydef("Tide", TideforAnchorage_format, TideforAnchorage_format.length);
        Depthapproac_formatkeystring = new AcKeydef("Depth(at low\nwater)", Depthapp_format, Depthapp_format.length);
        TideforLocknow_formatkeystring = new AcKeydef("Height", Tideforloc_format, Tideforloc_format.length);
        Sizerestriction_formatkeystring = new AcKeydef("Size\nrestriction", Sizerestriction_format, Sizerestriction_format.length);
        slips_formatkeystring = new AcKeydef("Slips", slips_format, slips_format.length);
        Moornings_formatkeystring = new AcKeydef("Moorings", Moornings_format, Moornings_format.length);
        docks_formatkeystring = new AcKeydef("Docks", docks_format, docks_format.length);
        acpower_formatkeystring = new AcKeydef("AC power", acpower_format, acpower_format.length);
        cabletv_formatkeystring = new AcKeydef("Cable TV", cabletv_format, cabletv_format.length);
        phonehook_formatkeystring = new AcKeydef("Phone\nhookup", phonehook_format, phonehook_format.length);
        water_formatkeystring = new AcKeydef("Water", water_format, water_format.length);
        liveboard_formatkeystring = new AcKeydef("Liveaboard\ninfo", liveboard_format, liveboard_format.length);
        Dinghy_formatkeystring = new AcKeydef("Dinghy dock\naccess", Dinghy_format, Dinghy_format.length);
        fueltypes_formatkeystring = new AcKeydef("Fuel types", fueltypes_format, fueltypes_format.length);
        fuelprices_formatkeystring = new AcKeydef("Fuel price\nincluding all\ntaxes", fuelprices_format, fuelprices_format.length);
        propane_formatkeystring = new AcKeydef("Propane", propane_format, propane_format.length);
        pets_formatkeystring = new AcKeydef("Pets", pets_format, pets_format.length);
        disablity_formatkeystring = new AcKeydef("Disability\naccess", disablity_format, disablity_format.length);

        launchs_formatkeystring = new AcKeydef("Boat pickup\n(water taxi)", launchs_format, launchs_format.length);
        pumpout_formatkeystring = new AcKeydef("Pump out", pumpout_format, pumpout_format.length);
        ice_formatkeystring = new AcKeydef("Ice", ice_format, ice_format.length);
        trash_formatkeystring = new AcKeydef("Trash", trash_format, trash_format.length);
        shower_formatkeystring = new AcKeydef("Showers", shower_format, shower_format.length);
        heads_formatkeystring = new AcKeydef("Heads", heads_format, heads_format.length);
        laundry_formatkeystring = new AcKeydef("Laundry", laundry_format, laundry_format.length);
        grocery_formatkeystring = new AcKeydef("Grocery", grocery_format, grocery_format.length);
        hardware_formatkeystring = new AcKeydef("Hardware", hardware_format, hardware_format.length);
        restaurant_formatkeystring = new AcKeydef("Restaurants", restaurant_format, restaurant_format.length);
        bar_formatkeystring = new AcKeydef("Bars", bar_format, bar_format.length);
        hotelmotel_formatkeystring = new AcKeydef("Hotels and\nmotels", hotelmotel_format, hotelmotel_format.length);
        repair_formatkeystring = new AcKeydef("Repairs", repair_format, repair_format.length);
        haulout_formatkeystring = new AcKeydef("Haul out", haulout_format, haulout_format.length);
        storage_formatkeystring = new AcKeydef("Storage", storage_format, storage_format.length);
        fishingsupply_formatkeystring = new AcKeydef("Fishing\nsupplies", fishingsupply_format, fishingsupply_format.length);
        charter_formatkeystring = new AcKeydef("Chartering", charter_format, charter_format.length);
        internert_formatkeystring = new AcKeydef("Internet", internert_format, internert_format.length);
        boatramp_formatkeystring = new AcKeydef("Boat ramp", boatramp_format, boatramp_format.length);
        transport_formatkeystring = new AcKeydef("Transpor\ntation", transport_format, transport_format.length);
        serviceother_formatkeystring = new AcKeydef("Other\nservices", serviceother_format, serviceother_format.length);
        attraction_formatkeystring = new AcKeydef("Attractions", attraction_format, attraction_format.length);
        AnchoragesfacilityRating_formatkeystring = new AcKeydef("Rating", AnchoragesfacilityRating_format, AnchoragesfacilityRating_format.length);

        // Page lists. The order of entries is the order of rows on screen, and a row whose
        // rendered text is blank is left out without affecting the rows around it.
        AcKeydef generalPageKeysFormarinatemp[] = {
                Namekeystring,
                Addresskeystring,
                phone_formatkeystring,
                afterhours_formatkeystring,
                visitsponser_formatkeystring,
                Coopdetails_formatkeystring,
                proops_formatkeystring,
                Rating_formatkeystring,
                Facilitytype_formatkeystring,
                openings_formatkeystring,
                Paymenttype_formatkeystring,
                Channel_formatkeystring,
                links_formatkeystring,
                dockmaster_formatkeystring,
                Notes_formatkeystring};
                generalPageKeysFormarina = generalPageKeysFormarinatemp;

        // The marina navigation page ends with the position row, which the anchorage, lock and
        // hazard pages show near the top instead.
        AcKeydef navigationalPagekeysFormarinatemp[] = {
                approach_formatkeystring,
                TidesandCurrent_formatkeystring,
                Depthapproac_formatkeystring,
                Coordinates_formatkeystring,
        };
        navigationalPagekeysFormarina = navigationalPagekeysFormarinatemp;

        AcKeydef dockagepagekeysFormarinatemp[] = {
                docks_formatkeystring,
                Sizerestriction_formatkeystring,
                slips_formatkeystring,
                Moornings_formatkeystring,
                acpower_formatkeystring,
                cabletv_formatkeystring,
                phonehook_formatkeystring,
                water_formatkeystring,
                Dinghy_formatkeystring,
                liveboard_formatkeystring,
};

          dockagepagekeysFormarina = dockagepagekeysFormarinatemp;
          AcKeydef fuelpagekeysFormarinatemp[] = {
                  fueltypes_formatkeystring,
                  fuelprices_formatkeystring,
                  propane_formatkeystring,

          };
        fuelpagekeysFormarina = fuelpagekeysFormarinatemp;

        AcKeydef servicespagekeysFormarinatemp[] = {
                pets_formatkeystring,
                disablity_formatkeystring,
                launchs_formatkeystring,
                pumpout_formatkeystring,
                ice_formatkeystring,
                trash_formatkeystring,
                shower_formatkeystring,
                heads_formatkeystring,
                laundry_formatkeystring,
                grocery_formatkeystring,
                hardware_formatkeystring,
                restaurant_formatkeystring,
                bar_formatkeystring,
                hotelmotel_formatkeystring,
                repair_formatkeystring,
                haulout_formatkeystring,
                storage_formatkeystring,
                fishingsupply_formatkeystring,
                charter_formatkeystring,
                internert_formatkeystring,
                boatramp_formatkeystring,
                transport_formatkeystring,
                attraction_formatkeystring,
                serviceother_formatkeystring
        };
        servicespagekeysFormarina = servicespagekeysFormarinatemp;




        // Anchorage, lock and hazard markers reuse row definitions from the marina pages. The
        // anchorage page ends with the per-category rating row built from the pairs of columns 125
        // to 136.
        AcKeydef detailPageKeysForAnchoragetemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                Rating_formatkeystring,
                Notes_formatkeystring,
                approach_formatkeystring,
                TidesForAnchorage_formatkeystring,
                Dinghy_formatkeystring,
                pets_formatkeystring,
                internert_formatkeystring,
                serviceother_formatkeystring,
                AnchoragesfacilityRating_formatkeystring

        };

        detailPageKeysForAnchorage = detailPageKeysForAnchoragetemp;



        AcKeydef detailpagekeysforlocknowtemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                proops_formatkeystring ,
                lctype_formatkeystring,
                TideforLocknow_formatkeystring,
                Channel_formatkeystring,
                approachForlocknow_formatkeystring,
                Notes_formatkeystring
        };
        detailpagekeysforlocknow = detailpagekeysforlocknowtemp;

        AcKeydef detailpagekeysforHazardstemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                Notes_formatkeystring
        };
        detailpagekeysforHazards = detailpagekeysforHazardstemp;


        // Lengths are read from the arrays themselves, so editing a page list needs no change
        // here.
        generalpagelengthFormarina = generalPageKeysFormarina.length;
        navigationpagelengthFormarina = navigationalPagekeysFormarina.length;
        dockagepagelengthFormarina = dockagepagekeysFormarina.length;
        fuelpagelengthFormarina = fuelpagekeysFormarina.length;
        servicespagelengthFormarina = servicespagekeysFormarina.length;
        DetailpagelengthForAnchorage = detailPageKeysForAnchorage.length;
        detailpagelengthForlocknow = detailpagekeysforlocknow.length;
        detailpagelengthForHazards = detailpagekeysforHazards.length;
        ratingpostfix = new String[]{
        "(poor)", "(fair)", "(average)", "(good)", "(excellent)"
        };
    }


    /**
     * Builds the same tables as the two-argument constructor but leaves the static ct and the
     * activity reference ma untouched. A change to any descriptor, key or page list has to be made
     * in both constructors for the two construction paths to render alike.
     */
    public ACDetailsViewController(){
        typeofmarker_format = new Ac_format_desc[1];
        typeofmarker_format[0] = new Ac_format_desc(1,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        New_format = new Ac_format_desc[1];
        New_format[0] = new Ac_format_desc(3,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        Name_format = new Ac_format_desc[1];
        Name_format[0] = new Ac_format_desc(4,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // 6-Lat, 7-Long
        Coordinates_format = new Ac_format_desc[4];
        Coordinates_format[0] = new Ac_format_desc(6,ACTYPE_LATCORD, null, ACJOINTYPE_NEWLINE);
        Coordinates_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Latitude: ", ACJOINTYPE_PREFIX);
        Coordinates_format[2] = new Ac_format_desc(7,ACTYPE_LONGCORD, null, ACJOINTYPE_NONE);
        Coordinates_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Longitude: ", ACJOINTYPE_PREFIX);

        Rating_format = new Ac_format_desc[1];
        Rating_format[0] = new Ac_format_desc(10,ACTYPE_RATING, new Integer(11), ACJOINTYPE_NONE);

        Coopdetails_format = new Ac_format_desc[3];
        Coopdetails_format[0] = new Ac_format_desc(13,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Coopdetails_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Coopdetails_format[2] = new Ac_format_desc(14,ACTYPE_STRING, null, ACJOINTYPE_NONE);


        proops_format = new Ac_format_desc[1];
        proops_format[0] = new Ac_format_desc(17,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        // An empty column drops out together with its separator: with A, an empty column 19, C, D
        // and E, the address reads "A\nC, D\nE".
        Address_format = new Ac_format_desc[5];
        Address_format[0] = new Ac_format_desc(18,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Address_format[1] = new Ac_format_desc(19,ACTYPE_STRING, null, ACJOINTYPE_COMMA);
        Address_format[2] = new Ac_format_desc(20,ACTYPE_STRING, null, ACJOINTYPE_COMMA);
        Address_format[3] = new Ac_format_desc(21,ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Address_format[4] = new Ac_format_desc(22,ACTYPE_STRING, null, ACJOINTYPE_NONE);



        phone_format = new Ac_format_desc[1];
        phone_format[0] = new Ac_format_desc(23,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Afterhourscontact_format = new Ac_format_desc[1];
        Afterhourscontact_format[0] = new Ac_format_desc(27,ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Facilitytype_format = new Ac_format_desc[9];
        Facilitytype_format[0] = new Ac_format_desc(28, ACTYPE_BOOLSTRING, Facilitytype_marinastrings, ACJOINTYPE_COMMA);
        Facilitytype_format[1] = new Ac_format_desc(29, ACTYPE_BOOLSTRING, Facilitytype_clubstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[2] = new Ac_format_desc(30, ACTYPE_BOOLSTRING, Facilitytype_Fuelstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[3] = new Ac_format_desc(31, ACTYPE_BOOLSTRING, Facilitytype_Repairstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[4] = new Ac_format_desc(32, ACTYPE_BOOLSTRING, Facilitytype_Publicstrings, ACJOINTYPE_COMMA);
        Facilitytype_format[5] = new Ac_format_desc(33, ACTYPE_BOOLSTRING, Facilitytype_otherstrings, ACJOINTYPE_NEWLINE);
        Facilitytype_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Facilitytype_format[7] = new Ac_format_desc(34, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        Facilitytype_format[8] = new Ac_format_desc(-1,ACTYPE_STRING, "Desc: ", ACJOINTYPE_PREFIX);

        Paymenttype_format = new Ac_format_desc[7];
        Paymenttype_format[0] = new Ac_format_desc(42, ACTYPE_BOOLLOGIC, null, ACJOINTYPE_NONE);
        Paymenttype_format[1] = new Ac_format_desc(43, ACTYPE_BOOLSTRING, Paymentaccepted_Credit, ACJOINTYPE_COMMA);
        Paymenttype_format[2] = new Ac_format_desc(44, ACTYPE_BOOLSTRING, Paymentaccepted_checks, ACJOINTYPE_NEWLINE);
        Paymenttype_format[3] = new Ac_format_desc(45, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Paymenttype_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Paymenttype_format[5] = new Ac_format_desc(46, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        Paymenttype_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Discounts: ", ACJOINTYPE_PREFIX);

        Notes_format = new Ac_format_desc[1];
        Notes_format[0] = new Ac_format_desc(35, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        channel_format = new Ac_format_desc[1];
        channel_format[0] = new Ac_format_desc(36, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Links_format = new Ac_format_desc[2];
        Links_format[0] = new Ac_format_desc(37, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Links_format[1] = new Ac_format_desc(38, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Dockmaster_format = new Ac_format_desc[5];
        Dockmaster_format[0] = new Ac_format_desc(39, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Dockmaster_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Owner/Manager: ", ACJOINTYPE_PREFIX);
        Dockmaster_format[2] = new Ac_format_desc(40, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Dockmaster_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Harbormaster: ", ACJOINTYPE_PREFIX);
        Dockmaster_format[4] = new Ac_format_desc(41, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        lctypee_format = new Ac_format_desc[3];
        lctypee_format[0] = new Ac_format_desc(39, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        lctypee_format[1] = new Ac_format_desc(40, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        lctypee_format[2] = new Ac_format_desc(41, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Openings_format = new Ac_format_desc[3];
        Openings_format[0] = new Ac_format_desc(47, ACTYPE_BOOLLOGIC, null, ACJOINTYPE_NONE);
        Openings_format[1] = new Ac_format_desc(48, ACTYPE_BOOLSTRING, openings_seasonaltype, ACJOINTYPE_NEWLINE);
        Openings_format[2] = new Ac_format_desc(49, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        approch_format = new Ac_format_desc[1];
        approch_format[0] = new Ac_format_desc(50, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        Tidecurrent_format = new Ac_format_desc[7];
        Tidecurrent_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        Tidecurrent_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Typical tide: ", ACJOINTYPE_PREFIX);
        Tidecurrent_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Tidecurrent_format[3] = new Ac_format_desc(52, ACTYPE_STRARRSTART1, currentvalues, ACJOINTYPE_NEWLINE);
        Tidecurrent_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Max current: ", ACJOINTYPE_PREFIX);
        Tidecurrent_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Tidecurrent_format[6] = new Ac_format_desc(53, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        TideforAnchorage_format = new Ac_format_desc[3];
        TideforAnchorage_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        TideforAnchorage_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Typical tide: ", ACJOINTYPE_PREFIX);
        TideforAnchorage_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);



        Tideforloc_format = new Ac_format_desc[3];
        Tideforloc_format[0] = new Ac_format_desc(51, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        Tideforloc_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Closed height: ",  ACJOINTYPE_PREFIX);
        Tideforloc_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        Depthapp_format = new Ac_format_desc[11];
        Depthapp_format[0] = new Ac_format_desc(54, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        Depthapp_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Approach: ",  ACJOINTYPE_PREFIX);
        Depthapp_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Depthapp_format[3] = new Ac_format_desc(55, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_SPACE);
        Depthapp_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient dockage: ", ACJOINTYPE_PREFIX);
        Depthapp_format[5] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        Depthapp_format[6] = new Ac_format_desc(56, ACTYPE_STRLOGIC, new Integer(3), ACJOINTYPE_SPACE);
        Depthapp_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, "Fuel dock: ", ACJOINTYPE_PREFIX);
        Depthapp_format[8] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Depthapp_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        Depthapp_format[10] = new Ac_format_desc(57, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        docks_format = new Ac_format_desc[9];
        docks_format[0] = new Ac_format_desc(58, ACTYPE_BOOLSTRING, woodendocks, ACJOINTYPE_COMMA);
        docks_format[1] = new Ac_format_desc(59, ACTYPE_BOOLSTRING, concretedocks, ACJOINTYPE_COMMA);
        docks_format[2] = new Ac_format_desc(60, ACTYPE_BOOLSTRING, floatingdocks, ACJOINTYPE_COMMA);
        docks_format[3] = new Ac_format_desc(61, ACTYPE_BOOLSTRING, fixeddocks, ACJOINTYPE_COMMA);
        docks_format[4] = new Ac_format_desc(62, ACTYPE_BOOLSTRING, alongdock, ACJOINTYPE_COMMA);
        docks_format[5] = new Ac_format_desc(63, ACTYPE_BOOLSTRING, othersidedock, ACJOINTYPE_NEWLINE);
        docks_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        docks_format[7] = new Ac_format_desc(64, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        docks_format[8] = new Ac_format_desc(-1,ACTYPE_STRING, "Desc: ", ACJOINTYPE_PREFIX);

        // Trace with columns 65 at 4, 66 at 20, 67 at 0, 68 at 0 and 69 empty. The result is
        // "Transient: 4\nTotal: 20" followed by three line breaks. The price and update groups are
        // blanked, and the trailing line breaks are kept because loadpageData trims only a final
        // comma.
        slips_format = new Ac_format_desc[12];
        slips_format[0] = new Ac_format_desc(65, ACTYPE_STRLOGIC, new Integer(1),  ACJOINTYPE_NEWLINE);
        slips_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient: ",  ACJOINTYPE_PREFIX);
        slips_format[2] = new Ac_format_desc(66, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_NEWLINE);
        slips_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Total: ",  ACJOINTYPE_PREFIX);
        slips_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n",  ACJOINTYPE_NONE);
        slips_format[5] = new Ac_format_desc(67, ACTYPE_STRLOGIC, new Integer(2),  ACJOINTYPE_SPACE);
        slips_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient price: ",  ACJOINTYPE_PREFIX);
        slips_format[7] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        slips_format[8] = new Ac_format_desc(68, ACTYPE_STRLOGIC,  new Integer(1), ACJOINTYPE_NEWLINE);
        slips_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);
        slips_format[10] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        slips_format[11] = new Ac_format_desc(69, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        Moornings_format = new Ac_format_desc[11];
        Moornings_format[0] = new Ac_format_desc(70, ACTYPE_STRLOGIC,new Integer(1), ACJOINTYPE_NEWLINE);
        Moornings_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient: ", ACJOINTYPE_PREFIX);
        Moornings_format[2] = new Ac_format_desc(71, ACTYPE_STRLOGIC, new Integer(2), ACJOINTYPE_NEWLINE);
        Moornings_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "Total: ", ACJOINTYPE_PREFIX);
        Moornings_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Moornings_format[5] = new Ac_format_desc(72, ACTYPE_STRLOGIC, new Integer(2),ACJOINTYPE_SPACE);
        Moornings_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "Transient price: ", ACJOINTYPE_PREFIX);
        Moornings_format[7] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        Moornings_format[8] = new Ac_format_desc(73, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        Moornings_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);

        Moornings_format[10] = new Ac_format_desc(74, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        acpower_format = new Ac_format_desc[6];
        acpower_format[0] = new Ac_format_desc(75, ACTYPE_BOOLSTRING, ac30amp, ACJOINTYPE_COMMA);
        acpower_format[1] = new Ac_format_desc(76, ACTYPE_BOOLSTRING, ac50amp, ACJOINTYPE_COMMA);
        acpower_format[2] = new Ac_format_desc(77, ACTYPE_BOOLSTRING, ac100amp, ACJOINTYPE_NEWLINE);
        acpower_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        acpower_format[4] = new Ac_format_desc(79, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        acpower_format[5] = new Ac_format_desc(80, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        cabletv_format = new Ac_format_desc[1];
        cabletv_format[0] = new Ac_format_desc(81, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        phonehook_format = new Ac_format_desc[1];
        phonehook_format[0] = new Ac_format_desc(82, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        water_format = new Ac_format_desc[1];
        water_format[0] = new Ac_format_desc(83, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        liveboard_format = new Ac_format_desc[1];
        liveboard_format[0] = new Ac_format_desc(84, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        Sizerestriction_format = new Ac_format_desc[8];
        Sizerestriction_format[0] = new Ac_format_desc(85, ACTYPE_STRLOGIC, 2, ACJOINTYPE_SPACE);
        Sizerestriction_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "LOA max: ", ACJOINTYPE_PREFIX);
        Sizerestriction_format[2] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);

        Sizerestriction_format[3] = new Ac_format_desc(86, ACTYPE_STRLOGIC, 3, ACJOINTYPE_SPACE);
        Sizerestriction_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Beam max: ", ACJOINTYPE_PREFIX);
        Sizerestriction_format[5] = new Ac_format_desc(24, ACTYPE_BOOLSTRING, unitslength, ACJOINTYPE_NEWLINE);
        Sizerestriction_format[6] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        Sizerestriction_format[7] = new Ac_format_desc(87, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        Dinghy_format = new Ac_format_desc[1];
        Dinghy_format[0] = new Ac_format_desc(88, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        fueltypes_format = new Ac_format_desc[5];
        fueltypes_format[0] = new Ac_format_desc(89, ACTYPE_BOOLSTRING, fuelgasavail, ACJOINTYPE_NEWLINE);
        fueltypes_format[1] = new Ac_format_desc(90, ACTYPE_BOOLSTRING, fueldieselavail, ACJOINTYPE_NEWLINE);
        fueltypes_format[2] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);
        fueltypes_format[3] = new Ac_format_desc(91, ACTYPE_STRING, null, ACJOINTYPE_NONE);
        fueltypes_format[4] = new Ac_format_desc(-1,ACTYPE_STRING, "Brand: ", ACJOINTYPE_PREFIX);

        // The diesel group mirrors the gas group on columns 95 to 97. Both groups read columns 25
        // and 26 again, so the unit and the text after the price match for both fuels.
        fuelprices_format = new Ac_format_desc[15];
        fuelprices_format[0] = new Ac_format_desc(92, ACTYPE_STRLOGIC,new Integer(3), ACJOINTYPE_SPACE);
        fuelprices_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, "Gas price: ", ACJOINTYPE_PREFIX);
        fuelprices_format[2] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_SPACE);
        fuelprices_format[3] = new Ac_format_desc(25, ACTYPE_BOOLSTRING, unitsfuel, ACJOINTYPE_NEWLINE);
        fuelprices_format[4] = new Ac_format_desc(93, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        fuelprices_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);
        fuelprices_format[6] = new Ac_format_desc(94, ACTYPE_STRING, null, ACJOINTYPE_NEWLINE);
        fuelprices_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, "\n", ACJOINTYPE_NONE);

        fuelprices_format[8] = new Ac_format_desc(95, ACTYPE_STRLOGIC, new Integer(3), ACJOINTYPE_SPACE);
        fuelprices_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, "Diesel price: ", ACJOINTYPE_PREFIX);
        fuelprices_format[10] = new Ac_format_desc(26, ACTYPE_STRING, null, ACJOINTYPE_SPACE);
        fuelprices_format[11] = new Ac_format_desc(25, ACTYPE_BOOLSTRING, unitsfuel, ACJOINTYPE_NEWLINE);
        fuelprices_format[12] = new Ac_format_desc(96, ACTYPE_STRLOGIC, new Integer(1), ACJOINTYPE_NEWLINE);
        fuelprices_format[13] = new Ac_format_desc(-1,ACTYPE_STRING, "Last update: ", ACJOINTYPE_PREFIX);

        fuelprices_format[14] = new Ac_format_desc(97, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        propane_format = new Ac_format_desc[1];
        propane_format[0] = new Ac_format_desc(98, ACTYPE_STRING, null, ACJOINTYPE_NONE);


        pets_format = new Ac_format_desc[2];
        pets_format[0] = new Ac_format_desc(100, ACTYPE_BOOLSTRING, petswelcome, ACJOINTYPE_NEWLINE);
        pets_format[1] = new Ac_format_desc(101, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        disablity_format = new Ac_format_desc[1];
        disablity_format[0] = new Ac_format_desc(102, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        launchs_format = new Ac_format_desc[1];
        launchs_format[0] = new Ac_format_desc(103, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        pumpout_format = new Ac_format_desc[1];
        pumpout_format[0] = new Ac_format_desc(104, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        ice_format = new Ac_format_desc[1];
        ice_format[0] = new Ac_format_desc(105, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        trash_format = new Ac_format_desc[1];
        trash_format[0] = new Ac_format_desc(106, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        shower_format = new Ac_format_desc[1];
        shower_format[0] = new Ac_format_desc(107, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        heads_format = new Ac_format_desc[1];
        heads_format[0] = new Ac_format_desc(108, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        laundry_format = new Ac_format_desc[1];
        laundry_format[0] = new Ac_format_desc(109, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        grocery_format = new Ac_format_desc[1];
        grocery_format[0] = new Ac_format_desc(110, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        hardware_format = new Ac_format_desc[1];
        hardware_format[0] = new Ac_format_desc(111, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        restaurant_format = new Ac_format_desc[1];
        restaurant_format[0] = new Ac_format_desc(112, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        bar_format = new Ac_format_desc[1];
        bar_format[0] = new Ac_format_desc(113, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        hotelmotel_format = new Ac_format_desc[1];
        hotelmotel_format[0] = new Ac_format_desc(114, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        repair_format = new Ac_format_desc[1];
        repair_format[0] = new Ac_format_desc(115, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        haulout_format = new Ac_format_desc[1];
        haulout_format[0] = new Ac_format_desc(116, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        storage_format = new Ac_format_desc[1];
        storage_format[0] = new Ac_format_desc(117, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        fishingsupply_format = new Ac_format_desc[1];
        fishingsupply_format[0] = new Ac_format_desc(118, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        charter_format = new Ac_format_desc[1];
        charter_format[0] = new Ac_format_desc(119, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        internert_format = new Ac_format_desc[1];
        internert_format[0] = new Ac_format_desc(120, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        boatramp_format = new Ac_format_desc[1];
        boatramp_format[0] = new Ac_format_desc(121, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        transport_format = new Ac_format_desc[1];
        transport_format[0] = new Ac_format_desc(122, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        serviceother_format = new Ac_format_desc[1];
        serviceother_format[0] = new Ac_format_desc(123, ACTYPE_STRING, null, ACJOINTYPE_NONE);

        attraction_format = new Ac_format_desc[1];
        attraction_format[0] = new Ac_format_desc(124, ACTYPE_STRING, null, ACJOINTYPE_NONE);



        // A category whose divisor column is empty or zero renders empty stars text. Its constant
        // label still appears after the separating space.
        AnchoragesfacilityRating_format = new Ac_format_desc[14];
        AnchoragesfacilityRating_format[0] = new Ac_format_desc(10,ACTYPE_RATING, 11, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[1] = new Ac_format_desc(-1,ACTYPE_STRING, ":Overall rating", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[2] = new Ac_format_desc(125,ACTYPE_RATING, 126, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[3] = new Ac_format_desc(-1,ACTYPE_STRING, ":Current protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[4] = new Ac_format_desc(127,ACTYPE_RATING, 128, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[5] = new Ac_format_desc(-1,ACTYPE_STRING, ":Holding", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[6] = new Ac_format_desc(129,ACTYPE_RATING, 130, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[7] = new Ac_format_desc(-1,ACTYPE_STRING, ":Wind protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[8] = new Ac_format_desc(131,ACTYPE_RATING, 132, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[9] = new Ac_format_desc(-1,ACTYPE_STRING, ":Wake protection", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[10] = new Ac_format_desc(133,ACTYPE_RATING, 134, ACJOINTYPE_SPACE);
        AnchoragesfacilityRating_format[11] = new Ac_format_desc(-1,ACTYPE_STRING, ":Scenery quality", ACJOINTYPE_NEWLINE);

        AnchoragesfacilityRating_format[12] = new Ac_format_desc(135,ACTYPE_RATING, 136, ACJOINTYPE_SPACE); // Shopping facilities
        AnchoragesfacilityRating_format[13] = new Ac_format_desc(-1,ACTYPE_STRING, ":Shopping facilities", ACJOINTYPE_NEWLINE); // Shopping facilities



        sponsorfields = new  int[6];
        sponsorfields[0] = 5;
        sponsorfields[1] = 139;
        sponsorfields[2] = 140;
        sponsorfields[3] = 141;
        sponsorfields[4] = 142;
        sponsorfields[5] = 143;

        visitsponser_format = new Ac_format_desc[1];
        visitsponser_format[0] = new Ac_format_desc(138, ACTYPE_SPONSOR, sponsorfields, ACJOINTYPE_NONE);

        // The page arrays below hold references to these AcKeydef objects. Replacing a key object
        // after the page lists are built would not change the pages.
        visitsponser_formatkeystring = new AcKeydef("Visit a sponsor", visitsponser_format, visitsponser_format.length);
        Namekeystring = new AcKeydef("Name", Name_format, Name_format.length);
        Coordinates_formatkeystring = new AcKeydef("Position", Coordinates_format, Coordinates_format.length);

        Addresskeystring = new AcKeydef("Address", Address_format, Address_format.length);
        phone_formatkeystring = new AcKeydef("Phone", phone_format, phone_format.length);
        afterhours_formatkeystring = new AcKeydef("AfterHours", Afterhourscontact_format, Afterhourscontact_format.length);
        Coopdetails_formatkeystring = new AcKeydef("Co-Op\navailable", Coopdetails_format, Coopdetails_format.length);
        proops_formatkeystring = new AcKeydef("Pro-Op", proops_format, proops_format.length);
        Rating_formatkeystring = new AcKeydef("Rating", Rating_format, Rating_format.length);
        Facilitytype_formatkeystring = new AcKeydef("Facility type", Facilitytype_format, Facilitytype_format.length);
        openings_formatkeystring = new AcKeydef("Openings", Openings_format, Openings_format.length);
        Paymenttype_formatkeystring = new AcKeydef("Payment\naccepted", Paymenttype_format, Paymenttype_format.length);
        Channel_formatkeystring = new AcKeydef("VHF channel", channel_format, channel_format.length);
        approach_formatkeystring = new AcKeydef("Approach", approch_format, approch_format.length);
        approachForlocknow_formatkeystring = new AcKeydef("Restrictions", approch_format, approch_format.length);
        links_formatkeystring = new AcKeydef("Links", Links_format, Links_format.length);
        dockmaster_formatkeystring = new AcKeydef("People", Dockmaster_format, Dockmaster_format.length);
        lctype_formatkeystring = new AcKeydef("Type", lctypee_format, lctypee_format.length);
        Notes_formatkeystring = new AcKeydef("Notes", Notes_format, Notes_format.length);
        TidesandCurrent_formatkeystring = new AcKeydef("Tide and\ncurrent", Tidecurrent_format, Tidecurrent_format.length);
        TidesForAnchorage_formatkeystring = new AcKeydef("Tide", TideforAnchorage_format, TideforAnchorage_format.length);
        Depthapproac_formatkeystring = new AcKeydef("Depth(at low\nwater)", Depthapp_format, Depthapp_format.length);
        TideforLocknow_formatkeystring = new AcKeydef("Height", Tideforloc_format, Tideforloc_format.length);
        Sizerestriction_formatkeystring = new AcKeydef("Size\nrestriction", Sizerestriction_format, Sizerestriction_format.length);
        slips_formatkeystring = new AcKeydef("Slips", slips_format, slips_format.length);
        Moornings_formatkeystring = new AcKeydef("Moorings", Moornings_format, Moornings_format.length);
        docks_formatkeystring = new AcKeydef("Docks", docks_format, docks_format.length);
        acpower_formatkeystring = new AcKeydef("AC power", acpower_format, acpower_format.length);
        cabletv_formatkeystring = new AcKeydef("Cable TV", cabletv_format, cabletv_format.length);
        phonehook_formatkeystring = new AcKeydef("Phone\nhookup", phonehook_format, phonehook_format.length);
        water_formatkeystring = new AcKeydef("Water", water_format, water_format.length);
        liveboard_formatkeystring = new AcKeydef("Liveaboard\ninfo", liveboard_format, liveboard_format.length);
        Dinghy_formatkeystring = new AcKeydef("Dinghy dock\naccess", Dinghy_format, Dinghy_format.length);
        fueltypes_formatkeystring = new AcKeydef("Fuel types", fueltypes_format, fueltypes_format.length);
        fuelprices_formatkeystring = new AcKeydef("Fuel price\nincluding all\ntaxes", fuelprices_format, fuelprices_format.length);
        propane_formatkeystring = new AcKeydef("Propane", propane_format, propane_format.length);
        pets_formatkeystring = new AcKeydef("Pets", pets_format, pets_format.length);
        disablity_formatkeystring = new AcKeydef("Disability\naccess", disablity_format, disablity_format.length);

        launchs_formatkeystring = new AcKeydef("Boat pickup\n(water taxi)", launchs_format, launchs_format.length);
        pumpout_formatkeystring = new AcKeydef("Pump out", pumpout_format, pumpout_format.length);
        ice_formatkeystring = new AcKeydef("Ice", ice_format, ice_format.length);
        trash_formatkeystring = new AcKeydef("Trash", trash_format, trash_format.length);
        shower_formatkeystring = new AcKeydef("Showers", shower_format, shower_format.length);
        heads_formatkeystring = new AcKeydef("Heads", heads_format, heads_format.length);
        laundry_formatkeystring = new AcKeydef("Laundry", laundry_format, laundry_format.length);
        grocery_formatkeystring = new AcKeydef("Grocery", grocery_format, grocery_format.length);
        hardware_formatkeystring = new AcKeydef("Hardware", hardware_format, hardware_format.length);
        restaurant_formatkeystring = new AcKeydef("Restaurants", restaurant_format, restaurant_format.length);
        bar_formatkeystring = new AcKeydef("Bars", bar_format, bar_format.length);
        hotelmotel_formatkeystring = new AcKeydef("Hotels and\nmotels", hotelmotel_format, hotelmotel_format.length);
        repair_formatkeystring = new AcKeydef("Repairs", repair_format, repair_format.length);
        haulout_formatkeystring = new AcKeydef("Haul out", haulout_format, haulout_format.length);
        storage_formatkeystring = new AcKeydef("Storage", storage_format, storage_format.length);
        fishingsupply_formatkeystring = new AcKeydef("Fishing\nsupplies", fishingsupply_format, fishingsupply_format.length);
        charter_formatkeystring = new AcKeydef("Chartering", charter_format, charter_format.length);
        internert_formatkeystring = new AcKeydef("Internet", internert_format, internert_format.length);
        boatramp_formatkeystring = new AcKeydef("Boat ramp", boatramp_format, boatramp_format.length);
        transport_formatkeystring = new AcKeydef("Transpor\ntation", transport_format, transport_format.length);
        serviceother_formatkeystring = new AcKeydef("Other\nservices", serviceother_format, serviceother_format.length);
        attraction_formatkeystring = new AcKeydef("Attractions", attraction_format, attraction_format.length);
        AnchoragesfacilityRating_formatkeystring = new AcKeydef("Rating", AnchoragesfacilityRating_format, AnchoragesfacilityRating_format.length);

        AcKeydef generalPageKeysFormarinatemp[] = {
                Namekeystring,
                Addresskeystring,
                phone_formatkeystring,
                afterhours_formatkeystring,
                visitsponser_formatkeystring,
                Coopdetails_formatkeystring,
                proops_formatkeystring,
                Rating_formatkeystring,
                Facilitytype_formatkeystring,
                openings_formatkeystring,
                Paymenttype_formatkeystring,
                Channel_formatkeystring,
                links_formatkeystring,
                dockmaster_formatkeystring,
                Notes_formatkeystring};
                generalPageKeysFormarina = generalPageKeysFormarinatemp;

        AcKeydef navigationalPagekeysFormarinatemp[] = {
                approach_formatkeystring,
                TidesandCurrent_formatkeystring,
                Depthapproac_formatkeystring,
                Coordinates_formatkeystring,
        };
        navigationalPagekeysFormarina = navigationalPagekeysFormarinatemp;

        AcKeydef dockagepagekeysFormarinatemp[] = {
                docks_formatkeystring,
                Sizerestriction_formatkeystring,
                slips_formatkeystring,
                Moornings_formatkeystring,
                acpower_formatkeystring,
                cabletv_formatkeystring,
                phonehook_formatkeystring,
                water_formatkeystring,
                Dinghy_formatkeystring,
                liveboard_formatkeystring,
};

          dockagepagekeysFormarina = dockagepagekeysFormarinatemp;
          AcKeydef fuelpagekeysFormarinatemp[] = {
                  fueltypes_formatkeystring,
                  fuelprices_formatkeystring,
                  propane_formatkeystring,

          };
        fuelpagekeysFormarina = fuelpagekeysFormarinatemp;

        AcKeydef servicespagekeysFormarinatemp[] = {
                pets_formatkeystring,
                disablity_formatkeystring,
                launchs_formatkeystring,
                pumpout_formatkeystring,
                ice_formatkeystring,
                trash_formatkeystring,
                shower_formatkeystring,
                heads_formatkeystring,
                laundry_formatkeystring,
                grocery_formatkeystring,
                hardware_formatkeystring,
                restaurant_formatkeystring,
                bar_formatkeystring,
                hotelmotel_formatkeystring,
                repair_formatkeystring,
                haulout_formatkeystring,
                storage_formatkeystring,
                fishingsupply_formatkeystring,
                charter_formatkeystring,
                internert_formatkeystring,
                boatramp_formatkeystring,
                transport_formatkeystring,
                attraction_formatkeystring,
                serviceother_formatkeystring
        };
        servicespagekeysFormarina = servicespagekeysFormarinatemp;




        AcKeydef detailPageKeysForAnchoragetemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                Rating_formatkeystring,
                Notes_formatkeystring,
                approach_formatkeystring,
                TidesForAnchorage_formatkeystring,
                Dinghy_formatkeystring,
                pets_formatkeystring,
                internert_formatkeystring,
                serviceother_formatkeystring,
                AnchoragesfacilityRating_formatkeystring

        };

        detailPageKeysForAnchorage = detailPageKeysForAnchoragetemp;



        AcKeydef detailpagekeysforlocknowtemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                proops_formatkeystring ,
                lctype_formatkeystring,
                TideforLocknow_formatkeystring,
                Channel_formatkeystring,
                approachForlocknow_formatkeystring,
                Notes_formatkeystring
        };
        detailpagekeysforlocknow = detailpagekeysforlocknowtemp;

        AcKeydef detailpagekeysforHazardstemp[] = {
                Namekeystring,
                Coordinates_formatkeystring,
                Notes_formatkeystring
        };
        detailpagekeysforHazards = detailpagekeysforHazardstemp;


        generalpagelengthFormarina = generalPageKeysFormarina.length;
        navigationpagelengthFormarina = navigationalPagekeysFormarina.length;
        dockagepagelengthFormarina = dockagepagekeysFormarina.length;
        fuelpagelengthFormarina = fuelpagekeysFormarina.length;
        servicespagelengthFormarina = servicespagekeysFormarina.length;
        DetailpagelengthForAnchorage = detailPageKeysForAnchorage.length;
        detailpagelengthForlocknow = detailpagekeysforlocknow.length;
        detailpagelengthForHazards = detailpagekeysforHazards.length;
        ratingpostfix = new String[]{
        "(poor)", "(fair)", "(average)", "(good)", "(excellent)"
        };
    }







    /**
     * Binds the detail layout to this controller and renders the first page. It stores the
     * marker's id and title in static fields, registers this instance as listener of the done, tab
     * and new-review buttons, allocates fresh table and review lists and builds the rating word
     * and category tables. It then calls viewwillapper and returns the view it was given.
     */
    public View init(View view, final AcCaalloutview marker)
    {
        // The id is kept as text because the AcDatabase lookups in this class take a string id.
        markerid = String.valueOf(marker.getId());
        markername = marker.getTitle();



        // Each of these ids must exist in the given layout, because the results are used below
        // without checks.
        header = (LinearLayout)view.findViewById(R.id.header);
        acdetdone = (TextView)view.findViewById(R.id.acdetdone);
        acdetdone.setOnClickListener(this);
        acmardetname = (TextView)view.findViewById(R.id.acmardetname);
        // The name label shows the plain title; the "[New]" form built later goes only into title
        // for the review screen.
        acmardetname.setText(marker.getTitle());
        reviewTotallabel = (TextView)view.findViewById(R.id.acreviewcount);
        general = (ImageView) view.findViewById(R.id.general);
        general.setOnClickListener(this);
        navigation = (ImageView)view.findViewById(R.id.navigation);
        navigation.setOnClickListener(this);
        dockage = (ImageView)view.findViewById(R.id.dockage);
        dockage.setOnClickListener(this);
        fuel = (ImageView)view.findViewById(R.id.fuel);
        fuel.setOnClickListener(this);
        services = (ImageView)view.findViewById(R.id.services);
        services.setOnClickListener(this);
        reviews = (ImageView)view.findViewById(R.id.reviews);
        reviews.setOnClickListener(this);
        reviewbutton = (TextView)view.findViewById(R.id.newreview);
        reviewbutton.setOnClickListener(this);
        tabledescview = (ListView)view.findViewById(R.id.acdetlist);

        // Fresh lists are allocated on every init; static methods that run later, such as
        // newReviewCreated, work on these instances.
        tablekeyarr = new ArrayList<String>();
        tablevaluearr = new ArrayList<String>();
        dbdataarr = new ArrayList<String>();

        reviewtitlearr = new ArrayList<String>();
        reviewstararr = new ArrayList<String>();
        reviewcaptaintextarr = new ArrayList<String>();
        reviewdescarr = new ArrayList<String>();
        reviewratingarr = new ArrayList<String>();
        reviewcurrentarr = new ArrayList<String>();
        reviewholdingarr = new ArrayList<String>();
        reviewwindarr = new ArrayList<String>();
        reviewwakearr = new ArrayList<String>();
        reviewscenaryarr = new ArrayList<String>();
        reviewshoppingarr = new ArrayList<String>();
        reviewresposearr = new ArrayList<String>();
        reviewblogarr = new ArrayList<String>();
        reviewmanagementarr = new ArrayList<String>();

        // The index equals the star count: entry 0 is empty, so a value of 4 reads "good" and 5
        // reads "excellent".
        ratingnamearr = new ArrayList<String>(Arrays.asList(
                "",
                "poor",
                "fair",
                "average",
                "good",
                "excellent",null
        ));

        // Category names for getreviewsData, indexed 0 to 5 in the same order as review columns 11
        // to 16 are read.
        ratingdescarr = new ArrayList<String>(Arrays.asList(
                "Current protection",
                "Holding",
                "wind protection",
                "Wake protection",
                "Scenery quality",
                "Shopping facilities",null
        ));

        // The first render happens here, so the caller gets back a view that already shows the
        // starting page.
        viewwillapper();
        return view;
    }

    /**
     * Reloads everything for the current markerid and shows the starting page. It clears the table
     * and review lists, refetches the marker row and reviews, updates the review count and works
     * out the title. It then picks the page, header colour and visible tabs from the marker type
     * before attaching a new adapter.
     */
    public void viewwillapper()
    {
        tablevaluearr.clear();
        tablekeyarr.clear();
        dbdataarr.clear();
        // The review lists are emptied before the fetch, so a reload does not append this marker's
        // reviews a second time.
        removereviewsdata();
        Isreviewpage = false;

        // gatherdataForCounts must run before gatherdataForReviews, because getreviewsData reads
        // the marker type from column 1 of dbdataarr when it chooses a response heading.
        gatherdataForCounts();
        gatherdataForReviews();
        // getreviewsData adds exactly one star entry per review, so the size of reviewstararr is
        // the number of reviews gathered so far.
        reviewTotallabel.setText(String.format("%d",reviewstararr.size()));

        // Columns 1 and 3 must hold integer text, because Integer.parseInt below throws on
        // anything else.
        typeofmarkerstr = dbdataarr.get(1);
        String newval = dbdataarr.get(3);

        // Only the values 0 and 1 set title. Any other value in column 3 keeps the title from an
        // earlier load, or null on the first one.
        if (markername != null)
        {
            if (Integer.parseInt(newval) == 0)
            {
                title = markername;
            }
            else if (Integer.parseInt(newval) == 1)
            {
                title = String.format("%s[New]",markername);
            }
        }

        // Each branch loads that type's starting page and sets the header colour and tab icons.
        // Navigation, dockage, fuel and services exist only for marinas and are made invisible for
        // every other type.
        if(Integer.parseInt(typeofmarkerstr) == 0)
        {
            // Marina
            loadgeneralpageForMarina();
            header.setBackgroundColor(Color.parseColor("#d51902"));
            general.setImageResource(R.mipmap.generalon);
            navigation.setImageResource(R.mipmap.navigationoff);
            dockage.setImageResource(R.mipmap.dockageoff);
            fuel.setImageResource(R.mipmap.fueloff);
            services.setImageResource(R.mipmap.serviceoff);
            reviews.setImageResource(R.mipmap.reviewsoff);

        }
        else if(Integer.parseInt(typeofmarkerstr) == 1)
        {
            // Anchorage
            loadDetailpageforAnchorage();
            header.setBackgroundColor(Color.parseColor("#4db312"));
            general.setImageResource(R.mipmap.generalon);
            reviews.setImageResource(R.mipmap.reviewsoff);
            navigation.setVisibility(View.INVISIBLE);
            dockage.setVisibility(View.INVISIBLE);
            fuel.setVisibility(View.INVISIBLE);
            services.setVisibility(View.INVISIBLE);

        }
        else if(Integer.parseInt(typeofmarkerstr) == 2)
        {
            // Lock now
            loaddetailpageforlocknow();
            header.setBackgroundColor(Color.parseColor("#1973c3"));
            general.setVisibility(View.INVISIBLE);
            reviews.setVisibility(View.INVISIBLE);
            navigation.setVisibility(View.INVISIBLE);
            dockage.setVisibility(View.INVISIBLE);
            fuel.setVisibility(View.INVISIBLE);
            services.setVisibility(View.INVISIBLE);
            // Locks have no reviews here: the count, all tabs and the new-review button are
            // hidden, and the button is also disabled.
            reviewTotallabel.setVisibility(View.INVISIBLE);
            reviewbutton.setEnabled(false);
            reviewbutton.setVisibility(View.INVISIBLE);

        }
        else
        {
            // Hazards
            loaddetailpageforHazards();
            header.setBackgroundColor(Color.parseColor("#f1b31a"));
            general.setImageResource(R.mipmap.generalon);
            reviews.setImageResource(R.mipmap.reviewsoff);
            navigation.setVisibility(View.INVISIBLE);
            dockage.setVisibility(View.INVISIBLE);
            fuel.setVisibility(View.INVISIBLE);
            services.setVisibility(View.INVISIBLE);
        }

        // The adapter receives the lists that loadpageData has just filled. Here and in onClick it
        // is recreated rather than notified of changes.
        AcAdapter adapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
        tabledescview.setAdapter(adapter);
    }

    /**
     * Empties the fourteen parallel review lists together, so their indexes stay aligned; the size
     * checks only skip lists that are already empty. It is static so newReviewCreated can call it,
     * and it needs init to have allocated the lists.
     */
    private static void removereviewsdata() {
        if(reviewtitlearr.size()>0)
            reviewtitlearr.clear();
        if(reviewstararr.size()>0)
            reviewstararr.clear();
        if(reviewcaptaintextarr.size()>0)
            reviewcaptaintextarr.clear();
        if(reviewdescarr.size()>0)
            reviewdescarr.clear();
        if(reviewratingarr.size()>0)
            reviewratingarr.clear();
        if(reviewcurrentarr.size()>0)
            reviewcurrentarr.clear();
        if(reviewholdingarr.size()>0)
            reviewholdingarr.clear();
        if(reviewwindarr.size()>0)
            reviewwindarr.clear();
        if(reviewwakearr.size()>0)
            reviewwakearr.clear();
        if(reviewscenaryarr.size()>0)
            reviewscenaryarr.clear();
        if(reviewshoppingarr.size()>0)
            reviewshoppingarr.clear();
        if(reviewresposearr.size()>0)
            reviewresposearr.clear();
        if(reviewblogarr.size()>0)
            reviewblogarr.clear();
        if(reviewmanagementarr.size()>0)
            reviewmanagementarr.clear();
    }

    /**
     * Each of these page loaders only picks a page list and its length and hands them to
     * loadpageData.
     */
    public void loadgeneralpageForMarina() {
        loadpageData(generalPageKeysFormarina,generalpagelengthFormarina);
    }

    public void loadnavigationalpageForMarina() {
        loadpageData(navigationalPagekeysFormarina,navigationpagelengthFormarina);
    }

    public void loaddockagepageForMarina() {
        loadpageData(dockagepagekeysFormarina,dockagepagelengthFormarina);
    }

    public void loadfuelpageForMarina() {
        loadpageData(fuelpagekeysFormarina,fuelpagelengthFormarina);
    }

    public void loadservicespageForMarina() {
        loadpageData(servicespagekeysFormarina,servicespagelengthFormarina);
    }

    public void loadDetailpageforAnchorage() {
        loadpageData(detailPageKeysForAnchorage,DetailpagelengthForAnchorage);
    }

    public void loaddetailpageforlocknow() {
        loadpageData(detailpagekeysforlocknow,detailpagelengthForlocknow);
    }

    public void loaddetailpageforHazards() {
        loadpageData(detailpagekeysforHazards,detailpagelengthForHazards);
    }

    /**
     * Renders one page into tablekeyarr and tablevaluearr. For each row it converts every
     * descriptor's column with stringwithformat into tempValueArr, blanking any run that a zero
     * LOGIC value hides. It then joins the values with their separators and PREFIX labels, trims a
     * trailing comma, and adds the row only when its text is not blank. dbdataarr must already
     * hold the marker row, because column indices are read from it directly.
     */
    public void loadpageData(AcKeydef pagekeys[], int pagelen) {
        tablekeyarr.clear();
        tablevaluearr.clear();
        for (int i = 0; i < pagelen; i++)
        {
            // Holds one entry per descriptor, blank or not, so position k here matches
            // formatdata[k] in the join loop below.
            ArrayList<String> tempValueArr = new ArrayList<String>();
            for (int j = 0; j < pagekeys[i].numberoffields; j++)
            {
                String searchStr = null;
                String valuestr = null;

                // Constant descriptors have index -1 and get null, which stringwithformat replaces
                // with their data text.
                if(pagekeys[i].formatdata[j].columnindex >= 0)
                {
                    searchStr = dbdataarr.get(pagekeys[i].formatdata[j].columnindex);
                }
                valuestr = stringwithformat(searchStr, pagekeys[i].formatdata[j]);

                // Only the LOGIC and SPONSOR kinds are checked for a zero gate; every other kind
                // goes straight to the add below.
                if((pagekeys[i].formatdata[j].type == ACTYPE_BOOLLOGIC) || (pagekeys[i].formatdata[j].type == ACTYPE_STRLOGIC)|| (pagekeys[i].formatdata[j].type == ACTYPE_SPONSOR))
                {
                    int logic = 0;
                    try {
                        // An empty column counts as 0 and therefore hides its group.
                        if((searchStr != null) && searchStr.equalsIgnoreCase(""))
                        {
                            logic = 0;
                        }
                        else
                        {
                            // Parsing through Double accepts decimal text and truncates: "2.7"
                            // gives 2 and "0.5" gives 0, which then counts as zero below.
                            logic = Double.valueOf(searchStr).intValue();
                        }

                        // A zero logic value hides this field and the following "data" fields
                        if (logic <= 0)
                        {
                            // A BOOLLOGIC descriptor whose data is -1 ends the field scan for this
                            // row here, keeping only the values gathered so far.
                            if((((Integer)pagekeys[i].formatdata[j].data).intValue()== -1) && (pagekeys[i].formatdata[j].type == ACTYPE_BOOLLOGIC))
                            {
                                break;
                            }

                            // For STRLOGIC the Integer in data is how many of the following
                            // descriptors are hidden along with this one. Tidecurrent_format[0]
                            // carries 2, so a zero in column 51 blanks fields 0 to 2, while
                            // columns 52 and 53 are still shown.
                            for(int k =0; k < ((Integer)pagekeys[i].formatdata[j].data).intValue();k++)
                            {
                                tempValueArr.add("");
                            }
                            // Skips the hidden descriptors, and the loop's own j++ then moves to
                            // the first descriptor after the run. With data 1 at j 8, as in the
                            // slips row, two blanks are added and the scan resumes at j 10.
                            j=j+((Integer)pagekeys[i].formatdata[j].data).intValue();
                            tempValueArr.add("");
                            continue;
                        }
                    } catch ( Exception e) {

                    }

                }

                // A null result, from a SPONSOR field with no sponsors or from a STRING column
                // that holds null, is stored as an empty entry so that positions stay aligned.
                if (valuestr != null)
                    tempValueArr.add(valuestr);
                else
                    tempValueArr.add("");
            }

            String keydesc = "";
            // The two counts are equal unless the BOOLLOGIC break cut the row short; taking the
            // smaller one keeps the reads within tempValueArr.
            int fieldsnumber = (tempValueArr.size() < pagekeys[i].numberoffields) ? tempValueArr.size() : pagekeys[i].numberoffields;
            int k =0;
            // Walks value positions 0 to fieldsnumber - 2, looking one position ahead for a PREFIX
            // label. Each value takes its separator from its own descriptor, and a label that has
            // been looked at makes k skip one extra step.
            for(k=0; k < fieldsnumber - 1;k++)
            {
                prev = "";
                String value = tempValueArr.get(k);
                String nextValue = tempValueArr.get(k+1);

                if(k != 0)
                    prev = tempValueArr.get(k - 1);

                String concat_value = "";
                // The label is written only in front of a non-empty value, so an empty value drops
                // its label too.
                if((pagekeys[i].formatdata[k+1].jointype == ACJOINTYPE_PREFIX) && !value.equalsIgnoreCase(""))
                {
                    concat_value = concat_value + nextValue;
                }

                if(!value.equalsIgnoreCase(""))
                {
                    concat_value = concat_value + value;
                    if (pagekeys[i].formatdata[k].jointype == ACJOINTYPE_COMMA)
                        concat_value = concat_value + ", ";
                    if (pagekeys[i].formatdata[k].jointype == ACJOINTYPE_NEWLINE)
                        concat_value = concat_value + "\n";
                    if (pagekeys[i].formatdata[k].jointype == ACJOINTYPE_SPACE)
                        concat_value = concat_value + " ";
                    keydesc = keydesc + concat_value;
                }
                // Advances past the label whether or not it was used, so the label is not read
                // again as a value.
                if(pagekeys[i].formatdata[k+1].jointype == ACJOINTYPE_PREFIX)
                    k++;
            }

            // k stops on the last position only when that descriptor was not consumed as a label,
            // and the final value is then added without a separator. In the position row the last
            // label is consumed, so k ends at 4 and nothing more is added.
            if (k == fieldsnumber - 1)
            {
                keydesc = keydesc + tempValueArr.get(k);
            }

            // A row that reads exactly "(null)" in any letter case is dropped. So is a row that is
            // only whitespace, such as the lone "\n" that a constant descriptor leaves when all
            // its columns are empty.
            if(keydesc != null && (!keydesc.equalsIgnoreCase("(null)") || keydesc.equalsIgnoreCase("")))
            {
                String substr = keydesc.trim();
                if((substr != null) && !substr.equalsIgnoreCase("")) {
                    // Trims one trailing ", ", or a ", " followed by a single "\n". With only the
                    // fuel and repair facility flags set, "Fuel, Repair, \n" becomes "Fuel,
                    // Repair".
                    if (keydesc.endsWith(", ")) {
                        keydesc = keydesc.substring(0, keydesc.length() - 2);
                    } else {
                        if (keydesc.endsWith("\n")) {
                            String temp = keydesc.substring(0, keydesc.length() - 1);
                            if (temp.endsWith(", ")) {
                                keydesc = temp.substring(0, temp.length() - 2);
                            }
                        }
                    }
                    tablevaluearr.add(keydesc);
                    try {
                        // Keys pass through URLDecoder, so a '+' in a label would become a space
                        // and %-sequences would be decoded. The labels here contain neither, and
                        // "\n" passes through unchanged.
                        tablekeyarr.add(URLDecoder.decode(pagekeys[i].key, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Converts one raw column string into display text according to the descriptor's type. It
     * returns the raw value for STRLOGIC and for STRING without data text, the fixed text for
     * STRING with data, and an empty string for kinds it does not convert, such as BOOLLOGIC. The
     * SPONSOR branch returns null when no sponsor id is found.
     */
    public String stringwithformat(String value, Ac_format_desc formatinfo)
    {
        String retvalue = value;

        if (formatinfo.type == ACTYPE_STRING)
        {
            if (formatinfo.data != null)
                retvalue = (String)formatinfo.data;
        }
        else if (formatinfo.type == ACTYPE_BOOLSTRING)
        {
            // Any non-zero integer selects entry 1, so "2" acts like "1". The value must be
            // integer text, because Integer.parseInt rejects "1.0".
            if ((value != null) && !value.isEmpty() && formatinfo.data != null){
                int type = Integer.parseInt(value) == 0 ? 0: 1;
                retvalue = ((String[])formatinfo.data)[type];
            }
            else{
                retvalue = "";
            }
        }
        else if (formatinfo.type == ACTYPE_SPONSOR)
        {
            retvalue = null;
            // Collects non-zero sponsor ids in column order: first this descriptor's own column
            // value, then the columns listed in data, up to six in all.
            int near_sponser[] = new int[6];
            int sponserrowcol[] = (int[])formatinfo.data;
            int arraycount = 0;
            int curr_sponserid = 0;
            if ((value != null) && !value.isEmpty() && !value.equalsIgnoreCase("0")){
                near_sponser[arraycount] = Integer.parseInt(value);
                arraycount++;
            }

            // sponserrowcol[0] holds the number of sponsor columns that follow
            for (int cel = 1; cel <= sponserrowcol[0]; cel++)
            {
                // A column that does not parse as an integer is skipped, the same as a zero.
                try {
                    curr_sponserid = Integer.parseInt(dbdataarr.get(sponserrowcol[cel]));
                    if (curr_sponserid  == 0)
                        continue;
                    near_sponser[arraycount] = curr_sponserid;
                    arraycount++;
                }
                catch (Exception e) {

                }
            }

            int index_first = -1;
            int index_second = -1;
            String firstSponser = null;
            String secondSponser = null;

            // No ids gives null. One id gives a single entry. Two or more ids give the first two
            // found in column order, joined by "\n"; distance does not decide which two are
            // picked.
            if (arraycount < 3 && arraycount != 2){
                if(arraycount == 1)
                    index_first = 0;
                else if (arraycount == 0)
                    return null;
                else
                    index_first = 0;
            }
            else
            {
                index_first = 0;
                index_second = 1;
            }
            firstSponser = getnearsetSponsor(near_sponser[index_first]);
            retvalue = firstSponser;
            if (index_second >= 0)
            {
                secondSponser = getnearsetSponsor(near_sponser[index_second]);
                retvalue = retvalue + "\n"+ secondSponser;
            }
        }
        else if (formatinfo.type == ACTYPE_STRARRSTART1)
        {
            // With currentvalues, "2" gives entry 1, "Moderate", and "0" gives an empty string.
            if ((value != null) && !value.isEmpty() && formatinfo.data != null){
                int type = Integer.parseInt(value);
                if (type < 1) {
                    retvalue = "";
                } else
                    retvalue = ((String[])formatinfo.data)[type-1];
            }
            else{
                retvalue = "";
            }
        }
        else if (formatinfo.type == ACTYPE_RATING)
        {
            // Rounds value divided by divisor half up. With column 10 at 17 and column 11 at 4,
            // 4.25 + 0.5 truncates to 4, giving four filled stars, one hollow star and "(good)". A
            // zero or negative value or divisor, or a result above 5, gives an empty string.
            if ((value != null) && !value.isEmpty() && formatinfo.data != null){
            int cord_val = Integer.parseInt(value);
            String retratingstring = "";
            // The divisor's column index comes from data, so the same code serves the overall
            // rating and each category pair.
            int total_val = Integer.parseInt(dbdataarr.get(((Integer)formatinfo.data).intValue()));
            if (!((cord_val <= 0) || (total_val <= 0))) {
                int ratingval = Double.valueOf((float)cord_val/total_val + 0.5).intValue();
                if (ratingval <= 5){
                    int i = 0;
                    for (i = 0; i < ratingval; i++){
                        retratingstring = retratingstring + "\u2605";
                    }
                    if (ratingval < 5){
                        for(i=0; i < (5 - ratingval); i++){
                            retratingstring = retratingstring + "\u2606";
                        }
                    }

                    retratingstring = retratingstring + ratingpostfix[ratingval-1];
                    retvalue = retratingstring;
                }
                else
                    retvalue = "";
            } else
                retvalue = "";
            }
            else
            {
                retvalue = "";
            }
        }
        else if (formatinfo.type == ACTYPE_LATCORD)
        {
            // Converts signed decimal degrees to degrees, minutes and seconds with a hemisphere
            // letter. Working in whole hundredths of a second (360000 per degree, 6000 per minute)
            // keeps the split in integer arithmetic. For example "-12.5" becomes 4500000
            // hundredths, that is 12 degrees, 30 minutes and 0.00 seconds, printed with S.
            if ((value != null) && !value.isEmpty()){

                float latval_d = Float.parseFloat(value);

            String direction = "N";
            if (latval_d < 0 )
            {
                latval_d *=  -1.0;
                direction = "S";
            }

            // hundredths of arc seconds
            long latval_l = (long)(latval_d * 360000.0F);
            int latdegval = (int)(latval_l/360000);
            long remanderval = latval_l % 360000;
            int latminval = (int) (remanderval/6000);
            remanderval = remanderval % 6000;
            float latsecondval = (float) ((float) remanderval/100.0);

            retvalue = String.format("%d°%d'%.2f\"%s", latdegval, latminval, latsecondval, direction);
            }
            else
            {
                retvalue = "";
            }
        }
        else if (formatinfo.type == ACTYPE_LONGCORD)
        {
            // Same conversion as the latitude branch, with E for positive values and W for
            // negative ones.
            if ((value != null) && !value.isEmpty()){

                float longval_d = Float.parseFloat(value);

                String direction = "E";

            if (longval_d < 0)
            {
                longval_d *= -1.0;
                direction = "W";
            }

            // hundredths of arc seconds
            long longval_l = (long)(longval_d * 360000.0F);
            int longdegval = (int)(longval_l/360000);
            long remanderval = longval_l % 360000;
            int longminval = (int) (remanderval/6000);
            remanderval = remanderval % 6000;
            float longsecondval = (float) ((float) remanderval/100.0);

                retvalue = String.format("%d°%d'%.2f\"%s", longdegval, longminval, longsecondval, direction);
            }
            else
            {
                retvalue = "";
            }
        }
        else if (formatinfo.type != ACTYPE_STRLOGIC)
        {
            // STRLOGIC keeps the raw value, other logic fields show nothing
            retvalue = "";
        }

        if (retvalue !=null) {
            if(retvalue.isEmpty()) {

            } else {
            }
        }
        return retvalue;
    }

    /**
     * Describes one sponsor for the "Visit a sponsor" row. It loads the sponsor's own marker row
     * by id, takes name, type, position and notice from columns 4, 5, 6, 7 and 137, and measures
     * the distance from the current marker's columns 6 and 7. It returns a two-line entry with
     * that distance in nautical miles, or an empty string when there is no notice and the type is
     * neither 1 nor 3.
     */
    public String getnearsetSponsor(int markerid) {
        String loc="";
        ArrayList<String> dbaArr = new ArrayList<String>();
        dbaArr  = AcDatabase.getMarkerDetailsForMarkerID(String.format("%d",markerid));

        // Writes every column of the fetched row to the debug log under the tag "generatesponsor".
        for (int i = 0; i < dbaArr.size()  ; i++)
            Log.d("generatesponsor", dbaArr.get(i));

        String namestr = "";
        String sponsortypestr = "";
        String area_of_interest_lat = "";
        String area_of_interest_long = "";
        String noticestr = "";
        String currlatvaluestr = null;
        String currlongvaluestr = null;
        String distance = null;
        int i = 0;
        // Runs at most once: it reads the fields on the first pass and breaks, and does nothing
        // for an empty row. Null columns leave the empty-string defaults in place.
        for ( i=0; dbaArr.size() > 0 ;i++) {
            if (i == 0){
                if (dbaArr.get(4) != null)
                    namestr = dbaArr.get(4);
                if (dbaArr.get(5) != null)
                    sponsortypestr = dbaArr.get(5);
                if (dbaArr.get(6) != null)
                    area_of_interest_lat = dbaArr.get(6);
                if (dbaArr.get(7) != null)
                    area_of_interest_long = dbaArr.get(7);
                if (dbaArr.get(137) != null)
                    noticestr = dbaArr.get(137);

                break;
            }
        }
        // The distance is measured from the marker whose details are shown, so dbdataarr must hold
        // that marker's row.
        currlatvaluestr = dbdataarr.get(6);
        currlongvaluestr = dbdataarr.get(7);

       LatLng currlocation = new LatLng(Double.parseDouble(currlatvaluestr), Double.parseDouble(currlongvaluestr));
        LatLng sponserarea_location = new LatLng(Double.parseDouble(area_of_interest_lat), Double.parseDouble(area_of_interest_long));

        Location crd_curr = new Location("");
        crd_curr.setLatitude(currlocation.getLatitude());
        crd_curr.setLongitude(currlocation.getLongitude());

        Location crd_sponserarea = new Location("");
        crd_sponserarea.setLatitude(sponserarea_location.getLatitude());
        crd_sponserarea.setLongitude(sponserarea_location.getLongitude());

        // distance in km, converted to nautical miles below
        distance = String.format(Locale.US, "%f",crd_curr.distanceTo(crd_sponserarea) / 1000);

        // Location.distanceTo returns metres, which are divided by 1000 above and formatted with
        // Locale.US so that Float.parseFloat can read them back whatever the device locale.
        // Multiplying by 0.53996 turns kilometres into nautical miles, so 10000 m shows as 5.40
        // nm. A notice, when present, takes precedence over the type lines, and an empty type
        // counts as 0.
        if (!noticestr.equalsIgnoreCase(""))
        {
            loc = String.format("%s (%.2f nm away):\n %s\n", namestr,Float.parseFloat(distance)*0.53996, noticestr);
        }
        else if((sponsortypestr.equals("") ? 0  : Double.valueOf(sponsortypestr).intValue()) == 1){
            loc = String.format("%s (%.2f nm away):\nAn ActiveCaptain sponsor\n", namestr, Float.parseFloat(distance)*0.53996);
        }
        else if((sponsortypestr.equals("") ? 0  : Double.valueOf(sponsortypestr).intValue()) == 3){
            loc = String.format("%s (%.2f nm away):\nAn ActiveCaptain 1st Choice sponsor\n", namestr, Float.parseFloat(distance)*0.53996);
        }
        return loc;
    }


    /**
     * Replaces dbdataarr with the current marker's row and then lets addoverallRating extend it.
     * The row must be fetched this way before any page is rendered.
     */
    public void gatherdataForCounts(){

        dbdataarr  = AcDatabase.getMarkerDetailsForMarkerID(markerid);
        addoverallRating();
    }

    /**
     * Asks AcDatabase for the reviews of the static markerid, so init must have stored the id
     * first. No value is taken from the call here, and within this class the review lists grow
     * only through gettingReviewByReview.
     */
    public static void gatherdataForReviews(){

        AcDatabase.getReviewDetailsForMarkerID(markerid);
    }

    /**
     * Sums the six category columns (odd columns 125 to 135) and the six columns paired with them
     * (126 to 136); empty columns count 0 and decimal text is truncated. When both sums are
     * non-zero, they are appended as two new entries at the end of dbdataarr, so their index
     * equals the row's length before the call. Pairs 4/1 and 3/1 with four empty pairs give "7"
     * and "2".
     */
    public void addoverallRating(){
        // 125 - Current protection, 127 - Holding
        // 129 - Wind protection, 131 - Wake protection
        // 133 - Scenery quality, 135 - Shopping Facilities

        double leftrating = 0.0f;
        double rightrating = 0.0f;
        int j = 0;
        // Steps by two, so i is each category column and i + 1 its paired column; the row must
        // reach column 136.
        for (int i=125; i<=135; i+= 2){
            j = i;
            String currratingstr = dbdataarr.get(j);
            leftrating += (currratingstr.equals("") ? 0  : Double.valueOf(currratingstr).intValue());
            j +=1;
            currratingstr = dbdataarr.get(j);
            rightrating += (currratingstr.equals("") ? 0  : Double.valueOf(currratingstr).intValue());
        }

        // Both sums must be non-zero; otherwise the row keeps its length and no extra entries
        // appear.
        if(leftrating != 0.0f && rightrating != 0.0f)
        {
            String lstr = String.format("%d", (int)leftrating);
            dbdataarr.add(lstr);
            String rstr = String.format("%d", (int)rightrating);
            dbdataarr.add(rstr);
        }

    }

    /**
     * Dispatches by view id. Tab buttons reset the icons, rebuild tablekeyarr and tablevaluearr
     * from the chosen page and attach a new adapter. The reviews tab instead clears both lists and
     * attaches the adapter in its review form.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.acdetdone) {
            // Closes the dialog held in the static MainActivity.acmaindialog.
            MainActivity.acmaindialog.dismiss();
        } else if (id == R.id.newreview) {
            // Hands the review screen the id, the type text and the title worked out in
            // viewwillapper. ma is set only by the two-argument constructor.
            ma.displayAcReview(markerid, typeofmarkerstr, title);
        } else if (id == R.id.general) {
            // Repeats the per-type setup of viewwillapper without refetching, so the page shows
            // the row data loaded earlier.
            Isreviewpage = false;
            if(Integer.parseInt(typeofmarkerstr) == 0) {
                general.setImageResource(R.mipmap.generalon);
                navigation.setImageResource(R.mipmap.navigationoff);
                dockage.setImageResource(R.mipmap.dockageoff);
                fuel.setImageResource(R.mipmap.fueloff);
                services.setImageResource(R.mipmap.serviceoff);
                reviews.setImageResource(R.mipmap.reviewsoff);
                loadgeneralpageForMarina();

            }
            else if(Integer.parseInt(typeofmarkerstr) == 1) {
                general.setImageResource(R.mipmap.generalon);
                reviews.setImageResource(R.mipmap.reviewsoff);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                loadDetailpageforAnchorage();
            }
            else if(Integer.parseInt(typeofmarkerstr) == 2)
            {
                general.setVisibility(View.INVISIBLE);
                reviews.setVisibility(View.INVISIBLE);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                reviewTotallabel.setVisibility(View.INVISIBLE);
                loaddetailpageforlocknow();
            }
            else {
                // Hazards
                general.setImageResource(R.mipmap.generalon);
                reviews.setImageResource(R.mipmap.reviewsoff);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                loaddetailpageforHazards();
            }

            AcAdapter adapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
            tabledescview.setAdapter(adapter);
        } else if (id == R.id.navigation) {
            general.setImageResource(R.mipmap.generaloff);
            navigation.setImageResource(R.mipmap.navigationon);
            dockage.setImageResource(R.mipmap.dockageoff);
            fuel.setImageResource(R.mipmap.fueloff);
            services.setImageResource(R.mipmap.serviceoff);
            reviews.setImageResource(R.mipmap.reviewsoff);
            Isreviewpage = false;
            loadnavigationalpageForMarina();
            AcAdapter navadapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
            tabledescview.setAdapter(navadapter);
        } else if (id == R.id.dockage) {
            general.setImageResource(R.mipmap.generaloff);
            navigation.setImageResource(R.mipmap.navigationoff);
            dockage.setImageResource(R.mipmap.dockageon);
            fuel.setImageResource(R.mipmap.fueloff);
            services.setImageResource(R.mipmap.serviceoff);
            reviews.setImageResource(R.mipmap.reviewsoff);
            Isreviewpage = false;
            loaddockagepageForMarina();
            AcAdapter dadapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
            tabledescview.setAdapter(dadapter);
        } else if (id == R.id.fuel) {
            general.setImageResource(R.mipmap.generaloff);
            navigation.setImageResource(R.mipmap.navigationoff);
            dockage.setImageResource(R.mipmap.dockageoff);
            fuel.setImageResource(R.mipmap.fuelon);
            services.setImageResource(R.mipmap.serviceoff);
            reviews.setImageResource(R.mipmap.reviewsoff);
            Isreviewpage = false;
            loadfuelpageForMarina();
            AcAdapter fadapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
            tabledescview.setAdapter(fadapter);
        } else if (id == R.id.services) {
            general.setImageResource(R.mipmap.generaloff);
            navigation.setImageResource(R.mipmap.navigationoff);
            dockage.setImageResource(R.mipmap.dockageoff);
            fuel.setImageResource(R.mipmap.fueloff);
            services.setImageResource(R.mipmap.serviceon);
            reviews.setImageResource(R.mipmap.reviewsoff);
            Isreviewpage = false;

            loadservicespageForMarina();
            AcAdapter sadapter = new AcAdapter(ct, tablekeyarr, tablevaluearr);
            tabledescview.setAdapter(sadapter);
        } else if (id == R.id.reviews) {
            // Only highlights the reviews icon and enables the new-review button; the type checks
            // mirror those of the general tab. The lock branch does not enable the button, so it
            // stays as viewwillapper left it.
            if(Integer.parseInt(typeofmarkerstr) == 0) {
                general.setImageResource(R.mipmap.generaloff);
                navigation.setImageResource(R.mipmap.navigationoff);
                dockage.setImageResource(R.mipmap.dockageoff);
                fuel.setImageResource(R.mipmap.fueloff);
                services.setImageResource(R.mipmap.serviceoff);
                reviews.setImageResource(R.mipmap.reviewson);
                reviewbutton.setEnabled(true);
            }
            else if(Integer.parseInt(typeofmarkerstr) == 1) {
                general.setImageResource(R.mipmap.generaloff);
                reviews.setImageResource(R.mipmap.reviewson);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                reviewbutton.setEnabled(true);
            }
            else if(Integer.parseInt(typeofmarkerstr) == 2)
            {
                general.setVisibility(View.INVISIBLE);
                reviews.setVisibility(View.INVISIBLE);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                reviewTotallabel.setVisibility(View.INVISIBLE);
            }
            else
            {
                general.setImageResource(R.mipmap.generaloff);
                reviews.setImageResource(R.mipmap.reviewson);
                navigation.setVisibility(View.INVISIBLE);
                dockage.setVisibility(View.INVISIBLE);
                fuel.setVisibility(View.INVISIBLE);
                services.setVisibility(View.INVISIBLE);
                reviewbutton.setEnabled(true);
            }
            // Clearing the table lists before the review adapter is attached leaves no page rows
            // from the previous tab behind it.
            Isreviewpage = true;
            tablekeyarr.clear();
            tablevaluearr.clear();
            AcAdapter reviewadapter = new AcAdapter(ct, Isreviewpage);
            tabledescview.setAdapter(reviewadapter);
        }
    }

    /**
     * Rebuilds the review lists after a review is added and shows them. It empties the lists,
     * refetches the reviews for the static markerid, updates the count and attaches a review-mode
     * adapter. Because it is static, it relies on the views and lists set up by the latest init.
     */
    public static void newReviewCreated() {
        removereviewsdata();
        gatherdataForReviews();
        reviewTotallabel.setText(String.format("%d",reviewstararr.size()));
        AcAdapter reviewadapter = new AcAdapter(ct, true);
        tabledescview.setAdapter(reviewadapter);
    }

    /**
     * Takes one review row and appends it to the parallel review lists. Columns 4 to 16 feed the
     * captain, date, star, title, text, response and blog fields, followed by the current,
     * holding, wind, wake, scenery and shopping ratings. A non-empty row must therefore have at
     * least 17 entries, and an empty row appends nothing.
     */
    public static void gettingReviewByReview(ArrayList<String>review) {
        // Resetting first means a null column leaves its field null rather than carrying over the
        // previous review's value.
        elementToNil();
        if(review.size()>0) {
            if(review.get(4) !=null)
            reviewcaptainstr = review.get(4);
            if(review.get(5) !=null)
            reviewdatestr = review.get(5);
            if(review.get(6) !=null)
            reviewstarstr = review.get(6);
            if(review.get(7) !=null)
            reviewtitlestr = review.get(7);
            if(review.get(8) !=null)
            reviewdescstr = review.get(8);
            if(review.get(9) !=null)
            reviewresponsestr = review.get(9);
            if(review.get(10) !=null)
            reviewblogstr = review.get(10);
            if(review.get(11) !=null)
            reviewcurrentsr = review.get(11);
            if(review.get(12) !=null)
            reviewholdingstr = review.get(12);
            if(review.get(13) !=null)
            reviewwindstr = review.get(13);
            if(review.get(14) !=null)
            reviewwakestr = review.get(14);
            if(review.get(15) !=null)
            reviewscenerystr = review.get(15);
            if(review.get(16) !=null)
            reviewshoppingstr = review.get(16);
            // Called once per non-empty row, so every review list grows by one entry for each
            // review.
            getreviewsData();
        }
    }
    /**
     * Sets every review scratch field to null; getreviewsData maps each null field to an empty
     * entry.
     */
    public static void elementToNil(){
        reviewtitlestr = null;
        reviewstarstr = null;
        reviewdatestr = null;
        reviewcaptainstr = null;
        reviewdescstr = null;
        reviewresponsestr = null;
        reviewblogstr = null;
        reviewcurrentsr = null;
        reviewholdingstr = null;
        reviewwindstr = null;
        reviewwakestr = null;
        reviewscenerystr = null;
        reviewshoppingstr = null;
    }
    /**
     * Turns the scratch fields into one entry per parallel list, using an empty string where a
     * field is null or zero. Star and category values must be integer text from 0 to 5: the count
     * picks the word in ratingnamearr, and the filled and hollow stars together make five.
     */
    public static void getreviewsData() {
        if (reviewtitlestr != null)
            reviewtitlearr.add(reviewtitlestr);
        else
            reviewtitlearr.add("");
        if (reviewstarstr != null) {
            // Zero stars shows only the date. The stored date must follow yyyy-MM-dd and is
            // reprinted as a month abbreviation in the device's default locale, then day and year.
            if (Integer.parseInt(reviewstarstr) == 0) {
                String datestr = null;
                SimpleDateFormat df;
                df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    datestr = sdf.format(df.parse(reviewdatestr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String ratingstarstr = String.format("on %s", datestr);
                reviewstararr.add(ratingstarstr);
            } else {
                StringBuilder ratingstarstr = new StringBuilder();
                // With "4", four filled stars and one hollow star are followed by "(good) on " and
                // the date. The date pattern here ends with a space, so the entry does too.
                for (int i = 0; i < Integer.parseInt(reviewstarstr); i++) {
                    ratingstarstr = ratingstarstr.append("\u2605");
                }
                if (Integer.parseInt(reviewstarstr) != 5) {
                    if (Integer.parseInt(reviewstarstr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewstarstr); i++) {
                            ratingstarstr = ratingstarstr.append("\u2606");
                        }
                    }
                }
                String datestr = null;
                SimpleDateFormat df;
                df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy ");
                    datestr = sdf.format(df.parse(reviewdatestr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String ratingstarstr1 = String.format("%s(%s) on %s", ratingstarstr, ratingnamearr.get(Integer.parseInt(reviewstarstr)), datestr);
                reviewstararr.add(ratingstarstr1);
            }
        } else reviewstararr.add("");
        if (reviewcaptainstr != null)
            reviewcaptaintextarr.add(reviewcaptainstr);
        else
            reviewcaptaintextarr.add("");
        if (reviewdescstr != null) {
            String descstr = "\n" + reviewdescstr;
            reviewdescarr.add(descstr);
        } else
            reviewdescarr.add("");
        // The blog entry appears only when the blog field is numeric and non-zero, and an empty
        // field counts as 0. The entry is a heading line followed by that same value.
        if (reviewblogstr != null && (reviewblogstr.equalsIgnoreCase("") ? 0  : Double.valueOf(reviewblogstr).intValue()) != 0) {
            String blog = "\neBoatCards blog\n" + reviewblogstr;
            reviewblogarr.add(blog);
        } else reviewblogarr.add("");
        // A non-empty response adds the response text and a heading chosen by marker type: type 0
        // gets one heading, types 1 and 3 share another, and other types get none. Both lists
        // receive an entry in every case, so they stay aligned.
        if (reviewresponsestr != null) {
            if (!reviewresponsestr.equalsIgnoreCase("")) {
                // Refreshes the static type from the current row, which requires
                // gatherdataForCounts to have run for this marker.
                if (dbdataarr.size() > 1)
                    typeofmarkerstr = dbdataarr.get(1);
                if (Integer.parseInt(typeofmarkerstr) == 0) {
                    reviewmanagementarr.add("\n Management response:");
                } else if (Integer.parseInt(typeofmarkerstr) == 1) {
                    reviewmanagementarr.add("\n ActiveCaptain response:");
                } else if (Integer.parseInt(typeofmarkerstr) == 3) {
                    reviewmanagementarr.add("\n ActiveCaptain response:");
                } else reviewmanagementarr.add("");
                reviewresposearr.add(reviewresponsestr);
            } else {
                reviewresposearr.add("");
                reviewmanagementarr.add("");
            }
        } else {
            reviewresposearr.add("");
            reviewmanagementarr.add("");
        }
        // Category ratings follow one pattern: 0 gives an empty entry, and 1 to 5 give the stars,
        // the rating word and the category name. For example "3" for current gives
        // "★★★☆☆(average): Current protection".
        if (reviewcurrentsr != null) {
            if (Integer.parseInt(reviewcurrentsr) == 0) {
                reviewcurrentarr.add("");
            } else {
                StringBuilder ratingcurrentstr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewcurrentsr); i++) {
                    ratingcurrentstr = ratingcurrentstr.append("\u2605");
                }
                if (Integer.parseInt(reviewcurrentsr) != 5) {
                    if (Integer.parseInt(reviewcurrentsr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewcurrentsr); i++) {
                            ratingcurrentstr = ratingcurrentstr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingcurrentstr, ratingnamearr.get(Integer.parseInt(reviewcurrentsr)), ratingdescarr.get(0));
                reviewcurrentarr.add(ratingstarstr1);
            }
        } else reviewcurrentarr.add("");
        // Holding also decides the "\n Rating" heading in reviewratingarr, so that heading appears
        // only on reviews with a non-zero holding value.
        if (reviewholdingstr != null) {
            if (Integer.parseInt(reviewholdingstr) == 0) {
                reviewholdingarr.add("");
                reviewratingarr.add("");
            } else {
                StringBuilder ratingholdingstr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewholdingstr); i++) {
                    ratingholdingstr = ratingholdingstr.append("\u2605");
                }
                if (Integer.parseInt(reviewholdingstr) != 5) {
                    if (Integer.parseInt(reviewholdingstr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewholdingstr); i++) {
                            ratingholdingstr = ratingholdingstr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingholdingstr, ratingnamearr.get(Integer.parseInt(reviewholdingstr)), ratingdescarr.get(1));
                reviewholdingarr.add(ratingstarstr1);
                reviewratingarr.add("\n Rating");
            }
        } else
        {
            reviewholdingarr.add("");
            reviewratingarr.add("");
        }
        // Wind uses ratingdescarr entry 2, whose text starts in lowercase, unlike the other
        // category names.
        if (reviewwindstr != null) {
            if (Integer.parseInt(reviewwindstr) == 0) {
                reviewwindarr.add("");
            } else {
                StringBuilder ratingwindstr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewwindstr); i++) {
                    ratingwindstr = ratingwindstr.append("\u2605");
                }
                if (Integer.parseInt(reviewwindstr) != 5) {
                    if (Integer.parseInt(reviewwindstr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewwindstr); i++) {
                            ratingwindstr = ratingwindstr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingwindstr, ratingnamearr.get(Integer.parseInt(reviewwindstr)), ratingdescarr.get(2));
                reviewwindarr.add(ratingstarstr1);
            }
        } else reviewwindarr.add("");
        if (reviewwakestr != null) {
            if (Integer.parseInt(reviewwakestr) == 0) {
                reviewwakearr.add("");
            } else {
                StringBuilder ratingwakestr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewwakestr); i++) {
                    ratingwakestr = ratingwakestr.append("\u2605");
                }
                if (Integer.parseInt(reviewwakestr) != 5) {
                    if (Integer.parseInt(reviewwakestr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewwakestr); i++) {
                            ratingwakestr = ratingwakestr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingwakestr, ratingnamearr.get(Integer.parseInt(reviewwakestr)), ratingdescarr.get(3));
                reviewwakearr.add(ratingstarstr1);
            }
        } else reviewwakearr.add("");
        if (reviewscenerystr != null) {
            if (Integer.parseInt(reviewscenerystr) == 0) {
                reviewscenaryarr.add("");
            } else {
                StringBuilder ratingsceneryctr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewscenerystr); i++) {
                    ratingsceneryctr = ratingsceneryctr.append("\u2605");
                }
                if (Integer.parseInt(reviewscenerystr) != 5) {
                    if (Integer.parseInt(reviewscenerystr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewscenerystr); i++) {
                            ratingsceneryctr = ratingsceneryctr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingsceneryctr, ratingnamearr.get(Integer.parseInt(reviewscenerystr)), ratingdescarr.get(4));
                reviewscenaryarr.add(ratingstarstr1);
            }
        } else reviewscenaryarr.add("");
        // Shopping is the last category. After it every one of the fourteen lists has grown by
        // exactly one entry for this review.
        if (reviewshoppingstr != null) {
            if (Integer.parseInt(reviewshoppingstr) == 0) {
                reviewshoppingarr.add("");
            } else {
                StringBuilder ratingshoppingstr = new StringBuilder();
                for (int i = 0; i < Integer.parseInt(reviewshoppingstr); i++) {
                    ratingshoppingstr = ratingshoppingstr.append("\u2605");
                }
                if (Integer.parseInt(reviewshoppingstr) != 5) {
                    if (Integer.parseInt(reviewshoppingstr) < 5) {
                        for (int i = 0; i < 5 - Integer.parseInt(reviewshoppingstr); i++) {
                            ratingshoppingstr = ratingshoppingstr.append("\u2606");
                        }
                    }
                }
                String ratingstarstr1 = String.format("%s(%s): %s", ratingshoppingstr, ratingnamearr.get(Integer.parseInt(reviewshoppingstr)), ratingdescarr.get(5));
                reviewshoppingarr.add(ratingstarstr1);
            }
        } else reviewshoppingarr.add("");
    }
}
