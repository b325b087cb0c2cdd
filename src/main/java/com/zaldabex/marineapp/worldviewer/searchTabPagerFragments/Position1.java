/*
 * Lets the user adjust a latitude and longitude on NumberPicker wheels and hand the result back to
 * the host activity, optionally saving it first as a named favourite. onCreateView takes the
 * starting coordinates from the host Search activity and formats them with lat() and lon(). It
 * then fills one of three wheel sets, chosen by the coordinate-units setting:
 * degrees-minutes-seconds, degrees with decimal minutes, or decimal degrees. onClick rebuilds
 * signed decimal degrees from whichever set that same setting selects, then either stores a
 * favourite through TableControllerFavourite once checkNames() finds no name clash, or returns
 * straight away. Each exit sets its own activity result code (33 saved, 8 done or save failed, 10
 * back key) and copies the launching intent's extras into the result. The setting is read again on
 * every call, so the wheels read in onClick are the ones that were filled only while the setting
 * stays unchanged.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that is also the click listener for both of its buttons, so onClick tells them apart by
 * view id.
 */
public class Position1 extends Fragment implements View.OnClickListener {

    /**
     * Signed decimal degrees rebuilt by onClick from the visible wheels. They start at 0 and keep
     * their previous values if the units setting matches none of the three branches there.
     */
    float mPosistionLatitude = 0;
    float mPosistionLongitude = 0;



    /**
     * Degrees-minutes-seconds set, used when the units setting is 0. On the direction wheel, index
     * 0 means N and index 1 means S.
     */
    private NumberPicker mLatitudeDegrees;
    private NumberPicker mLatitudeMinutes;
    private NumberPicker mLatitudeSeconds;
    private NumberPicker mLatitudeDirection;

    /**
     * Degrees plus decimal-minutes set, used for setting 1. The three single-digit wheels hold the
     * first three decimals of the minutes, so digits 7, 5 and 0 stand for .750 of a minute.
     */
    private NumberPicker mDMLatitudeDegrees;
    private NumberPicker mDMLatitudeMinutes;
    private NumberPicker mLatitudeDMSecondsWheel1;private NumberPicker mLatitudeDMSecondsWheel2;private NumberPicker mLatitudeDMSecondsWheel3;
    private NumberPicker mDMLatitudeDirection;

    /**
     * Decimal-degrees set, used for setting 2. Three 0..99 wheels each hold two of the six
     * decimals, and the direction wheel shows + at index 0 and - at index 1.
     */
    private NumberPicker mLatitudeDegDirection;
    private NumberPicker mDegLatitudeDegrees;
    private NumberPicker mDegLatitudeSeconds;private NumberPicker mDegLatitudeSeconds1;private NumberPicker mDegLatitudeSeconds2;



    /**
     * Longitude counterparts of the three latitude sets, with degree wheels limited to 0..179
     * instead of 0..90.
     */
    private NumberPicker mLongitudeMinutes;
    private NumberPicker mLongitudeDegrees;
    private NumberPicker mLongitudeSeconds;
    private NumberPicker mLongitudeDirection;


    private NumberPicker mDMLongitudeDegrees;
    private NumberPicker mDMLongitudeMinutes;
    private NumberPicker mLongitudeDMSecondsWheel1;private NumberPicker mLongitudeDMSecondsWheel2;private NumberPicker mLongitudeDMSecondsWheel3;
    private NumberPicker mDMLongitudeDirection;

    private NumberPicker mLongitudeDegDirection;
    private NumberPicker mDegLongitudeDegrees;
    private NumberPicker mDegLongitudeSeconds;private NumberPicker mDegLongitudeSeconds1;private NumberPicker mDegLongitudeSeconds2;







    /**
     * Containers for the three latitude wheel sets. For setting 0, 1 or 2 one of them is made
     * visible and the others are set INVISIBLE, which keeps their space in the layout.
     */
    LinearLayout mDmsLatitudeLayout;
    LinearLayout mDmLatitudeLayout;
    LinearLayout mDegLatitudeLayout;

    LinearLayout mDmsLongitudeLayout;
    LinearLayout mDmLongitudeLayout;
    LinearLayout mDegLongitudeLayout;


    String current;
    String date;

    Button mLatLongMarkerButton,button;
    /**
     * Favourite name built in onClick and read by checkNames(), so it must be set before that
     * check runs.
     */
    String name1;
    int favcount;
    Context context;
    int DmsData;

    /**
     * Only used to get the number that goes into a new marker name; saving and reading the list go
     * through fresh TableControllerFavourite instances.
     */
    TableControllerFavourite tcf;
    private File filePath;


    /**
     * Extras of the intent that started the host activity, copied into every result intent this
     * fragment sets.
     */
    Bundle extras;

    /**
     * Text forms of the starting coordinates from lat() and lon(), and the pieces cut out of them
     * to fill the decimal-minutes and decimal-degrees wheels.
     */
    String latdata,londata,latcents,loncents,latcent1,latcent2,latcent3,loncent1,loncent2,loncent3;
    double latcents1,loncents1,latcent12,loncent12,latcent34,loncent34,latcent56,loncent56;

