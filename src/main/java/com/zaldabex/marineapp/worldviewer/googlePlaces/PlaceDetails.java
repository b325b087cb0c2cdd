/*
 * Holds the details of one place as text values plus an optional list of photo references, set
 * through setters and read back through getters with no checking, conversion or defaults.
 * PlaceObectsListAdapter reads a list of these objects and fills one row per place. It treats a
 * null field as absent and hides that field's row, and it handles the open-now text, the feature
 * name and the sub thoroughfare specially. The adapter does not read the website, opening-hours,
 * place ID or weekday fields. Every value is null until its setter runs, and the setters accept
 * null.
 */
package com.zaldabex.marineapp.worldviewer.googlePlaces;

import java.util.List;

public class PlaceDetails {
    /**
     * Public and also wrapped by a getter and setter, so direct writes and setter calls change the
     * same field.
     */
    public String mPdGooglePlaceName;
    /**
     * The adapter reads this before the address line: when it is non-null, it fills the address
     * row instead of the address line.
     */
    private String mPdVicinity;
    /**
     * Kept as text and never parsed; the adapter shows it verbatim and hides the rating row when
     * it is null.
     */
    private String mPdRating;
    /**
     * The adapter shows "Opened" only when this equals "true" ignoring case, so "TRUE" gives
     * Opened while "false" or "1" gives Closed; null hides the row.
     */
    private String mPdOpenNow;

    private String mPdAddressLine;
    /**
     * Public like the place name. The adapter shows it as the row title unless
     * MarkerActivity.isFeatureNameNum returns true for it, in which case the address line becomes
     * the title.
     */
    public String mPdFeatureName;
    private String mPdAdminArea;
    private String mPdSubAdminArea;
    private String mPdLocality;
    private String mPdSubLocality;
    private String mPdThoroughfare;
    /**
     * The adapter hides this row when the value is null, and also when
     * MarkerActivity.isFeatureNameNum returns true for it.
     */
    private String mPdSubThoroughfare;
    private String mPdPremises;
    private String mPdCountryName;
    private String mPdPostalCode;
    private String mPdCountryCode;
    private String mPdPhone;
    private String mPdUrl;
    private String mGmapPlaceID;
    /**
     * Two fields in one declaration; each still has its own getter and setter below.
     */
    private String mPdPlaceIdWebSite,mPdPlaceIdOpenHours;
    /**
     * One string per weekday, each stored as given; no times are parsed here.
     */
    private String mPdMonday;
    private String mPdTuesday;
    private String mPdWednesday;
    private String mPdThursday;
    private String mPdFriday;
    private String mPdSaturday;
    private String mPdSunday;
    /**
     * Starts as null rather than an empty list, so readers must check for null before iterating.
     */
    private List<String> photoreferencelist = null;


