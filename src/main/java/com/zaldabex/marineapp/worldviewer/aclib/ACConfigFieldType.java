/*
 * Kinds of config values; BOOL ones are stored as ON/OFF text.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

enum ACConfigFieldType {
    ACCFG_TYPE_INT,
    ACCFG_TYPE_BOOL,
    ACCFG_TYPE_STR,
    ACCFG_TYPE_REAL,

    ACCFG_TYPE_MAX,
}
