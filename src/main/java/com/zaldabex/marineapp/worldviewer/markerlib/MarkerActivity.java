/*
 * Shows what lies at a map point whose coordinates arrive as the "markerLat" and "markerLon"
 * extras, and lets the user save that point as a destination waypoint. onCreate reverse-geocodes
 * the point. When the geocoder finds an address, a Places nearby search is queued on the shared
 * Volley queue, and parseLocationResult turns its answer into PlaceDetails entries that
 * placeDetailsDialog lists; otherwise getGeoNamesPlaceDetails shows only the country. The
 * set-as-destination button checks permission and GPS state, and may ask the location-settings API
 * for a resolution, before destinationdata stores a favourite and finishes. Results go back to
 * MainActivity with code 16 after a save and code 4 on back press or after AddMarker returns 3.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldabex.marineapp.worldviewer.AppController;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.googlePlaces.PlaceDetails;
import com.zaldabex.marineapp.worldviewer.googlePlaces.PlaceObectsListAdapter;
import com.zaldabex.marineapp.worldviewer.googlePlaces.ViewPagerAdapter;
import com.zaldabex.marineapp.worldviewer.locationListners.IBaseGpsListener;
import com.zaldabex.marineapp.worldviewer.weather.WeatherActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerActivity extends AppCompatActivity implements
		IBaseGpsListener, LocationListener, OnClickListener,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	/**
	 * Request code passed with the location permission request in requestGpsPermission.
	 */
	private static final int REQUEST_CAMERA = 0;
	/**
	 * Request code for AddMarker; onActivityResult matches it and forwards AddMarker's result code
	 * 3 to MainActivity.
	 */
	public static final int MARKERTOADDMARKER = 2;
	/**
	 * timeStamp1 is fixed once in onCreate, so name1 ("WP_" plus that stamp) reflects when this
	 * screen opened, not when the button was tapped.
	 */
	String name1, timeStamp1;
	Geocoder geocoder;
	/**
	 * Holds at most one entry, because getFromLocation is asked for a maximum of 1 result.
	 */
	List<Address> addresses;
	/**
	 * The launching intent's extras, forwarded unchanged to AddMarker and back to MainActivity;
	 * onCreate reads from them without a null check.
	 */
	Bundle extras;
	TextView latlng, setas, addmarker, current, Country, mark, mObjectDet;
	Double markerLat, markerLon;
	ListView mFeatureNameLV;
	LinearLayout land, mGoogleInfoLay;
	/**
	 * Shared by all places: onCreate fills the address fields from the first geocoder result, and
	 * the nearby-search and details callbacks overwrite several of them (mFeatureName, vicinity,
	 * rating, mUrl, mPhone), so their current values are whatever was written last.
	 */
	String rating, openNow, placeName, vicinity, mPlaceIdWebSite, mDay0,
			mDay1, mDay2, mDay3, mDay4, mDay5, mDay6, mPlaceIdOpenHours1,
			mAddressLine, mAdminArea, mSubAdminArea, mLocality, mSubLocality,
			mThoroughfare, mSubThoroughfare, mPremises, mCountryName,
			mPostalCode, mCountryCode, mPhone, mUrl;
	String mPhotoReference;
	List<String> referencelist = new ArrayList<>();
	/**
	 * One entry per nearby-search result, or a single geocoder-only entry for OVER_QUERY_LIMIT;
	 * item clicks index into it by list row position.
	 */
	ArrayList<PlaceDetails> placeDetailsList;
	/**
	 * Rebuilt on each placeDetailsDialog call and used as the backing list of the feature-name
	 * ListView.
	 */
	ArrayList<String> favPlaceName;
	/**
	 * Only the OVER_QUERY_LIMIT branch uses this field; the OK loop builds its own local entries.
	 */
	PlaceDetails placeDetails;
	String placeid, country, mFeatureName;
	/**
	 * Index of the photo shown in the pager: next wraps from the last photo back to 0, previous
	 * stops at 0.
	 */
	private int page = 0;
	/**
	 * Formatted once in onCreate: index 0 is the time with a leading space, index 1 is the weekday
	 * and full date used as the favourite's date.
	 */
	String[] dateParts;
	ViewPager viewPager;
	LinearLayout sc;
	TextView weatherForeCast;
	/**
	 * Screen width in pixels; checkNames sizes its dialog to 90% of it.
	 */
	float width;
	/**
	 * Request code for the location-settings resolution started in onConnected; handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_LOCATION = 199;
	LocationManager locationManager;
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	PendingResult<LocationSettingsResult> result;
	boolean click;

	/**
	 * Runs the whole lookup chain once per screen: geocoder first, then either Places search or
	 * GeoNames, all answered asynchronously through the request queue.
	 */
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Android O and later the status bar is drawn white with dark icons; older versions
		// hide it by going fullscreen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,
					R.color.white));
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_marker);
		sc = findViewById(R.id.linear1);
		latlng = findViewById(R.id.latlong);
		land = findViewById(R.id.layout1);
		mGoogleInfoLay = findViewById(R.id.mapdetailslay);
		mFeatureNameLV = findViewById(R.id.featurelist);
		mObjectDet = findViewById(R.id.moreobjects);
		weatherForeCast = findViewById(R.id.weatherForeCast);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		addmarker = findViewById(R.id.addMarkerButton);
		setas = findViewById(R.id.setasdest);
		weatherForeCast.setOnClickListener(this);
		addmarker.setOnClickListener(this);
		setas.setOnClickListener(this);
		mObjectDet.setOnClickListener(this);
		// getDouble returns 0.0 for a missing key, so absent extras silently place the marker at
		// 0,0.
		extras = getIntent().getExtras();
		markerLat = extras.getDouble("markerLat");
		markerLon = extras.getDouble("markerLon");
		Country = findViewById(R.id.country);
		click = extras.getBoolean("click");
		latlng.setText(MainActivity.lat((markerLat)) + "  "
				+ MainActivity.lon((markerLon)));
		geocoder = new Geocoder(this, Locale.getDefault());
		// The newline in the pattern is the split point, giving exactly two parts: " hh:mm" and
		// "EEE,dd MMMM yyyy" in English.
		dateParts = new SimpleDateFormat(" hh:mm"
				+ "\n" + "EEE,dd MMMM yyyy", Locale.ENGLISH).format(new Date())
				.split("\n");
		// Day, month, two-digit year and 12-hour time joined by underscores with no zero padding
		// on day, month or hour, so two screens opened in the same second get identical names.
		timeStamp1 = new SimpleDateFormat("d_M_yy_h:mm:ss_aa", Locale.getDefault()).format(new Date());
		placeDetailsList = new ArrayList<>();
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The info layout is hidden only when getAllNetworkInfo returns null; any non-null array,
		// even an empty one, keeps it visible.
		if (cm != null) {
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

			if (networkInfo != null) {
				land.setVisibility(View.VISIBLE);

			} else {
				// Hide layout as no Internet connection
				land.setVisibility(View.GONE);
			}
			// getFromLocation is synchronous and runs on the main thread here; an IOException (no
			// geocoder service), an out-of-range coordinate or a null result all land in the catch
			// below and leave the layouts as already set.
			try {
				addresses = geocoder.getFromLocation(markerLat, markerLon, 1);
				if (addresses.size() > 0) {
					mAddressLine = addresses.get(0).getAddressLine(0);
					mFeatureName = addresses.get(0).getFeatureName();
					mAdminArea = addresses.get(0).getAdminArea();
					mSubAdminArea = addresses.get(0).getSubAdminArea();
					mLocality = addresses.get(0).getLocality();
					mSubLocality = addresses.get(0).getSubLocality();
					mThoroughfare = addresses.get(0).getThoroughfare();
					mSubThoroughfare = addresses.get(0).getSubThoroughfare();
					mPremises = addresses.get(0).getPremises();
					mCountryName = addresses.get(0).getCountryName();
					mPostalCode = addresses.get(0).getPostalCode();
					mCountryCode = addresses.get(0).getCountryCode();
					mPhone = addresses.get(0).getPhone();
					mUrl = addresses.get(0).getUrl();
					// Nearby search limited to 20 metres around the marker and to
					// point_of_interest places.
					String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?"
							+ "location="
							+ markerLat
							+ ","
							+ markerLon
							+ "&radius=20"
							+ "&types=point_of_interest"
							+ "&key="
							+ getResources().getString(R.string.app_API_Key);
					// Any parse failure in the response, including a non-JSON body, is caught and
					// only printed, so no list is shown.
					StringRequest strReq = new StringRequest(Request.Method.GET,
							url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject result = new JSONObject(response);
								parseLocationResult(result);

							} catch (Exception e) {
								System.out.println("Exception");
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(MarkerActivity.this, "Problem Occured", Toast.LENGTH_SHORT).show();
							Log.e("HttpClient", "error: " + error.toString());
						}
					});
					// Country is hidden because the Places results fill the info layout instead;
					// parseLocationResult makes it visible again if it falls back to GeoNames.
					AppController.getInstance().addToRequestQueue(strReq);
					Country.setVisibility(View.GONE);
				} else {
					// No address for the point: skip Places entirely and show only the country
					// from GeoNames.
					mGoogleInfoLay.setVisibility(View.GONE);
					Country.setVisibility(View.VISIBLE);
					getGeoNamesPlaceDetails();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Each case runs a separate flow; only setasdest can end in a saved favourite.
		switch (v.getId()) {
		case R.id.setasdest:
			try {
				// Without fine-location permission, which GPS updates need, only the request is
				// made. The user has to tap again after granting it.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					requestGpsPermission();
				else {
					// Registers GPS updates with no time or distance threshold; the
					// LocationListener callbacks below are empty, and the registration is removed
					// in onDestroy.
					locationManager = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, this);

					// With the GPS provider off, a fresh GoogleApiClient (any previous one
					// disconnected) is connected so that onConnected can run the location-settings
					// check; with GPS on, the point is saved at once.
					if (!locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0, this);
						if (mGoogleApiClient != null)
							mGoogleApiClient.disconnect();
						mGoogleApiClient = new GoogleApiClient.Builder(this)
								.addApi(LocationServices.API)
								.addConnectionCallbacks(this)
								.addOnConnectionFailedListener(this).build();

						mGoogleApiClient.connect();

					} else {
						destinationdata();
					}
				}

			} catch (Exception e) {
				// Catches everything thrown above, such as a SecurityException or an
				// IllegalArgumentException when no GPS provider exists; a toast appears only when
				// MainActivity reports no GPS hardware, otherwise the failure is silent.
				if (!MainActivity.mainactivity.hasgpsindevice)
					Toast.makeText(MainActivity.mainactivity,
							R.string.no_gps_feature, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.addMarkerButton:
			// AddMarker gets every original extra plus add=true and markerListAdd=false; its
			// result comes back to onActivityResult.
			Intent i = new Intent(this, AddMarker.class);
			i.putExtras(extras);
			i.putExtra("add", true);
			i.putExtra("markerListAdd", false);
			startActivityForResult(i, MARKERTOADDMARKER);
			break;
		case R.id.weatherForeCast:
			Intent j = new Intent(this, WeatherActivity.class);
			j.putExtra("weatherLat", markerLat);
			j.putExtra("weatherLon", markerLon);
			startActivity(j);
			break;
		case R.id.moreobjects:
			// Lists every collected place in a translucent full-screen dialog; with no places only
			// a toast is shown.
			if (placeDetailsList.size() > 0) {
				View layout = getLayoutInflater().inflate(
						R.layout.placeobjectinfo, null);

				final Dialog builder = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);

				ListView list = layout.findViewById(R.id.objinfolist);
				PlaceObectsListAdapter adapter = new PlaceObectsListAdapter(
						this, placeDetailsList);
				list.setAdapter(adapter);
				builder.show();
			} else
				Toast.makeText(this,
						getResources().getString(R.string.no_files_found),
						Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * True when Double.parseDouble accepts the string: "12" and "3.5" give true, "Main St" gives
	 * false. A missing name (null, as the geocoder may give) is true as well, so that callers show
	 * the place name instead.
	 */
	public static boolean isFeatureNameNum(String str) {
		if (str == null) return true;
		// parseDouble trims surrounding whitespace and also accepts forms such as "1e3", "NaN",
		// "Infinity" or "12f", so those count as numeric too.
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Reads a Places nearby-search reply. OK builds one entry per result and lists them with key
	 * 1; OVER_QUERY_LIMIT builds one geocoder-only entry and lists it with key 2; ZERO_RESULTS,
	 * REQUEST_DENIED and any other status fall back to GeoNames. The "results" array is read
	 * before the status, so a reply without it throws here and no branch runs.
	 */
	private void parseLocationResult(JSONObject result) {
		try {

			JSONArray resultArray = result.getJSONArray("results");

			String status = result.getString("status");

			if (status.equalsIgnoreCase("OK")) {
				mGoogleInfoLay.setVisibility(View.VISIBLE);

				// Each iteration creates its own final PlaceDetails so that the details callback,
				// which arrives later, fills in the object for the same place that was added to
				// the list.
				for (int i = 0; i < resultArray.length(); i++) {

					final PlaceDetails placeDetails = new PlaceDetails();

					JSONObject place = resultArray.getJSONObject(i);

					if (!place.isNull("name")) {
						placeName = place.getString("name");
						placeDetails.setmPdGooglePlaceName(placeName);
					}
					if (!place.isNull("vicinity")) {
						vicinity = place.getString("vicinity");
						placeDetails.setmPdVicinity(vicinity);
					}

					if (!place.isNull("rating")) {
						rating = place.getString("rating");
						placeDetails.setmPdRating(rating);
					}
					if (!place.isNull("opening_hours")) {
						JSONObject opening_hours_obj = place
								.getJSONObject("opening_hours");
						// getString turns the JSON boolean into the text "true" or "false"; the
						// dialog later compares it with equalsIgnoreCase("true").
						openNow = opening_hours_obj.getString("open_now");
						placeDetails.setmPdOpenNow(openNow);
					}

					// Only places with a place_id get a details request; the reply mutates an
					// entry already in placeDetailsList, so a dialog opened before it arrives
					// shows only the nearby-search fields.
					if (!place.isNull("place_id")) {
						placeid = place.getString("place_id");

						String url = "https://maps.googleapis.com/maps/api/place/details/json?"
								+ "placeid="
								+ placeid
								+ "&key="
								+ getResources().getString(
										R.string.app_API_Key);

						StringRequest strReq = new StringRequest(
								Request.Method.GET, url,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										try {

											JSONObject result = new JSONObject(
													response);
											try {

												String status = result
														.getString("status");

												if (status
														.equalsIgnoreCase("OK")) {

													JSONObject place = result
															.getJSONObject("result");
													if (!place.isNull("name")) {
														mFeatureName = place
																.getString("name");
														placeDetails
																.setmPdFeatureName(mFeatureName);

													}
													if (!place
															.isNull("formatted_address")) {
														vicinity = place
																.getString("formatted_address");

														placeDetails
																.setmPdVicinity(vicinity);
													}

													if (!place.isNull("rating")) {
														rating = place
																.getString("rating");

														placeDetails
																.setmPdRating(rating);
													}

													if (!place.isNull("url")) {
														mUrl = place
																.getString("url");
														placeDetails
																.setmPdUrl(mUrl);
													}
													if (!place
															.isNull("website")) {
														mPlaceIdWebSite = place
																.getString("website");
														placeDetails
																.setmPdPlaceIdWebSite(mPlaceIdWebSite);
													}
													if (!place
															.isNull("international_phone_number")) {
														mPhone = place
																.getString("international_phone_number");
														placeDetails
																.setmPdPhone(mPhone);
													}

													if (!place
															.isNull("opening_hours")) {
														JSONObject opening_hours_obj = place
																.getJSONObject("opening_hours");
														openNow = opening_hours_obj
																.getString("open_now");
														// getString on the array yields its JSON text; the
														// dialog only checks this value for null to decide
														// whether to show the opening-hours block.
														mPlaceIdOpenHours1 = opening_hours_obj
																.getString("weekday_text");
														JSONArray weekdayobj = opening_hours_obj
																.getJSONArray("weekday_text");
														placeDetails.setmPdOpenNow(openNow);
														// Expects seven entries, Monday first; fewer throw a
														// JSONException caught below, which also skips the
														// photos further down.
														mDay0 = weekdayobj
																.getString(0);
														mDay1 = weekdayobj
																.getString(1);
														mDay2 = weekdayobj
																.getString(2);
														mDay3 = weekdayobj
																.getString(3);
														mDay4 = weekdayobj
																.getString(4);
														mDay5 = weekdayobj
																.getString(5);
														mDay6 = weekdayobj
																.getString(6);
														// Splitting on the day label keeps what follows it:
														// "Monday: 9:00 AM – 5:00 PM" splits into "" and "
														// 9:00 AM – 5:00 PM", and index 1 is stored. Text
														// without that exact English label yields one
														// element, and index 1 throws, which the outer catch
														// swallows.
														String[] Day0 = mDay0
																.split("Monday:");
														String[] Day1 = mDay1
																.split("Tuesday:");
														String[] Day2 = mDay2
																.split("Wednesday:");
														String[] Day3 = mDay3
																.split("Thursday:");
														String[] Day4 = mDay4
																.split("Friday:");
														String[] Day5 = mDay5
																.split("Saturday:");
														String[] Day6 = mDay6
																.split("Sunday:");
														placeDetails
																.setmPdMonday(Day0[1]);
														placeDetails
																.setmPdTuesday(Day1[1]);
														placeDetails
																.setmPdWednesday(Day2[1]);
														placeDetails
																.setmPdThursday(Day3[1]);
														placeDetails
																.setmPdFriday(Day4[1]);
														placeDetails
																.setmPdSaturday(Day5[1]);
														placeDetails
																.setmPdSunday(Day6[1]);
														placeDetails
																.setmPdPlaceIdOpenHours(mPlaceIdOpenHours1);
													}

													// Photo references are gathered into a new list for
													// this place only and become the pager's image URLs
													// when its dialog opens.
													if (!place.isNull("photos")) {
														JSONArray photoArr = place
																.getJSONArray("photos");
														List<String> referencelist = new ArrayList<>();
														for (int i = 0; i < photoArr
																.length(); i++) {
															JSONObject photoObj;
															photoObj = photoArr
																	.getJSONObject(i);

															mPhotoReference = photoObj
																	.getString("photo_reference");
															referencelist
																	.add(mPhotoReference);

														}
														placeDetails
																.setPhotoreferencelist(referencelist);
													}

												}
											} catch (JSONException e1) {

												e1.printStackTrace();
											}
										} catch (Exception e) {
											System.out.println("Exception");
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										Toast.makeText(MarkerActivity.this,
												"Problem Occured",
												Toast.LENGTH_SHORT).show();
										Log.e("HttpClient",
												"error: " + error.toString());
									}
								});

						AppController.getInstance().addToRequestQueue(strReq);

						// Set right after queuing, without waiting for the details reply.
						placeDetails.setmGmapPlaceID(placeid);
					}

					// Every entry gets the same geocoder address fields; mFeatureName is whatever
					// value the member holds when this line runs.
					placeDetails.setmPdFeatureName(mFeatureName);
					placeDetails.setmPdAddressLine(mAddressLine);
					placeDetails.setmPdAdminArea(mAdminArea);
					placeDetails.setmPdCountryCode(mCountryCode);
					placeDetails.setmPdCountryName(mCountryName);
					placeDetails.setmPdLocality(mLocality);
					placeDetails.setmPdPhone(mPhone);
					placeDetails.setmPdPostalCode(mPostalCode);
					placeDetails.setmPdPremises(mPremises);
					placeDetails.setmPdSubAdminArea(mSubAdminArea);
					placeDetails.setmPdSubLocality(mSubLocality);
					placeDetails.setmPdSubThoroughfare(mSubThoroughfare);
					placeDetails.setmPdThoroughfare(mThoroughfare);
					placeDetails.setmPdUrl(mUrl);
					placeDetailsList.add(placeDetails);

				}// end of for loop(places array loop)
				// Key 1 lists each entry by feature name, or by Google place name when the feature
				// name is numeric or missing.
				placeDetailsDialog(1);
			}// status is OK
			else if (status.equalsIgnoreCase("OVER_QUERY_LIMIT")) {
				// Quota exceeded: one entry is built from geocoder data alone and listed with key
				// 2, with no Google name to fall back on.
				mGoogleInfoLay.setVisibility(View.VISIBLE);
				placeDetails = new PlaceDetails();
				placeDetails.setmPdFeatureName(mFeatureName);
				placeDetails.setmPdAddressLine(mAddressLine);
				placeDetails.setmPdAdminArea(mAdminArea);
				placeDetails.setmPdCountryCode(mCountryCode);
				placeDetails.setmPdCountryName(mCountryName);
				placeDetails.setmPdLocality(mLocality);
				placeDetails.setmPdPhone(mPhone);
				placeDetails.setmPdPostalCode(mPostalCode);
				placeDetails.setmPdPremises(mPremises);
				placeDetails.setmPdSubAdminArea(mSubAdminArea);
				placeDetails.setmPdSubLocality(mSubLocality);
				placeDetails.setmPdSubThoroughfare(mSubThoroughfare);
				placeDetails.setmPdThoroughfare(mThoroughfare);
				placeDetails.setmPdUrl(mUrl);
				placeDetailsList.add(placeDetails);
				placeDetailsDialog(2);
			} else if (status.equalsIgnoreCase("ZERO_RESULTS")
					|| status.equalsIgnoreCase("REQUEST_DENIED")) {

				mGoogleInfoLay.setVisibility(View.GONE);
				Country.setVisibility(View.VISIBLE);
				getGeoNamesPlaceDetails();

			} else {// any other status, e.g. INVALID_REQUEST
				mGoogleInfoLay.setVisibility(View.GONE);
				Country.setVisibility(View.VISIBLE);
				getGeoNamesPlaceDetails();

			}

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fills the feature-name list from placeDetailsList and wires each row to a details sheet. For
	 * key 1 every entry adds exactly one row, so row position equals list index; for example an
	 * entry with feature name "12" shows its Google place name instead. For key 2 entries without
	 * a feature name are skipped. An empty result leads to the GeoNames fallback.
	 */
	private void placeDetailsDialog(int key) {
		favPlaceName = new ArrayList<>();

		if (placeDetailsList.size() > 0) {
			for (PlaceDetails placedetails : placeDetailsList) {
				String featureName = placedetails.mPdFeatureName;

				if (key == 1) {
					if (!isFeatureNameNum(featureName))
						favPlaceName.add(featureName);
					else
						favPlaceName.add(placedetails.mPdGooglePlaceName);
				}

				// Without a feature name there is nothing to list for the entry.
				else if (key == 2 && featureName != null)
					favPlaceName.add(featureName);

			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_favs,
					Toast.LENGTH_LONG).show();
		}

		// Nothing to list: the Places block is hidden and the GeoNames country lookup takes its
		// place.
		if (favPlaceName.size() > 0) {
			mGoogleInfoLay.setVisibility(View.VISIBLE);
		} else {
			mGoogleInfoLay.setVisibility(View.GONE);
			Country.setVisibility(View.VISIBLE);
			getGeoNamesPlaceDetails();

		}

		// Set even when the list is empty, replacing any earlier adapter.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
				R.layout.featurename_row, R.id.featurenametxt, favPlaceName);
		mFeatureNameLV.setAdapter(dataAdapter);

		// Each tap inflates a fresh full-screen sheet for placeDetailsList.get(position) and shows
		// a field's row only when that field is non-null.
		mFeatureNameLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
						LayoutInflater li = getLayoutInflater();
						View InfoLayout = li.inflate(R.layout.placedetails_view, null);
						final Dialog infodialog;
						infodialog = new Dialog(MarkerActivity.this,
								R.style.MaterialDialogSheet);
						infodialog.setContentView(InfoLayout);
						infodialog.setCancelable(true);
						infodialog.getWindow().setLayout(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.MATCH_PARENT);
						infodialog.getWindow().setGravity(Gravity.CENTER);
						infodialog.show();
						TextView featurename = InfoLayout
								.findViewById(R.id.mapfeaturename1);

						TextView address = InfoLayout
								.findViewById(R.id.mapaddress1);

						TextView adminArea = InfoLayout
								.findViewById(R.id.mapadminarea1);

						TextView subAdminArea = InfoLayout
								.findViewById(R.id.mapsubadminarea1);

						TextView locality = InfoLayout
								.findViewById(R.id.maplocality1);

						TextView subLocality = InfoLayout
								.findViewById(R.id.mapsublocality1);

						TextView thoroughfee = InfoLayout
								.findViewById(R.id.mapthoroughfee1);

						TextView subThoroughfee = InfoLayout
								.findViewById(R.id.mapsubthoroughfee1);

						TextView premisses = InfoLayout
								.findViewById(R.id.mappremisses1);

						TextView countryName = InfoLayout
								.findViewById(R.id.mapcountryname1);

						TextView postalCode = InfoLayout
								.findViewById(R.id.mappostalcode1);

						TextView countryCode = InfoLayout
								.findViewById(R.id.mapcountrycode1);

						TextView phone = InfoLayout
								.findViewById(R.id.mapphone1);

						TextView url = InfoLayout
								.findViewById(R.id.mapurl1);

						TextView rating = InfoLayout
								.findViewById(R.id.maprating1);

						TextView openNow = InfoLayout
								.findViewById(R.id.mapnowopen1);

						TextView mondayTxt = InfoLayout
								.findViewById(R.id.ohday1);

						TextView tuesdayTxt = InfoLayout
								.findViewById(R.id.ohday2);

						TextView wednesdayTxt = InfoLayout
								.findViewById(R.id.ohday3);

						TextView thursdayTxt = InfoLayout
								.findViewById(R.id.ohday4);

						TextView fridayTxt = InfoLayout
								.findViewById(R.id.ohday5);

						TextView saturdayTxt = InfoLayout
								.findViewById(R.id.ohday6);

						TextView sundayTxt = InfoLayout
								.findViewById(R.id.ohday7);

						TextView website = InfoLayout
								.findViewById(R.id.mapwebsite1);

						ImageView next = InfoLayout
								.findViewById(R.id.imge1);

						ImageView previous = InfoLayout
								.findViewById(R.id.imge2);

						LinearLayout featurename_lay = InfoLayout
								.findViewById(R.id.featurenamelay1);

						LinearLayout address_lay = InfoLayout
								.findViewById(R.id.addresslinelay1);

						LinearLayout adminarea_lay = InfoLayout
								.findViewById(R.id.adminarealay1);

						LinearLayout subadminarea_lay = InfoLayout
								.findViewById(R.id.subadminarealay1);

						LinearLayout locality_lay = InfoLayout
								.findViewById(R.id.localitylay1);

						LinearLayout sublocality_lay = InfoLayout
								.findViewById(R.id.sublocalitylay1);

						LinearLayout thoroughfee_lay = InfoLayout
								.findViewById(R.id.thoroughfeelay1);

						LinearLayout subthoroughfee_lay = InfoLayout
								.findViewById(R.id.subthoroughfeelay1);

						LinearLayout premisses_lay = InfoLayout
								.findViewById(R.id.premisseslay1);

						LinearLayout countryname_lay = InfoLayout
								.findViewById(R.id.countrynamelay1);

						LinearLayout postalcode_lay = InfoLayout
								.findViewById(R.id.postalcodelay1);

						LinearLayout countrycode_lay = InfoLayout
								.findViewById(R.id.countrycodelay1);

						LinearLayout phone_lay = InfoLayout
								.findViewById(R.id.phonelay1);

						LinearLayout url_lay = InfoLayout
								.findViewById(R.id.urllay1);

						LinearLayout rating_lay = InfoLayout
								.findViewById(R.id.ratinglay1);

						LinearLayout openNow_lay = InfoLayout
								.findViewById(R.id.nowopenlay1);

						LinearLayout openhour_lay = InfoLayout
								.findViewById(R.id.openhourslay1);

						LinearLayout website_lay = InfoLayout
								.findViewById(R.id.websitelay1);

						viewPager = InfoLayout.findViewById(R.id.view_pager);
						RelativeLayout imagelay = InfoLayout
								.findViewById(R.id.viewpagerlay);

						final ArrayList<String> imageUrls = new ArrayList<>();
						final ArrayList<String> titles = new ArrayList<>();
						List<String> referencelist = placeDetailsList
								.get(position).getPhotoreferencelist();
						// Photos appear only when the entry has a reference list; a non-null empty
						// list still shows an empty pager.
						if (referencelist != null) {
							if (referencelist.size() > 0) {
								for (int i = 0; i < referencelist.size(); i++) {
									// Each reference becomes a photo URL limited to 400 px wide,
									// signed with the app's API key.
									String photoUrl = "https://maps.googleapis.com/maps/api/place/photo?"
											+ "maxwidth=400&photoreference="
											+ (referencelist.get(i)) + "&sensor=false"
											+ "&key="
											+ getResources().getString(
											R.string.app_API_Key);
									imageUrls.add(photoUrl.trim());
								}
							}
							ViewPagerAdapter adapter = new ViewPagerAdapter(
									MarkerActivity.this, imageUrls);
							viewPager.setAdapter(adapter);
							next.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Wraps to the first photo: with 3 photos, page 2 goes to 0.
									// With no photos, size minus 1 is -1, so page is always reset
									// to 0.
									if (page >= imageUrls.size() - 1)
										page = 0;
									else
										page++;
									viewPager.setCurrentItem(page, true);
								}
							});
							previous.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Does not wrap: page stays at 0 on the first photo.
									if (page == 0)
										page = 0;
									else
										page--;
									viewPager.setCurrentItem(page, true);
								}
							});
						} else {
							imagelay.setVisibility(View.GONE);
						}

						String address_str = placeDetailsList.get(position).getmPdAddressLine();
						String featurename_str = placeDetailsList.get(position).getmPdFeatureName();
						String adminarea_str = placeDetailsList.get(position).getmPdAdminArea();
						String subadminarea_str = placeDetailsList.get(position).getmPdSubAdminArea();
						String locality_str = placeDetailsList.get(position).getmPdLocality();
						String sublocality_str = placeDetailsList.get(position).getmPdSubLocality();
						String thoroughfee_str = placeDetailsList.get(position).getmPdThoroughfare();
						String subthoroughfee_str = placeDetailsList.get(position).getmPdSubThoroughfare();
						String premisses_str = placeDetailsList.get(position).getmPdPremises();
						String countryname_str = placeDetailsList.get(position).getmPdCountryName();
						String postalcode_str = placeDetailsList.get(position).getmPdPostalCode();
						String countrycode_str = placeDetailsList.get(position).getmPdCountryCode();
						String phone_str = placeDetailsList.get(position).getmPdPhone();
						String url_str = placeDetailsList.get(position).getmPdUrl();
						String rating_str = placeDetailsList.get(position).getmPdRating();
						String openNow_str = placeDetailsList.get(position).getmPdOpenNow();
						String vicinity_str = placeDetailsList.get(position).getmPdVicinity();
						String PlaceName_str = placeDetailsList.get(position).getmPdGooglePlaceName();
						String mPlaceIdWebSite_str = placeDetailsList.get(position).getmPdPlaceIdWebSite();
						String mPlaceIdOpenHours_str = placeDetailsList.get(position).getmPdPlaceIdOpenHours();
						String mDay0_str = placeDetailsList.get(position).getmPdMonday();
						String mDay1_str = placeDetailsList.get(position).getmPdTuesday();
						String mDay2_str = placeDetailsList.get(position).getmPdWednesday();
						String mDay3_str = placeDetailsList.get(position).getmPdThursday();
						String mDay4_str = placeDetailsList.get(position).getmPdFriday();
						String mDay5_str = placeDetailsList.get(position).getmPdSaturday();
						String mDay6_str = placeDetailsList.get(position).getmPdSunday();

						if (mPlaceIdWebSite_str != null) {
							website_lay.setVisibility(View.VISIBLE);
							website.setText(mPlaceIdWebSite_str);

						} else
							website_lay.setVisibility(View.GONE);

						// The opening-hours block is shown as a whole; single days come from the
						// split strings stored in parseLocationResult.
						if (mPlaceIdOpenHours_str != null) {
							openhour_lay.setVisibility(View.VISIBLE);
							mondayTxt.setText(mDay0_str);
							tuesdayTxt.setText(mDay1_str);
							wednesdayTxt.setText(mDay2_str);
							thursdayTxt.setText(mDay3_str);
							fridayTxt.setText(mDay4_str);
							saturdayTxt.setText(mDay5_str);
							sundayTxt.setText(mDay6_str);

						} else
							openhour_lay.setVisibility(View.GONE);

						// The name row is always visible; a numeric or missing feature name is
						// replaced by the Google place name, which may itself be null and leave
						// the row blank.
						if (isFeatureNameNum(featurename_str)) {
							featurename_lay.setVisibility(View.VISIBLE);
							featurename.setText(PlaceName_str);
						} else {
							featurename_lay.setVisibility(View.VISIBLE);
							featurename.setText(featurename_str);
						}

						// The Places vicinity or formatted address wins over the geocoder address
						// line; the else branch sets the text without changing the row's
						// visibility.
						if (vicinity_str != null) {
							address_lay.setVisibility(View.VISIBLE);
							address.setText(vicinity_str);
						} else
							address.setText(address_str);
						if (countryname_str != null) {
							countryname_lay.setVisibility(View.VISIBLE);
							countryName.setText(countryname_str);
						} else
							countryname_lay.setVisibility(View.GONE);

						if (adminarea_str != null) {
							adminarea_lay.setVisibility(View.VISIBLE);
							adminArea.setText(adminarea_str);
						} else
							adminarea_lay.setVisibility(View.GONE);

						if (subadminarea_str != null) {
							subadminarea_lay.setVisibility(View.VISIBLE);
							subAdminArea.setText(subadminarea_str);
						} else
							subadminarea_lay.setVisibility(View.GONE);
						if (locality_str != null) {
							locality_lay.setVisibility(View.VISIBLE);
							locality.setText(locality_str);
						} else
							locality_lay.setVisibility(View.GONE);

						if (sublocality_str != null) {
							sublocality_lay.setVisibility(View.VISIBLE);
							subLocality.setText(sublocality_str);
						} else
							sublocality_lay.setVisibility(View.GONE);

						if (thoroughfee_str != null) {
							thoroughfee_lay.setVisibility(View.VISIBLE);
							thoroughfee.setText(thoroughfee_str);
						} else
							thoroughfee_lay.setVisibility(View.GONE);

						if (subthoroughfee_str != null) {
							// A purely numeric sub-thoroughfare is hidden: "221" is not shown,
							// "221B" is.
							if (!isFeatureNameNum(subthoroughfee_str)) {
								subthoroughfee_lay.setVisibility(View.VISIBLE);
								subThoroughfee.setText(subthoroughfee_str);
							} else
								subthoroughfee_lay.setVisibility(View.GONE);
						} else
							subthoroughfee_lay.setVisibility(View.GONE);

						if (premisses_str != null) {
							premisses_lay.setVisibility(View.VISIBLE);
							premisses.setText(premisses_str);
						} else
							premisses_lay.setVisibility(View.GONE);
						if (postalcode_str != null) {
							postalcode_lay.setVisibility(View.VISIBLE);
							postalCode.setText(postalcode_str);
						} else
							postalcode_lay.setVisibility(View.GONE);

						if (countrycode_str != null) {
							countrycode_lay.setVisibility(View.VISIBLE);
							countryCode.setText(countrycode_str);
						} else
							countrycode_lay.setVisibility(View.GONE);

						if (phone_str != null) {
							phone_lay.setVisibility(View.VISIBLE);
							phone.setText(phone_str);
						} else
							phone_lay.setVisibility(View.GONE);

						if (url_str != null) {
							url_lay.setVisibility(View.VISIBLE);
							url.setText(url_str);
						} else
							url_lay.setVisibility(View.GONE);

						if (rating_str != null) {
							rating_lay.setVisibility(View.VISIBLE);
							rating.setText(rating_str);
						} else
							rating_lay.setVisibility(View.GONE);

						// Any value other than "true" (ignoring case) is shown as closed.
						if (openNow_str != null) {
							openNow_lay.setVisibility(View.VISIBLE);
							if (openNow_str.equalsIgnoreCase("true"))
								openNow.setText("Opened");
							else
								openNow.setText("Closed");

						} else
							openNow_lay.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Saves the marker as a favourite named "WP_" plus the screen's timestamp, dated with the day
	 * part of dateParts. On success it returns result code 16 with the name under "Destmarkername"
	 * plus the original extras, and finishes. A duplicate name stops at checkNames' dialog, and a
	 * failed insert only shows a toast; the screen stays open in both cases.
	 */
	private void destinationdata() {

		MainActivity.mapView.setUserLocationEnabled(true);
		String datetime = dateParts[1];
		name1 = "WP_" + timeStamp1;
		if (!name1.isEmpty()){
			if (checkNames())  {
				Add add = new Add();
				add.name = name1;
				add.desc = "";
				add.date = datetime;
				// Coordinates are read from the extras again; they match markerLat and markerLon.
				add.lat = extras.getDouble("markerLat");
				add.log = extras.getDouble("markerLon");
				add.image = null;
				TableControllerFavourite dbhelper = new TableControllerFavourite(this);
				if (dbhelper.create(add)) {
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("Destmarkername", name1);
					intent.putExtras(extras);
					setResult(16, intent);
					finish();

				} else
					Toast.makeText(getApplicationContext(), R.string.unable_to_save_fav,
							Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Scans every stored favourite for an exact name match. On a match it shows a dialog that has
	 * only an OK button and returns false so nothing is saved; with no favourites, or no match, it
	 * returns true.
	 */
	private boolean checkNames() {
		TableControllerFavourite dbhelper = new TableControllerFavourite(this);
		List<Add> favourite = dbhelper.read();
		
		if (favourite.size() > 0) {
			for (Add fav : favourite) {
				String title = fav.name;
				if (name1.contentEquals(title)) {
					View dia = getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
					final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
					dialog.setContentView(dia);
					dialog.setCancelable(true);
					dialog.getWindow().setLayout((int) (width * .9),
							WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setGravity(Gravity.CENTER);
					TextView title_txt = dia.findViewById(R.id.alertTitleTxt);
					TextView message_txt = dia.findViewById(R.id.alertMessageTxt);
					TextView cancel_txt = dia.findViewById(R.id.cancelBtn);
					TextView save_txt = dia.findViewById(R.id.okBtn);
					// Overrides the earlier setCancelable(true): only the OK button closes this
					// dialog.
					dialog.setCancelable(false);
					dialog.show();
					title_txt.setText(getResources().getString(R.string.unique_name));
					message_txt.setText(getResources().getString(R.string.change_name));
					cancel_txt.setVisibility(View.INVISIBLE);
					save_txt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Asks for fine and coarse location together. When the system says a rationale is due, the
	 * request waits behind an indefinite snackbar on the root layout until the user taps OK.
	 */
	private void requestGpsPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			Snackbar.make(sc, R.string.gps_permission_needed,
					Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat.requestPermissions(MarkerActivity.this,
									new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
									REQUEST_CAMERA);
						}
					}).show();
		} else {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
							REQUEST_CAMERA);
		}
	}

	/**
	 * Runs once the client created in onClick connects. It asks the settings API whether
	 * high-accuracy updates (5 s interval, 1 s fastest) can run. SUCCESS saves the point;
	 * RESOLUTION_REQUIRED shows the system dialog, whose answer arrives in onActivityResult under
	 * REQUEST_LOCATION. Any other status code does nothing.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		try {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(5000);
			mLocationRequest.setFastestInterval(1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
			// Makes the settings dialog appear even if the user dismissed it before.
			builder.setAlwaysShow(true);
			result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result) {
					final Status status = result.getStatus();
					switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.SUCCESS:
							destinationdata();
							break;
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								status.startResolutionForResult(MarkerActivity.this, REQUEST_LOCATION);
							} catch (IntentSender.SendIntentException e) {
								System.out.println("Exceptio is: " + e);
							}
							break;
					}
				}
			});
		}catch (Exception e){
			System.out.println("Exceptio is: " + e);
		}
	}

	/**
	 * No handling: if the client fails to connect, onConnected never runs and the tap saves
	 * nothing.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Queries GeoNames for places near the marker and shows the first entry's country as "Land
	 * Area: …"; only index 0 is read, although up to 100 rows are requested.
	 */
	public void getGeoNamesPlaceDetails() {

		String url = "http://api.geonames.org/findNearbyPlaceNameJSON?lat="
				+ markerLat + "&lng=" + markerLon
				+ "&maxRows=100&username=YOUR_GEONAMES_USERNAME";

		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject result = new JSONObject(response);

								try {
									JSONArray geonames = result
											.getJSONArray("geonames");
									// An empty geonames array makes getJSONObject(0) throw; the
									// catch leaves country as it was, so on a first lookup it
									// stays null and the layout is hidden.
									JSONObject c = geonames.getJSONObject(0);

									country = c.getString("countryName");

									System.out.println(country);
								} catch (JSONException e1) {

									e1.printStackTrace();
								}

								// A country from an earlier successful lookup is kept, because the
								// field is never cleared before a request.
								if (country == null)
									land.setVisibility(View.GONE);
								else
									Country.setText("Land Area: " + country);
							} catch (Exception e) {
								System.out.println("Exception");
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MarkerActivity.this, "Problem Occured", Toast.LENGTH_SHORT).show();
				Log.e("HttpClient", "error: " + error.toString());
			}
		});

		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * The GPS updates registered in onClick arrive here and in the callbacks below, none of which
	 * acts on them.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Returns result code 4 carrying the extras this screen was started with.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(extras);
		setResult(4, intent);
		super.onBackPressed();
		finish();
	}

	/**
	 * Releases what the setasdest flow may have created: GPS updates and the settings-check
	 * client.
	 */
	@Override
	protected void onDestroy() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// Answer from the location-settings dialog. OK saves only when the map already has a
			// user location, otherwise it shows a toast. CANCELED only shows a toast, and any
			// other code saves at once.
			case REQUEST_LOCATION:
				switch (resultCode){
					case Activity.RESULT_OK:
						if (MainActivity.mapView.getUserLocation()==null) {
							Toast.makeText(this, R.string.no_gps_location_found, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(this, R.string.location_user, Toast.LENGTH_LONG).show();
							destinationdata();
						}
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(this, R.string.location_not_enabled, Toast.LENGTH_LONG).show();
						break;
					default:
						destinationdata();
						break;
				}
				break;
			case MARKERTOADDMARKER:
				switch (resultCode) {
					// AddMarker finished with code 3: its extras, not this screen's, are forwarded
					// to MainActivity with code 4; the local extras variable hides the field here.
					case 3:
						Bundle extras = data.getExtras();
						Intent i = new Intent(this, MainActivity.class);
						i.putExtras(extras);
						setResult(4, i);
						finish();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
}
