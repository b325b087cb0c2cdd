/*
 * Draws the marker icons of one category onto transparent 256-pixel map tiles and finds the marker
 * under a tap. addMarker projects each marker to spherical Mercator meters and files it in a
 * 1024-by-1024 grid keyed by (x << 10) | y. Drawing a tile and hit-testing a tap then visit only
 * the grid cells that overlap a small window, not every marker. Both paths first read the
 * category's on/off setting from ACConfig, indexed by the enum ordinal. A marker must go through
 * addMarker before it is drawn or hit, because addMarker fills the projected point that both paths
 * read.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FtACTileSource implements FtTileSource {

    /**
     * The ordinal indexes ACMenuViewController.configflds in both addAnnoOnMap and getPlaceMarkAt,
     * so reordering or inserting constants changes which setting each category reads.
     */
    public enum AcType {Marina, Anchorage, Local, Hazard, Invalid}
    private Resources resources;
    boolean enabled;
    AcType type;
    /**
     * Each cell is 39135.76 m wide, which is 2 × 20037508.34 / 1024, the width of a zoom-10 tile,
     * so x and y each fit in 10 bits; y counts up from the south edge. A cell's list keeps markers
     * in insertion order, duplicates included.
     */
    HashMap<Integer, ArrayList<ACMarker>> markerTiles;// key is the tile id (x << 10 | y)

    public FtACTileSource(Resources res, AcType type) {
        resources = res;
        enabled = true;
        this.type = type;
        markerTiles = new HashMap<Integer, ArrayList<ACMarker>>();
    }

    public FtACTileSource(){

    }

    @Override
    public Bitmap getTileBitmap(MapTile tile) {
        // Below zoom 13 this source contributes nothing; the compositing layers skip null bitmaps,
        // so only the other sources show there.
        if (tile.getZ() < 13) {
            return null;
        }
        RMProjectedPoint minPoint = new RMProjectedPoint(), maxPoint = new RMProjectedPoint();
        tileToProjectedBounds(tile, minPoint, maxPoint);
        return addAnnoOnMap(minPoint, maxPoint);
    }

    private Bitmap addAnnoOnMap(RMProjectedPoint minPoint, RMProjectedPoint maxPoint) {
        // The setting is read for every tile, so toggling it takes effect on the next redraw; only
        // the value 1 draws icons.
        long enabled = ACConfig.getIntCfg(ACMenuViewController.configflds[type.ordinal()]);
        // A new ARGB_8888 bitmap starts fully transparent, so when nothing is drawn the tile is
        // still returned and composites as invisible rather than as null.
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (!markerTiles.isEmpty() && enabled == 1) {
            //anotate b....
            double pixelSize = (maxPoint.x - minPoint.x) / 256.0;//meters per pixel
            // Widening the query by 40 pixels picks up markers just outside the tile whose icons
            // still reach into it; at zoom 13 that is about 764 m on each side.
            double border = pixelSize * 40.0;//border needed for mostly off tiles
            double minx = minPoint.x - border;
            double maxx = maxPoint.x + border;
            double miny = minPoint.y - border;
            double maxy = maxPoint.y + border;
            ArrayList<ArrayList<ACMarker>> lacm = getTidsForMinx(minx, maxx, miny, maxy);
            for (ArrayList<ACMarker> lm : lacm) {
                if (lm != null) {
                    for (ACMarker m : lm) {
                        Bitmap anno = AcDatabase.getACIcon(m.icon);
                        // Centres the icon horizontally on the marker.
                        int x = (int) ((m.pnt.x - minPoint.x) / pixelSize - anno.getWidth() / 2);
                        // Projected y grows northward while bitmap rows grow downward, so the
                        // offset is flipped from 256 and the icon height subtracted, which puts
                        // the icon's bottom edge on the marker point.
                        int y = (int) (256.0 - ((m.pnt.y - minPoint.y) / pixelSize + anno.getHeight()));
                        c.drawBitmap(anno, x, y, null);
                    }
                }
            }
        }
        c.save();
        return b;
    }

    private ArrayList<ArrayList<ACMarker>> getTidsForMinx(double minx, double maxx, double miny, double maxy){
        ArrayList<ArrayList<ACMarker>> res = new ArrayList<ArrayList<ACMarker>>();
        // Uses the same rounding as getTileID (add 0.5, then truncate to the nearest cell index),
        // so query cells match the keys markers were stored under; both ends of the range are
        // inclusive.
        int x1 = (int)((minx + 20037508.34) / 39135.76 + 0.5);
        int y1 = (int)((miny + 20037508.34) / 39135.76 + 0.5);
        int x2 = (int)((maxx + 20037508.34) / 39135.76 + 0.5);
        int y2 = (int)((maxy + 20037508.34) / 39135.76 + 0.5);
        x1 = x1 < 1024?x1:0;
        y1 = y1 < 1024?y1:0;
        for (int x = x1; x <= x2; ++x){
            for (int y = y1; y <= y2; ++y ){
                // Only cells that hold markers are returned; empty cells are skipped.
                int tid = (x << 10) | y;
                ArrayList<ACMarker> lacm = markerTiles.get(tid);
                if (lacm != null){
                    res.add(lacm);
                }
            }
        }
        return res;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void removeAllObjects() {
        markerTiles.clear();
    }

    public void addMarker(ACMarker marker) {
        // Overwrites marker.pnt with the projected position; marker.loc must already be set.
        marker.pnt = getMetersFromLatlons(marker.loc.getLatitude(),
                marker.loc.getLongitude());
        // getTileID takes y first, then x.
        Integer tid = getTileID(marker.pnt.y, marker.pnt.x);
        // Markers in the same cell share one list, which is created when the first marker arrives.
        ArrayList<ACMarker> lacm = markerTiles.get(tid);
        if (lacm == null) {
            lacm = new ArrayList<ACMarker>();
            lacm.add(marker);
            markerTiles.put(tid, lacm);
        } else {
            lacm.add(marker);
        }
    }

    /**
     * Fills the caller's two points in place rather than returning new ones.
     */
    public void tileToProjectedBounds(MapTile tile, RMProjectedPoint minPoint, RMProjectedPoint maxPoint) {
        // Calculate number of tiles
        int numTiles = 1 << tile.getZ();

        double tileSize = 20037508.34 * 2.0 / numTiles;

        // Example at z = 13, where tileSize ≈ 4891.97 m: x = 4096 gives minPoint.x ≈ 0, the prime
        // meridian.
        minPoint.x = tile.getX() * tileSize - 20037508.34;
        maxPoint.x = minPoint.x + tileSize;

        // Tile rows count down from the north edge while projected y grows northward, so the row
        // is mirrored: row 0 becomes the topmost band, numTiles - 1 bands up from the south edge.
        minPoint.y = (numTiles - tile.getY() - 1) * tileSize - 20037508.34;
        maxPoint.y = minPoint.y + tileSize;
    }

    public RMProjectedPoint getMetersFromLatlons(double lat, double lon) {
        RMProjectedPoint result = new RMProjectedPoint();
        // Spherical Mercator on a 6378137 m radius: latitude 0 gives y = 0, and y grows without
        // bound toward the poles.
        result.y = 6378137 * Math.log(Math.tan((Math.PI / 4.0)
                + ((lat * Math.PI / 180.0) / 2.0)));
        // 20037508.34 is half the projected world width, so longitude 180 maps to x = 20037508.34
        // and longitude 0 maps to 0.
        result.x = lon / 180.0 * 20037508.34;
        return result;
    }

    public Integer getTileID(double mercY, double mercX) {
        Integer tid;
        // Example: mercX = 0 gives 20037508.34 / 39135.76 ≈ 511.99998; adding 0.5 and truncating
        // gives 512, the middle column.
        Integer x1 = (int) ((mercX + 20037508.34) / 39135.76 + 0.5);
        Integer y1 = (int) ((mercY + 20037508.34) / 39135.76 + 0.5);
        tid = (x1 << 10) | y1;
        return tid;
    }

    /**
     * Returns the marker whose hit box contains the tap and whose squared distance from it, in
     * meters, is below closest, or mc unchanged if none qualifies. Passing in a previous best and
     * its distance lets one caller chain the search over several sources.
     */
    public ACMarker getPlaceMarkAt(ILatLng coord, MapView mapView, double closest, ACMarker mc) {
        long enabled = ACConfig.getIntCfg(ACMenuViewController.configflds[type.ordinal()]);
        if (enabled == 1){
            // Meters per screen pixel at the current map zoom, using the same 256-pixel tile width
            // as the drawing code.
            double metersPerPixel = 20037508.34 * 2.0 / Math.pow(2.0, mapView.getZoomLevel()) / 256.0f;
            // The search window reaches ±45 pixels across and ±49.5 pixels up and down from the
            // tap, enough to reach any marker whose hit box could contain it.
            double w = 45.0 * metersPerPixel;
            double h = 49.5 * metersPerPixel;
            RMProjectedPoint c = getMetersFromLatlons(coord.getLatitude(), coord.getLongitude());
            RMProjectedPoint minp = new RMProjectedPoint(c.x - w, c.y - h);
            RMProjectedPoint maxp = new RMProjectedPoint(c.x + w, c.y + h);
            ArrayList<Integer> lti = getAllTilesfromll(minp, maxp);
            for (int ti : lti) {
                ArrayList<ACMarker> a = markerTiles.get(ti);
                if (a != null) {
                    for (ACMarker m : a) {
                        // Once the cell list is built, minp and maxp are reused as each marker's
                        // hit box: w wide and centred on the marker, and h tall above it, matching
                        // an icon drawn with its bottom centre on the point.
                        minp.x = m.pnt.x - w / 2.0;
                        minp.y = m.pnt.y;
                        maxp.x = m.pnt.x + w / 2.0;
                        maxp.y = m.pnt.y + h;
                        if ((minp.x <= c.x && c.x <= maxp.x) &&
                                (minp.y <= c.y && c.y <= maxp.y)) {
                            double d = (m.pnt.x - c.x) * (m.pnt.x - c.x) +
                                    (m.pnt.y - c.y) * (m.pnt.y - c.y);
                            if (d < closest) {
                                closest = d;
                                mc = m;
                            }
                        }
                    }
                }
            }
        }
        return mc;
    }

    /**
     * Unlike getTidsForMinx, this returns every key in the range, empty cells included, with no
     * clamping; callers look each key up themselves.
     */
    public ArrayList<Integer> getAllTilesfromll(RMProjectedPoint minp, RMProjectedPoint maxp) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        int x1 = (int)((minp.x + 20037508.34) / 39135.76 + 0.5);
        int y1 = (int)((minp.y + 20037508.34) / 39135.76 + 0.5);
        int x2 = (int)((maxp.x + 20037508.34) / 39135.76 + 0.5);
        int y2 = (int)((maxp.y + 20037508.34) / 39135.76 + 0.5);
        for (int x = x1; x <= x2; ++ x) {
            for (int y = y1; y <= y2; ++y) {
                int tid = (x << 10) | y;
                res.add(tid);
            }
        }
        return res;
    }
}
