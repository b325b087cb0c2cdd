/*
 * Downloads map tile images from one of two URL templates, one for feet and one for meters, chosen
 * by the depth-unit setting and the map zoom. getUrl picks the template and fills in the tile's z,
 * x and y; getTileBitmap downloads that URL and, on any error, retries once with the feet template
 * before returning null.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FTWebTileSource implements FtTileSource {

    private String metaurlft;
    MainActivity main;
    private String metaurlmt;

    public FTWebTileSource(MainActivity main, String metaurlft, String mtmetaurl) {
        this.metaurlft = metaurlft;
        this.main = main;
        this.metaurlmt = mtmetaurl;
    }

    /**
     * The feet URL template, the same at every start: TileSourceLayers keys its tile cache with it.
     */
    @Override
    public String toString() {
        return metaurlft;
    }

    protected String getUrl(MapTile tile) {
        String metaurl = this.metaurlft;
        // Units 0 always use feet; units 1 use meters only above zoom 9, so zoom 10 gives meters
        // and zoom 9 gives feet; any other unit value uses feet.
        if (ConfigData.getIntCfg(ConfigField.CFG_DEPTH_UNITS) == 0)
            metaurl = this.metaurlft;
        else if (MainActivity.mapView.getZoomLevel() > 9f && ConfigData.getIntCfg(ConfigField.CFG_DEPTH_UNITS) == 1)
            metaurl = this.metaurlmt;

        else
            metaurl = this.metaurlft;

        if (metaurl == null)
            metaurl = this.metaurlft; // fall back to the feet URL when no meters URL is set

        // Placeholders become plain decimal numbers, so tile z=3, x=5, y=2 turns {z}/{x}/{y} into
        // 3/5/2.
        if (metaurl != null)
            return metaurl.replace("{z}", String.format("%d", tile.getZ()))
                    .replace("{x}", String.format("%d", tile.getX()))
                    .replace("{y}", String.format("%d", tile.getY()));

        return metaurl;
    }

    private String getFtmFeetUrl(MapTile tile) {
        String metaurl = this.metaurlft;

        if (metaurl != null)
            return metaurl.replace("{z}", String.format("%d", tile.getZ()))
                    .replace("{x}", String.format("%d", tile.getX()))
                    .replace("{y}", String.format("%d", tile.getY()));

        return metaurl;
    }

    /** Fetches one tile image as a mutable copy, closing the stream and the connection. */
    private static Bitmap download(String address) throws IOException {
        HttpURLConnection urlConnection = NetworkUtils.getHttpURLConnection(new URL(address));
        try (InputStream input = urlConnection.getInputStream()) {
            // decodeStream returns null for data that isn't an image, so copy then throws and the
            // caller moves on to its feet-URL retry.
            return BitmapFactory.decodeStream(input).copy(Bitmap.Config.ARGB_8888, true);
        } finally {
            urlConnection.disconnect();
        }
    }

    public Bitmap getTileBitmap(MapTile tile) {

        String murl = this.getUrl(tile);

        try {
            return download(murl);
        } catch (Throwable e) {
            Log.e("FTWebTileSource", "Error downloading MapTile: " + murl + ":" + e);
            try {
                return download(getFtmFeetUrl(tile));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }
}
