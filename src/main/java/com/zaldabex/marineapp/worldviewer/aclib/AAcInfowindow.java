package com.zaldabex.marineapp.worldviewer.aclib;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * A class for generating info windows shown above markers.
 */
public class AAcInfowindow {
	MapView  mMapView;				// MapView instance associated with the InfoWindow
	MainActivity ma;			// MainActivity instance associated with the InfoWindow
	View mView1;				// View layout used for this InfoWindow.
	/**
	 * True only while mView1 is attached by open(); close() relies on it to skip removing an
	 * unattached view.
	 */
	boolean		mIsVisible;


	/***
	 * Constructor.
	 *
	 * @param layoutView
	 *            The view defining the content of the info window.
	 * @param ma
	 *            The activity owning the info window
	 * @param mapView
	 *            The MapView mapView on which this InfoWindow should be displayed
	 */
	public AAcInfowindow(View layoutView, MainActivity ma, MapView mapView) {
		// Starts hidden; the view is attached only by open().
		mIsVisible = false;
		mMapView = mapView;
		this.ma = ma;
		mView1 = layoutView;
	}

	/**
	 * Opens the InfoWindow on the MapView mapView, and at the specified geo location and with a specified offset
	 * (the InfoWindow is then positioned relatively to its "anchor").
	 *
	 * @param caalloutview
	 *            The item whose details are shown.
	 * @param position
	 *            The location where the InfoWindow should be displayed.
	 * @param offsetX
	 *            The offset in pixels to be applied when calculating the position of the window.
	 * @param offsetY
	 *            The offset in pixels to be applied when calculating the position of the window.
	 *
	 * @return the InfoWindow object to allow for call chaining.
	 */
	public AAcInfowindow open(AcCaalloutview caalloutview, LatLng position, int offsetX, int offsetY) {
		onOpen(caalloutview);
		MapView.LayoutParams params = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position, 8, offsetX, offsetY);
		// Detaching first is required, since addView throws if mView1 still has a parent from an
		// earlier open.
		close();        // if it was already opened
		mMapView.addView(mView1, params);
		mIsVisible = true;
		return this;
	}

	/**
	 * @param overlayItem the item whose title, color and details are shown
	 */
	public void onOpen(final AcCaalloutview overlayItem) {
		// Eleccion de color
		AcTipview tip2   = (AcTipview)  mView1.findViewById(R.id.tip2);
		LinearLayout tip = (LinearLayout) mView1.findViewById(R.id.tip);
		// Types outside 0 to 3 change no colors, so the reused view keeps those of the previously
		// opened item.
		if (overlayItem.marker.type == 0) { // red
			tip.setBackgroundResource(R.drawable.shape_ac_marina_red);
			tip.setAlpha(0.9f);
			tip2.mPaint.setColor(Color.parseColor("#d51902"));
		}
		else if (overlayItem.marker.type == 1) { // green
			tip.setBackgroundResource(R.drawable.shape_ac_anchorage_green);
			tip.setAlpha(0.9f);
			tip2.mPaint.setColor(Color.parseColor("#4db312"));
		}
		else if (overlayItem.marker.type == 2) { // dark_blue
			tip.setBackgroundResource(R.drawable.shape_ac_local_blue);
			tip.setAlpha(0.9f);
			tip2.mPaint.setColor(Color.parseColor("#1973c3"));
		}
		else if (overlayItem.marker.type == 3) { // yellow
			tip.setBackgroundResource(R.drawable.shape_ac_hazard_yellow);
			tip.setAlpha(0.9f);
			tip2.mPaint.setColor(Color.parseColor("#f1b31a"));
		}
		overlayItem.getImage();
		ImageView acimage = (ImageView) mView1.findViewById(R.id.acima);
		TextView textView2 = (TextView) mView1.findViewById(R.id.tooltip_title1);
		textView2.setText(overlayItem.getTitle());
		// Tapping the title only closes the window; tapping the image opens the details dialog.
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		acimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh details layout and full-screen dialog are built on every tap and stored
				// on the activity, replacing any earlier ones.
				ma.inflater = ma.getLayoutInflater();
				ma.acdetails = ma.inflater.inflate(R.layout.acdetails, null);
				View dialogView = ma.acdet.init(ma.acdetails, overlayItem);
				ma.acmaindialog = new Dialog(ma, R.style.MaterialDialogSheet);
				ma.acmaindialog.setContentView(dialogView);
				ma.acmaindialog.setCancelable(true);
				ma.acmaindialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ma.acmaindialog.getWindow().setGravity(Gravity.CENTER);
				ma.acmaindialog.show();
			}
		});

	}

	/**
	 * Closes this InfoWindow.
	 *
	 * @return the InfoWindow object to allow for call chaining.
	 */
	public AAcInfowindow close() {
		// Calling close() when not shown does nothing, so open() can call it unconditionally.
		if (mIsVisible){
			mIsVisible = false;
			((ViewGroup)mView1.getParent()).removeView(mView1);
		}
		return this;
	}


}
