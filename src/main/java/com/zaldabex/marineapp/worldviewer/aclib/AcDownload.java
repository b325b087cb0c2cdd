/*
 * Builds and sends requests to a remote service through one ACConnection. Each public method sets
 * the request type and the fields that request needs on the shared acConnectionDetails object,
 * reads user code, sizes and last update time from ACConfig, and then calls createRequest. Fields
 * a method does not set keep whatever an earlier call left in that object, so every request reuses
 * one description instead of building a fresh one. Login first turns the password into a lowercase
 * hex MD5 of its ROT13 form. AcDownloadDelegate declares one callback for each request kind and
 * outcome.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class AcDownload {
    /**
     * Callbacks are grouped by request: login, bulk count, bulk marker and review files, update
     * count and update files, plus failure and review submission outcomes. The update-count and
     * failure callbacks carry the connection type, so one receiver can tell which request they
     * answer.
     */
    public interface AcDownloadDelegate {

        void loginOk();

        void loginFailed(String msg);

        void countForBulkDownloadOK();

        void markerBulkDownloadComplete(String filePath);

        void reviewBulkDownloadComplete(String filePath);

        void countForUpdateOK(ACConnection.ConnectionType connType);

        void markerUpdateComplete(String filePath);

        void reviewUpdateComplete(String filePath);

        void nothingToUpdate();

        void updateTimeLabel();

        void downloadFailed(ACConnection.ConnectionType connType);

        void reviewSumbitFailed(HashMap<String, String> reviewData);

        void reviewSumbitedSuccesfully(HashMap<String, String> reviewData);
    }

    Context context;
    ACConnection acConn;
    boolean isDownloaded;
    String usrnam;
    String encpswd;
    HashMap map;


    /**
     * The ACConnection is created once here and reused for every request this object sends.
     */
    public AcDownload(Context context) {
        this.context = context;
        acConn = new ACConnection(context);
        this.isDownloaded = false;
        map = new HashMap ();
    }

    public void loginWithUsername(String u,String p) {
        usrnam = u;
        // The password is lowercased before hashing, so passwords that differ only in letter case
        // give the same value; "Abc" and "abc" both hash "nop".
        encpswd = rot13(p.toLowerCase()).toLowerCase();
        // Only type, username and pwd are set here; the user code and the size fields stay as
        // earlier calls left them.
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_VALIDATE_USER;
        acConn.acConnectionDetails.username = usrnam;
        acConn.acConnectionDetails.pwd = encpswd;

        acConn.accon.createRequest(acConn.acConnectionDetails);
    }


    public void getCountforBulkDownloads() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_BULK_COUNTS;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    public void downloadMarkerBulk() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_MARKER_BULK;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);

        // Bulk marker downloads send the configured marker size, while updateMarkers puts the
        // marker count into this same field.
        acConn.acConnectionDetails.markerSize = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_MARKERSIZE);

        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    public void downloadReviewsBulk() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_REVIEW_BULK;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);

        acConn.acConnectionDetails.reviewSize = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_REVIEWSIZE);

        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    public void getCountForUpdate() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_UPDATE_COUNTS;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        // Adds the stored last update time to the user code. getCountForFirstUpdate sends the same
        // fields and differs only in request type.
        acConn.acConnectionDetails.lastUpdatedTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    public void getCountForFirstUpdate() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_UPDATE_FIRST_COUNTS;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        acConn.acConnectionDetails.lastUpdatedTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }


    public void updateMarkers() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_MARKER_UPDATE;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        acConn.acConnectionDetails.lastUpdatedTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
        // markerSize carries the configured marker count here, not the marker size that
        // downloadMarkerBulk sends.
        acConn.acConnectionDetails.markerSize = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_MARKERCOUNT);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    public void updateReviews() {
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_REVIEW_UPDATE;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        acConn.acConnectionDetails.lastUpdatedTime = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
        // As with markers, reviewSize carries the configured review count rather than the review
        // size used by the bulk download.
        acConn.acConnectionDetails.reviewSize = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_REVIEWCOUNT);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }


    /**
     * Attaches the caller's review map, the marker type and the user code to a CONN_SUBMIT_REVIEW
     * request.
     */
    public void reviewWritingType(int aintMarkerType, HashMap<String, String> reviewData) {
        acConn.acConnectionDetails.reviewData = new HashMap<>();
        acConn.acConnectionDetails.type = ACConnection.ConnectionType.CONN_SUBMIT_REVIEW;
        acConn.acConnectionDetails.markertype = aintMarkerType;
        acConn.acConnectionDetails.reviewData = reviewData;
        acConn.acConnectionDetails.usercode = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRCODE);
        acConn.accon.createRequest(acConn.acConnectionDetails);
    }

    /**
     * Moves each lowercase letter a–z 13 places along the alphabet and leaves other characters
     * unchanged. It then returns the MD5 digest of the result as 32 lowercase hex characters. For
     * example, "abc1" becomes "nop1" before hashing.
     */
    private String rot13(String a) {

        String inBaseText = a.toLowerCase();

        try {
            StringBuilder ss = new StringBuilder ();
            int w = inBaseText.length();
            for (int wo = 0; w > wo; wo++) {

                int xyz = (int) inBaseText.charAt(wo);

                // Codes 97–109 are 'a'–'m' and move up 13, and codes 110–122 are 'n'–'z' and move
                // down 13. So 'a' (97) becomes 'n' (110), and 'n' becomes 'a'.
                if (xyz >= 97 && xyz <= 109) {
                    xyz = xyz + 13;
                } else if (xyz >= 110 && xyz <= 122) {
                    xyz = xyz - 13;
                }
                ss.append(String.format("%c", xyz));
            }
            String finalString = ss.toString();
            MessageDigest outputData = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so any non-ASCII characters are hashed
            // as that charset encodes them.
            outputData.update(finalString.getBytes());
            byte[] digestPrivate = outputData.digest();
            StringBuilder hexString = new StringBuilder ();
            for (byte aDigestPrivate : digestPrivate) {
                // Masking with 0xFF turns the signed byte into 0–255 before formatting. Byte -1
                // gives "ff", and byte 10 gives "a", which the loop below pads to "0a" so every
                // byte yields two characters.
                String h = Integer.toHexString(0xFF & aDigestPrivate);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; loginWithUsername then sends this empty string as
        // the password value.
        return "";
    }


}
