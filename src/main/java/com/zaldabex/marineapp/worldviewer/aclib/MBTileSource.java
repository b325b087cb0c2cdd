/*
 * A map layer that builds each tile by stacking the bitmaps of several tile sources, in list
 * order, into one image and storing it in the tile cache. getDrawableFromTile asks each source
 * through getTileBitmap, which counts the source calls in flight so the tiles-loaded callback
 * fires only when none is running. The cache field is static and is reassigned from the downloader
 * on each request, so all instances share it and it stays null until the first tile is requested.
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

public class MBTileSource extends TileLayer implements MapboxConstants {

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
    public MBTileSource(final ArrayList<FtTileSource> tsources) {
        // each layer caches its tiles under its first source's key, the MBTiles file's name
        super(TAG + "/" + ((TileLayer) tsources.get(0)).getCacheKey(), null);
        this.tsources = tsources;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(final MapTileDownloader downloader, final MapTile aTile, boolean hdpi) {

        CacheableBitmapDrawable ret = null;
        TilesLoadedListener list = downloader.getTilesLoadedListener();
        if (tsources != null) {
            cache = downloader.getCache();
            Bitmap composite = null;
            // Start is signalled before any source runs; completion is reported below only if no
            // source call is running anywhere at that moment, so a request that finishes while
            // others are still fetching stays silent.
            if (list != null) list.onTilesLoadStarted();
            for (FtTileSource source : tsources) {
                // Sources that return null are skipped; the first non-null bitmap becomes the base
                // and each later one is drawn over it, so the last source in the list ends up on
                // top.
                Bitmap tileBit = getTileBitmap(aTile, source);
                if (tileBit == null)
                    continue;
                else if (composite == null)
                    composite = tileBit;
                else {
                    composite = compositeBitmaps(tileBit, composite);
                }
            }
            // If every source returned null, nothing is cached and null is returned.
            if (composite != null) {
                ret = cache.putTileBitmap(aTile, composite);
            }
            if (checkThreadControl() && list != null) list.onTilesLoaded();
        }
        if (ret != null) {
            TileLoadedListener tll = downloader.getTileLoadedListener();
            // The listener may replace the drawable that is returned.
            if (tll != null) ret = tll.onTileLoaded(ret);
        }
        return ret;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public Bitmap getTileBitmap(MapTile tile, FtTileSource tsource) {
        // The finally block lowers the counter even if the source throws, so checkThreadControl
        // cannot stay stuck above zero.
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
     * topp is the accumulated image and bottom the new layer drawn over it; because of the copy,
     * neither input bitmap is modified and each step allocates a new bitmap.
     */
    private Bitmap compositeBitmaps(Bitmap bottom, Bitmap topp) {
        // Create a Bitmap copy which is mutable so we can write to it.
        Bitmap comp = topp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(comp);
        canvas.drawBitmap(bottom, 0, 0, compositePaint);
        return comp;

    }

    /**
     * The URL is ignored; tiles come only from the sources.
     */
    @Override
    public TileLayer setURL(String url) {
        return this;
    }
}
