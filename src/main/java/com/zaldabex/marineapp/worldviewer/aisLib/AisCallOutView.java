package com.zaldabex.marineapp.worldviewer.aisLib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * Callout view for an AIS vessel marker, used to show its info bubble on the map.
 */
public class AisCallOutView {

    /**
     * The AisMarker this view belongs to.
     */
    AisMarker aisMarker;
    /**
     * The location of this Marker on the map that it wishes to display at.
     */
    LatLng mLatLng;

    /**
     * True while the bubble is shown.
     */
    boolean bubbleShowing = false;

    /**
     * Anchor point at the center at the bottom by default.
     */
    protected PointF mAnchor = new PointF(0.5f, 1.0f);

    /**
     * Marker icon
     */
    Drawable mMarker;

    int image;
    /**
     * True if the Marker is using a maki icon
     */
    boolean isUsingMakiIcon = false;

    /**
     * @param aisMarker the AisMarker object connected to this class.
     */
    public AisCallOutView(AisMarker aisMarker, Context context) {
        this.aisMarker = aisMarker;
        // Captured once here, so reassigning aisMarker.loc later does not move this callout.
        this.mLatLng = aisMarker.loc;
        // image keeps the resource id for getImage(), and mMarker holds its drawable, whose
        // intrinsic size drives all anchor math below.
        this.image = AisDatabase.icons.get(aisMarker.vesselIcon);
        this.mMarker = ContextCompat.getDrawable(context,AisDatabase.icons.get(aisMarker.vesselIcon));

    }


    /**
     * Show this Marker's information in a bubble.
     *
     * @param aisInfoWindow the info window to open.
     * @param map           the MapView.
     * @param shouldPanTo   whether the map animates to this marker's location.
     */
    public void showBubble(AisInfoWindow aisInfoWindow, MapView map, boolean shouldPanTo) {
        Point anchor = getAnchor();
        Point topCenterAnchor = getAnchor(Marker.HotspotPlace.TOP_CENTER);
        // Example for a 32x40 icon with the default anchor: getAnchor() gives (-16,-40) and
        // TOP_CENTER gives (-16,0), so the offset of (16,0) yields (0,-40). That is no horizontal
        // shift and one icon height up.
        anchor.offset(-topCenterAnchor.x, topCenterAnchor.y);
        aisInfoWindow.open(this, getPoint(), anchor.x, anchor.y, aisMarker);

        if (shouldPanTo) {
            map.getController().animateTo(getPoint());
        }
        // Set after the window opens, whether or not the map pans.
        bubbleShowing = true;
    }

    /**
     * @return The location of the anchor of this marker, relative to the left border of the marker.
     */
    public Point getAnchor() {
        if (mAnchor != null) {
            int markerWidth = getWidth();
            int markerHeight = getHeight();
            // Fractions are scaled by the icon size and negated, and the int cast truncates toward
            // zero. For example, (0.5,1.0) on 33x40 gives (-16,-40).
            int left = (int) (-mAnchor.x * markerWidth);
            int top = (int) (-mAnchor.y * markerHeight);
            return new Point(left, top);
        } else {
            // With no anchor the bubble is placed with no offset.
            return new Point(0, 0);
        }
    }

    /**
     * Gets the correct anchor point considering marker's width and height
     *
     * @param place HotspotPlace enum value
     */
    public Point getAnchor(Marker.HotspotPlace place) {
        return getHotspot(place, getWidth(), getHeight());
    }

    /**
     * @return the location of this marker on the map (in WGS84 coords).
     */

    public LatLng getPoint() {
        return mLatLng;
    }

    /**
     * @return width of the marker - needed to calculate the marker's hot spot on the screen
     */
    public int getWidth() {
        // Without a drawable every hotspot offset collapses to (0,0).
        if (mMarker == null) {
            return 0;
        } else {
            return mMarker.getIntrinsicWidth();
        }
    }

    /**
     * @return height of the marker - needed to calculate the marker's hot spot on the screen.
     */
    public int getHeight() {
        if (mMarker == null) {
            return 0;
        } else {
            int realHeight = getRealHeight();
            // Maki icons count only half their height, using integer division: 41 becomes 20.
            return isUsingMakiIcon ? realHeight / 2 : realHeight;
        }
    }

    /**
     * @return the real icon height.
     */
    public int getRealHeight() {
        if (mMarker == null) {
            return 0;
        } else {
            return mMarker.getIntrinsicHeight();
        }
    }

    /**
     * Calculates the Hotspot location according to a HotspotPlace
     *
     * @param place  Hotspot Place
     * @param width  The width of this Marker
     * @param height The height of this Marker
     * @return The Hotspot location as a {@link Point}, negated offset from the marker's top-left.
     */
    public Point getHotspot(Marker.HotspotPlace place, int width, int height) {
        // Passing null makes getHotspotScale allocate a new PointF, so mutating it here cannot
        // affect any other caller.
        PointF hotspot = getHotspotScale(place, null);
        hotspot.x = -hotspot.x * width;
        hotspot.y = -hotspot.y * height;
        return new Point((int) hotspot.x, (int) hotspot.y);
    }

    /**
     * Creates a hotspot scale according to a HotspotPlace
     *
     * @param place The HotspotPlace for which to generate the hotspot
     * @param out   where the output will be held.
     * @return the relative scale for the hotspot.
     */
    public PointF getHotspotScale(Marker.HotspotPlace place, PointF out) {
        if (out == null) {
            out = new PointF();
        }
        // A null place falls back to bottom-center, the same as the default mAnchor.
        if (place == null) {
            //Default value
            place = Marker.HotspotPlace.BOTTOM_CENTER;
        }
        switch (place) {
            // NONE shares the upper-left scale (0,0).
            case NONE:
            case UPPER_LEFT_CORNER:
                out.set(0f, 0f);
                break;
            case CENTER:
                out.set(0.5f, 0.5f);
                break;
            case BOTTOM_CENTER:
                out.set(0.5f, 1f);
                break;
            case TOP_CENTER:
                out.set(0.5f, 0f);
                break;
            case RIGHT_CENTER:
                out.set(1f, 0.5f);
                break;
            case LEFT_CENTER:
                out.set(0f, 0.5f);
                break;
            case LOWER_RIGHT_CORNER:
                out.set(1f, 1f);
                break;
            case LOWER_LEFT_CORNER:
                out.set(0f, 1f);
                break;
            case UPPER_RIGHT_CORNER:
                out.set(1f, 0f);
                break;
        }
        return out;
    }

    public String getTitle() {
        return aisMarker.vesselName;
    }

    public int getImage()
    {
        return image;
    }

    public int getId()
    {
        // The callout id is the vessel's MMSI.
        return aisMarker.vesselMMSI;
    }
}
