/*
 * Wraps one ACMarker with the drawable for its icon and works out where an info window should sit
 * relative to that drawable. showBubble combines the bottom-center anchor with the top-center
 * hotspot to get the window offset. It then opens the AAcInfowindow at the marker's position,
 * optionally animates the map there, and records that the bubble is showing. Sizes come from the
 * drawable's intrinsic size, so every offset is 0 when no drawable was found.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

public class AcCaalloutview {

    LatLng mLatLng;
    boolean bubbleShowing=false;
    Drawable mMarker;
    boolean isUsingMakiIcon=false;
    /**
     * Fractions of width and height; (0.5, 1) puts the anchor at the bottom center of the icon.
     */
    protected PointF mAnchor = new PointF(0.5f, 1.0f);
    int image;
    ACMarker marker;

    public AcCaalloutview(ACMarker m, Context c)
    {
        marker=m;
        mLatLng=marker.loc;
        // marker.icon indexes AcDatabase.icons, which holds drawable resource ids. The same id is
        // kept in image and loaded into mMarker.
        image= AcDatabase.icons.get(marker.icon);
        mMarker= ContextCompat.getDrawable(c, AcDatabase.icons.get(marker.icon));
    }
    public void showBubble(AAcInfowindow infowindow,MapView mapView,boolean showOnTap) {

        Point anchor = getAnchor();
        Point hotspot = getAnchor(Marker.HotspotPlace.TOP_CENTER);

        // Worked example for a 40x60 icon: the anchor is (-20, -60) and the top-center hotspot is
        // (-20, 0). The offset then gives (0, -60), which centers the window horizontally and
        // places it the icon's height above the point.
        anchor.offset(-hotspot.x, hotspot.y);

        infowindow.open(this, getPoint(), anchor.x, anchor.y);
        if (showOnTap) {
            mapView.getController().animateTo(getPoint());
        }

        bubbleShowing = true;
    }

    public String getTitle() {
        return marker.name;
    }



    public Point getAnchor() {
        if (mAnchor != null) {
            int width = getWidth();
            int height = getHeight();
            // Negated, so the result is the shift from the anchor point back to the icon's
            // top-left corner.
            int anchorX = (int) (-1f * width * this.mAnchor.x);
            int anchorY = (int) (-1f * height * this.mAnchor.y);
            return new Point(anchorX, anchorY);
        }
        return new Point(0, 0);
    }

    public Point getAnchor(Marker.HotspotPlace place) {
        return getHotspot(place, this.getWidth(), this.getHeight());
    }

    public LatLng getPoint() {
        return mLatLng;
    }



    public int getWidth() {
        if (mMarker == null) {
            return 0;
        } else {
            return mMarker.getIntrinsicWidth();
        }
    }

    public int getHeight() {
        if (mMarker == null) {
            return 0;
        } else {
            int height = getRealHeight();
            // Height is halved only while isUsingMakiIcon is true, and it starts false.
            if (isUsingMakiIcon) {
                height = height / 2;
            }
            return height;
        }
    }

    public int getRealHeight() {
        if (mMarker == null) {
            return 0;
        } else {
            return mMarker.getIntrinsicHeight();
        }
    }

    /**
     * Returns the hotspot point for the given place, relative to the marker bounds.
     */
    public Point getHotspot(Marker.HotspotPlace hotspotPlace, int width, int height) {

        PointF hotspotScale = getHotspotScale(hotspotPlace, null);
        int hotspotX = (int) (-1 * width * hotspotScale.x);
        int hotspotY = (int) (-1 * height * hotspotScale.y);
        return new Point(hotspotX, hotspotY);
    }

    public PointF getHotspotScale(Marker.HotspotPlace hotspotPlace, PointF scaledPoint) {
        // A PointF passed in is filled and returned instead of allocating a new one. A null place
        // falls back to BOTTOM_CENTER, and NONE shares the upper-left (0, 0).
        if (scaledPoint == null) {
            scaledPoint = new PointF();
        }

        if (hotspotPlace == null) {
            hotspotPlace = Marker.HotspotPlace.BOTTOM_CENTER;
        }

        switch (hotspotPlace) {
            case NONE:
            case UPPER_LEFT_CORNER:
                scaledPoint.set(0, 0);
                break;
            case BOTTOM_CENTER:
                scaledPoint.set(0.5f, 1);
                break;
            case LOWER_LEFT_CORNER:
                scaledPoint.set(0, 1);
                break;
            case LOWER_RIGHT_CORNER:
                scaledPoint.set(1, 1);
                break;
            case CENTER:
                scaledPoint.set(0.5f, 0.5f);
                break;
            case LEFT_CENTER:
                scaledPoint.set(0, 0.5f);
                break;
            case RIGHT_CENTER:
                scaledPoint.set(1, 0.5f);
                break;
            case TOP_CENTER:
                scaledPoint.set(0.5f, 0);
                break;
            case UPPER_RIGHT_CORNER:
                scaledPoint.set(1, 0);
                break;
        }
        return scaledPoint;
    }

    public int getImage() {
        return image;
    }

    public int getId() {
        return marker.mkid;
    }
}
