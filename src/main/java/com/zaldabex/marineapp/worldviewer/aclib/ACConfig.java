/*
 * Keeps settings as strings in the "acdefaults" SharedPreferences, held in static state that init
 * sets up. The ordinal of each ACConfigField indexes accfgkeys to find its key, default and type,
 * so the enum order must match the array order. init must run before any getter or setter, because
 * keyValues and keyValuesEditor stay null until then. Setters only stage changes in the shared
 * editor, and save commits them.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.content.SharedPreferences;

public class ACConfig {
    static Context context;
    static SharedPreferences keyValues;
    static SharedPreferences.Editor keyValuesEditor;

    // Default values
    static ACConfigKeyDefaults[] accfgkeys = {
        new ACConfigKeyDefaults("ACUserName", "", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACPassword", "", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACUserCode", "", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACUserID", "", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACLastUpdateTime", "0", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACExportTime", "0", ACConfigFieldType.ACCFG_TYPE_STR),
        new ACConfigKeyDefaults("ACLastUpdateURL", "", ACConfigFieldType.ACCFG_TYPE_STR),

        new ACConfigKeyDefaults("ACSTATE", "4", ACConfigFieldType.ACCFG_TYPE_INT),
        new ACConfigKeyDefaults("ACMARKERSUBSTATE", "3", ACConfigFieldType.ACCFG_TYPE_INT),
        new ACConfigKeyDefaults("ACREVIEWSUBSTATE", "3", ACConfigFieldType.ACCFG_TYPE_INT),

        new ACConfigKeyDefaults("ACMARINA", "ON", ACConfigFieldType.ACCFG_TYPE_BOOL),
        new ACConfigKeyDefaults("ACANCHOR", "ON", ACConfigFieldType.ACCFG_TYPE_BOOL),
        new ACConfigKeyDefaults("ACLOCAL", "ON", ACConfigFieldType.ACCFG_TYPE_BOOL),
        new ACConfigKeyDefaults("ACHAZARD", "ON", ACConfigFieldType.ACCFG_TYPE_BOOL),

        new ACConfigKeyDefaults("ACMARKERSIZE", "0", ACConfigFieldType.ACCFG_TYPE_INT),
        new ACConfigKeyDefaults("ACREVIEWSIZE", "0", ACConfigFieldType.ACCFG_TYPE_INT),
        new ACConfigKeyDefaults("ACMARKERCOUNT", "0", ACConfigFieldType.ACCFG_TYPE_INT),
        new ACConfigKeyDefaults("ACREVIEWCOUNT", "0", ACConfigFieldType.ACCFG_TYPE_INT),

        new ACConfigKeyDefaults("ACAUTOUPDATE", "0", ACConfigFieldType.ACCFG_TYPE_INT),
    };

    public static void init(Context ctx) {
        context = ctx;
        // Mode 0 is Context.MODE_PRIVATE.
        keyValues = context.getSharedPreferences("acdefaults", 0);
        keyValuesEditor = keyValues.edit();

        // apply runs only when the loop has staged at least one write.
        boolean updated = false;
        for (ACConfigKeyDefaults cfgi: accfgkeys) {
            String val = cfgi.key;
            String sval = keyValues.getString(val, cfgi.def);
            if (sval == null) {
                val = cfgi.def;
                keyValuesEditor.putString(cfgi.key, val);
                updated = true;
            }
        }
        if (updated) {
            keyValuesEditor.apply();
        }
    }

    public static String getCfg(ACConfigField field) {
        String keyName = accfgkeys[field.ordinal()].key;
        // Falls back to the table default when the key was never stored; for example, ACSTATE with
        // nothing saved gives "4".
        String retVal = keyValues.getString(keyName, accfgkeys[field.ordinal()].def);
        return retVal;
    }

    public static long getIntCfg(ACConfigField field) {
        String retStr = getCfg(field);
        long retVal;
        // BOOL fields map "ON" to 1 and "OFF" to 0; any other text gives -1.
        if (accfgkeys[field.ordinal()].type == ACConfigFieldType.ACCFG_TYPE_BOOL) {
            switch (retStr) {
                case "ON":
                    retVal = 1;
                    break;
                case "OFF":
                    retVal = 0;
                    break;
                default:
                    retVal = -1;
                    break;
            }
        } else {
            // Long.parseLong throws NumberFormatException for non-numeric text, such as the ""
            // default of most STR fields.
            retVal = Long.parseLong(retStr);
        }
        return retVal;
    }

    public static void setCfg(ACConfigField field, String val) {
        // A null value is ignored, and whatever is stored stays.
        if (val == null) {
            return;
        }
        String keyName = accfgkeys[field.ordinal()].key;
        if (keyValues.getString(keyName, accfgkeys[field.ordinal()].def) != null) {
            keyValuesEditor.remove(keyName);
        }
        // The change is only staged; it is written to disk once save() commits the editor.
        keyValuesEditor.putString(keyName, val);
    }

    public static void setIntCfg(ACConfigField field, long val) {
        String sval;
        if (accfgkeys[field.ordinal()].type == ACConfigFieldType.ACCFG_TYPE_BOOL) {
            // Only exactly 1 becomes "ON", so 2 or -1 is stored as "OFF".
            sval = (val == 1) ? "ON" : "OFF";
        } else {
            // INT and other types are stored as decimal text; for example, 42 becomes "42".
            sval = String.valueOf(val);
        }
        setCfg(field, sval);
    }

    public static void save() {
        // commit writes all staged edits synchronously.
        keyValuesEditor.commit();
    }
}
