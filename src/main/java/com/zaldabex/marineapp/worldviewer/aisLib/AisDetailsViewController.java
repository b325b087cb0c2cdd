/*
 * Fills a vessel details view from an AisMarker: init looks up each TextView, computes the
 * distance from the map's user location, writes the identity, position, motion and size fields,
 * and wires the close and show-on-map buttons. Position text comes from the static lat and lon
 * helpers, which format by the configured coordinate unit and the default locale. When the
 * marker's descriptive strings are still raw, init first calls getVesselDetails, which fills the
 * instance fields for ETA, last report time, navigation status and type, and records the report
 * age in a static field through getVesselLastReportTimeDiff. Distance text uses the unit tables
 * held by the MainActivity given to the constructor.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills the AIS vessel details view
 */
public class AisDetailsViewController {

    /**
     * Static, so shared by all instances. getVesselLastReportTimeDiff first stores the parsed
     * report time here, then getVesselDetails overwrites it with the returned age in milliseconds,
     * or with the current time when the marker has no report time. A report that fails to parse
     * leaves the earlier value here for the subtraction.
     */
    private static long vesselTimeInMillis;
    /**
     * This and the next three fields are written by getVesselDetails and read by init right after,
     * only in the branch where the marker's strings are raw.
     */
    private String vesselTypeDesc;
    private String vesselNAVSAT;
    private String vesselETA;
    private String vesselTime;
    /**
     * Kept from the last init call; the show-on-map listener calls the parameter it captured, not
     * this field.
     */
    ShowOnMapButton showOnMapButton;
    /**
     * Supplies the distMf factor table and the distUnits label table read by
     * displayDistanceConverter.
     */
    private MainActivity mCtx;

    /**
     * Run after the map has been recentred on the vessel and the details dialog dismissed.
     */
    public interface ShowOnMapButton {
        void showOnMapButtonClicked();
    }

    /**
     * The activity must be given before init, because displayDistanceConverter reads its tables.
     */
    public AisDetailsViewController(MainActivity ctx) {
        mCtx = ctx;
    }

