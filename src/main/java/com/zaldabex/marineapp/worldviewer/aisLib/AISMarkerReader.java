/*
 * Walks a database cursor row by row and turns each row into an AisMarker with display-ready text
 * and an icon index. Call gotoNext and check that it returns true before each getMarker, which
 * reads the current row by fixed column positions 0 to 19 and skips column 8. getMarker fills in
 * name, destination, ETA, call sign, last-report time and navigation-status text. The report age
 * goes into static fields shared by every reader. That age, together with speed and at-anchor
 * status, then picks the vessel category and one of six icons for it.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.database.Cursor;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AISMarkerReader {
	private Cursor stmt;
	/**
	 * False until the first gotoNext, which must position with moveToFirst instead of moveToNext.
	 */
	private boolean started;
	/**
	 * Static, so one value is shared by all readers. getMarker resets and recomputes them for each
	 * row before the icon choice reads vesselTimeDiff.
	 */
	private static long vesselTimeInMillis, vesselTimeDiff;

	public AISMarkerReader(Cursor s) {
		stmt = s;
		started = false;
	}

	/**
	 * The first call moves to the first row and later calls advance. Returns false for an empty
	 * cursor or once past the last row.
	 */
	public boolean gotoNext() {
		boolean flag;
		if (started) {
			flag = stmt.moveToNext();
		} else {
			flag = stmt.moveToFirst();
			started = true;
		}
		return flag;
	}

	/**
	 * Reads only the current row, so gotoNext must have returned true first.
	 */
	public AisMarker getMarker() {
		AisMarker entry = new AisMarker();
		entry.vesselMMSI = stmt.getInt(0);
		String vesselName = stmt.getString(1);
		String vesselLastReportTime = stmt.getString(2);

		// Latitude comes from column 4 and longitude from column 3, the reverse of column order.
		double lati = stmt.getDouble(4);
		double longi = stmt.getDouble(3);
		int vesselCOG = stmt.getInt(5);
		float vesselSpeed = stmt.getFloat(6);
		int vesselHeading = stmt.getInt(7);

        int vesselNAVSAT = stmt.getInt(9);
		int vesselIMO = stmt.getInt(10);
		String vesselCallSign = stmt.getString(11);
		int vesselType = stmt.getInt(12);
		int vesselDimensionA = stmt.getInt(13);
		int vesselDimensionB = stmt.getInt(14);
		int vesselDimensionC = stmt.getInt(15);
		int vesselDimensionD = stmt.getInt(16);
		float vesselDraught = stmt.getFloat(17);
		String vesselDest = stmt.getString(18);
		String vesselETA = stmt.getString(19);

        // A null name becomes an empty string rather than "N/A".
        if (vesselName != null) {
            entry.vesselName = vesselName;
        } else {
            entry.vesselName = "";
        }

        // A null or empty destination is shown as "N/A".
        if (vesselDest != null) {
            if (vesselDest.isEmpty() == false && vesselDest.equalsIgnoreCase("") == false) {
                entry.vesselDest = vesselDest;
            } else {
                entry.vesselDest = "N/A";
            }
        } else {
            entry.vesselDest = "N/A";
        }

        entry.vesselSpeed = vesselSpeed;
		entry.vesselCog = vesselCOG;
		entry.vesselLatitude = lati;
		entry.vesselLongitude = longi;
		entry.loc = new LatLng(lati, longi);
		entry.vesselDraught = vesselDraught;
		entry.vesselHeading = vesselHeading;
		entry.vesselIMO = vesselIMO;
		entry.vessel_A_Dimension_Bow = vesselDimensionA;
		entry.vessel_B_Dimension_Stern = vesselDimensionB;
		entry.vessel_C_Dimension_Port = vesselDimensionC;
		entry.vessel_D_Dimension_Starboard = vesselDimensionD;

        Date vesselLTime = null;
        if (vesselETA != null) {
            // An all-zero ETA means none was reported.
            if (vesselETA.equalsIgnoreCase("00-00 00:00")) {
                entry.vesselETA = "N/A";
            } else {
                // The pattern has no year, so the parsed date falls in 1970. Only month, day, hour
                // and minute are used from it.
                SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                try {
                    vesselLTime = dateFormater.parse(vesselETA);
                } catch (ParseException e) {
                    e.printStackTrace();
                    entry.vesselETA = "N/A";
                }
                
                // Month and day "00-00" means only a time was given. SimpleDateFormat is lenient
                // by default, so it still parses. For example, "00-00 14:30" ends up as tomorrow's
                // month and day followed by ", 14:30".
                if (vesselETA.startsWith("00-00")) {
                	SimpleDateFormat dformatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String vesselRESDT;
                    if (vesselLTime != null) {
                        vesselRESDT = dformatter.format(vesselLTime);
                    } else {
                        vesselRESDT = vesselETA;
                    }

                    // No date given: show tomorrow's date with the reported time
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    vesselLTime = calendar.getTime();

                    SimpleDateFormat dformatter1 = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    String vesselRESDATE = dformatter1.format(vesselLTime);

                    entry.vesselETA = vesselRESDATE + ", " + vesselRESDT;
                } else {
                    // For example, "03-15 08:00" becomes "Mar 15, 08:00" in an English locale. If
                    // parsing fails, the raw text is kept.
                    SimpleDateFormat dformatter = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
                    if (vesselLTime != null) {
                        entry.vesselETA = dformatter.format(vesselLTime);
                    } else {
                        entry.vesselETA = vesselETA;
                    }
                }
            }
        } else {
            entry.vesselETA = "N/A";
        }
		
		if (vesselCallSign != null) {
			entry.vesselCallSign = vesselCallSign;
		} else {
			entry.vesselCallSign = "N/A";
		}

		// Reset so that a failed parse in the helper gives a time of 0 rather than the previous
		// row's time.
		vesselTimeInMillis = 0;
		// The return value is unused; the icon choice below reads the static vesselTimeDiff
		// instead.
		getVesselLastReportTimeDiff(vesselLastReportTime);
		
		if(vesselLastReportTime != null)	{
			Date timeStatusChanged = null;
			// Server report times are "yyyy-MM-dd HH:mm:ss" in GMT. After a round trip through a
			// UTC pattern, they are shown in the device's default zone as "MMM dd,yyyy HH:mm". If
			// parsing fails, the raw string is shown.
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
			try {
				dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date serverLastReportTime = dateFormater.parse(vesselLastReportTime);
				
				try {
					SimpleDateFormat CDateFormater = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
					CDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
	
					String strTimeStatusChanged = null;
					if (serverLastReportTime != null) {
						strTimeStatusChanged = CDateFormater.format(serverLastReportTime);
					}
					if (strTimeStatusChanged != null) {
						timeStatusChanged = CDateFormater.parse(strTimeStatusChanged);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat lastTimeFormater = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault());

			entry.vesselTime = "" + ((timeStatusChanged != null) ? lastTimeFormater.format(timeStatusChanged) : vesselLastReportTime);
		}
		// Maps AIS navigation status codes to text. Codes 5 and 6 are fixed English strings, while
		// 9 to 13 and 15 give "N/A". Any value outside 0 to 15 leaves vesselNAVSAT unset. The
		// numeric status is still used below, where 1 marks a vessel as stationary.
		if(vesselNAVSAT==0)	{
			// Needs MainActivity.mainactivity to be non-null for the resource lookup.
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.under_way_using_engine);
		}
		else if(vesselNAVSAT==1)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.at_anchor);
		}
		else if(vesselNAVSAT==2)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.not_under_command);
		}
		else if(vesselNAVSAT==3)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.restricted_manoeuverability);
		}
		else if(vesselNAVSAT==4)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.constrained_by_her_draught);
		}
		else if(vesselNAVSAT==5)	{
			entry.vesselNAVSAT = "Moored";
		}
		else if(vesselNAVSAT==6)	{
			entry.vesselNAVSAT = "Aground";
		}
		else if(vesselNAVSAT==7)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.engaged_in_fishing);
		}
		else if(vesselNAVSAT==8)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.under_way_sailing);
		}
		else if(vesselNAVSAT>=9 && vesselNAVSAT<=13)	{
			entry.vesselNAVSAT = "N/A";
		}
		else if(vesselNAVSAT==14)	{
			entry.vesselNAVSAT = MainActivity.mainactivity.getResources().getString(R.string.AIS_SART_is_active);
		}
		else if(vesselNAVSAT==15)	{
			entry.vesselNAVSAT = "N/A";
		}

        // Each category has six icons: stationary or moving, times report age. Age bands are under
        // 30 min (1800000 ms), 30 min to 3 h (10800000 ms), and over 3 h. An age of exactly
        // 1800000 or 10800000 falls into the under-30-min icon. Stationary means speed at most
        // 0.5, speed at least 102.4, or status 1. For example, cargo type 72 at speed 12 with a
        // report 3600000 ms old is moving and in the middle band, so it gets icon 1.
        int mIcon = 0;
        /* Determine vessel category and icon from the AIS ship type, motion and report age
           (30 min to 3 h old, older than 3 h, or recent) */
        if((vesselType>=70) && (vesselType<=79)) {    //Category Cargo
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 3;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 37;
                } else {
                    mIcon = 2;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 1;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 36;
                } else {
                    mIcon = 0;
                }
            }
            entry.vesselType = 0;
            entry.vesselTypeDesc = "Cargo";
        }
        else if((vesselType==30)) {    //Category Fishing vessels
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 7;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 39;
                } else {
                    mIcon = 6;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 5;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 38;
                } else {
                    mIcon = 4;
                }
            }
            entry.vesselType = 5;
            entry.vesselTypeDesc = "Fishing";
        }
        else if((vesselType>=40) && (vesselType<=49)) {   //Category High Speed Craft
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 11;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 41;
                } else {
                    mIcon = 10;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 9;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 40;
                } else {
                    mIcon = 8;
                }
            }
            entry.vesselType = 3;
            entry.vesselTypeDesc = "High speed craft";
        } else if((vesselType>=20) && (vesselType<=29) || (vesselType>=31) && (vesselType<=34) || (vesselType ==50) || (vesselType>=52) && (vesselType<=54) || (vesselType>=56) && (vesselType<=59) || (vesselType>=90) && (vesselType<=98)) {  //Category WIG, towing, tugs, pilots and other special craft
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 15;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 43;
                } else {
                    mIcon = 14;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 13;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 42;
                } else {
                    mIcon = 12;
                }
            }
            entry.vesselType = 7;
            if ((vesselType >= 20) && (vesselType <= 29)) {
                entry.vesselTypeDesc = "Wing in ground (WIG)";
            } else if ((vesselType == 31) || (vesselType == 32)) {
                entry.vesselTypeDesc = "Towing";
            } else if (vesselType == 33) {
                entry.vesselTypeDesc = "Dredging or underwater ops";
            } else if (vesselType == 34) {
                entry.vesselTypeDesc = "Diving ops";
            } else if (vesselType == 50) {
                entry.vesselTypeDesc = "Pilot Vessel";
            } else if (vesselType == 52) {
                entry.vesselTypeDesc = "Tug";
            } else if (vesselType == 53) {
                entry.vesselTypeDesc = "Port Tender";
            } else if (vesselType == 54) {
                entry.vesselTypeDesc = "Anti-pollution equipment";
            } else if ((vesselType == 56) || (vesselType == 57)) {
                entry.vesselTypeDesc = "Spare - Local Vessel";
            } else if (vesselType == 58) {
                entry.vesselTypeDesc = "Medical Transport";
            } else if (vesselType == 59) {
                entry.vesselTypeDesc = "Noncombatant ship according to RR Resolution No. 18";
            } else {
                entry.vesselTypeDesc = "Other Type";
            }
        } else if((vesselType>=60) && (vesselType<=69)) {  //Category Passenger
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 19;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 45;
                } else {
                    mIcon = 18;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 17;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 44;
                } else {
                    mIcon = 16;
                }
            }
            entry.vesselType = 2;
            entry.vesselTypeDesc = "Passenger";
        } else if((vesselType==36) || (vesselType==37)) {  // Yachts Sailing
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 23;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 47;
                } else {
                    mIcon = 22;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 21;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 46;
                } else {
                    mIcon = 20;
                }
            }
            entry.vesselType = 4;
            if (vesselType == 36) {
                entry.vesselTypeDesc = "Sailing";
            } else {
                entry.vesselTypeDesc = "Pleasure Craft";
            }
        } else if((vesselType==35) || (vesselType==51) || (vesselType==55)) {  // Category SAR / Military
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 27;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 49;
                } else {
                    mIcon = 26;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 25;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 48;
                } else {
                    mIcon = 24;
                }
            }
            entry.vesselType = 6;
            if(vesselType == 35) {
                entry.vesselTypeDesc = "Military ops";
            } else if(vesselType == 51) {
                entry.vesselTypeDesc = "Search and Rescue vessel";
            } else {
                entry.vesselTypeDesc = "Law Enforcement";
            }
        } else if((vesselType>=80) && (vesselType<=89))   {   // Category Tanker
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 31;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 51;
                } else {
                    mIcon = 30;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 29;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 50;
                } else {
                    mIcon = 28;
                }
            }
            entry.vesselType = 1;
            entry.vesselTypeDesc = "Tanker";
        } else {
            if ((vesselSpeed <= 0.5) || (vesselSpeed >= 102.4) || vesselNAVSAT == 1) {  // Other Vessels
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 35;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 53;
                } else {
                    mIcon = 34;
                }
            } else {
                if (vesselTimeDiff > 1800000 && vesselTimeDiff < 10800000) {
                    mIcon = 33;
                } else if (vesselTimeDiff > 10800000) {
                    mIcon = 52;
                } else {
                    mIcon = 32;
                }
            }
            entry.vesselType = 8;
            entry.vesselTypeDesc = "Other Vessels";
        }
        // The icon index runs from 0 to 53.
        entry.vesselIcon = mIcon;
		return entry;
	}

	/**
	 * Age of the last report in milliseconds: current epoch time minus the report's epoch time. A
	 * null report time sets the age to the full current epoch time, so it always lands in the
	 * over-3-h band. A failed parse leaves vesselTimeInMillis at the caller's 0 and gives the same
	 * result.
	 */
	private static long getVesselLastReportTimeDiff(String vLastRepertTime)	{
		// getTimeInMillis is epoch milliseconds, whatever the calendar's time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long GMTTimeInMillis = c.getTimeInMillis();
		Date serverLastReportTime = null;
		if (vLastRepertTime != null) {
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
				serverLastReportTime = dateFormater.parse(vLastRepertTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

            // Formatting and reparsing with the same UTC pattern keeps the instant to the second,
            // which the input already has.
            SimpleDateFormat CDateFormater = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault());
			CDateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));

            String strTimeStatusChanged = null;
			if (serverLastReportTime != null) {
				strTimeStatusChanged = CDateFormater.format(serverLastReportTime);
			}

			try {
				Date timeStatusChanged = null;
				if (strTimeStatusChanged != null) {
					timeStatusChanged = CDateFormater.parse(strTimeStatusChanged);
				}
				if (timeStatusChanged != null) {
					vesselTimeInMillis = timeStatusChanged.getTime();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// For example, a report 45 minutes old gives 2700000, which is in the 30-min-to-3-h
			// band.
			vesselTimeDiff = GMTTimeInMillis - vesselTimeInMillis;
		} else {
			vesselTimeDiff = GMTTimeInMillis;
		}
		return vesselTimeDiff;
	}
}
