package com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles;

import android.content.Context;
import android.content.SharedPreferences;

import static com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigFieldType.*;

/**
 * This class is a manager for Shared Preferances keys and values
 * pairs of strings.
 */
public class ConfigData {

    /**
     * Static state shared by every caller; init must run before any other method here, or
     * keyValues and keyValuesEditor are still null.
     */
    static Context context;
    private static SharedPreferences keyValues;
    private static SharedPreferences.Editor keyValuesEditor;
    /**
     * Indexed by ConfigField ordinal, so entry i serves the i-th ConfigField constant. Every
     * value, whatever its type, is stored as a string.
     */
    private static ConfigKeyDefaults cfgkeys[] = {
        // key, default value, type
        new ConfigKeyDefaults("MapType",               "0",          CFG_TYPE_INT),
        new ConfigKeyDefaults("offlineDownload",       "0",          CFG_TYPE_INT),
        new ConfigKeyDefaults("firstTime",             "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("isPremiumUser",         "OFF",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("displayFavorites",      "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("displayCursor",         "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("rteSoundPlay",          "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("displayOpenseaMap",     "OFF",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("displayMob",            "ON",     CFG_TYPE_BOOL), // display MOB marks
        new ConfigKeyDefaults("depthUnits",            "1",          CFG_TYPE_INT),
        new ConfigKeyDefaults("distanceUnits",         "2",          CFG_TYPE_INT),
        new ConfigKeyDefaults("coordinateUnits",       "1",          CFG_TYPE_INT),
        new ConfigKeyDefaults("mapOrientation",        "0",          CFG_TYPE_INT),
        new ConfigKeyDefaults("StartLat",                   "0",  CFG_TYPE_REAL),
        new ConfigKeyDefaults("StartLon",                   "0",  CFG_TYPE_REAL),
        new ConfigKeyDefaults("StartZ",                     "0",  CFG_TYPE_REAL),
        new ConfigKeyDefaults("screenAlwaysOn",        "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("activeCaptainDBImported",      "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("aisDBImported",         "OFF",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("appPremiumUser",        "OFF",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("headingLine",           "ON",     CFG_TYPE_BOOL),
        new ConfigKeyDefaults("showAllButtons",        "ON",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("weatherIndexType",      "0",        CFG_TYPE_INT),
        new ConfigKeyDefaults("selectedChartIndex",    "OFF",      CFG_TYPE_STRING),
        new ConfigKeyDefaults("displayChartName",      "ON",    CFG_TYPE_BOOL),
        new ConfigKeyDefaults("installedDate",         "",      CFG_TYPE_STRING),
        new ConfigKeyDefaults("numberOfDays",          "", CFG_TYPE_INT)
    };

    /**
     * This method gets shared preferances editor and checks settings keys for availabity.
     *
     * @param c         a context of application settings
     */
    public static void init(android.content.Context c) {

        context = c;

        // Mode 0 is Context.MODE_PRIVATE.
        keyValues = context.getSharedPreferences("FTM_SETTINGS", 0);
        // One editor is kept for the whole class. Staged edits reach storage only through apply or
        // commit.
        keyValuesEditor = keyValues.edit();

        boolean save = false;
        for (ConfigKeyDefaults a: cfgkeys) {
            String k = a.key;
            if (keyValues.getString(k, a.def) == null) {
                String des = a.def;
                keyValuesEditor.putString(k, des);
                save = true;
            }
        }
        if (save) {
            keyValuesEditor.apply();
        }
    }

    /**
     * This method stores a new value of associates key in the shared preferences editor.
     *
     * @param n         a key from an enumirator ConfigField
     * @param v         new value for key (*n*)
     */
    public static void setCfg(ConfigField n, String v) {

        // A null value is dropped and leaves the stored entry unchanged.
        if (v != null) {
            String k = cfgkeys[n.ordinal()].key;
            if (keyValues.getString(k, cfgkeys[n.ordinal()].def) != null) {
                keyValuesEditor.remove(k);
            }
            // The change is only staged in the editor. getCfg keeps returning the old value until
            // save() commits it.
            keyValuesEditor.putString(k, v);
        }
    }

    /**
     * This method receive an existing value of associates key from shared preferences.
     *
     * @param n         a key from an enumirator ConfigField
     */
    public static String getCfg(ConfigField n) {
        String ret;
        String k = cfgkeys[n.ordinal()].key;
        // The default from cfgkeys is returned when the key has never been stored.
        ret = keyValues.getString(k, cfgkeys[n.ordinal()].def);
        return ret;
    }

    /**
     * This method coverts string value of associates key from shared preferences to long.
     *
     * @param n         a key from an enumirator ConfigField
     */
    public static long getIntCfg(ConfigField n) {
        long l;
        String s = getCfg(n);
        // BOOL fields map "ON" to 1 and "OFF" to 0. Any other text gives -1.
        if (cfgkeys[n.ordinal()].type == CFG_TYPE_BOOL) {
            switch (s) {
                case "ON":
                    l = 1;
                    break;
                case "OFF":
                    l = 0;
                    break;
                default:
                    l = -1;
            }
        } else {
            // Long.parseLong throws NumberFormatException for text that is not a whole number,
            // such as "" or "1.5".
            l = Long.parseLong(s);
        }
        return l;
    }

    /**
     * This method coverts string value of associates key from shared preferences to double.
     *
     * @param n         a key from an enumirator ConfigField
     */
    public static double getRealCfg(ConfigField n) {
        double r;
        String s = getCfg(n);
        // Fields not declared REAL return -1.0, whatever text they hold.
        if (cfgkeys[n.ordinal()].type == CFG_TYPE_REAL) {
            r = Double.parseDouble(s);
        } else {
            r = -1.0;
        }
        return r;
    }

    /**
     * This method receive new value of associates key for shared preferences.
     *
     * @param n         a key from an enumirator ConfigField
     */
    public static void setIntCfg(ConfigField n, long l) {
        String s;

        if (cfgkeys[n.ordinal()].type == CFG_TYPE_BOOL) {
            // Only 1 maps to "ON". Any other value, including the -1 that getIntCfg gives for
            // unknown text, stores "OFF".
            s = (l == 1) ? "ON" : "OFF";
        } else {
            s = String.valueOf(l);
        }
        setCfg(n, s);
    }

    /**
     * This method receive new value of associates key for shared preferences.
     *
     * @param n         a key from an enumirator ConfigField
     */
    public static void setIRealCfg(ConfigField n, double d) {
        String s;
        // String.valueOf(12.5) gives "12.5", which Double.parseDouble in getRealCfg reads back.
        s =   String.valueOf(d);
        setCfg(n, s);
    }

    public static void save() {
        // commit writes synchronously on the calling thread, unlike the asynchronous apply used in
        // init.
        keyValuesEditor.commit();
    }

}
