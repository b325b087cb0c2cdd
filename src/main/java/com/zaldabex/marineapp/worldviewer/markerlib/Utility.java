/*
 * Asks the user at run time for location and storage permissions, first showing an explanatory
 * dialog when Android reports that a rationale should be shown. Every request path calls
 * createAlertDialog, which builds the dialog and stores it and its OK button in static fields, and
 * then attaches a listener to that button which sends the real permission request and dismisses
 * the dialog. Because of that shared state, createAlertDialog must run before the listener is set,
 * and a newer dialog replaces the older one in those fields. Each request carries one of the
 * public request codes so that the Activity's result callback can tell the requests apart.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldabex.marineapp.worldviewer.R;

/**
 * Utility class calling a method to take a permission from user
 */
public class Utility {

    /**
     * Holds the most recently built dialog so that the OK listener can dismiss it.
     */
    private static Dialog alertMessageDialog;

    /**
     * Set by createAlertDialog; the request methods attach their listener to it right after that
     * call.
     */
    private static TextView alertDialogOkBtn;

    /**
     * Set to the context last given to requestGpsPermission or requestStoragePermission.
     */
    static Context mCtx;

    /**
     * Request code passed to requestPermissions for the location request and returned in the
     * Activity's permission result callback.
     */
    public static final int REQUEST_GPS = 44;

    public static void requestGpsPermission(final Context ctx) {
        mCtx = ctx;

        try {
            // The cast needs an Activity; any other context throws ClassCastException, which the
            // catch below only prints.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                createAlertDialog(ctx, ctx.getResources().getString(R.string.gps_permission_needed));
                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coarse and fine location are requested together under one code, so the
                        // result callback receives both grants at once.
                        ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_GPS);
                        alertMessageDialog.dismiss();
                    }
                });
            } else {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_GPS);
            }

        } catch (Exception e) {
            System.out.print("Exception is" + e);
        }
    }

    /**
     * A simple alert dialog to display message
     */
    private static void createAlertDialog(Context context, String message) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogbox = inflater.inflate(R.layout.alert_msg_layout, null);
        // The dialog uses the given context and its layout, so it belongs to that Activity's
        // window.
        alertMessageDialog = new Dialog(context, R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(dialogbox);
        alertMessageDialog.setCancelable(true);
        // Makes the dialog 90% of the screen width, e.g. 972 px on a screen 1080 px wide.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        alertMessageDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
        // This overrides the earlier setCancelable(true), so back or an outside touch cannot close
        // the dialog and only the OK listener dismisses it.
        alertMessageDialog.setCancelable(false);
        alertMessageDialog.show();
        TextView alertMessageTxt = (TextView) dialogbox.findViewById(R.id.alertMessageTxt);
        TextView alertTitleTxt = (TextView) dialogbox.findViewById(R.id.alertTitleTxt);
        TextView alertDialogCancelBtn = (TextView) dialogbox.findViewById(R.id.cancelBtn);
        // INVISIBLE hides the cancel button but keeps its space in the layout, leaving OK as the
        // only action.
        alertDialogCancelBtn.setVisibility(View.INVISIBLE);
        alertDialogOkBtn = (TextView) dialogbox.findViewById(R.id.okBtn);
        alertTitleTxt.setText("Permission necessary");
        alertMessageTxt.setText(message);
        alertDialogOkBtn.setText(android.R.string.yes);
    }

    public static boolean checkPermission(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Below Android M permissions are granted at install time, so true is returned without
        // checking.
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Unlike the request methods this branch has no try block, so a context that is
                // not an Activity throws to the caller.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    createAlertDialog(context, context.getResources().getString(R.string.storage_permission));
                    alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            alertMessageDialog.dismiss();
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // False means the request is still pending; the caller has to wait for the result
                // under code 123 before reading storage.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Request codes for READ_EXTERNAL_STORAGE and for the two kinds of WRITE_EXTERNAL_STORAGE
     * request, told apart in the Activity's result callback.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_1 = 1234;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_2 = 1235;

    /**
     * Asks for WRITE_EXTERNAL_STORAGE without first checking whether it is already granted; type
     * only selects the request code.
     */
    public static void requestStoragePermission(final Context ctx, final int type) {
        mCtx = ctx;
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                createAlertDialog(ctx, ctx.getResources().getString(R.string.storage_permission));
                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Type 2 sends code 1234 and any other value, e.g. 1 or 0, sends 1235, so
                        // the caller can resume the matching action when the result arrives.
                        if (type == 2) {
                            ActivityCompat.requestPermissions((Activity) ctx,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_1);
                        } else {
                            ActivityCompat.requestPermissions((Activity) ctx,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_2);
                        }
                        alertMessageDialog.dismiss();
                    }
                });
            } else {
                // Same code choice as in the dialog listener, used when no rationale is needed and
                // the system prompt appears at once.
                if (type == 2) {
                    ActivityCompat.requestPermissions((Activity) ctx,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_1);
                } else {
                    ActivityCompat.requestPermissions((Activity) ctx,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_2);
                }
            }
        } catch (Exception e) {
            System.out.print("Exception Is :- " + e);
        }
    }
}
