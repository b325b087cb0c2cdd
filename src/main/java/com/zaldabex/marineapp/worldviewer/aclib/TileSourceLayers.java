/*
 * A map layer that, while the network is available, stacks the bitmaps of several tile sources in
 * list order into one tile and stores it in the tile cache. getDrawableFromTile calls each source
 * through getTileBitmap, whose in-flight counter decides when the tiles-loaded callback may fire.
 * The static cache is reassigned from the downloader on each request and shared by all instances.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mapbox.mapboxsdk.constants.MapboxConstants;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.tileprovider.MapTileCache;
import com.mapbox.mapboxsdk.tileprovider.modules.MapTileDownloader;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.views.util.TileLoadedListener;
import com.mapbox.mapboxsdk.views.util.TilesLoadedListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class TileSourceLayers extends TileLayer implements MapboxConstants {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "FTMSourceTileLayer";

    // ===========================================================
    // Fields
    // ===========================================================

    private Resources resources;
    /**
     * Counts source calls currently running on any thread; getTileBitmap raises and lowers it.
     */
    private AtomicInteger activeThreads = new AtomicInteger(0);

    protected ArrayList<FtTileSource> tsources;

    private static final Paint compositePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public static MapTileCache cache;

    private boolean checkThreadControl() {
        return (activeThreads.get() == 0);
    }

    /**
     * this is the constructor that should be called with the array of FTTileSource(s)
     */
    public TileSourceLayers(final ArrayList<FtTileSource> tsources) {
        // each layer caches its tiles under its first source's URL template, the same at every start
        super(TAG + "/" + tsources.get(0), null);
        this.tsources = tsources;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(final MapTileDownloader downloader, final MapTile aTile, boolean hdpi) {

        CacheableBitmapDrawable ret = null;
        // With no network, no source is asked and no listener is told, and null is returned even
        // when a source needs no network.
        if (downloader.isNetworkAvailable()) {
            TilesLoadedListener list = downloader.getTilesLoadedListener();
            if (tsources != null) {
                cache = downloader.getCache();
                Bitmap composite = null;
                // Completion is reported only if no source call is running on any thread at that
                // moment, so a request that finishes while others are still fetching stays silent.
                if (list != null) list.onTilesLoadStarted();
                for (FtTileSource source : tsources) {
                    // Null results are skipped; the first bitmap is the base and each later one is
                    // drawn over it, so the last source in the list is topmost.
                    Bitmap tileBit = getTileBitmap(aTile, source);
                    if (tileBit == null)
                        continue;
                    else if (composite == null)
                        composite = tileBit;
                    else {
                        composite = compositeBitmaps(tileBit, composite);
                    }
                }
                // Nothing is cached when every source returned null.
                if (composite != null) {
                    ret = cache.putTileBitmap(aTile, composite);
                }
                if (checkThreadControl() && list != null) list.onTilesLoaded();
            }
            if (ret != null) {
                TileLoadedListener tll = downloader.getTileLoadedListener();
                // The listener may swap in a different drawable to return.
                if (tll != null) ret = tll.onTileLoaded(ret);
            }
        }
        return ret;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public Bitmap getTileBitmap(MapTile tile, FtTileSource tsource) {
        // The counter is lowered in finally, so a source that throws cannot leave it above zero.
        activeThreads.incrementAndGet();
        if (tsources == null) {
            activeThreads.decrementAndGet();
            return null;
        } else {
            try {
                return tsource.getTileBitmap(tile);
            } finally {
                activeThreads.decrementAndGet();
            }
        }
    }

    /**
     * Draws bottom straight into top and returns it. An immutable top is first copied to a mutable
     * bitmap; otherwise the first layer's bitmap is altered.
     */
    private Bitmap compositeBitmaps(Bitmap bottom, Bitmap top) {
        if (!top.isMutable()) {
            top = top.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(top);
        canvas.drawBitmap(bottom, 0, 0, compositePaint);
        return top;

    }

    /**
     * The URL is ignored; tiles come only from the sources.
     */
    @Override
    public TileLayer setURL(String url) {
        return this;
    }
}
