/*
 * Builds Mapbox v4 raster tile URLs from a map type and an access token, using FTWebTileSource for
 * tile numbering and downloads.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.graphics.Bitmap;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.mapbox.mapboxsdk.tileprovider.MapTile;

public class FTMapboxTileSource extends FTWebTileSource implements FtTileSource {

    private String atoken;
    private String type;

    public FTMapboxTileSource(MainActivity main, String atoken, String type) {
        super(main, "https://a.tiles.mapbox.com/v4/{TYPE}/{z}/{x}/{y}.png?access_token={atoken}", null);
        this.atoken = atoken;
        this.type = type;
    }

    /**
     * With no meters template given, super always fills the Mapbox template's {z}, {x} and {y};
     * type and token are inserted afterwards.
     */
    protected String getUrl(MapTile tile) {
        return super.getUrl(tile).replace("{TYPE}", this.type).replace("{atoken}", this.atoken);
    }

    @Override
    public String toString() {
        // Only the type is filled in, so the cache key from toString keeps the {atoken}
        // placeholder instead of the token.
        return super.toString().replace("{TYPE}", this.type);
    }

    public Bitmap getTileBitmap(MapTile tile) {

        return super.getTileBitmap(tile);
    }

}
