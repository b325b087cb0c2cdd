/*
 * Drives the app's settings panel: it binds on/off switches and groups of segmented buttons in an
 * inflated view, loads their state from ConfigData and AISConfig, and applies the chosen values to
 * the running MainActivity when the user saves. Option taps and switch toggles change only pending
 * int fields and button styling; nothing is stored until the save button runs saveSettings. init
 * must be called once with the panel view before any handler fires, because the handlers use the
 * view fields it fills. saveSettings persists every pending value, starts or stops AIS
 * downloading, redraws map overlays, refreshes unit displays and dismisses
 * MainActivity.appSettingsDialog. A separate confirmation dialog deletes all stored favourites.
 */
package com.zaldabex.marineapp.worldviewer.appUtilityViews;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.aclib.FtTileSource;
import com.zaldabex.marineapp.worldviewer.aclib.TileSourceLayers;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfig;
import com.zaldabex.marineapp.worldviewer.aisLib.AISConfigField;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMenuViewController;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

/**
 * One instance is the click listener for every button and the checked-change listener for every
 * switch in the panel, so both handlers dispatch on the view id.
 */
public class SettingsMenu implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The ten on/off switches; each maps to one 0/1 field in the int block below, set in
     * onCheckedChanged and loaded in checkSettings.
     */
    private SwitchMaterial cursor,aisOnOffSwitch,headingVectorLine,displayAllButtons,screenAlwaysOnSwitch,
            openseamapswitch,mobswitch,mRouteSound,favouritesDisp,displayChartNameSwitch;
    /**
     * Segmented choice buttons grouped by setting: coordinate format (three), depth (two), weather
     * type (two), map orientation (three), and a linked distance/speed group in which each speed
     * button shares a case with a distance button.
     */
    private Button settingsCordUnitDeg, settingsDepthUnitFeet,settingsLandWeather, settingsMarineWeather,settingsCordUnitDms,
            settingsDistUnitNmFt, settingsDistUnitNm,settingsSpeedUnitKnots, settingsDistUnitKm,settingsSpeedUnitKmhr,
            settingsCordUnitDm, settingsDistUnitMi,settingsSpeedUnitMihr,northUpBtn,headUpBtn,courseUpBtn,settingsDepthUnitMeter;
    /**
     * The owning activity; used to inflate dialogs, read resources and check permissions, and
     * holds all the map and display state that saveSettings changes.
     */
    MainActivity mCtx;
    /**
     * Views of the most recent alert built by createAlertDialog, kept in fields so the caller can
     * wire the buttons after the call returns; each call replaces them.
     */
    Dialog alertMessageDialog;
    View alertMessageView;
    TextView alertDialogTitle,alertDialogMessage,alertDialogCancelBtn,alertDialogOkBtn;
    /**
     * Pending values that saveSettings writes. Switch fields hold 1 for on and 0 for off; cord is
     * 0, 1, 2 for the Dms, Dm, Deg buttons; dist is 0 Km, 1 Mi, 2 NmFt, 3 Nm; depth 0 feet, 1
     * meter; weatherType 0 marine, 1 land; mapOrein 0, 1, 2 for northUp, headUp, courseUp.
     */
    private int showAllViews,dispFav,aisOnOffState,dispOpenseaMap,mapOrein,dispCur,rteSound,cord,dispMob,depth,alwaysOnState,dispChartVal,displayHeadingLine,dist,weatherType;

    /**
     * Only stores the activity; no control is bound until init is called.
     */
    public SettingsMenu(MainActivity ctx) {
        this.mCtx = ctx;
    }

    /**
     * Looks up every control in the given panel view, registers this object as listener, sets the
     * MOB switch visibility and then calls checkSettings to fill the fields and controls from
     * stored config; it returns the same view it was given. A layout missing one of these ids
     * leaves a null field, and the listener registration below would then throw.
     */
    public View init(View mView) {
        favouritesDisp = mView.findViewById(R.id.favourite);
        cursor = mView.findViewById(R.id.cursor);
        mRouteSound = mView.findViewById(R.id.route_sound);
        mobswitch = mView.findViewById(R.id.mobswitch);
        openseamapswitch = mView.findViewById(R.id.openseamapswitch);
        screenAlwaysOnSwitch = mView.findViewById(R.id.alwaysOn);
        aisOnOffSwitch = mView.findViewById(R.id.aisOnOffSwitch);
        headingVectorLine = mView.findViewById(R.id.headingVectorLine);
        displayAllButtons = mView.findViewById(R.id.displayAllButtons);
        displayChartNameSwitch = mView.findViewById(R.id.chartNameSwitch);
        // The help icon, save button and delete-favourites button only need listeners, so they
        // stay local.
        ImageView helpText = mView.findViewById(R.id.settingsHelp);
        TextView saveBtn = mView.findViewById(R.id.settingsSave);
        Button deletefav = mView.findViewById(R.id.deletefav);
        settingsDepthUnitFeet = mView.findViewById(R.id.settingsDepthUnitFeet);
        settingsDepthUnitMeter = mView.findViewById(R.id.settingsDepthUnitMeter);

        northUpBtn = mView.findViewById(R.id.northUp);
        headUpBtn = mView.findViewById(R.id.headUp);
        courseUpBtn = mView.findViewById(R.id.courseUp);
        settingsMarineWeather = mView.findViewById(R.id.settingsMarineWeather);
        settingsLandWeather = mView.findViewById(R.id.settingsLandWeather);
        settingsDistUnitNm = mView.findViewById(R.id.settingsDistUnitNm);
        settingsDistUnitNmFt = mView.findViewById(R.id.settingsDistUnitNmFt);
        settingsDistUnitKm = mView.findViewById(R.id.settingsDistUnitKm);
        settingsDistUnitMi = mView.findViewById(R.id.settingsDistUnitMi);
        settingsCordUnitDms = mView.findViewById(R.id.settingsCordUnitDms);
        settingsCordUnitDm = mView.findViewById(R.id.settingsCordUnitDm);
        settingsCordUnitDeg = mView.findViewById(R.id.settingsCordUnitDeg);
        settingsSpeedUnitKnots = mView.findViewById(R.id.settingsSpeedUnitKnots);
        settingsSpeedUnitMihr = mView.findViewById(R.id.settingsSpeedUnitMihr);
        settingsSpeedUnitKmhr = mView.findViewById(R.id.settingsSpeedUnitKmhr);

        // Listeners are attached before checkSettings runs, so its setChecked calls can fire
        // onCheckedChanged for switches whose state changes; that handler writes the same 0/1
        // value checkSettings sets, so the fields stay consistent.
        favouritesDisp.setOnCheckedChangeListener(this);
        cursor.setOnCheckedChangeListener(this);
        mRouteSound.setOnCheckedChangeListener(this);
        mobswitch.setOnCheckedChangeListener(this);
        openseamapswitch.setOnCheckedChangeListener(this);
        screenAlwaysOnSwitch.setOnCheckedChangeListener(this);
        aisOnOffSwitch.setOnCheckedChangeListener(this);
        headingVectorLine.setOnCheckedChangeListener(this);
        displayAllButtons.setOnCheckedChangeListener(this);
        displayChartNameSwitch.setOnCheckedChangeListener(this);
        helpText.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        deletefav.setOnClickListener(this);
        settingsMarineWeather.setOnClickListener(this);
        settingsLandWeather.setOnClickListener(this);
        settingsDepthUnitFeet.setOnClickListener(this);
        settingsDepthUnitMeter.setOnClickListener(this);
        northUpBtn.setOnClickListener(this);
        headUpBtn.setOnClickListener(this);
        courseUpBtn.setOnClickListener(this);
        settingsDistUnitNm.setOnClickListener(this);
        settingsDistUnitNmFt.setOnClickListener(this);
        settingsDistUnitKm.setOnClickListener(this);
        settingsDistUnitMi.setOnClickListener(this);
        settingsCordUnitDms.setOnClickListener(this);
        settingsCordUnitDm.setOnClickListener(this);
        settingsCordUnitDeg.setOnClickListener(this);
        settingsSpeedUnitKnots.setOnClickListener(this);
        settingsSpeedUnitMihr.setOnClickListener(this);
        settingsSpeedUnitKmhr.setOnClickListener(this);
        TextView mobTxt = mView.findViewById(R.id.mob_txt);

        // The MOB switch is shown only when the mobavailable string resource equals "yes",
        // ignoring case; otherwise its label is emptied and the switch made INVISIBLE, which keeps
        // its layout space. dispMob is still loaded and saved either way.
        String mobAvailable = mCtx.getResources().getString(R.string.mobavailable);
        if (mobAvailable.equalsIgnoreCase("yes")) {
            mobswitch.setVisibility(View.VISIBLE);
        } else {
            mobTxt.setText("");
            mobswitch.setVisibility(View.INVISIBLE);
        }
        // Comes after listener and visibility setup so the loaded state is both shown on the
        // controls and recorded in the fields.
        checkSettings();
        return mView;
    }

    /**
     * Handles taps on the help, save and delete buttons and on every segmented option. Each option
     * case sets its field and restyles every button of its group: the chosen one gets white text
     * and a filled drawable, the others black text and border drawables. checkSettings repeats the
     * same styling per value, so a change here must be matched there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsHelp:
                mCtx.displayHelpDialog();
                break;
            case R.id.deletefav:
                deleteFavoritesDia();
                break;
            case R.id.settingsSave:
                saveSettings();
                break;
            // Weather pair: marine sets 0 and land sets 1; only the two button styles swap.
            case R.id.settingsMarineWeather:
                weatherType = 0;
                settingsMarineWeather.setTextColor(Color.WHITE);
                settingsLandWeather.setTextColor(Color.BLACK);
                settingsMarineWeather.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsLandWeather.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                break;
            case R.id.settingsLandWeather:
                weatherType = 1;
                settingsMarineWeather.setTextColor(Color.BLACK);
                settingsLandWeather.setTextColor(Color.WHITE);
                settingsMarineWeather.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsLandWeather.setBackgroundResource(R.drawable.shape_rightcorner);
                break;
            // Coordinate group of three: Dms 0, Dm 1, Deg 2; the middle Dm button uses
            // shape_blue_left_side when not chosen and shape_blue_color_rectangle when chosen.
            case R.id.settingsCordUnitDms:
                cord = 0;
                settingsCordUnitDms.setTextColor(Color.WHITE);
                settingsCordUnitDm.setTextColor(Color.BLACK);
                settingsCordUnitDeg.setTextColor(Color.BLACK);
                settingsCordUnitDms.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsCordUnitDeg.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                break;
            case R.id.settingsCordUnitDm:
                cord = 1;
                settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
                settingsCordUnitDms.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsCordUnitDeg.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsCordUnitDm.setTextColor(Color.WHITE);
                settingsCordUnitDms.setTextColor(Color.BLACK);
                settingsCordUnitDeg.setTextColor(Color.BLACK);
                break;
            case R.id.settingsCordUnitDeg:
                cord = 2;
                settingsCordUnitDeg.setTextColor(Color.WHITE);
                settingsCordUnitDms.setTextColor(Color.BLACK);
                settingsCordUnitDm.setTextColor(Color.BLACK);
                settingsCordUnitDeg.setBackgroundResource(R.drawable.shape_rightcorner);
                settingsCordUnitDms.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_left_side);
                break;
            // Knots shares this case with NmFt, so tapping knots always selects 2 even when Nm (3)
            // was the choice; both 2 and 3 keep knots highlighted as the speed unit.
            case R.id.settingsSpeedUnitKnots:
            case R.id.settingsDistUnitNmFt:
                dist = 2;
                settingsDistUnitNmFt.setTextColor(Color.WHITE);
                settingsDistUnitNm.setTextColor(Color.BLACK);
                settingsSpeedUnitKnots.setTextColor(Color.WHITE);
                settingsDistUnitMi.setTextColor(Color.BLACK);
                settingsSpeedUnitMihr.setTextColor(Color.BLACK);
                settingsDistUnitKm.setTextColor(Color.BLACK);
                settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
                settingsDistUnitNmFt.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsSpeedUnitKnots.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
                break;
            // Nm selects 3 and, like NmFt, shows knots as the chosen speed unit; no speed button
            // leads to this case.
            case R.id.settingsDistUnitNm:
                dist = 3;
                settingsDistUnitNmFt.setTextColor(Color.BLACK);
                settingsDistUnitNm.setTextColor(Color.WHITE);
                settingsSpeedUnitKnots.setTextColor(Color.WHITE);
                settingsDistUnitMi.setTextColor(Color.BLACK);
                settingsSpeedUnitMihr.setTextColor(Color.BLACK);
                settingsDistUnitKm.setTextColor(Color.BLACK);
                settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
                settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
                settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsSpeedUnitKnots.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
                break;
            // Mi/hr and Mi share value 1, highlighting both the mile distance button and the mile
            // speed button.
            case R.id.settingsSpeedUnitMihr:
            case R.id.settingsDistUnitMi:
                dist = 1;
                settingsDistUnitNmFt.setTextColor(Color.BLACK);
                settingsDistUnitNm.setTextColor(Color.BLACK);
                settingsSpeedUnitKnots.setTextColor(Color.BLACK);
                settingsDistUnitKm.setTextColor(Color.BLACK);
                settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
                settingsDistUnitMi.setTextColor(Color.WHITE);
                settingsSpeedUnitMihr.setTextColor(Color.WHITE);
                settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
                settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
                settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                settingsSpeedUnitKnots.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                break;
            // Km/hr and Km share value 0, highlighting both kilometre buttons; the Km pair sit at
            // the right end and get shape_rightcorner.
            case R.id.settingsSpeedUnitKmhr:
            case R.id.settingsDistUnitKm:
                dist = 0;
                settingsDistUnitNmFt.setTextColor(Color.BLACK);
                settingsDistUnitNm.setTextColor(Color.BLACK);
                settingsSpeedUnitKnots.setTextColor(Color.BLACK);
                settingsDistUnitMi.setTextColor(Color.BLACK);
                settingsSpeedUnitMihr.setTextColor(Color.BLACK);
                settingsDistUnitKm.setTextColor(Color.WHITE);
                settingsSpeedUnitKmhr.setTextColor(Color.WHITE);
                settingsDistUnitKm.setBackgroundResource(R.drawable.shape_rightcorner);
                settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
                settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.shape_rightcorner);
                settingsSpeedUnitKnots.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
                break;
            // Depth pair: feet 0, meter 1.
            case R.id.settingsDepthUnitFeet:
                depth = 0;
                settingsDepthUnitFeet.setTextColor(Color.WHITE);
                settingsDepthUnitMeter.setTextColor(Color.BLACK);
                settingsDepthUnitFeet.setBackgroundResource(R.drawable.shape_leftcorner);
                settingsDepthUnitMeter.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                break;
            case R.id.settingsDepthUnitMeter:
                depth = 1;
                settingsDepthUnitFeet.setTextColor(Color.BLACK);
                settingsDepthUnitMeter.setTextColor(Color.WHITE);
                settingsDepthUnitFeet.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                settingsDepthUnitMeter.setBackgroundResource(R.drawable.shape_rightcorner);
                break;
            // Orientation group of three: northUp 0, headUp 1, courseUp 2, styled like the
            // coordinate group.
            case R.id.northUp:
                mapOrein = 0;
                northUpBtn.setTextColor(Color.WHITE);
                headUpBtn.setTextColor(Color.BLACK);
                courseUpBtn.setTextColor(Color.BLACK);
                northUpBtn.setBackgroundResource(R.drawable.shape_leftcorner);
                headUpBtn.setBackgroundResource(R.drawable.shape_blue_left_side);
                courseUpBtn.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                break;
            case R.id.headUp:
                mapOrein = 1;
                headUpBtn.setTextColor(Color.WHITE);
                northUpBtn.setTextColor(Color.BLACK);
                courseUpBtn.setTextColor(Color.BLACK);
                headUpBtn.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
                northUpBtn.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                courseUpBtn.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
                break;
            case R.id.courseUp:
                mapOrein = 2;
                northUpBtn.setTextColor(Color.BLACK);
                headUpBtn.setTextColor(Color.BLACK);
                courseUpBtn.setTextColor(Color.WHITE);
                northUpBtn.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
                headUpBtn.setBackgroundResource(R.drawable.shape_blue_left_side);
                courseUpBtn.setBackgroundResource(R.drawable.shape_rightcorner);
                break;
        }
    }

    /**
     * Records each switch as 1 when on and 0 when off in its own field. It reads the switch's
     * isChecked, which here equals the isChecked argument; ids not listed are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.aisOnOffSwitch:
                if (aisOnOffSwitch.isChecked()) {
                    aisOnOffState = 1;
                } else {
                    aisOnOffState = 0;
                }
                break;
            case R.id.favourite:
                if (favouritesDisp.isChecked()) {
                    dispFav = 1;
                } else {
                    dispFav = 0;
                }
                break;
            case R.id.cursor:
                if (cursor.isChecked()) {
                    dispCur = 1;
                } else {
                    dispCur = 0;
                }
                break;
            case R.id.route_sound:
                if (mRouteSound.isChecked()) {
                    rteSound = 1;
                } else {
                    rteSound = 0;
                }
                break;
            case R.id.mobswitch:
                if (mobswitch.isChecked()) {
                    dispMob = 1;
                } else {
                    dispMob = 0;
                }
                break;
            case R.id.openseamapswitch:
                if (openseamapswitch.isChecked()) {
                    dispOpenseaMap = 1;
                } else {
                    dispOpenseaMap = 0;
                }
                break;
            case R.id.alwaysOn:
                if (screenAlwaysOnSwitch.isChecked()) {
                    alwaysOnState = 1;
                } else {
                    alwaysOnState = 0;
                }
                break;
            case R.id.headingVectorLine:
                if (headingVectorLine.isChecked()) {
                    displayHeadingLine = 1;
                } else {
                    displayHeadingLine = 0;
                }
                break;
            case R.id.displayAllButtons:
                if (displayAllButtons.isChecked()) {
                    showAllViews = 1;
                } else {
                    showAllViews = 0;
                }
                break;
            case R.id.chartNameSwitch:
                if (displayChartNameSwitch.isChecked()) {
                    dispChartVal = 1;
                } else {
                    dispChartVal = 0;
                }
                break;
        }
    }


    /**
     * Copies stored values into the pending fields and updates the controls to match. A switch is
     * on only for a stored 1; any other stored value turns it off and sets its field to 0.
     * Segmented groups have one branch per known code; a stored code outside them, for example
     * distance units 4, matches no branch, so the field keeps its current value (0 on a fresh
     * instance), the buttons keep their current styling, and a later save writes that kept value.
     */
    private void checkSettings() {
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) {
            dispCur = 1;
            cursor.setChecked(true);
        } else {
            dispCur = 0;
            cursor.setChecked(false);
        }
        //CFG_RTE_SOUND_PLAY
        if (ConfigData.getIntCfg(ConfigField.CFG_RTE_SOUND_PLAY) == 1) {
            rteSound = 1;
            mRouteSound.setChecked(true);
        } else {
            rteSound = 0;
            mRouteSound.setChecked(false);
        }

        //CFG_DISPLAY_FAVORITES
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1) {
            dispFav = 1;
            favouritesDisp.setChecked(true);
        } else {
            dispFav = 0;
            favouritesDisp.setChecked(false);
        }

        //CFG_DISPLAY_MOB_ICON
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_MOB_ICON) == 1) {
            dispMob = 1;
            mobswitch.setChecked(true);
        } else {
            dispMob = 0;
            mobswitch.setChecked(false);
        }
        // OpenSeaMap, screen-on, chart name, heading line and all-buttons follow the same
        // stored-1-means-on rule as the switches above.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_OPENSEAMAP) == 1) {
            dispOpenseaMap = 1;
            openseamapswitch.setChecked(true);
        } else {
            dispOpenseaMap = 0;
            openseamapswitch.setChecked(false);
        }

        if (ConfigData.getIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON) == 1) {
            alwaysOnState = 1;
            screenAlwaysOnSwitch.setChecked(true);
        } else {
            alwaysOnState = 0;
            screenAlwaysOnSwitch.setChecked(false);
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CHART_NAME) == 1) {
            dispChartVal = 1;
            displayChartNameSwitch.setChecked(true);
        } else {
            dispChartVal = 0;
            displayChartNameSwitch.setChecked(false);
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE) == 1) {
            displayHeadingLine = 1;
            headingVectorLine.setChecked(true);
        } else {
            displayHeadingLine = 0;
            headingVectorLine.setChecked(false);
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_ALL_BUTTONS) == 1) {
            showAllViews = 1;
            displayAllButtons.setChecked(true);
        } else {
            showAllViews = 0;
            displayAllButtons.setChecked(false);
        }
        // The switch follows the stored AIS state alone. A missing storage permission is handled
        // when saving, so a stored 1 is kept.
        if (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE) == 1) {

            // Unlike the other switches, the AIS state comes from AISConfig rather than
            // ConfigData, and saveSettings writes it back there.
            aisOnOffSwitch.setChecked(true);
            aisOnOffState = 1;
        } else {
            aisOnOffSwitch.setChecked(false);
            aisOnOffState = 0;
        }

        // Distance group, with the same values and styling as the matching onClick cases; the
        // speed buttons follow the distance choice, so 2 and 3 highlight knots, 1 mi/hr and 0
        // km/hr. The stored value is read again for each branch test.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS) == 2) {
            dist = 2;
            settingsDistUnitNmFt.setTextColor(Color.WHITE);
            settingsDistUnitNm.setTextColor(Color.BLACK);
            settingsSpeedUnitKnots.setTextColor(Color.WHITE);
            settingsDistUnitMi.setTextColor(Color.BLACK);
            settingsSpeedUnitMihr.setTextColor(Color.BLACK);
            settingsDistUnitKm.setTextColor(Color.BLACK);
            settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
            settingsDistUnitNmFt.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsSpeedUnitKnots.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS) == 0) {
            dist = 0;
            settingsDistUnitNmFt.setTextColor(Color.BLACK);
            settingsDistUnitNm.setTextColor(Color.BLACK);
            settingsSpeedUnitKnots.setTextColor(Color.BLACK);
            settingsDistUnitMi.setTextColor(Color.BLACK);
            settingsSpeedUnitMihr.setTextColor(Color.BLACK);
            settingsDistUnitKm.setTextColor(Color.WHITE);
            settingsSpeedUnitKmhr.setTextColor(Color.WHITE);
            settingsDistUnitKm.setBackgroundResource(R.drawable.shape_rightcorner);
            settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.shape_rightcorner);
            settingsSpeedUnitKnots.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS) == 1) {
            dist = 1;
            settingsDistUnitNmFt.setTextColor(Color.BLACK);
            settingsDistUnitNm.setTextColor(Color.BLACK);
            settingsSpeedUnitKnots.setTextColor(Color.BLACK);
            settingsDistUnitKm.setTextColor(Color.BLACK);
            settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
            settingsDistUnitMi.setTextColor(Color.WHITE);
            settingsSpeedUnitMihr.setTextColor(Color.WHITE);
            settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
            settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
            settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsSpeedUnitKnots.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS) == 3) {
            dist = 3;
            settingsDistUnitNmFt.setTextColor(Color.BLACK);
            settingsDistUnitNm.setTextColor(Color.WHITE);
            settingsSpeedUnitKnots.setTextColor(Color.WHITE);
            settingsDistUnitMi.setTextColor(Color.BLACK);
            settingsSpeedUnitMihr.setTextColor(Color.BLACK);
            settingsDistUnitKm.setTextColor(Color.BLACK);
            settingsSpeedUnitKmhr.setTextColor(Color.BLACK);
            settingsDistUnitNmFt.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsDistUnitNm.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
            settingsDistUnitKm.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsDistUnitMi.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsSpeedUnitKnots.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsSpeedUnitKmhr.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsSpeedUnitMihr.setBackgroundResource(R.drawable.shape_blue_left_side);
        }
        // Coordinate format, same codes as onClick: 0 Dms, 1 Dm, 2 Deg.
        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0) {
            cord = 0;
            settingsCordUnitDms.setTextColor(Color.WHITE);
            settingsCordUnitDm.setTextColor(Color.BLACK);
            settingsCordUnitDeg.setTextColor(Color.BLACK);
            settingsCordUnitDms.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_left_side);
            settingsCordUnitDeg.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {
            cord = 1;
            settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
            settingsCordUnitDms.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsCordUnitDeg.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
            settingsCordUnitDm.setTextColor(Color.WHITE);
            settingsCordUnitDms.setTextColor(Color.BLACK);
            settingsCordUnitDeg.setTextColor(Color.BLACK);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {
            cord = 2;
            settingsCordUnitDeg.setTextColor(Color.WHITE);
            settingsCordUnitDms.setTextColor(Color.BLACK);
            settingsCordUnitDm.setTextColor(Color.BLACK);
            settingsCordUnitDeg.setBackgroundResource(R.drawable.shape_rightcorner);
            settingsCordUnitDms.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsCordUnitDm.setBackgroundResource(R.drawable.shape_blue_left_side);
        }
        // Depth units: 0 feet, 1 meter; weather and orientation below use the same pattern with
        // their own codes.
        if (ConfigData.getIntCfg(ConfigField.CFG_DEPTH_UNITS) == 0) {
            depth = 0;
            settingsDepthUnitFeet.setTextColor(Color.WHITE);
            settingsDepthUnitMeter.setTextColor(Color.BLACK);
            settingsDepthUnitFeet.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsDepthUnitMeter.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_DEPTH_UNITS) == 1) {
            depth = 1;
            settingsDepthUnitFeet.setTextColor(Color.BLACK);
            settingsDepthUnitMeter.setTextColor(Color.WHITE);
            settingsDepthUnitFeet.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsDepthUnitMeter.setBackgroundResource(R.drawable.shape_rightcorner);
        }
        // Weather type: 0 marine, 1 land.
        if (ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE) == 0) {
            weatherType = 0;
            settingsMarineWeather.setTextColor(Color.WHITE);
            settingsLandWeather.setTextColor(Color.BLACK);
            settingsMarineWeather.setBackgroundResource(R.drawable.shape_leftcorner);
            settingsLandWeather.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_WEATHER_TYPE) == 1) {
            weatherType = 1;
            settingsMarineWeather.setTextColor(Color.BLACK);
            settingsLandWeather.setTextColor(Color.WHITE);
            settingsMarineWeather.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            settingsLandWeather.setBackgroundResource(R.drawable.shape_rightcorner);
        }
        //CFG_MAP_ORIENTATION
        if (ConfigData.getIntCfg(ConfigField.CFG_MAP_ORIENTATION) == 0) {
            mapOrein = 0;
            northUpBtn.setTextColor(Color.WHITE);
            headUpBtn.setTextColor(Color.BLACK);
            courseUpBtn.setTextColor(Color.BLACK);
            northUpBtn.setBackgroundResource(R.drawable.shape_leftcorner);
            headUpBtn.setBackgroundResource(R.drawable.shape_blue_left_side);
            courseUpBtn.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
        } else if (ConfigData.getIntCfg(ConfigField.CFG_MAP_ORIENTATION) == 1) {
            mapOrein = 1;
            headUpBtn.setTextColor(Color.WHITE);
            northUpBtn.setTextColor(Color.BLACK);
            courseUpBtn.setTextColor(Color.BLACK);
            headUpBtn.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
            northUpBtn.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            courseUpBtn.setBackgroundResource(R.drawable.blue_border_right_corner_shape);

        } else if (ConfigData.getIntCfg(ConfigField.CFG_MAP_ORIENTATION) == 2) {
            mapOrein = 2;
            northUpBtn.setTextColor(Color.BLACK);
            headUpBtn.setTextColor(Color.BLACK);
            courseUpBtn.setTextColor(Color.WHITE);
            northUpBtn.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
            headUpBtn.setBackgroundResource(R.drawable.shape_blue_left_side);
            courseUpBtn.setBackgroundResource(R.drawable.shape_rightcorner);
        }
    }

    /**
     * Shows a centred, cancelable confirmation dialog. Confirming deletes every favourite record
     * through TableControllerFavourite, clears all map markers, re-adds the ones the activity
     * still tracks, then closes both this dialog and the settings dialog; cancelling closes only
     * this dialog.
     */
    private void deleteFavoritesDia() {
        View mView = mCtx.getLayoutInflater().inflate(R.layout.delete_favs_dialog, null);
        final Dialog mBottomSheetDialog = new Dialog(mCtx, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(mView);
        mBottomSheetDialog.setCancelable(true);
        // Width is 90% of the static MainActivity.width, truncated to int; for a width of 1080 the
        // dialog gets 972.
        mBottomSheetDialog.getWindow().setLayout((int) (MainActivity.width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);

        mBottomSheetDialog.show();
        TextView cancelFav = mView.findViewById(R.id.cancelfav);
        TextView deleteFav = mView.findViewById(R.id.deletefavs);
        TextView fragmentTitle = mView.findViewById(R.id.fragmentTitle);
        fragmentTitle.setText(mCtx.getResources().getString(R.string.are_you_sure_you_want_delete_all_favourites));
        deleteFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mapView.clear removes every marker, not only favourites, so the measure pair,
                // destination and MOB markers are added back from the activity's fields according
                // to its flags.
                TableControllerFavourite tableControllerFavourite = new TableControllerFavourite(mCtx);
                tableControllerFavourite.deleteRecords();
                MainActivity.mapView.clear();
                if (mCtx.measureOn) {
                    MainActivity.mapView.addMarker(mCtx.marker1);
                    MainActivity.mapView.addMarker(mCtx.marker2);
                }
                // setasdestfun is called with 1 for a destination and 2 for the MOB feature; both
                // branches add the same destmarker field.
                if (mCtx.setasdest) {
                    MainActivity.mapView.addMarker(mCtx.destmarker);
                    mCtx.setasdestfun(1);
                }
                if (mCtx.mobfeature) {
                    MainActivity.mapView.addMarker(mCtx.destmarker);
                    mCtx.setasdestfun(2);
                }
                // The settings dialog is closed without saveSettings, so pending changes made in
                // the panel are not stored.
                MainActivity.appSettingsDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
        cancelFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
        // Runs right after the dialog is shown, not after the user answers: it reloads stored
        // values into the fields and controls, resetting unsaved choices made in the panel before
        // the dialog opened.
        checkSettings();
    }

    /**
     * Builds and shows a non-cancelable dialog from alert_msg_layout, centred at 90% of
     * MainActivity.width, and sets its title and message. It attaches no button listeners; the
     * caller must wire alertDialogOkBtn and alertDialogCancelBtn after this returns, since back
     * presses and outside taps do not close a non-cancelable dialog.
     */
    public void createAlertDialog(String title1, final String message1) {
        alertMessageView = mCtx.getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
        alertMessageDialog = new Dialog(mCtx, R.style.MaterialDialogSheet);
        alertMessageDialog.setContentView(alertMessageView);
        alertMessageDialog.getWindow().setLayout((int) (MainActivity.width * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
        alertMessageDialog.setCancelable(false);
        // A transparent window background leaves only the inflated layout visible, without the
        // dialog theme's own window background.
        alertMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertMessageDialog.show();
        alertDialogTitle = alertMessageView.findViewById(R.id.alertTitleTxt);
        alertDialogMessage = alertMessageView.findViewById(R.id.alertMessageTxt);
        alertDialogCancelBtn = alertMessageView.findViewById(R.id.cancelBtn);
        alertDialogOkBtn = alertMessageView.findViewById(R.id.okBtn);

        alertDialogTitle.setText(title1);
        alertDialogMessage.setText(message1);

    }

    /**
     * Persists every pending field to ConfigData in one save, stores the AIS state separately,
     * then applies the values to the live activity in order: AIS download, cursor, favourites,
     * heading line, MOB button, OpenSeaMap layer, chart name, screen-on flag, tile cache, unit
     * displays, and finally closes info windows and the settings dialog. The later steps read
     * values back from ConfigData rather than from the fields, so the stores must come first.
     */
    private void saveSettings() {
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_FAVORITES, dispFav);
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_CURSOR, dispCur);
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_MOB_ICON, dispMob);
        ConfigData.setIntCfg(ConfigField.CFG_RTE_SOUND_PLAY, rteSound);
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_OPENSEAMAP, dispOpenseaMap);
        ConfigData.setIntCfg(ConfigField.CFG_DISTANCE_UNITS, dist);
        ConfigData.setIntCfg(ConfigField.CFG_COORDINATE_UNITS, cord);
        ConfigData.setIntCfg(ConfigField.CFG_MAP_ORIENTATION, mapOrein);
        ConfigData.setIntCfg(ConfigField.CFG_DEPTH_UNITS, depth);
        ConfigData.setIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON, alwaysOnState);
        ConfigData.setIntCfg(ConfigField.CFG_HEADING_LINE, displayHeadingLine);
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_ALL_BUTTONS, showAllViews);
        ConfigData.setIntCfg(ConfigField.CFG_WEATHER_TYPE, weatherType);
        ConfigData.setIntCfg(ConfigField.CFG_DISPLAY_CHART_NAME, dispChartVal);
        ConfigData.save();

        // The AIS state is stored before the permission check, so a stored 1 remains even when
        // storage permission is missing and no download starts.
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_STATE, aisOnOffState);
        AISConfig.save();
        // Re-reads the just-stored AIS state, which equals aisOnOffState after the set above.
        if (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE) == 1) {
            // Android's PERMISSION_GRANTED is 0, so any sum other than 0 means at least one of
            // the two storage permissions is missing.
            if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat
                    .checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // saveSettings does not wait for this alert: the rest of the method runs and the
                // settings dialog is dismissed while the alert stays up. The cancel button is
                // hidden, so OK is the only way out; it asks for permissions and closes the alert
                // but does not start the AIS download itself.
                createAlertDialog("Permission Necessary", "Storage permission is needed to Download Ais Data");
                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestMultiplePermission();
                        alertMessageDialog.dismiss();
                    }
                });
            } else {
                // With permission in place, AIS downloading is posted on the activity's handler,
                // and the first nine fields listed in AisMenuViewController.configflds are set to
                // 1 and saved before the tiles reload; the array must hold at least nine entries.
                mCtx.downloadAisDbHandler.post(mCtx.downloadAisDbRunnable);
                for (int i = 0; i < 9; i++) {
                    AISConfig.setIntCfg(AisMenuViewController.configflds[i], 1L);
                }
                AISConfig.save();
                MainActivity.reloadAcTiles();
            }
        } else {
            // Turning AIS off removes any pending download runnable from the handler and sets the
            // same nine fields to 0, so the reloaded tiles no longer carry them.
            mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
            for (int i = 0; i < 9; i++) {
                AISConfig.setIntCfg(AisMenuViewController.configflds[i], 0L);
            }
            AISConfig.save();
            MainActivity.reloadAcTiles();
        }
        // Cursor details and centre cursor use INVISIBLE rather than GONE, so they keep their
        // place in the layout while hidden.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) {
            mCtx.cursordet.setVisibility(View.VISIBLE);
            mCtx.centercurs.setVisibility(View.VISIBLE);
        } else {
            mCtx.cursordet.setVisibility(View.INVISIBLE);
            mCtx.centercurs.setVisibility(View.INVISIBLE);
        }
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_FAVORITES) == 1) {
            // Drawing is done by drawFavoritesOnMap; the read below only prints to standard output
            // whether any favourites exist.
            mCtx.drawFavoritesOnMap();
            TableControllerFavourite tableControllerFavourite = new TableControllerFavourite(mCtx);
            if (tableControllerFavourite.read().size() > 0) {
                System.out.print("favourites");
            } else {
                System.out.print("no favourites");
            }
        } else {
            // Turning favourites off clears all markers, so destination, MOB and measure markers
            // are restored the same way as in the delete dialog.
            Log.e("headingLine", "settings 2 Clear");
            MainActivity.mapView.clear();
            if (mCtx.setasdest) {
                MainActivity.mapView.addMarker(mCtx.destmarker);
                mCtx.setasdestfun(1);
            }
            if (mCtx.mobfeature) {
                MainActivity.mapView.addMarker(mCtx.destmarker);
                mCtx.setasdestfun(2);
            }
            if (mCtx.measureOn) {
                MainActivity.mapView.addMarker(mCtx.marker1);
                MainActivity.mapView.addMarker(mCtx.marker2);
            }
        }
        // The heading line needs a known user location; when the option is on but no location
        // exists yet, the else branch removes any existing red line, the same as turning the
        // option off.
        if (ConfigData.getIntCfg(ConfigField.CFG_HEADING_LINE) == 1 && MainActivity.mapView.getUserLocation() != null) {
            // The heading line is drawn from a Location with an empty provider name, built from
            // the map's current user location coordinates (none before the first fix).
            Location mlocation = new Location("");
            mlocation.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
            mlocation.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());
            Log.e("headingLine", "settings");
            mCtx.addRedLineAtGps(mlocation);
        } else {
            if (mCtx.redLine != null) {
                MainActivity.mapView.removeMarker(mCtx.redLine);
                Log.e("headingLine", "settings off");
            }
        }
        // The MOB button follows its stored flag even when init hid the MOB switch itself.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_MOB_ICON) == 1) {
            mCtx.mobbtn.setVisibility(View.VISIBLE);
        } else {
            mCtx.mobbtn.setVisibility(View.INVISIBLE);
        }
        // OpenSeaMap is inserted at index 1 of each tile source list in mCtx.tsl when absent,
        // right after the first entry; the indexOf check stops it being added twice. add(1, ...)
        // needs each list to already hold at least one source, otherwise it throws
        // IndexOutOfBoundsException.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_OPENSEAMAP) == 1) {
            for (ArrayList<FtTileSource> layer : mCtx.tsl) {
                int layerCt = layer.indexOf(mCtx.openseamap);
                if (layerCt == -1) {
                    layer.add(1, mCtx.openseamap);
                }
            }
            MainActivity.reloadAcTiles();
        } else {
            for (ArrayList<FtTileSource> layer : mCtx.tsl) {
                int layerCt = layer.indexOf(mCtx.openseamap);   //removes only the OpenSeaMap layer
                if (layerCt != -1) {
                    layer.remove(mCtx.openseamap);
                }
            }
            MainActivity.reloadAcTiles();
        }
        // The chart name is refreshed by the activity when on, and hidden with GONE, which frees
        // its layout space, when off.
        if (ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CHART_NAME) == 1) {
            mCtx.displayChartNameFun();
        } else {
            mCtx.currentChartNameVal.setVisibility(View.GONE);
        }
        // FLAG_KEEP_SCREEN_ON on the activity window keeps the display awake while the window is
        // visible; clearing it restores the normal screen timeout.
        if (ConfigData.getIntCfg(ConfigField.CFG_SCREEN_ALWAYS_ON) == 1) {
            mCtx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mCtx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The static tile cache is purged from memory only when one has been created.
        if (TileSourceLayers.cache != null) {
            TileSourceLayers.cache.purgeMemoryCache();
        }
        // Speed, marker distance, favourite distance and scale displays are recomputed with the
        // just-saved distance unit code, cast to int; the route view is updated only while the
        // route feature is active.
        mCtx.updateSpeed(mCtx.myLocation, mCtx.navMode);
        mCtx.displayDistanceConverter(mCtx.markerDistance, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        mCtx.displayDistanceConverterFav(mCtx.distdes, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        mCtx.displayScaleConverter(mCtx.scaleDistance, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        if (mCtx.routefeature) {
            mCtx.mRVC.changingUnits(MainActivity.mRouteMang.currentRoute, (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS));
        }
        mCtx.displayLatLngText();

        // The null checks skip info windows that were never created; both are closed before the
        // settings dialog is dismissed.
        if (mCtx.acinfo != null) {
            mCtx.acinfo.close();
        }
        if (mCtx.aisInfoWindow != null) {
            mCtx.aisInfoWindow.close();
        }
        MainActivity.appSettingsDialog.dismiss();
    }

    /**
     * Requests read and write external storage together under request code 7; the answer goes to
     * the activity's onRequestPermissionsResult, so any follow-up such as starting the AIS
     * download depends on that callback handling code 7.
     */
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(mCtx, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
    }
}
