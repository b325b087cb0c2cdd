/*
 * Supplies one map tile as a bitmap, or null when the source has nothing for it.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.tileprovider.MapTile;

public interface FtTileSource {
    Bitmap getTileBitmap(MapTile tile);
}