    /**
     * Fills the vessel details view with the marker's values
     *
     * @param view                 ref to vessel details
     * @param aisMarker            mMarker with details
     * @param whichDetailsView     set where we requested detailed info
     * @param finalShowOnMapButton callback for the "show on map" action
     * @return view filled with vessel details
     */
    public View init(final View view, final AisMarker aisMarker, int whichDetailsView, final ShowOnMapButton finalShowOnMapButton) {
        // Returns the same view it was given, once filled. whichDetailsView 1 means the marker's
        // type, status, ETA and report strings are already formatted and show-on-map is turned
        // off; any other value formats them here and enables it.
        showOnMapButton = finalShowOnMapButton;
        // Each lookup assumes the layout holds these ids; findViewById returns null for a missing
        // id and the later setText would then throw.
        final TextView vTitle = view.findViewById(R.id.aisVesselTitle);
        final TextView vDistToMyPos = view.findViewById(R.id.aisVesselDistToGps);
        final TextView vType = view.findViewById(R.id.aisVesselType);
        final TextView vImoV = view.findViewById(R.id.aisVesselImoValue);
        final TextView vMmsiV = view.findViewById(R.id.aisVesselMmsiValue);
        final TextView vCallSignV = view.findViewById(R.id.aisVesselCallSignValue);
        final TextView vNavSatV = view.findViewById(R.id.aisVesselNavSatValue);
        final TextView vLatV = view.findViewById(R.id.aisVesselLatitudeValue);
        final TextView vLonV = view.findViewById(R.id.aisVesselLongitudeValue);
        final TextView vCogV = view.findViewById(R.id.aisVesselCourseValue);
        final TextView vDraughtV = view.findViewById(R.id.aisVesselDraughtValue);
        final TextView vSpeedV = view.findViewById(R.id.aisVesselSpeedValue);
        final TextView vDimensionV = view.findViewById(R.id.aisVesselLengthValue);
        final TextView vHeadingV = view.findViewById(R.id.aisVesselHeadingValue);
        final TextView vDim_A_Value = view.findViewById(R.id.aisVesselType_A_Value);
        final TextView vDim_B_Value = view.findViewById(R.id.aisVesselType_B_Value);
        final TextView vDim_C_Value = view.findViewById(R.id.aisVesselType_C_Value);
        final TextView vDim_D_Value = view.findViewById(R.id.aisVesselType_D_Value);
        final TextView vDestinationV = view.findViewById(R.id.aisVesselDestinationValue);
        final TextView vEtaV = view.findViewById(R.id.aisVesselEtaValue);
        final TextView vLastReportV = view.findViewById(R.id.aisVesselLastReport);
        final TextView vClose = view.findViewById(R.id.aisDetailsClose);
        final TextView vShowOnMap = view.findViewById(R.id.aisDetailsShowOnMap);

        // Dismisses the dialog held statically by MainActivity; the controller keeps no reference
        // to it.
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.aisDetailsDialog.dismiss();
            }
        });

        // calculate distance to my position
        vDistToMyPos.setVisibility(View.VISIBLE);
        // These Location objects only carry coordinates for distanceTo, which returns metres.
        final Location pointToAis = new Location("");
        pointToAis.setLatitude(aisMarker.vesselLatitude);
        pointToAis.setLongitude(aisMarker.vesselLongitude);

        // Before the first GPS fix the map has no user location, and the distance stays blank.
        if (MainActivity.mapView.getUserLocation() == null) {
            vDistToMyPos.setText("");
        } else {
            Location pointToMe = new Location("");
            pointToMe.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
            pointToMe.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());

            float distToMyPos = pointToMe.distanceTo(pointToAis);
            // closer than one nautical mile is highlighted
            if (distToMyPos < 1852) {
                // 1852 metres is one nautical mile, so a vessel 1500 m away is drawn red and one
                // 2000 m away black.
                vDistToMyPos.setTextColor(Color.RED);
            } else {
                vDistToMyPos.setTextColor(Color.BLACK);
            }
            // The configured distance unit index picks the row of the factor and label tables in
            // displayDistanceConverter.
            vDistToMyPos.setText(displayDistanceConverter(distToMyPos, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS)));
        }


        // set vessel details main values
        vTitle.setText(aisMarker.vesselName);

        // A zero IMO or MMSI is treated as absent and shown as N/A.
        if (aisMarker.vesselIMO != 0) {
            vImoV.setText(String.valueOf(aisMarker.vesselIMO));
        } else vImoV.setText("N/A");

        if (aisMarker.vesselMMSI != 0) {
            vMmsiV.setText(String.valueOf(aisMarker.vesselMMSI));
        } else vMmsiV.setText("N/A");

        // Headings of 511 and above are shown as N/A; in AIS, 511 means heading not available.
        if (aisMarker.vesselHeading < 511) {
            vHeadingV.setText(String.valueOf(aisMarker.vesselHeading));
        } else vHeadingV.setText("N/A");

        vDestinationV.setText(aisMarker.vesselDest);

        // set details view values
        vCallSignV.setText(aisMarker.vesselCallSign);
        // lat and lon return null for an unknown coordinate unit or after a caught exception, and
        // TextView shows null text as empty.
        vLatV.setText(lat(aisMarker.vesselLatitude));
        vLonV.setText(lon(aisMarker.vesselLongitude));
        // Course, draught and speed are appended as stored, each with its unit suffix.
        vCogV.setText(aisMarker.vesselCog + "º");
        vDraughtV.setText(aisMarker.vesselDraught + " m");
        vSpeedV.setText(aisMarker.vesselSpeed + " kn");

        // The overall size needs a nonzero bow or stern reference and a nonzero port or starboard
        // reference. The left-to-right + adds A and B as numbers before the string starts, so
        // A=100, B=20, C=10, D=12 gives "120 x 22 m"; without its parentheses the port/starboard
        // sum would read "120 x 1012".
        if ((aisMarker.vessel_A_Dimension_Bow != 0 || aisMarker.vessel_B_Dimension_Stern != 0) && (aisMarker.vessel_C_Dimension_Port != 0 || aisMarker.vessel_D_Dimension_Starboard != 0)) {
            vDimensionV.setText(aisMarker.vessel_A_Dimension_Bow + aisMarker.vessel_B_Dimension_Stern + " x " + (aisMarker.vessel_C_Dimension_Port + aisMarker.vessel_D_Dimension_Starboard) + " m");
        } else vDimensionV.setText("N/A");

        // Each reference-point distance is shown on its own, with zero meaning not reported.
        if (aisMarker.vessel_A_Dimension_Bow == 0) {
            vDim_A_Value.setText("N/A");
        } else vDim_A_Value.setText(aisMarker.vessel_A_Dimension_Bow + " meters");

        if (aisMarker.vessel_B_Dimension_Stern == 0) {
            vDim_B_Value.setText("N/A");
        } else vDim_B_Value.setText(aisMarker.vessel_B_Dimension_Stern + " meters");

        if (aisMarker.vessel_C_Dimension_Port == 0) {
            vDim_C_Value.setText("N/A");
        } else vDim_C_Value.setText(aisMarker.vessel_C_Dimension_Port + " meters");

        if (aisMarker.vessel_D_Dimension_Starboard == 0) {
            vDim_D_Value.setText("N/A");
        } else vDim_D_Value.setText(aisMarker.vessel_D_Dimension_Starboard + " meters");

        // vessel details already formatted in the marker
        if (whichDetailsView == 1) {
            // getVesselDetails is not run here, so the four instance fields are left as they were;
            // show-on-map is blanked and disabled, so this view offers no jump to the vessel.
            vType.setText(aisMarker.vesselTypeDesc);
            vNavSatV.setText(aisMarker.vesselNAVSAT);
            vEtaV.setText(aisMarker.vesselETA);
            vLastReportV.setText(aisMarker.vesselTime);
            vShowOnMap.setText("");
            vShowOnMap.setEnabled(false);
        }
        // format vessel details from the marker's raw values
        else {
            // Must run before the four setText calls below, because it fills vesselTypeDesc,
            // vesselNAVSAT, vesselETA and vesselTime.
            getVesselDetails(aisMarker);
            vType.setText(vesselTypeDesc);
            vNavSatV.setText(vesselNAVSAT);
            vEtaV.setText(vesselETA);
            vLastReportV.setText(vesselTime);
            vShowOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Centres on the vessel at zoom 15 and closes the dialog before notifying the
                    // captured callback, so the callback always runs with the dialog already
                    // dismissed.
                    LatLng latLng = new LatLng(aisMarker.vesselLatitude, aisMarker.vesselLongitude);
                    MainActivity.mapView.setCenter(latLng);
                    MainActivity.mapView.setZoom(15f);
                    MainActivity.aisDetailsDialog.dismiss();
                    finalShowOnMapButton.showOnMapButtonClicked();
                }
            });
        }
        return view;
    }


    /**
     * Converts latitude from Double to String and add "N" or "S" sufix according to number
     *
     * @param number is double number to convert as latitude
     * @return number formatted according to the selected coordinate units, or null
     */
    public static String lat(double number) {

        // The coordinate unit setting is re-read for each branch test. Values other than 0, 1 and
        // 2 fall through to return null. Degrees use the absolute value, and the hemisphere letter
        // comes from the sign.
        try {
            // Degrees° Minutes' Seconds" Direction
            if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0) {
                // Minutes and seconds are truncated, not rounded. Example: -33.5 gives abs 33.5,
                // degrees 33, minutes (int)(2010.0) % 60 = 30, seconds (int)(120600.0) % 60 = 0,
                // so the text is 33º30'0" S with a trailing space.
                return (int) (number < 0 ? number * -1 : number * 1) + "º" + (int) ((number < 0 ? number * -1 : number * 1) * 60) % 60 + "'" + (int) ((number < 0 ? number * -1 : number * 1) * 3600) % 60 + "\" " + (number > 0 ? "N" : "S") + " ";
            }

            // Degrees° Decimal minutes Direction
            else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {

                // EN language number format
                if (Locale.getDefault().getLanguage().equals("en")) {
                    // Minutes are the fractional degrees times 60, taken mod 60 and printed with
                    // four decimals, so 12.25 gives 735 % 60 = 15 and the text 12º15.0000' N.
                    return (int) (number < 0 ? number * -1 : number * 1) + "º" + String.format(Locale.getDefault(), "%.4f", ((number < 0 ? (number * -1) : number * 1) * 60) % 60) + "' " + (number > 0 ? "N" : "S") + " ";
                }

                // other language with , decimal separator
                else {
                    // In other locales the fraction of the minutes is cut out after the decimal
                    // separator and rejoined with a dot, so the shown value always uses a dot.
                    String n = String.format(Locale.getDefault(), "%.4f", ((number < 0 ? (number * -1) : number * 1) * 60) % 60);
                    // The split accepts either separator. part1[1] holds the four fraction digits,
                    // while the whole minutes are recomputed by truncation instead of taken from
                    // part1[0]. Under a comma locale, 12.25 formats as 15,0000 and is rebuilt as
                    // 12º15.0000' N.
                    String[] part1 = n.split("[,.]");
                    return (int) (number < 0 ? number * -1 : number * 1) + "º" +

                            (int) ((number < 0 ? number * -1 : number * 1) * 60) % 60 + "." + part1[1] + "' " + (number > 0 ? "N" : "S") + " ";
                }
                // Decimal degrees
            } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {

                // EN language number format
                if (Locale.getDefault().getLanguage().equals("en")) {
                    // Signed decimal degrees with six places and no hemisphere letter: -33.5 gives
                    // -33.500000.
                    return String.format(Locale.getDefault(), "%.6f", number);
                }

                // other language with , decimal separator
                else {
                    // Rejoins the integer and fraction parts around a dot. A locale whose
                    // formatted number has no comma yields a single part, and the index exception
                    // that follows is caught and gives null.
                    String[] part1 = String.format(Locale.getDefault(), "%.6f", number).split(",");
                    return part1[0] + "." + part1[1];
                }

            }
        } catch (Exception e) {
            // Any exception in the formatting is printed and swallowed, and control falls through
            // to return null.
            System.out.println("Exception");
        }
        return null;
    }


    /**
     * Converts longitude from Double to String and add "E" or "W" sufix according to number
     *
     * @param number is double number to convert as longitude
     * @return number formatted according to the selected coordinate units, or null
     */
    public static String lon(double number) {
        // Same three formats as lat, but the whole degrees are taken mod 180 and the E or W suffix
        // has no trailing space.
        try {
            // Degrees° Minutes' Seconds" Direction
            if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0) {
                // -122.75 gives degrees 122, minutes (int)(7365.0) % 60 = 45 and seconds
                // (int)(441900.0) % 60 = 0, producing 122º45'0" W.
                return (int) ((number < 0 ? number * -1 : number * 1) % 180) + "º" + (int) ((number < 0 ? number * -1 : number * 1) * 60) % 60 + "'" + (int) ((number < 0 ? number * -1 : number * 1) * 3600) % 60 + "\" " + (number > 0 ? "E" : "W");
            }
            // Degrees° Decimal minutes Direction
            else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {
                // EN language number format
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return (int) ((number < 0 ? number * -1 : number * 1) % 180) + "º" + String.format(Locale.getDefault(), "%.4f", ((number < 0 ? (number * -1) : number * 1) * 60) % 60) + "' " + (number > 0 ? "E" : "W");
                }

                // other language with , decimal separator
                else {
                    String n = String.format(Locale.getDefault(), "%.4f", ((number < 0 ? (number * -1) : number * 1) * 60) % 60);
                    // Same dot rebuild as lat's decimal-minute branch: the fraction digits come
                    // from the formatted text and the whole minutes from truncation.
                    String[] part1 = n.split("[,.]");
                    return (int) ((number < 0 ? number * -1 : number * 1) % 180) + "º" + (int) ((number < 0 ? number * -1 : number * 1) * 60) % 60 + "." + part1[1] + "' " + (number > 0 ? "E" : "W");
                }

                // Decimal degrees
            } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {

                // EN language number format
                if (Locale.getDefault().getLanguage().equals("en")) {
                    return String.format(Locale.getDefault(), "%.6f", number);
                }
                // other language with , decimal separator
                else {
                    String[] part1 = String.format(Locale.getDefault(), "%.6f", number).split(",");
                    return part1[0] + "." + part1[1];
                }

            }
        } catch (Exception e) {
            System.out.println("Lon exception");
        }
        return null;
    }


    /**
     * Builds the vessel details strings (ETA, last report time, navigation status
     * and vessel type) from the marker's raw values
     *
     * @param aisMarker is a ref to vessel details object
     */
    private void getVesselDetails(AisMarker aisMarker) {
        // Copies the marker fields into locals. eta and time are then rewritten into display form
        // and stored in the instance fields that init reads.
        String eta = aisMarker.vesselETA;
        int type = aisMarker.vesselType;
        String navSat = aisMarker.vesselNAVSAT;
        String time = aisMarker.vesselTime;

        SimpleDateFormat sdf0, sdf1, sdf2;
        // tmpDate0 stays null unless the last report time survives both parsing steps, which
        // decides below between formatted and raw output.
        Date date0, tmpDate0 = null;

        // build vessel ETA
        if (eta != null) {
            if (eta.equalsIgnoreCase("00-00 00:00")) {
                vesselETA = "N/A";
            } else {
                // SimpleDateFormat is lenient by default, so a zero month or day still parses, and
                // the hour and minute of the resulting Date are used below.
                sdf0 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                date0 = null;
                try {
                    date0 = sdf0.parse(eta);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // The N/A set here is replaced further down by the raw eta text. On a parse
                    // failure the shown ETA is therefore that text, with tomorrow's date in front
                    // when it starts with 00-00.
                    vesselETA = "N/A";
                }

                // An ETA with no month or day keeps only its time and is dated tomorrow from the
                // device calendar, as abbreviated month, day, a comma and the time. Any other ETA
                // is reformatted to the same pattern from its own month and day, with the numeric
                // month turned into its abbreviated name.
                if (eta.startsWith("00-00")) {
                    sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    if (date0 != null) eta = sdf1.format(date0);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    Date tomorrow = cal.getTime();
                    SimpleDateFormat date = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    eta = date.format(tomorrow) + ", " + eta;
                } else {
                    sdf2 = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
                    if (date0 != null) eta = sdf2.format(date0);
                }
                vesselETA = eta;
            }
        } else vesselETA = "N/A";

        // build vesselTime diff
        vesselTimeInMillis = getVesselLastReportTimeDiff(time);

        // build last report time
        if (time != null) {
            // The report time is read as GMT, then round-tripped through a UTC text form back to a
            // Date. It is finally printed by sdf2_2, which has no zone set and so uses the
            // device's default zone: a report at 12:00 GMT shows as 14:00 on a device two hours
            // ahead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = sdf.parse(time);
                try {
                    SimpleDateFormat sdf2_1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
                    sdf2_1.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String tmp = date != null ? sdf2_1.format(date) : null;
                    if (tmp != null) {
                        tmpDate0 = sdf2_1.parse(tmp);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf2_2 = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault());
            // If either parse failed, tmpDate0 is null and the raw report string is shown. When
            // time is null this block is skipped, and vesselTime keeps whatever this instance last
            // stored.
            time = "" + (tmpDate0 != null ? sdf2_2.format(tmpDate0) : time);
            vesselTime = time;
        }

            // build nav sat string
            if (navSat.equalsIgnoreCase("0")) {
                // Navigational status codes 0 to 8 and 14 get a text; 9 to 13 and 15 become N/A;
                // any other string is shown unchanged.
                vesselNAVSAT = "Under way using engine";
            } else if (navSat.equalsIgnoreCase("1")) {
                vesselNAVSAT = "At anchor";
            } else if (navSat.equalsIgnoreCase("2")) {
                vesselNAVSAT = "Not under command";
            } else if (navSat.equalsIgnoreCase("3")) {
                vesselNAVSAT = "Restricted manoeuverability";
            } else if (navSat.equalsIgnoreCase("4")) {
                vesselNAVSAT = "Constrained by her draught";
            } else if (navSat.equalsIgnoreCase("5")) {
                vesselNAVSAT = "Moored";
            } else if (navSat.equalsIgnoreCase("6")) {
                vesselNAVSAT = "Aground";
            } else if (navSat.equalsIgnoreCase("7")) {
                vesselNAVSAT = "Engaged in Fishing";
            } else if (navSat.equalsIgnoreCase("8")) {
                vesselNAVSAT = "Under way sailing";
            } else if (navSat.equalsIgnoreCase("9") || navSat.equalsIgnoreCase("10") || navSat.equalsIgnoreCase("11") || navSat.equalsIgnoreCase("12") || navSat.equalsIgnoreCase("13") || navSat.equalsIgnoreCase("15")) {
                vesselNAVSAT = "N/A";
            } else if (navSat.equalsIgnoreCase("14")) {
                vesselNAVSAT = "AIS-SART is active";
            } else vesselNAVSAT = navSat;

            // build vessel type
            if (type >= 70 && type <= 79) {
                // Type codes are tested in this order: 70-79 Cargo, 30 Fishing, 40-49 High speed
                // craft, a mixed group resolved by the inner chain, 60-69 Passenger, 36 or 37, 35,
                // 51 or 55, and 80-89 Tanker. Codes outside every range, such as 0-19, 38, 39 or
                // 99, become Other Vessels.
                vesselTypeDesc = "Cargo";
            } else if (type == 30) {
                vesselTypeDesc = "Fishing";
            } else if (type >= 40 && type <= 49) {
                vesselTypeDesc = "High speed craft";
            } else if ((type >= 20 && type <= 29) || (type >= 31 && type <= 34) || type == 50 || (type >= 52 && type <= 54) || (type >= 56 && type <= 59) || (type >= 90 && type <= 98)) {
                // Inside the mixed group, only 20-29 are 29 or below. Codes 90-98 match none of
                // the inner tests and end as Other Type, a different text from the outer Other
                // Vessels.
                if (type <= 29) {
                    vesselTypeDesc = "Wing in ground (WIG)";
                } else if (type == 31 || type == 32) {
                    vesselTypeDesc = "Towing";
                } else if (type == 33) {
                    vesselTypeDesc = "Dredging or underwater ops";
                } else if (type == 34) {
                    vesselTypeDesc = "Diving ops";
                } else if (type == 50) {
                    vesselTypeDesc = "Pilot Vessel";
                } else if (type == 52) {
                    vesselTypeDesc = "Tug";
                } else if (type == 53) {
                    vesselTypeDesc = "Port Tender";
                } else if (type == 54) {
                    vesselTypeDesc = "Anti-pollution equipment";
                } else if (type == 56 || type == 57) {
                    vesselTypeDesc = "Spare - Local Vessel";
                } else if (type == 58) {
                    vesselTypeDesc = "Medical Transport";
                } else if (type == 59) {
                    vesselTypeDesc = "Noncombatant ship according to RR Resolution No. 18";
                } else vesselTypeDesc = "Other Type";
            } else if (type >= 60 && type <= 69) {
                vesselTypeDesc = "Passenger";
            } else if (type == 36 || type == 37) {
                if (type == 36) {
                    vesselTypeDesc = "Sailing";
                } else {
                    vesselTypeDesc = "Pleasure Craft";
                }
            } else if (type == 35 || type == 51 || type == 55) {
                if (type == 35) {
                    vesselTypeDesc = "Military ops";
                } else if (type == 51) {
                    vesselTypeDesc = "Search and Rescue vessel";
                } else {
                    vesselTypeDesc = "Law Enforcement";
                }
            } else if (type >= 80 && type <= 89) {
                vesselTypeDesc = "Tanker";
            } else {
                vesselTypeDesc = "Other Vessels";
            }
    }

    /**
     * Gets vessel last report time from current time and returns time difference
     * in milliseconds.
     *
     * @param timeStr string timeDate for last report time
     * @return long timeDiff
     */
    private static long getVesselLastReportTimeDiff(String timeStr) {
        // getTimeInMillis gives epoch milliseconds, so the Calendar's GMT zone does not change the
        // value.
        Calendar timeInMillis = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long currentTimeInMillis = timeInMillis.getTimeInMillis();
        Date tmpDate0 = null;

        if (timeStr != null) {
            Date date = null;
            try {
                // Parses the report as GMT, then formats and reparses it through a UTC text form.
                // Only a successful second parse updates the static vesselTimeInMillis.
                SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sdfLocal.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = sdfLocal.parse(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String tmp = date != null ? sdf1.format(date) : null;
                tmpDate0 = tmp != null ? sdf1.parse(tmp) : null;

                if (tmpDate0 != null) {
                    vesselTimeInMillis = tmpDate0.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Returns now minus the report time, so a report 90 seconds old gives 90000. With a
            // null time the current epoch time itself is returned, and the caller stores that as
            // the age.
            return currentTimeInMillis - vesselTimeInMillis;
        } else return currentTimeInMillis;
    }

    /**
     * Depending on unit of measure chosen, displays distance
     *
     * @param m          is distance in meters
     * @param distUnitId select distance measure option
     * @return string: decorated distance value for user observation according Selected Unit
     */
    private String displayDistanceConverter(float m, int distUnitId) {
        String dx;

        // value is the distance on the chosen unit's main scale: metres times distMf[unit][0].
        // Column 1 of the same row rescales it for display with label column 0.
        double value = m * mCtx.distMf[distUnitId][0];

        // Three bands set the rounding and the label: below 0.1, 0.1 to 10, and above 10. In the
        // lowest band, unit 3 keeps the main scale rounded to two decimals, so 0.046 becomes 0.05
        // with label column 0; other units switch to the column 1 factor and round to a whole
        // number.
        if (value < 0.1) {
            // very short distances: small unit
            if (distUnitId == 3) {
                dx = (double) Math.round(value * 100d) / 100d + mCtx.distUnits[distUnitId][0];
            } else {
                dx = Math.round(value * mCtx.distMf[distUnitId][1]) + mCtx.distUnits[distUnitId][0];
            }
        } else if (value >= 0.1 && value <= 10) {
            // Unit 0 keeps the column 1 factor and label column 0 up to a value of 1, so it shows
            // one decimal with label column 1 only above 1.
            if (value <= 1 && distUnitId == 0) {
                dx = Math.round(value * mCtx.distMf[distUnitId][1]) + mCtx.distUnits[distUnitId][0];
            } else {
                // round to 1 decimal: 3.22 --> 3.2
                dx = (double) Math.round(value * 10d) / 10d + mCtx.distUnits[distUnitId][1];
            }
        } else {
            // Above 10 no decimals are kept; exactly 10 still falls in the middle band and shows
            // as 10.0.
            dx = Math.round(value) + mCtx.distUnits[distUnitId][2]; // 15.3 --> 15
        }

        return dx;
    }
}
