/*
 * Supplies a list widget with one row per PlaceDetails, showing each non-null address, contact,
 * rating and open-now field and hiding the rest. getView inflates the row layout only when no
 * recycled view is offered. It then looks up every TextView and its wrapping LinearLayout once and
 * stores them in a PlacesAdapteList holder, attached as the view's tag. Recycled rows get their
 * holder back from that tag. The list given to the constructor is held by reference, and counts
 * and rows are always read from it. Visibility is set again on each bind because a recycled row
 * keeps the state the previous place left.
 */
package com.zaldabex.marineapp.worldviewer.googlePlaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.markerlib.MarkerActivity;

import java.util.ArrayList;

public class PlaceObectsListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PlaceDetails> mPlaceDetails;


    /**
     * Takes a MarkerActivity but keeps it only as a Context, which getView uses to obtain the
     * layout inflater; the list is kept without copying.
     */
    public PlaceObectsListAdapter(MarkerActivity context, ArrayList<PlaceDetails> placeDetails)
    {
        mContext = context;
        mPlaceDetails = placeDetails;
    }

    @Override
    public int getCount()
    {
        // The size is read from the shared list on each call, so items added to that list count
        // from the next call on.
        return mPlaceDetails.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the PlaceDetails at that index; ArrayList.get throws IndexOutOfBoundsException
        // for an index outside 0 to size-1.
        return mPlaceDetails.get(position);
     }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular place, and it shifts if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Caches the row's views so that findViewById runs once per inflated row rather than on
        // every bind.
        PlacesAdapteList holder;
        View rowView = convertView;
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // views are looked up and cached.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.placedetailsrow, null);

            holder = new PlacesAdapteList();
            holder.mFeatureNameTV = rowView.findViewById(R.id.mapfeaturename);
            holder.mAddressLineTV = rowView.findViewById(R.id.mapaddress);
            holder.mAdminAreaTV = rowView.findViewById(R.id.mapadminarea);
            holder.mSubAdminAreaTV = rowView.findViewById(R.id.mapsubadminarea);
            holder.mLocalityTV = rowView.findViewById(R.id.maplocality);
            holder.mSubLocalityTV = rowView.findViewById(R.id.mapsublocality);
            holder.mThoroughfareTV = rowView.findViewById(R.id.mapthoroughfee);
            holder.mSubThoroughfareTV = rowView.findViewById(R.id.mapsubthoroughfee);
            holder.mPremisesTV = rowView.findViewById(R.id.mappremisses);
            holder.mCountryNameTV = rowView.findViewById(R.id.mapcountryname);
            holder.mPostalCodeTV = rowView.findViewById(R.id.mappostalcode);
            holder.mCountryCodeTV = rowView.findViewById(R.id.mapcountrycode);
            holder.mPhoneTV = rowView.findViewById(R.id.mapphone);
            holder.mUrlTV = rowView.findViewById(R.id.mapurl);
            holder.mRatingTV = rowView.findViewById(R.id.maprating);
            holder.mNowOpenTV = rowView.findViewById(R.id.mapnowopen);

            holder.mFeatureNameLay = rowView.findViewById(R.id.featurenamelay);
            holder.mAddressLineLay = rowView.findViewById(R.id.addresslinelay);
            holder.mAdminAreaLay = rowView.findViewById(R.id.adminarealay);
            holder.mSubAdminAreaLay = rowView.findViewById(R.id.subadminarealay);
            holder.mLocalityLay = rowView.findViewById(R.id.localitylay);
            holder.mSubLocalityLay = rowView.findViewById(R.id.sublocalitylay);
            holder.mThoroughfareLay = rowView.findViewById(R.id.thoroughfeelay);
            holder.mSubThoroughfareLay = rowView.findViewById(R.id.subthoroughfeelay);
            holder.mPremisesLay = rowView.findViewById(R.id.premisseslay);
            holder.mCountryNameLay = rowView.findViewById(R.id.countrynamelay);
            holder.mPostalCodeLay = rowView.findViewById(R.id.postalcodelay);
            holder.mCountryCodeLay = rowView.findViewById(R.id.countrycodelay);
            holder.mPhoneLay = rowView.findViewById(R.id.phonelay);
            holder.mUrlLay = rowView.findViewById(R.id.urllay);
            holder.mRatingLay = rowView.findViewById(R.id.ratinglay);
            holder.mNowOpenLay = rowView.findViewById(R.id.nowopenlay);
            // Attaching the holder here is what lets the else branch below recover it from a
            // recycled row.
            rowView.setTag(holder);
        }
        else
        {
            // Reuses the cached view references; this depends on every recycled row having been
            // built by this method with a PlacesAdapteList tag.
            holder = (PlacesAdapteList) convertView.getTag();
        }

        // Each value is read from the shared list by position; null marks a field with no value.
        String addressline = mPlaceDetails.get(position).getmPdAddressLine();
        String featurename = mPlaceDetails.get(position).getmPdFeatureName();
        String adminarea = mPlaceDetails.get(position).getmPdAdminArea();
        String subadminarea = mPlaceDetails.get(position).getmPdSubAdminArea();
        String locality = mPlaceDetails.get(position).getmPdLocality();
        String sublocality = mPlaceDetails.get(position).getmPdSubLocality();
        String thoroghfare = mPlaceDetails.get(position).getmPdThoroughfare();
        String subthorogfare = mPlaceDetails.get(position).getmPdSubThoroughfare();
        String premises = mPlaceDetails.get(position).getmPdPremises();
        String countryname = mPlaceDetails.get(position).getmPdCountryName();
        String postalcode = mPlaceDetails.get(position).getmPdPostalCode();
        String countrycode = mPlaceDetails.get(position).getmPdCountryCode();
        String phone = mPlaceDetails.get(position).getmPdPhone();
        String url = mPlaceDetails.get(position).getmPdUrl();
        String rating = mPlaceDetails.get(position).getmPdRating();
        String nowopen = mPlaceDetails.get(position).getmPdOpenNow();
        String nearmevicinity = mPlaceDetails.get(position).getmPdVicinity();
        String nearmeaddressLine = mPlaceDetails.get(position).getmPdAddressLine();

        // The title depends only on what MarkerActivity.isFeatureNameNum returns for the feature
        // name; a true result swaps in the address line as the title.
        boolean isFeatureNameNum = MarkerActivity.isFeatureNameNum(featurename);

        // Both branches make the title row visible, so it is never hidden and only its text
        // changes.
        if(!isFeatureNameNum){
            holder.mFeatureNameLay.setVisibility(View.VISIBLE);
            holder.mFeatureNameTV.setText(featurename);
        }else{
            holder.mFeatureNameLay.setVisibility(View.VISIBLE);
            holder.mFeatureNameTV.setText(nearmeaddressLine);
        }

        // Vicinity takes priority over the address line when present; only the vicinity branch
        // sets the row visible.
        if(nearmevicinity!=null){
            holder.mAddressLineLay.setVisibility(View.VISIBLE);
            holder.mAddressLineTV.setText(nearmevicinity);
        }else{
            holder.mAddressLineTV.setText(addressline);
        }

        // The remaining fields follow one pattern: a non-null value sets the text and shows the
        // row, and null hides the row with GONE so it takes no space. The GONE branch matters for
        // reused rows, which would otherwise still show the previous place's value.
        if(countryname!=null){
            holder.mCountryNameLay.setVisibility(View.VISIBLE);
            holder.mCountryNameTV.setText(countryname);
        }else{
            holder.mCountryNameLay.setVisibility(View.GONE);
        }

        if(adminarea!=null){
            holder.mAdminAreaLay.setVisibility(View.VISIBLE);
            holder.mAdminAreaTV.setText(adminarea);
        }else{
            holder.mAdminAreaLay.setVisibility(View.GONE);
        }

        if(subadminarea!=null){
            holder.mSubAdminAreaLay.setVisibility(View.VISIBLE);
            holder.mSubAdminAreaTV.setText(subadminarea);
        }else{
            holder.mSubAdminAreaLay.setVisibility(View.GONE);
        }

        if(locality!=null){
            holder.mLocalityLay.setVisibility(View.VISIBLE);
            holder.mLocalityTV.setText(locality);
        }else{
            holder.mLocalityLay.setVisibility(View.GONE);
        }

        if(sublocality!=null){
            holder.mSubLocalityLay.setVisibility(View.VISIBLE);
            holder.mSubLocalityTV.setText(sublocality);
        }else{
            holder.mSubLocalityLay.setVisibility(View.GONE);
        }

        if(thoroghfare!=null){
            holder.mThoroughfareLay.setVisibility(View.VISIBLE);
            holder.mThoroughfareTV.setText(thoroghfare);
        }else{
            holder.mThoroughfareLay.setVisibility(View.GONE);
        }

        // Hidden when null, and also when MarkerActivity.isFeatureNameNum returns true for the
        // value, the same test used for the title.
        if(subthorogfare!=null){
            if(!MarkerActivity.isFeatureNameNum(subthorogfare)){
                holder.mSubThoroughfareLay.setVisibility(View.VISIBLE);
                holder.mSubThoroughfareTV.setText(subthorogfare);
            }else{
                holder.mSubThoroughfareLay.setVisibility(View.GONE);
            }
        }else{
            holder.mSubThoroughfareLay.setVisibility(View.GONE);
        }

        if(premises!=null){
            holder.mPremisesLay.setVisibility(View.VISIBLE);
            holder.mPremisesTV.setText(premises);
        }else{
            holder.mPremisesLay.setVisibility(View.GONE);
        }

        if(postalcode!=null){
            holder.mPostalCodeLay.setVisibility(View.VISIBLE);
            holder.mPostalCodeTV.setText(postalcode);
        }else{
            holder.mPostalCodeLay.setVisibility(View.GONE);
        }

        if(countrycode!=null){
            holder.mCountryCodeLay.setVisibility(View.VISIBLE);
            holder.mCountryCodeTV.setText(countrycode);
        }else{
            holder.mCountryCodeLay.setVisibility(View.GONE);
        }

        if(phone!=null){
            holder.mPhoneLay.setVisibility(View.VISIBLE);
            holder.mPhoneTV.setText(phone);
        }else{
            holder.mPhoneLay.setVisibility(View.GONE);
        }

        if(url!=null){
            holder.mUrlLay.setVisibility(View.VISIBLE);
            holder.mUrlTV.setText(url);
        }else{
            holder.mUrlLay.setVisibility(View.GONE);
        }

        if(rating!=null){
            holder.mRatingLay.setVisibility(View.VISIBLE);
            holder.mRatingTV.setText(rating);
        }else{
            holder.mRatingLay.setVisibility(View.GONE);
        }

        // The open state is shown as a word, never as the raw text: equalsIgnoreCase("true") picks
        // Opened, so "True" shows Opened and "false" or "no" shows Closed.
        if(nowopen!=null){
            holder.mNowOpenLay.setVisibility(View.VISIBLE);
            if(nowopen.equalsIgnoreCase("true")){
                holder.mNowOpenTV.setText("Opened");
            }else{
                holder.mNowOpenTV.setText("Closed");
            }
        }else{
            holder.mNowOpenLay.setVisibility(View.GONE);
        }



        // When a convertView was given, that same view is returned, now rebound to this position.
        return rowView;
    }

    /**
     * View holder for one row: for each field it keeps the TextView that shows the value and the
     * LinearLayout whose visibility decides whether the field shows at all.
     */
    public class PlacesAdapteList
    {
        TextView mPhoneTV,mUrlTV,mAddressLineTV, mFeatureNameTV, mAdminAreaTV, mSubAdminAreaTV, mLocalityTV, mSubLocalityTV,mThoroughfareTV,mSubThoroughfareTV,mPremisesTV, mCountryNameTV, mPostalCodeTV, mCountryCodeTV, mRatingTV, mNowOpenTV;
        LinearLayout mFeatureNameLay, mAddressLineLay, mAdminAreaLay, mSubAdminAreaLay, mLocalityLay, mSubLocalityLay,mThoroughfareLay,mSubThoroughfareLay,mPremisesLay, mCountryNameLay, mPostalCodeLay, mCountryCodeLay, mPhoneLay, mUrlLay,mRatingLay, mNowOpenLay;

    }




}