    /**
     * Returns the stored list itself rather than a copy, so changes made through the result also
     * change this object.
     */
    public List<String> getPhotoreferencelist() {
        return photoreferencelist;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it show through
     * getPhotoreferencelist.
     */
    public void setPhotoreferencelist(List<String> photoreferencelist) {
        this.photoreferencelist = photoreferencelist;
    }

    public String getmPdGooglePlaceName() {
        return mPdGooglePlaceName;
    }

    public void setmPdGooglePlaceName(String mPdGooglePlaceName) {
        this.mPdGooglePlaceName = mPdGooglePlaceName;
    }

    public String getmPdVicinity() {
        return mPdVicinity;
    }

    public void setmPdVicinity(String mPdVicinity) {
        this.mPdVicinity = mPdVicinity;
    }

    public String getmPdRating() {
        return mPdRating;
    }

    public void setmPdRating(String mPdRating) {
        this.mPdRating = mPdRating;
    }

    public String getmPdOpenNow() {
        return mPdOpenNow;
    }

    public void setmPdOpenNow(String mPdOpenNow) {
        this.mPdOpenNow = mPdOpenNow;
    }

    public String getmPdAddressLine() {
        return mPdAddressLine;
    }

    public void setmPdAddressLine(String mPdAddressLine) {
        this.mPdAddressLine = mPdAddressLine;
    }

    public String getmPdFeatureName() {
        return mPdFeatureName;
    }

    public void setmPdFeatureName(String mPdFeatureName) {
        this.mPdFeatureName = mPdFeatureName;
    }

    public String getmPdAdminArea() {
        return mPdAdminArea;
    }

    public void setmPdAdminArea(String mPdAdminArea) {
        this.mPdAdminArea = mPdAdminArea;
    }

    public String getmPdSubAdminArea() {
        return mPdSubAdminArea;
    }

    public void setmPdSubAdminArea(String mPdSubAdminArea) {
        this.mPdSubAdminArea = mPdSubAdminArea;
    }

    public String getmPdLocality() {
        return mPdLocality;
    }

    public void setmPdLocality(String mPdLocality) {
        this.mPdLocality = mPdLocality;
    }

    public String getmPdSubLocality() {
        return mPdSubLocality;
    }

    public void setmPdSubLocality(String mPdSubLocality) {
        this.mPdSubLocality = mPdSubLocality;
    }

    public String getmPdThoroughfare() {
        return mPdThoroughfare;
    }

    public void setmPdThoroughfare(String mPdThoroughfare) {
        this.mPdThoroughfare = mPdThoroughfare;
    }

    public String getmPdSubThoroughfare() {
        return mPdSubThoroughfare;
    }

    public void setmPdSubThoroughfare(String mPdSubThoroughfare) {
        this.mPdSubThoroughfare = mPdSubThoroughfare;
    }

    public String getmPdPremises() {
        return mPdPremises;
    }

    public void setmPdPremises(String mPdPremises) {
        this.mPdPremises = mPdPremises;
    }

    public String getmPdCountryName() {
        return mPdCountryName;
    }

    public void setmPdCountryName(String mPdCountryName) {
        this.mPdCountryName = mPdCountryName;
    }

    public String getmPdPostalCode() {
        return mPdPostalCode;
    }

    public void setmPdPostalCode(String mPdPostalCode) {
        this.mPdPostalCode = mPdPostalCode;
    }

    public String getmPdCountryCode() {
        return mPdCountryCode;
    }

    public void setmPdCountryCode(String mPdCountryCode) {
        this.mPdCountryCode = mPdCountryCode;
    }

    public String getmPdPhone() {
        return mPdPhone;
    }

    public void setmPdPhone(String mPdPhone) {
        this.mPdPhone = mPdPhone;
    }

    public String getmPdUrl() {
        return mPdUrl;
    }

    public void setmPdUrl(String mPdUrl) {
        this.mPdUrl = mPdUrl;
    }

    public String getmGmapPlaceID() {
        return mGmapPlaceID;
    }

    public void setmGmapPlaceID(String mGmapPlaceID) {
        this.mGmapPlaceID = mGmapPlaceID;
    }

    public String getmPdPlaceIdWebSite() {
        return mPdPlaceIdWebSite;
    }

    public void setmPdPlaceIdWebSite(String mPdPlaceIdWebSite) {
        this.mPdPlaceIdWebSite = mPdPlaceIdWebSite;
    }

    public String getmPdPlaceIdOpenHours() {
        return mPdPlaceIdOpenHours;
    }

    public void setmPdPlaceIdOpenHours(String mPdPlaceIdOpenHours) {
        this.mPdPlaceIdOpenHours = mPdPlaceIdOpenHours;
    }

    public String getmPdMonday() {
        return mPdMonday;
    }

    public void setmPdMonday(String mPdMonday) {
        this.mPdMonday = mPdMonday;
    }

    public String getmPdTuesday() {
        return mPdTuesday;
    }

    public void setmPdTuesday(String mPdTuesday) {
        this.mPdTuesday = mPdTuesday;
    }

    public String getmPdWednesday() {
        return mPdWednesday;
    }

    public void setmPdWednesday(String mPdWednesday) {
        this.mPdWednesday = mPdWednesday;
    }

    public String getmPdThursday() {
        return mPdThursday;
    }

    public void setmPdThursday(String mPdThursday) {
        this.mPdThursday = mPdThursday;
    }

    public String getmPdFriday() {
        return mPdFriday;
    }

    public void setmPdFriday(String mPdFriday) {
        this.mPdFriday = mPdFriday;
    }

    public String getmPdSaturday() {
        return mPdSaturday;
    }

    public void setmPdSaturday(String mPdSaturday) {
        this.mPdSaturday = mPdSaturday;
    }

    public String getmPdSunday() {
        return mPdSunday;
    }

    public void setmPdSunday(String mPdSunday) {
        this.mPdSunday = mPdSunday;
    }


}
