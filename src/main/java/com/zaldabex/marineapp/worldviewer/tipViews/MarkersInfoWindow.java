/*
 * An info window that, when opened, writes the marker's title into one of three text views of its
 * layout, chosen by the code given at construction.
 */
package com.zaldabex.marineapp.worldviewer.tipViews;

import android.view.View;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.R;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

public class MarkersInfoWindow extends InfoWindow {

    private View mView1;
    /**
     * Selects the title view: 1 uses the marker tooltip title, 2 uses the arrow tooltip title, and
     * any other value uses the third title view.
     */
    private int mFrom;
    public MarkersInfoWindow(View aView, MapView aMapView, int iFrom) {
        super(aView, aMapView);
        mView1 = aView;
        mFrom = iFrom;
    }
    @Override
    public void onOpen(Marker aMarker) {
        String title = aMarker.getTitle();
        aMarker.getDescription();
        // The view passed in must contain the id for its mode, because the lookup result is used
        // without a null check.
        if(mFrom == 1) {
            TextView controlView = ((TextView) mView1.findViewById(R.id.marker_tooltip_title));
            controlView.setText(title);
        }else if(mFrom == 2){
            TextView controlView = ((TextView) mView1.findViewById(R.id.arrow_tooltip_title));
            controlView.setText(title);
        }else{
            TextView controlView = ((TextView) mView1.findViewById(R.id.tooltip_title1));
            controlView.setText(title);
        }
    }
}
