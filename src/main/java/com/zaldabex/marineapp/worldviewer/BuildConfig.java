package com.zaldabex.marineapp.worldviewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.zaldabex.marineapp.worldviewer.aisflytomap";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 40;

    public static final String VERSION_NAME = "1.0.4.6.3";
}
