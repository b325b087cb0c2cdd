package com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles;

/**
 * The type of configuration item.
 */
enum ConfigFieldType {
    /**
     * Decides how ConfigData converts a field's stored string to and from numbers.
     */
    CFG_TYPE_BOOL,
    CFG_TYPE_INT,
    CFG_TYPE_REAL,
    CFG_TYPE_STRING
}
