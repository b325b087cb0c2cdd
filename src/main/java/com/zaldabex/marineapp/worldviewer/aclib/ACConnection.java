/*
 * Turns a filled-in ACConnectionDetails into a form-encoded POST body and hands it, with a target
 * URL and the request kind, to DownloadService by starting that service with an Intent.
 * ACConnection owns the Context needed to build and start each Intent, and its inner ACConn does
 * the work in createRequest, choosing the body layout from details.type. Each request carries the
 * extras "type" (the enum ordinal), "url" and "post". The marker and review bulk requests also
 * carry "size". No network traffic happens here; the request only reaches the started service.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ACConnection {

    Context context;
    /**
     * Must stay declared before accon: field initializers run in declaration order, so moving it
     * below would hand ACConn a null details object.
     */
    ACConnectionDetails acConnectionDetails = new ACConnectionDetails();
    ACConn accon = new ACConn(acConnectionDetails);
    public static final String ACTION_MyIntentService = "myIntentService";
    /**
     * Request kinds that createRequest switches on. DownloadService receives them only as
     * ordinal(), so reordering or inserting constants changes the integer each kind is sent as.
     */
    public enum ConnectionType {
        CONN_VALIDATE_USER,
        CONN_UPDATE_FIRST_COUNTS,
        CONN_UPDATE_COUNTS,
        CONN_MARKER_BULK,
        CONN_REVIEW_BULK,
        CONN_BULK_COUNTS,
        CONN_MARKER_UPDATE,
        CONN_REVIEW_UPDATE,
        CONN_SUBMIT_REVIEW,
    }

    /**
     * The context builds every Intent and starts DownloadService, so it must be non-null before
     * createRequest runs.
     */
    public ACConnection(Context context) {
        this.context = context;
    }

    public void connection() {

    }

    /**
     * Holds the details of the current request; createRequest replaces them on each call.
     */
    class ACConn {

        ACConnectionDetails details;
        OutputStream resultStream;
        ArrayList<Byte> resultData;
        HttpURLConnection request;
        URLConnection conn;
        String streamPath;

        public ACConn(ACConnectionDetails details) {
            this.details = details;

            this.resultStream = null;
            this.resultData = null;

            request = null;
            conn = null;
        }

        /**
         * URL-encodes one form value as UTF-8, so "a b&c" becomes "a+b%26c" and cannot split the
         * body. A null value becomes the four letters null via String.valueOf. UTF-8 support is
         * guaranteed by Java, so the catch only turns the checked exception into an unchecked one.
         */
        private String encode(String value) {
            if (value == null) {
                return String.valueOf(value);
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        // Hands the request for the given connection type to DownloadService
        void createRequest(ACConnectionDetails details) {
            this.details = details;
            // Default target. CONN_SUBMIT_REVIEW does not reassign it, so review submissions go to
            // this URL.
            String urlString = "http://activecaptain.com/FLY2/v2015_1.php";
            try {
                new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String postInfo;

            // A null type makes the enum switch throw NullPointerException.
            switch (this.details.type) {
                case CONN_VALIDATE_USER: {
                    // Credentials are encoded so characters such as & or = in a password stay
                    // inside their own field.
                    postInfo = "c=validate&u=" + encode(this.details.username) + "&p=" + encode(this.details.pwd) + "&s=0";
                    urlString = "http://activecaptain.com/FLY2/v2015_1.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_VALIDATE_USER.ordinal());
                    intent.putExtra("url", urlString);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                // Counts go to the second host with z=1, and the user is identified by usercode
                // rather than by credentials.
                case CONN_BULK_COUNTS: {
                    postInfo = "c=counts&uc=" + encode(this.details.usercode) + "&z=1";
                    urlString = "http://www.activemap.com/xmlload.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_BULK_COUNTS.ordinal());
                    intent.putExtra("url", urlString);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                case CONN_UPDATE_COUNTS: {
                    urlString = "http://activecaptain.com/FLY2/v2015_1.php";
                    postInfo = "c=syncCounts&time=" + encode(this.details.lastUpdatedTime) + "&uc=" + encode(this.details.usercode);
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_UPDATE_COUNTS.ordinal());
                    intent.putExtra("url", urlString);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                // Same URL and body as CONN_UPDATE_COUNTS; only the ordinal in the type extra
                // tells the two apart.
                case CONN_UPDATE_FIRST_COUNTS: {
                    urlString = "http://activecaptain.com/FLY2/v2015_1.php";
                    postInfo = "c=syncCounts&time=" + encode(this.details.lastUpdatedTime) + "&uc=" + encode(this.details.usercode);
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_UPDATE_FIRST_COUNTS.ordinal());
                    intent.putExtra("url", urlString);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                case CONN_MARKER_BULK: {
                    urlString = "http://www.activemap.com/xmlload.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_MARKER_BULK.ordinal());
                    // The raw size string also travels as the size extra, next to the count inside
                    // the body. For example, markerSize "500" gives count=500 and a size extra of
                    // "500".
                    intent.putExtra("size", this.details.markerSize);
                    intent.putExtra("url", urlString);
                    postInfo = "c=details&start=0&count=" + encode(this.details.markerSize) + "&uc=" + encode(this.details.usercode) + "&z=1";
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                // Mirrors the marker bulk download, using c=reviews and reviewSize in place of
                // markerSize.
                case CONN_REVIEW_BULK: {
                    urlString = "http://www.activemap.com/xmlload.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_REVIEW_BULK.ordinal());
                    intent.putExtra("size", this.details.reviewSize);
                    intent.putExtra("url", urlString);
                    postInfo = "c=reviews&start=0&count=" + encode(this.details.reviewSize) + "&uc=" + encode(this.details.usercode) + "&z=1";
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                case CONN_MARKER_UPDATE: {
                    urlString = "http://activecaptain.com/FLY2/v2015_1.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_MARKER_UPDATE.ordinal());
                    intent.putExtra("url", urlString);
                    // Incremental sync from lastUpdatedTime, starting at record 0 and asking for
                    // markerSize records.
                    postInfo = "c=syncD&time="+encode(this.details.lastUpdatedTime)+"&rec=0&count="+encode(this.details.markerSize)+"&uc="+encode(this.details.usercode);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                case CONN_REVIEW_UPDATE: {
                    urlString = "http://activecaptain.com/FLY2/v2015_1.php";
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_REVIEW_UPDATE.ordinal());
                    intent.putExtra("url", urlString);
                    postInfo = "c=syncR&time="+encode(this.details.lastUpdatedTime)+"&rec=0&count="+encode(this.details.reviewSize)+"&uc="+encode(this.details.usercode);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
                case CONN_SUBMIT_REVIEW: {
                    // Every reviewData key is read even when the chosen body drops it. A missing
                    // key yields null, which encode turns into the text null. reviewData itself
                    // must be non-null.
                    String dMID = encode(this.details.reviewData.get("MID"));
                    String dTITLE = encode(this.details.reviewData.get("TITLE"));
                    String dDESC = encode(this.details.reviewData.get("DESC"));
                    String dSTAR = encode(this.details.reviewData.get("STAR"));
                    String dCURRENT = encode(this.details.reviewData.get("CURRENT"));
                    String dHOLD = encode(this.details.reviewData.get("HOLD"));
                    String dWIND = encode(this.details.reviewData.get("WIND"));
                    String dWAKES = encode(this.details.reviewData.get("WAKES"));
                    String dSCENERY = encode(this.details.reviewData.get("SCENERY"));
                    String dSHOP = encode(this.details.reviewData.get("SHOP"));
                    // markertype picks the body: 0 sends star, title and description; 1 adds the
                    // current, holding, wind, wakes, scenery and shopping ratings; any other
                    // value, e.g. 2, sends only ID, title and description with no star.
                    if (this.details.markertype == 0) {
                        postInfo = String.format("c=newR&ID=%s&s=%s&t=%s&r=%s&uc=%s", dMID, dSTAR, dTITLE, dDESC, encode(this.details.usercode));
                    } else if (this.details.markertype == 1) {
                        postInfo = String.format("c=newR&ID=%s&s=%s&t=%s&r=%s&cu=%s&ho=%s&wi=%s&wa=%s&sc=%s&sh=%s&uc=%s", dMID, dSTAR, dTITLE, dDESC, dCURRENT, dHOLD, dWIND, dWAKES, dSCENERY, dSHOP, encode(this.details.usercode));
                    } else {
                        postInfo = String.format("c=newR&ID=%s&t=%s&r=%s&uc=%s", dMID, dTITLE, dDESC, encode(this.details.usercode));
                    }
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("type", ConnectionType.CONN_SUBMIT_REVIEW.ordinal());
                    intent.putExtra("url", urlString);
                    intent.putExtra("post", postInfo);
                    context.startService(intent);
                    break;
                }
            }
        }
    }

    /**
     * Inner (non-static) class, so creating one needs an ACConnection instance. Which fields
     * createRequest reads depends on type: validation needs only username and pwd, while review
     * submission needs reviewData, markertype and usercode.
     */
    public class ACConnectionDetails {
        ConnectionType type;
        String username;
        String pwd;
        String usercode;
        String lastUpdatedTime;
        /**
         * Sizes are kept as strings and copied into the body and the size extra unchanged apart
         * from URL encoding.
         */
        String markerSize;
        String reviewSize;
        int markertype;
        HashMap<String, String> reviewData;
    }
}
