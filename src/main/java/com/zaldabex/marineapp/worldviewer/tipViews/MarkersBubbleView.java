/*
 * A marker that positions its bubble from its own anchor points and can also pan the map to the
 * marker.
 */
package com.zaldabex.marineapp.worldviewer.tipViews;

import android.graphics.Point;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

public class MarkersBubbleView extends Marker {
    private boolean bubbleShowing = false;

    public MarkersBubbleView(String aTitle, String aDescription, LatLng aPosition) {
        super(aTitle, aDescription, aPosition);
    }
    @Override
    public void showBubble(InfoWindow aBubble, MapView aMapView, boolean aAnimate) {
        Point ma = getAnchor();
        // The marker's anchor is shifted left by the top-center anchor's x and down by its y, and
        // the bubble opens at that offset.
        Point ca = getAnchor(HotspotPlace.TOP_CENTER);
        ma.offset(-ca.x, ca.y);
        aBubble.open(this, getPoint(), ma.x, ma.y);
        if (aAnimate)
            aMapView.getController().animateTo(getPoint());
        // After the bubble opens, this records that it is showing and binds it to this marker.
        bubbleShowing = true;
        aBubble.setBoundMarker(this);
    }
}
