/*
 * Setters store options and return this so they can be chained, and nothing is built until show()
 * runs. show() inflates the tip into a full-screen FrameLayout inside a Dialog and places it with
 * margins worked out from the attached view's position. The dialog field is created in show(), and
 * both the outside-tap handler and sendClick dismiss it, so they depend on show() having run
 * first.
 */
package com.zaldabex.marineapp.worldviewer.tipViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.markerlib.AddMarker;
import com.zaldabex.marineapp.worldviewer.markerlib.Markerslist;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackViewController;

/**
 * Small popup by an attached view that offers the owner's data as KML, KMZ or GPX. The owner is
 * Markerslist (sendingfile 1, the favourites list), TrackViewController (2, a track) or AddMarker
 * (3, one favourite); the chosen item calls the owner's getKml(), getKmz() or getGpx().
 */
public class TipDialog {

    public interface OnTipDialogShow {
        void onShow();
    }

    public interface OnTipDialogDismissed {
        void onDismissed();
    }

    private Context context;
    private Object owner;
    /**
     * This value picks both the title text and the type that owner is cast to. If owner is not the
     * matching type, the cast fails when an item is tapped. Any value other than 1 or 2 shows the
     * single-favourite title.
     */
    private int sendingfile;
    private int layoutResourceId = R.layout.layout_tip_image_text;
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private int backgroundColor = Color.BLACK;
    private int outsideColor = Color.TRANSPARENT;
    private int marginLeft, marginRight;
    /**
     * matchParent makes the tip as wide as the screen, less the margins; otherwise it wraps its
     * content.
     */
    private boolean touchOutsideDismiss = true, matchParent;
    private View attachedView;
    private OnTipDialogShow onTipDialogShow;
    private OnTipDialogDismissed onTipDialogDismissed;
    /**
     * Null until show() runs, and replaced by a new Dialog on each call to show().
     */
    private Dialog dialog;

    public TipDialog(Context context, Object owner, int sendingfile) {
        this.context = context;
        this.owner = owner;
        this.sendingfile = sendingfile;
    }

    public TipDialog setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        return this;
    }

    public TipDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TipDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TipDialog setLocationByAttachedView(View view) {
        this.attachedView = view;
        return this;
    }

    public TipDialog setTouchOutsideDismiss(boolean dismiss) {
        this.touchOutsideDismiss = dismiss;
        return this;
    }

    public TipDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Margins in dp.
     */
    public TipDialog setMarginLeftAndRight(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    public TipDialog setOutsideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public TipDialog setOnTipDialogShow(OnTipDialogShow listener) {
        this.onTipDialogShow = listener;
        return this;
    }

    public TipDialog setOnTipDialogDismissed(OnTipDialogDismissed listener) {
        this.onTipDialogDismissed = listener;
        return this;
    }

    /**
     * Shows the tip below the attached view, or above it when the view sits in the lower half of
     * the screen.
     */
    public void show() {
        // Density turns dp margins into pixels: 16 dp at density 2.0 becomes 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        FrameLayout outside = new FrameLayout(context);
        outside.setBackgroundColor(outsideColor);
        // The view is inflated against outside without being attached, so the layout params built
        // below take effect when addView is called.
        View tip = LayoutInflater.from(context).inflate(layoutResourceId, outside, false);
        tip.setBackgroundColor(backgroundColor);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.TOP);
        lp.leftMargin = (int) (marginLeft * density);
        lp.rightMargin = (int) (marginRight * density);
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationInWindow(location);
            // Example: with screenHeight 1920 and a view whose top is at 1200, 1200 > 960, so
            // bottomMargin is 720 and the tip's lower edge sits at the view's top. With the view's
            // top at 300 and its height 100, the tip's top edge lands at 400, just under the view.
            if (location[1] > screenHeight / 2) {
                // Setting gravity again drops TOP and keeps the horizontal gravity.
                lp.gravity = gravity | Gravity.BOTTOM;
                lp.bottomMargin = screenHeight - location[1];
            } else {
                lp.topMargin = location[1] + attachedView.getHeight();
            }
        }
        outside.addView(tip, lp);

        ((TextView) tip.findViewById(R.id.tipTitle)).setText(sendingfile == 1 ? R.string.share_favourites
                : sendingfile == 2 ? R.string.share_track : R.string.share_favourite);
        tip.findViewById(R.id.tipKml).setOnClickListener(sendClick);
        tip.findViewById(R.id.tipKmz).setOnClickListener(sendClick);
        tip.findViewById(R.id.tipGpx).setOnClickListener(sendClick);
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss)
                    dialog.dismiss();
            }
        });

        // With no attached view, the tip stays at the top of the screen under the given gravity.
        dialog = new Dialog(context, R.style.MaterialDialogSheet);
        dialog.setContentView(outside);
        // Cancelable means the back key closes the tip even when touchOutsideDismiss is false.
        dialog.setCancelable(true);
        // The window fills the screen so that outside covers everything and the window coordinates
        // from getLocationInWindow line up with the tip's margins.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A dim amount of 0 leaves outsideColor as the only shading behind the tip.
        dialog.getWindow().setDimAmount(0);
        // This listener runs however the dialog closes: an outside tap, the back key or a chosen
        // item.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onTipDialogDismissed != null)
                    onTipDialogDismissed.onDismissed();
            }
        });
        dialog.show();
        if (onTipDialogShow != null)
            onTipDialogShow.onShow();
    }

    /**
     * Closes the tip and calls the owner's export of the chosen kind.
     */
    private View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tip is closed before the export starts.
            dialog.dismiss();
            // Any id other than tipKml or tipKmz is treated as GPX.
            int id = v.getId();
            // For a sendingfile value outside 1 to 3, the tap only closes the tip.
            switch (sendingfile) {
                case 1:
                    Markerslist list = (Markerslist) owner;
                    if (id == R.id.tipKml) list.getKml();
                    else if (id == R.id.tipKmz) list.getKmz();
                    else list.getGpx();
                    break;
                case 2:
                    TrackViewController track = (TrackViewController) owner;
                    if (id == R.id.tipKml) track.getKml();
                    else if (id == R.id.tipKmz) track.getKmz();
                    else track.getGpx();
                    break;
                case 3:
                    AddMarker marker = (AddMarker) owner;
                    if (id == R.id.tipKml) marker.getKml();
                    else if (id == R.id.tipKmz) marker.getKmz();
                    else marker.getGpx();
                    break;
            }
        }
    };
}