    /**
     * Inflates the layout, wires both buttons to onClick and fills the wheel set for the current
     * units setting from the host's starting coordinates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context=getActivity();
        View view = inflater.inflate(R.layout.posti, container, false);

        button = (Button) view.findViewById(R.id.latlongDoneButton);
        button.setOnClickListener(this);
        mLatLongMarkerButton = (Button) view.findViewById(R.id.latlongMarkerButton1);
        mLatLongMarkerButton.setOnClickListener(this);

        // Kept for the whole life of the fragment because every exit path copies these extras into
        // its result intent.
        extras = getActivity().getIntent().getExtras();


        // The host must be the Search activity, or this cast throws ClassCastException. getData()
        // supplies the starting latitude and getData1() the longitude.
        Search d_tab = (Search) getActivity();
        Double d = d_tab.getData(); // first value
        Double d1 = d_tab.getData1(); // second value

       tcf =new TableControllerFavourite(getActivity());
        // Index 0 is the latitude and index 1 the longitude; both are unboxed here from the Double
        // values above.
        final double[] Degree = { d, d1 };
        // Labels for the direction wheels. Index 0 is N, E or + and is chosen for values above
        // zero.
        String[] NS={"N","S"};
        String[] EW={"E","W"};
        String[] Polarity={"+","-"};

        // Degrees,Minutes,seconds
        mDmsLatitudeLayout = (LinearLayout) view.findViewById(R.id.dmsLatitudeLayout);
        mDmLatitudeLayout = (LinearLayout) view.findViewById(R.id.dmLatitudeLayout);
        mDegLatitudeLayout = (LinearLayout) view.findViewById(R.id.degreeLatitudeLayout);

        mDmsLongitudeLayout = (LinearLayout) view.findViewById(R.id.dmslongitudeLayout);
        mDmLongitudeLayout = (LinearLayout) view.findViewById(R.id.dmlongitudeLayout);
        mDegLongitudeLayout = (LinearLayout) view.findViewById(R.id.deglongitudeLayout);




        //------------------lat+lon
        mLatitudeDegrees = (NumberPicker) view.findViewById(R.id.latitudeDegreesWheel);
        mLatitudeMinutes = (NumberPicker) view.findViewById(R.id.latitudeMinutesWheel);
        mLatitudeSeconds = (NumberPicker) view.findViewById(R.id.latitudeSecondsWheel);
        mLatitudeDirection = (NumberPicker) view.findViewById(R.id.latitudeDirectionWheel);

        //-------------------DM
        mDMLatitudeDegrees = (NumberPicker) view.findViewById(R.id.latitudeDMDegreesWheel);
        mDMLatitudeMinutes = (NumberPicker) view.findViewById(R.id.latitudeDMMinutesWheel);
        mLatitudeDMSecondsWheel1 = (NumberPicker) view.findViewById(R.id.latitudeDMSecondsWheel1);
        mLatitudeDMSecondsWheel2 = (NumberPicker) view.findViewById(R.id.latitudeDMSecondsWheel2);
        mLatitudeDMSecondsWheel3 = (NumberPicker) view.findViewById(R.id.latitudeDMSecondsWheel3);
        mDMLatitudeDirection = (NumberPicker) view.findViewById(R.id.latitudeDMDirectionWheel);

        //---------------
        mLatitudeDegDirection = (NumberPicker) view.findViewById(R.id.latitudeDegDirectionWheel);
        mDegLatitudeDegrees=(NumberPicker) view.findViewById(R.id.latitudeDegDegreesWheel);
        mDegLatitudeSeconds = (NumberPicker) view.findViewById(R.id.latitudeDegSecondsWheel);
        mDegLatitudeSeconds1 = (NumberPicker) view.findViewById(R.id.latitudeDegSecondsWheel1);
        mDegLatitudeSeconds2 = (NumberPicker) view.findViewById(R.id.latitudeDegSecondsWheel2);



        //------------------lat+lon
        mLongitudeDegrees = (NumberPicker) view.findViewById(R.id.longitudeDegreesWheel);
        mLongitudeMinutes = (NumberPicker) view.findViewById(R.id.longitudeMinutesWheel);
        mLongitudeSeconds = (NumberPicker) view.findViewById(R.id.longitudeSecondsWheel);
        mLongitudeDirection = (NumberPicker) view.findViewById(R.id.longitudeDirectionWheel);

        //-------------------DM
        mDMLongitudeDegrees = (NumberPicker) view.findViewById(R.id.longitudeDMDegreesWheel);
        mDMLongitudeMinutes = (NumberPicker) view.findViewById(R.id.longitudeDMMinutesWheel);
        mLongitudeDMSecondsWheel1 = (NumberPicker) view.findViewById(R.id.longitudeDMSecondsWheel1);
        mLongitudeDMSecondsWheel2 = (NumberPicker) view.findViewById(R.id.longitudeDMSecondsWheel2);
        mLongitudeDMSecondsWheel3 = (NumberPicker) view.findViewById(R.id.longitudeDMSecondsWheel3);
        mDMLongitudeDirection = (NumberPicker) view.findViewById(R.id.longitudeDMDirectionWheel);

        //---------------
        mLongitudeDegDirection = (NumberPicker) view.findViewById(R.id.longitudeDegDirectionWheel);
        mDegLongitudeDegrees=(NumberPicker) view.findViewById(R.id.longitudeDegDegreesWheel);
        mDegLongitudeSeconds = (NumberPicker) view.findViewById(R.id.longitudeDegSecondsWheel);
        mDegLongitudeSeconds1 = (NumberPicker) view.findViewById(R.id.longitudeDegSecondsWheel1);
        mDegLongitudeSeconds2 = (NumberPicker) view.findViewById(R.id.longitudeDegSecondsWheel2);


        // Formatted under the same units setting that picks the branch below. Branches 1 and 2 cut
        // their digits out of these strings, so these calls must come first and their format must
        // stay in step with that parsing.
        latdata = lat(d);
        londata = lon(d1);
//--------------------------------------------------------------------------------------------------------------------------------------------------
        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==0){
            mDmsLatitudeLayout.setVisibility(View.VISIBLE);
            mDmLatitudeLayout.setVisibility(View.INVISIBLE);
            mDegLatitudeLayout.setVisibility(View.INVISIBLE);

            mDmsLongitudeLayout.setVisibility(View.VISIBLE);
            mDmLongitudeLayout.setVisibility(View.INVISIBLE);
            mDegLongitudeLayout.setVisibility(View.INVISIBLE);
            //------Lat---------------------


            mLatitudeDegrees.setMinValue(0);
            mLatitudeDegrees.setMaxValue(90);
            // Whole degrees of the absolute value, wrapped into the 0..90 wheel range. The sign
            // test uses the truncated value, so inputs between -1 and 0 are not negated. For
            // example, 33.5125 gives 33.
            mLatitudeDegrees.setValue((int)  (((int) Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1)) % 91));
            // 91 labels for the values 0..90, matching the wheel's range; NumberPicker needs one
            // label per selectable value.
            mLatitudeDegrees.setDisplayedValues(stringFormatt("º",91));

            mLongitudeDegrees.setMinValue(0);
            mLongitudeDegrees.setMaxValue(179);
            // The % 180 keeps the value within the 0..179 wheel, so an input of exactly 180 shows
            // as 0.
            mLongitudeDegrees.setValue((int)  (((int) Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1)) % 180));
            mLongitudeDegrees.setDisplayedValues(stringFormatt("º",180));

            //--------
            mLatitudeMinutes.setMinValue(0);
            mLatitudeMinutes.setMaxValue(59);
            mLatitudeMinutes.setValue((int)((Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1))* 60)%60);
            mLatitudeMinutes.setDisplayedValues(stringFormatt("'",60));

            mLatitudeSeconds.setMinValue(0);
            mLatitudeSeconds.setMaxValue(59);
            mLatitudeSeconds.setValue((int)((Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1))* 3600)%60);
            mLatitudeSeconds.setDisplayedValues(stringFormatt("\"",60));

            mLatitudeDirection.setDisplayedValues(NS);
            mLatitudeDirection.setMinValue(0);
            mLatitudeDirection.setMaxValue(1);
            // Only values above zero select N; zero and negative values select S.
            mLatitudeDirection.setValue(Degree[0]> 0 ? 0 : 1);
        //----------
            mLongitudeMinutes.setMinValue(0);
            mLongitudeMinutes.setMaxValue(59);
            mLongitudeMinutes.setValue((int)((Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1))* 60)%60);
            mLongitudeMinutes.setDisplayedValues(stringFormatt("'",60));

            mLongitudeSeconds.setMinValue(0);
            mLongitudeSeconds.setMaxValue(59);
            mLongitudeSeconds.setValue((int)((Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1))* 3600)%60);
            mLongitudeSeconds.setDisplayedValues(stringFormatt("\"",60));

            mLongitudeDirection.setDisplayedValues(EW);
            mLongitudeDirection.setMinValue(0);
            mLongitudeDirection.setMaxValue(1);
            mLongitudeDirection.setValue(Degree[1]> 0 ? 0 : 1);

        }
//--------------------------------------------------------------------------------------------------------------------------------------------------
        else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==1){
            mDmsLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmLatitudeLayout.setVisibility(View.VISIBLE);
            mDegLatitudeLayout.setVisibility(View.INVISIBLE);

            mDmsLongitudeLayout.setVisibility(View.INVISIBLE);
            mDmLongitudeLayout.setVisibility(View.VISIBLE);
            mDegLongitudeLayout.setVisibility(View.INVISIBLE);
            //-------------------------------------------------------------------------------
              String latcentv=(latdata.split("\\."))[1];
              latcents=(latcentv.split("\""))[0];
              latcent1=String.valueOf(latcents.charAt(0));
              latcent2=String.valueOf(latcents.charAt(1));
              latcent3=String.valueOf(latcents.charAt(2));
            //-------------------------------------------------------------------------------
            String loncentv=(londata.split("\\."))[1];
            loncents=(loncentv.split("\""))[0];
            loncent1=String.valueOf(loncents.charAt(0));
            loncent2=String.valueOf(loncents.charAt(1));
            loncent3=String.valueOf(loncents.charAt(2));
            //--------Lat---------------------


            mDMLatitudeDegrees.setMinValue(0);
            mDMLatitudeDegrees.setMaxValue(90);
            mDMLatitudeDegrees.setValue((int)  (((int) Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1)) % 91));
            mDMLatitudeDegrees.setDisplayedValues(stringFormatt("º",91));

            mDMLatitudeMinutes.setMinValue(0);
            mDMLatitudeMinutes.setMaxValue(59);
            mDMLatitudeMinutes.setValue((int)((Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1))* 60)%60);
            mDMLatitudeMinutes.setDisplayedValues(stringFormatt("'",60));

            mLatitudeDMSecondsWheel1.setMinValue(0);
            mLatitudeDMSecondsWheel1.setMaxValue(9);
            // Integer.valueOf of one digit character gives 0..9, which is inside the wheel's
            // range.
            mLatitudeDMSecondsWheel1.setValue(Integer.valueOf(latcent1));

            mLatitudeDMSecondsWheel2.setMinValue(0);
            mLatitudeDMSecondsWheel2.setMaxValue(9);
            mLatitudeDMSecondsWheel2.setValue(Integer.valueOf(latcent2));

            mLatitudeDMSecondsWheel3.setMinValue(0);
            mLatitudeDMSecondsWheel3.setMaxValue(9);
            mLatitudeDMSecondsWheel3.setValue(Integer.valueOf(latcent3));
            // Only the last digit wheel gets labels, each digit followed by a double-quote mark;
            // the other two show plain numbers.
            mLatitudeDMSecondsWheel3.setDisplayedValues(stringFormatt("\"",10));

            mDMLatitudeDirection.setDisplayedValues(NS);
            mDMLatitudeDirection.setMinValue(0);
            mDMLatitudeDirection.setMaxValue(1);
            mDMLatitudeDirection.setValue(Degree[0]> 0 ? 0 : 1);

            //------------------------------------lon----------------------------------------------------------
            mDMLongitudeDegrees.setMinValue(0);
            mDMLongitudeDegrees.setMaxValue(179);
            mDMLongitudeDegrees.setValue((int)  (((int) Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1)) % 180));
            mDMLongitudeDegrees.setDisplayedValues(stringFormatt("º",180));

            mDMLongitudeMinutes.setMinValue(0);
            mDMLongitudeMinutes.setMaxValue(59);
            mDMLongitudeMinutes.setValue((int)((Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1))* 60)%60);
            mDMLongitudeMinutes.setDisplayedValues(stringFormatt("'",60));

            mLongitudeDMSecondsWheel1.setMinValue(0);
            mLongitudeDMSecondsWheel1.setMaxValue(9);
            mLongitudeDMSecondsWheel1.setValue(Integer.valueOf(loncent1));

            mLongitudeDMSecondsWheel2.setMinValue(0);
            mLongitudeDMSecondsWheel2.setMaxValue(9);
            mLongitudeDMSecondsWheel2.setValue(Integer.valueOf(loncent2));

            mLongitudeDMSecondsWheel3.setMinValue(0);
            mLongitudeDMSecondsWheel3.setMaxValue(9);
            mLongitudeDMSecondsWheel3.setValue(Integer.valueOf(loncent3));
            mLongitudeDMSecondsWheel3.setDisplayedValues(stringFormatt("\"",10));

            mDMLongitudeDirection.setDisplayedValues(EW);
            mDMLongitudeDirection.setMinValue(0);
            mDMLongitudeDirection.setMaxValue(1);
            mDMLongitudeDirection.setValue(Degree[1]> 0 ? 0 : 1);
        }
        //-----------------------------------------------------------------------
        else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==2){
            mDmsLatitudeLayout.setVisibility(View.INVISIBLE);
            mDmLatitudeLayout.setVisibility(View.INVISIBLE);
            mDegLatitudeLayout.setVisibility(View.VISIBLE);

            mDmsLongitudeLayout.setVisibility(View.INVISIBLE);
            mDmLongitudeLayout.setVisibility(View.INVISIBLE);
            mDegLongitudeLayout.setVisibility(View.VISIBLE);

            // Here latdata is a plain signed number with six decimals, such as 33.512500 or
            // -33.512500, so the text after the dot is the six decimal digits.
            String latcentv1=(latdata.split("\\."))[1];

            latcents1=Double.parseDouble(latcentv1);

            // split the decimal part into three two-digit groups
            double a=(int)(((int) Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1)) % 91);
            // b is the absolute value of the six-decimal text, so the fraction b - a comes from
            // the rounded, displayed value rather than the raw double.
            double b=Degree[0]> 0 ? (Double.parseDouble(latdata)):(Double.parseDouble(latdata)*-1);
            // The six decimals as one whole number, cut into three pairs. For example, 33.5125
            // gives 512500: 51, then 25, then 0 for the three two-digit wheels.
            long c=Math.round((b-a)*1000000);
            // Long division and remainder give whole pairs before they are widened to double.
            latcent12=c/10000;
            latcent34=c/100%100;
            latcent56=c%100;



            String loncentv1=(londata.split("\\."))[1];
            loncents1=Double.parseDouble(loncentv1);

            // Longitude version of the same split, with degrees taken modulo 180. For -122.25, p
            // is 122 and r is 250000, giving pairs 25, 0 and 0.
            double p=(int)(((int) Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1)) % 180);
            double q=Degree[1]> 0 ? (Double.parseDouble(londata)):(Double.parseDouble(londata)*-1);
            long r=Math.round((q-p)*1000000);
            loncent12=r/10000;
            loncent34=r/100%100;
            loncent56=r%100;


            //--------Lat---------------------


            mDegLatitudeDegrees.setMinValue(0);
            mDegLatitudeDegrees.setMaxValue(90);
            mDegLatitudeDegrees.setValue((int)  (((int) Degree[0] < 0 ? (Degree[0] * -1) : (Degree[0] * 1)) % 91));
            mDegLatitudeDegrees.setDisplayedValues(stringFormatt("º",91));

            mDegLatitudeSeconds.setMinValue(0);
            mDegLatitudeSeconds.setMaxValue(99);
            // Cast back to int because the pairs are held as double; each lies in 0..99 and fits
            // the wheel.
            mDegLatitudeSeconds.setValue((int) latcent12);
            // Labels 0 to 99 with no unit; onClick pads each wheel to two digits when it reads
            // them back.
            mDegLatitudeSeconds.setDisplayedValues(stringFormatt("",100));

            mDegLatitudeSeconds1.setMinValue(0);
            mDegLatitudeSeconds1.setMaxValue(99);
            mDegLatitudeSeconds1.setValue((int)latcent34);
            mDegLatitudeSeconds1.setDisplayedValues(stringFormatt("",100));

            mDegLatitudeSeconds2.setMinValue(0);
            mDegLatitudeSeconds2.setMaxValue(99);
            mDegLatitudeSeconds2.setValue((int) latcent56);
            mDegLatitudeSeconds2.setDisplayedValues(stringFormatt("",100));

            mLatitudeDegDirection.setDisplayedValues(Polarity);
            mLatitudeDegDirection.setMinValue(0);
            mLatitudeDegDirection.setMaxValue(1);
            // + is chosen for values above zero and - for zero and below, matching the sign rule
            // used in onClick.
            mLatitudeDegDirection.setValue(Degree[0]> 0 ? 0 : 1);

            //------------------------------------lon----------------------------------------------------------
            mDegLongitudeDegrees.setMinValue(0);
            mDegLongitudeDegrees.setMaxValue(179);
            mDegLongitudeDegrees.setValue((int)  (((int) Degree[1] < 0 ? (Degree[1] * -1) : (Degree[1] * 1)) % 180));
            mDegLongitudeDegrees.setDisplayedValues(stringFormatt("º",180));


            mDegLongitudeSeconds.setMinValue(0);
            mDegLongitudeSeconds.setMaxValue(99);
            mDegLongitudeSeconds.setValue((int) loncent12);
            mDegLongitudeSeconds.setDisplayedValues(stringFormatt("",100));

            mDegLongitudeSeconds1.setMinValue(0);
            mDegLongitudeSeconds1.setMaxValue(99);
            mDegLongitudeSeconds1.setValue((int)loncent34);
            mDegLongitudeSeconds1.setDisplayedValues(stringFormatt("",100));

            mDegLongitudeSeconds2.setMinValue(0);
            mDegLongitudeSeconds2.setMaxValue(99);
            mDegLongitudeSeconds2.setValue((int)loncent56);
            mDegLongitudeSeconds2.setDisplayedValues(stringFormatt("",100));


            mLongitudeDegDirection.setDisplayedValues(Polarity);
            mLongitudeDegDirection.setMinValue(0);
            mLongitudeDegDirection.setMaxValue(1);
            mLongitudeDegDirection.setValue(Degree[1]> 0 ? 0 : 1);
        }

        return view;
    }






    /**
     * Rebuilds the position from the wheels of the active units setting before checking which
     * button was pressed, so both buttons return the same numbers.
     */
    @Override
    public void onClick(View view) {

        int i = view.getId();

        if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==0) {
            // For example, wheels at 33, 30 and 45 give 33 + 0.5 + 0.0125 = 33.5125, computed in
            // float.
            mPosistionLatitude = (mLatitudeDegrees.getValue()+((float) mLatitudeMinutes.getValue()/60)+((float) mLatitudeSeconds.getValue()/3600));
            // The factor 1 - index * 2 turns direction index 0 into 1 and index 1 into -1, so S
            // makes the value negative.
            mPosistionLatitude =mPosistionLatitude * (1-(mLatitudeDirection.getValue()*2));
            mPosistionLongitude = (mLongitudeDegrees.getValue()+((float) mLongitudeMinutes.getValue()/60)+((float) mLongitudeSeconds.getValue()/3600));
            mPosistionLongitude=mPosistionLongitude *(1-(mLongitudeDirection.getValue()*2));
        }
        //-------------------------------------------------------------------------------
        else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==1){
            mPosistionLatitude = mDMLatitudeDegrees.getValue();
            mPosistionLongitude = mDMLongitudeDegrees.getValue();



            // The three digits form a decimal fraction of a minute; 7, 5 and 0 give "0.750".
            String xx=("0.") + mLatitudeDMSecondsWheel1.getValue();
            xx+=mLatitudeDMSecondsWheel2.getValue();
            xx+=mLatitudeDMSecondsWheel3.getValue();

            // Minutes plus that fraction, divided by 60: (30 + 0.75) / 60 = 0.5125. A fixed 8.3E-7
            // is then added before the whole degrees are joined.
            float m =(mDMLatitudeMinutes.getValue() +  Float.valueOf(xx))/60;
            float n=m + 8.3E-7F;

            mPosistionLatitude=mPosistionLatitude+n;
            mPosistionLatitude = mPosistionLatitude *(1-((mDMLatitudeDirection.getValue())*2));



            String dd=("0.") + mLongitudeDMSecondsWheel1.getValue();
            dd+=mLongitudeDMSecondsWheel2.getValue();
            dd+=mLongitudeDMSecondsWheel3.getValue();
            // Same steps as for latitude, but the sum is kept in double and only narrowed to float
            // when it is stored.
            double p =(mDMLongitudeMinutes.getValue() +  Float.valueOf(dd))/60;
            double q=p + 8.3E-7;

            mPosistionLongitude=(float) (mPosistionLongitude+q);
            mPosistionLongitude =mPosistionLongitude * (1-((mDMLongitudeDirection.getValue())*2));

        }
        //-------------------------------------------------------------------------------
        else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==2){
            // Whole degrees first; the six decimals from the three pairs are added below.
            mPosistionLatitude = mDegLatitudeDegrees.getValue();
            mPosistionLongitude = mDegLongitudeDegrees.getValue();

            // Each 0..99 wheel holds two digits, so 5 reads as "05". For example, 51, 25 and 0
            // give "0.512500".
            String latesh=("0.") + String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds.getValue());
            latesh+=String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds1.getValue());
            latesh+=String.format(Locale.ROOT, "%02d", mDegLatitudeSeconds2.getValue());

            // Float.valueOf always expects a dot, whatever the default locale, which is why the
            // text is built with "0.".
            mPosistionLatitude = mPosistionLatitude+ Float.valueOf(latesh);
            mPosistionLatitude = mPosistionLatitude *(1-((mLatitudeDegDirection.getValue())*2));



            String loneesh=("0.") + String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds.getValue());
            loneesh+=String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds1.getValue());
            loneesh+=String.format(Locale.ROOT, "%02d", mDegLongitudeSeconds2.getValue());

            mPosistionLongitude = mPosistionLongitude+ Float.valueOf(loneesh);
            mPosistionLongitude = mPosistionLongitude *(1-((mLongitudeDegDirection.getValue())*2));


        }

        if(i == R.id.latlongMarkerButton1) {
            // Time and date are formatted together in the default locale. Only the part after the
            // newline, with weekday, day, month name and year, is kept as the marker's date.
            String pattern="hh:mm\nEEE,dd MMMM yyyy";
            SimpleDateFormat sdf=new SimpleDateFormat(" "+pattern);
            String date1=sdf.format(new Date());

            date=date1.split("\n") [1];


            // The number returned here becomes the suffix of the generated marker name.
            favcount=tcf.getId();
            String nameP="PosistionMarker_"+favcount;
            name1=nameP;

            // The fixed prefix keeps nameP non-empty, so the outcome rests on checkNames(). That
            // method compares name1 with the stored favourites and shows its own dialog on a
            // clash.
            if (!nameP.isEmpty() && checkNames()) {

                // New favourite with an empty description and no image, placed at the position
                // just rebuilt.
                final Add Add=new Add();
                Add.name=name1;
                Add.desc=("");
                Add.date=(date);
                Add.lat=(mPosistionLatitude);
                Add.log=(mPosistionLongitude);
                Add.image=(null);




                // A fresh controller saves the record, and its boolean answer decides which result
                // code is sent.
                boolean createSuccessful = new TableControllerFavourite(getActivity()).create(Add);
                if (createSuccessful) {

                    // Saved: result code 33 with the position as strings. putExtras copies the
                    // launching extras over keys already set, so an extra named can or
                    // mPosistionLat would replace those values; mPosistionLon is added last.
                    final Intent i1 = new Intent(context, MainActivity.class);
                    i1.putExtra("mPosistionLat", String.valueOf(mPosistionLatitude));
                    i1.putExtra("can", 0);
                    i1.putExtras(extras);
                    i1.putExtra("mPosistionLon", String.valueOf(mPosistionLongitude));
                    getActivity().setResult(33, i1);
                    getActivity().finish();

                } else {
                    // Save failed: the same reply as the Done button, code 8 with keys n and n1,
                    // and a short toast is queued after finish() is requested.
                    final Intent iq=new Intent(context, MainActivity.class);
                    iq.putExtra("n",String.valueOf(mPosistionLatitude));
                    iq.putExtra("can", 0);
                    iq.putExtras(extras);
                    iq.putExtra("n1",String.valueOf(mPosistionLongitude));
                    getActivity().setResult(8, iq);
                    getActivity().finish();
                    Toast.makeText(getActivity(), R.string.unable_to_save_fav, Toast.LENGTH_SHORT).show();

                }
            } else {
                // Name clash: nothing is saved or returned, and the fragment stays open behind the
                // dialog that checkNames() showed.
                System.out.println("Exception is");
            }


        }else if(i == R.id.latlongDoneButton) {
            // Done: result code 8 with the rebuilt position as strings under n and n1, plus can =
            // 0 and the launching extras, then the host activity closes.
            final Intent iq=new Intent(context, MainActivity.class);
            iq.putExtra("n",String.valueOf(mPosistionLatitude));
            iq.putExtra("can", 0);
            iq.putExtras(extras);
            iq.putExtra("n1",String.valueOf(mPosistionLongitude));
            getActivity().setResult(8, iq);
            getActivity().finish();
        }
    }

    /**
     * Returns false at the first stored favourite whose name equals name1, after showing a notice.
     * Returns true when the list is empty or no name matches. Each call reads the whole favourites
     * table.
     */
    private boolean checkNames() {
        boolean isUnique = true;
        List<Add> products = new TableControllerFavourite(getActivity()).read();
        int recCount=products.size();

        if(recCount>0){

            for (Add pro : products) {
                int id=pro.id;
                String name=pro.name;
                if(name1.contentEquals(name)){
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.alert_msg_layout,null);

                    final Dialog alertMessageDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
                    alertMessageDialog.setContentView(layout);
                    alertMessageDialog.setCancelable(true);
                    // The dialog window is 90% of the screen width, so a 1080-pixel-wide display
                    // gives 972 pixels.
                    alertMessageDialog.getWindow().setLayout((int) ((getResources().getDisplayMetrics().widthPixels) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
                    alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
                    TextView alertTitleTxt = (TextView) layout.findViewById(R.id.alertTitleTxt);
                    TextView alertMessageTxt = (TextView) layout.findViewById(R.id.alertMessageTxt);
                    TextView cancelBtn = (TextView) layout.findViewById(R.id.cancelBtn);
                    cancelBtn.setVisibility(View.INVISIBLE);

                    TextView okBtn = (TextView) layout.findViewById(R.id.okBtn);
                    // This later call overrides the earlier setCancelable(true), so only the OK
                    // button closes the dialog.
                    alertMessageDialog.setCancelable(false);
                    alertMessageDialog.show();
                    // The texts are set after show(); they still appear because the dialog's views
                    // are already in place.
                    alertTitleTxt.setText(getResources().getString(R.string.unique_name));
                    alertMessageTxt.setText(getResources().getString(R.string.change_name));
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessageDialog.dismiss();
                        }
                    });
                    // The break stops the search at the first match; the true assignments in the
                    // other branches only matter when no name matches.
                    isUnique = false;
                    break;
                }else{
                    isUnique= true;
                }
            }
        }
        else
        {
            isUnique= true;
        }


        return isUnique;
    }

    /**
     * The root view is made focusable and given focus here, after onCreateView has created it,
     * because a view's OnKeyListener only receives key events while that view holds focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                // Reacting only to ACTION_UP handles each back press once. Returning true consumes
                // the event, and result code 10 carries only the launching extras.
                if( event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {

                    final Intent itemp = new Intent(getContext(), MainActivity.class);

                    itemp.putExtras(extras);
                    getActivity().setResult(10, itemp);
                    getActivity().finish();
                    return true;

                }
                // All other keys, and the back key's ACTION_DOWN, go on to normal handling.
                return false;
            }
        } );

    }

    /**
     * Labels for a wheel with values 0 to max - 1: each index followed by s, so ("º", 3) gives 0º,
     * 1º, 2º. Callers pass the wheel's largest value plus one, so the count matches the picker's
     * range.
     */
    public String[] stringFormatt(String s, int max) {

        String[] formatt = new String[max];
        for (int i = 0; i < formatt.length; i++) {

            formatt[i] = i + s;

        }

        return formatt;
    }


    /**
     * Formats a latitude for the current units setting. onCreateView parses the setting-1 and
     * setting-2 forms, so their shape matters. Returns null if an exception is caught or the
     * setting is none of 0, 1 or 2.
     */
    public String lat(double value){
        try {
            if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==0){

                // Hemisphere letter, whole degrees of the absolute value modulo 80, then truncated
                // minutes and seconds. For example, 33.5078125 gives N33º30'28".
                String Localization=((value > 0? "N" : "S")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%80)+"º" + (int) (((int) value < 0 ? (value * -1) : (value * 1)) * 60)%60 + "'" + (int) (((int) value < 0 ? (value * -1) : (value * 1)) * 3600) % 60 + "\"");
                return Localization;
            }
            else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==1){
                // For an English default locale, Locale.ROOT forces a dot, so 33.5125 gives
                // N33º30.750'.
                if(Locale.getDefault().getLanguage().equals("en")){
                    String Dd=((value > 0? "N" : "S")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%80)+"º" )  ;
                    double lc=(((value < 0 ? (value * -1) : (value * 1)) * 60)%60);
                    String b= String.format(Locale.ROOT, "%.3f", lc);
                    String bg=b + "'";
                    String zz1=Dd + bg;
                    return zz1;
                }else{
                    // Other locales may print a comma. Splitting on comma or dot keeps the three
                    // decimals, which are rejoined with a dot after the truncated whole minutes,
                    // giving the same shape as the English branch.
                    String[] b = String.format(Locale.getDefault(), "%.3f", (((value < 0 ? (value * -1) : (value * 1)) * 60)%60)).split("[,.]");
                    String Dmm=((value > 0? "N" : "S")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%80)+"º" + ((int) (((int) value < 0 ? (value * -1) : (value * 1)) * 60)%60)+"."+b[1]+"'" ) ;
                    return Dmm;
                }


            }
            else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==2){
                if(Locale.getDefault().getLanguage().equals("en")){
                    // Six decimals with the sign kept, for example -33.5125 gives -33.512500.
                    String Ddd=String.format(Locale.ROOT, "%.6f", value);
                    return Ddd;
                }else{
                    // Localized output is split on comma or dot and rejoined with a dot, so later
                    // parsing in onCreateView sees a dot.
                    String[] d2 = String.format(Locale.getDefault(), "%.6f",value).split("[,.]");
                    String Ddddd=d2[0]+"."+d2[1];
                    return Ddddd;
                }
            }
        }catch (Exception e){
            // Any failure above ends in the null return below.
            System.out.println("exception");
        }


        return null;
    }

    /**
     * Same formats as lat(), but with E or W and degrees taken modulo 180. Exceptions are not
     * caught here and reach the caller, and null is returned for a setting outside 0..2.
     */
    public String lon(double value){
        if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==0){

            // For example, -122.25 gives W122º15'0": minutes are 7335 % 60 = 15 and seconds are
            // 440100 % 60 = 0.
            String Degree=((value > 0? "E" : "W")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%180)+"º" + (int) (((int) value < 0 ? (value * -1) : (value * 1)) * 60)%60 + "'" + (int) (((int) value < 0 ? (value * -1) : (value * 1)) * 3600) % 60 + "\"");
            return Degree;
        }
    else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==1){

        if(Locale.getDefault().getLanguage().equals("en")){
            // Only values above zero get E; zero and negative values get W, the same rule the
            // direction wheels use.
            String Dd=((value > 0? "E" : "W")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%180)+"º" ) ;
            double lc=(((value < 0 ? (value * -1) : (value * 1)) * 60)%60);
            String b= String.format(Locale.ROOT, "%.3f", lc);
            String bg=b + "'";
            String zz1=Dd + bg;
            return zz1;
        }else{
            String[] b = String.format(Locale.getDefault(), "%.3f", (((value < 0 ? (value * -1) : (value * 1)) * 60)%60)).split("[,.]");
            String Dmm=((value > 0? "E" : "W")  +(""+(int) ((int) value < 0 ? (value * -1) : (value * 1))%180)+"º" + ((int) (((int) value < 0 ? (value * -1) : (value * 1)) * 60)%60)+"."+b[1]+"'" ) ;
            return Dmm;
        }



    }
    else if(ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS)==2){
        if(Locale.getDefault().getLanguage().equals("en")){
            String Ddd=String.format(Locale.ROOT, "%.6f", value);
            return Ddd;
        }else{
            // Split on comma or dot and rejoined with a dot, as in lat(), so onCreateView can cut
            // out the six decimals.
            String[] d2 = String.format(Locale.getDefault(), "%.6f", value).split("[,.]");
            String Ddddd=d2[0]+"."+d2[1];
            return Ddddd;
        }

    }



return null; }

}
