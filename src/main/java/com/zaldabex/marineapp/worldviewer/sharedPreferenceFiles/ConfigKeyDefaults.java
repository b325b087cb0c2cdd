/*
 * Holds one setting's stored key, its default string and its value type, as one row of
 * ConfigData's table.
 */
package com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles;

/**
 * Each configuration field structure.
 */
class ConfigKeyDefaults {

    String key;
    String def;
    ConfigFieldType type;

    ConfigKeyDefaults(String k, String d, ConfigFieldType t) {
        key = k;
        def = d;
        type = t;
    }
}
