/*
 * Reads map tiles from an MBTiles SQLite archive, opened from a file path, an open database, or an
 * app asset copied to storage. Each constructor passes a name and a path to TileLayer, then opens
 * the archive and copies its zoom range, name, description, attribution, bounds and centre into
 * the fields. getTileBitmap decodes the stored image for a tile. Once detach has closed the
 * archive, every later tile request returns null.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.tileprovider.modules.MBTilesFileArchive;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MBWebTileSource extends TileLayer implements FtTileSource {
    // ===========================================================
    // Fields
    // ===========================================================

    MBTilesFileArchive mbTilesFileArchive;
    protected LatLng mCenter;
    protected BoundingBox mBoundingBox;
    protected String mName;
    protected String mDescription;
    protected String mAttribution;
    /**
     * These defaults stay when no archive is opened; otherwise the archive's values replace them.
     */
    protected float mMinimumZoomLevel = 0;
    protected float mMaximumZoomLevel = 22;
    private String metaurl;

    // ===========================================================
    // Constructors
    // ===========================================================

    public MBWebTileSource(Context c, String url) {
        // The name is the text between the last '/' and the last '.', so charts/bay.mbtiles gives
        // bay. A path with no '.' after its last '/' makes substring throw.
        super(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')), url);
        initialize(url, c);
    }

    public MBWebTileSource(SQLiteDatabase db) {
        super(getFileName(db.getPath()), db.getPath());
        initialize(db);
    }

    public MBWebTileSource(File file) {
        super(file.getName(), file.getAbsolutePath());
        initialize(file);
    }

    public MBWebTileSource(String filePath) {
        // A null context makes getFile treat the string as a filesystem path instead of an asset
        // name.
        this((Context) null, filePath);
    }

    private static final String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
    }

    /**
     * Copies the stream to outPath in 1 KB chunks until read returns 0 or -1. The output is closed
     * in the inner finally and the input in every case. Returns null if opening or writing fails,
     * and any partly written file is left in place.
     */
    private static File createFileFromInputStream(InputStream input, String outPath) {
        try {

            File f = new File(outPath);
            FileOutputStream output = new FileOutputStream(f);
            try {
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = input.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                output.close();
            }
            return f;
        } catch (IOException e) {
            Log.e("MBTilesLayer", "Failed to create file from input stream.", e);
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.e("MBTilesLayer", "Failed to close input stream.", e);
            }
        }

    }

    /**
     * When no archive results, mbTilesFileArchive stays null, the fields keep their defaults and
     * every tile request returns null.
     */
    private void initialize(File file) {
        if (file != null) {
            mbTilesFileArchive = MBTilesFileArchive.getDatabaseFileArchive(file);
        }

        if (mbTilesFileArchive != null) {
            mMaximumZoomLevel = mbTilesFileArchive.getMaxZoomLevel();
            mMinimumZoomLevel = mbTilesFileArchive.getMinZoomLevel();
            mName = mbTilesFileArchive.getName();
            mDescription = mbTilesFileArchive.getDescription();
            mAttribution = mbTilesFileArchive.getAttribution();
            mBoundingBox = mbTilesFileArchive.getBounds();
            mCenter = mbTilesFileArchive.getCenter();
        }
    }

    /**
     * Works like the File overload but wraps a database that is already open.
     */
    private void initialize(SQLiteDatabase db) {
        if (db != null) {
            mbTilesFileArchive = new MBTilesFileArchive(db);
        }

        if (mbTilesFileArchive != null) {
            mMaximumZoomLevel = mbTilesFileArchive.getMaxZoomLevel();
            mMinimumZoomLevel = mbTilesFileArchive.getMinZoomLevel();
            mName = mbTilesFileArchive.getName();
            mDescription = mbTilesFileArchive.getDescription();
            mAttribution = mbTilesFileArchive.getAttribution();
            mBoundingBox = mbTilesFileArchive.getBounds();
            mCenter = mbTilesFileArchive.getCenter();
        }
    }

    private void initialize(String url, Context c) {

        initialize(getFile(url, c));
    }

    /**
     * With a context, the asset is copied out each time a source is built, overwriting any earlier
     * copy, because the archive is opened from a File rather than from the asset stream.
     */
    private File getFile(String assetPath, Context context) {
        File mbtilesFile = null;

        if (context != null) {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream;

            try {
                inputStream = assetManager.open(assetPath);
                File outFile;
                String outPath;

                // External app storage is used when it is mounted or built in; otherwise the copy
                // goes to internal app storage. The asset's subfolders are recreated under the
                // chosen directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable()) {
                    outFile = new File(context.getExternalFilesDir(null), assetPath);
                } else {
                    // Make it a private file.
                    outFile = new File(context.getFilesDir(), assetPath);
                }
                File parentDir = outFile.getParentFile();
                if (parentDir != null) {
                    parentDir.mkdirs();
                }
                outPath = outFile.getPath();
                // Stays null if the copy failed.
                mbtilesFile = createFileFromInputStream(inputStream, outPath);
            } catch (IOException e) {
                Log.e("MBTilesLayer", "MBTiles file not found in assets: " + e.toString());
            }
        } else {
            try {
                // new File does no I/O, so a missing file is not detected here but only when the
                // archive is opened.
                mbtilesFile = new File(assetPath);
            } catch (Exception e) {
                Log.e("MBTilesLayer", "can't load MBTiles: " + e.toString());
            }
        }

        return mbtilesFile;
    }

    @Override
    public void detach() {
        // Clearing the field makes a second detach do nothing and makes getTileBitmap return null
        // from then on.
        if (mbTilesFileArchive != null) {
            mbTilesFileArchive.close();
            mbTilesFileArchive = null;
        }
    }

    @Override
    public Bitmap getTileBitmap(MapTile tile) {

        if (mbTilesFileArchive != null) {
            // A null stream means the archive has no tile at this position; null is returned so
            // the compositing layers skip this source.
            InputStream fileStream = mbTilesFileArchive.getInputStream(null, tile);

            if (fileStream != null) {
                // Decoding yields null for unreadable data; that null is logged and returned as
                // well.
                Bitmap dm = BitmapFactory.decodeStream(fileStream);
                if (dm == null) Log.d("MBTilesLayer", "error reading stream from mbtiles");
                return dm;
            }
        }
        return null;
    }

    @Override
    public MBWebTileSource setMinimumZoomLevel(final float minimumZoomLevel) {
        mMinimumZoomLevel = minimumZoomLevel;
        return this;
    }

    @Override
    public MBWebTileSource setMaximumZoomLevel(final float maximumZoomLevel) {
        mMaximumZoomLevel = maximumZoomLevel;
        return this;
    }
}
