/*
 * Names each stored setting; ConfigData finds a setting's key, default and type in the table row
 * at this constant's ordinal, so the constant order must stay matched to that table.
 */
package com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles;

/**
 * Enum of shared preferences fields.
 */
public enum  ConfigField {

    CFG_MAPTYPE,
    CFG_OFFLINE_DOWNLOADED,
    CFG_FIRSTTIME,
    CFG_IS_PREMIUM_USER,
    CFG_DISPLAY_FAVORITES,
    CFG_DISPLAY_CURSOR,
    CFG_RTE_SOUND_PLAY,
    CFG_DISPLAY_OPENSEAMAP,
    CFG_DISPLAY_MOB_ICON,
    CFG_DEPTH_UNITS,
    CFG_DISTANCE_UNITS,
    CFG_COORDINATE_UNITS,
    CFG_MAP_ORIENTATION,
    CFG_LATITUDE_VALUE,
    CFG_LONGITUDE_VALUE,
    /**
     * Example: CFG_ZOOM_VALUE has ordinal 15, so it maps to the "StartZ" row, a real value.
     */
    CFG_ZOOM_VALUE,
    CFG_SCREEN_ALWAYS_ON,
    CFG_AC_DB_IMPORTED,
    CFG_AIS_DB_IMPORTED,
    CFG_APP_PREMIUM_USER,
    CFG_HEADING_LINE,
    CFG_DISPLAY_ALL_BUTTONS,
    CFG_WEATHER_TYPE,
    CFG_SELECTED_CHART_INDEX,
    CFG_DISPLAY_CHART_NAME,
    CFG_APP_INSTALLED_DATE,
    CFG_NUMBER_DAYS_APP_INSTALLED
}
