/*
 * Builds and runs the AIS settings panel: a master switch, nine vessel-category check boxes, four
 * auto-update buttons, and Done and Download buttons, all bound from a view passed to init. init
 * must be called first; it creates the download manager, wires the listeners and loads the saved
 * AISConfig values into the widgets. User edits live in local state fields until Done writes them
 * back to AISConfig and saves. The master switch and Done also post or remove MainActivity's
 * downloadAisDbRunnable on its downloadAisDbHandler. Storage permission decides whether saved
 * values are shown and whether Done or Download may proceed.
 */
package com.zaldabex.marineapp.worldviewer.aisLib;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

public class AisMenuViewController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener , AisDataBaseDownloadManager.AisDownloadMangerInterface {

  /**
   * Master on/off switch; its listener sets or clears all nine category boxes at once and updates
   * aisState.
   */
  private SwitchMaterial checkBox_turnOnOFFAis;
  /**
   * The nine category boxes, in the same order as configflds, so index i of layers matches
   * configflds[i].
   */
  private CheckBox checkBox_Cargo, checkBox_Tanker, checkBox_Passenger_Cruise, checkBox_High_Speed_Craft, checkBox_Yachts_Sailing, checkBox_Fishing, checkBox_SAR_Military, checkBox_Auxiliary_OtherType, checkBox_Unknown;
  /**
   * Pending 0/1 values that Done writes to AISConfig; the check-box listener keeps them in step
   * with the widgets.
   */
  private long aisState, cargoState, tankerState, passengerState, hscState, sailingState, fishingState, militaryState, otherTypeState, unknownState;
  /**
   * Interval buttons; exactly one is drawn as selected (white text, filled shape) to match
   * aisAutoUpdateTime.
   */
  private Button aisUpdateFive, aisUpdateFifteen, aisUpdateSixty, aisUpdateNever;
  /**
   * Raw saved category values copied in checkBoxSettings, one slot per entry of configflds.
   */
  private int[] cfg = new int[9];
  /**
   * Selected interval: 5, 15, 60, or 0 for the Never button; it stays 0 if the saved value is none
   * of these.
   */
  private int aisAutoUpdateTime;
  /**
   * Category boxes indexed like configflds, so loops can pair box i with config field i.
   */
  private ArrayList<CheckBox> layers;
  /**
   * Widgets of the dialog built by createAlertDialog; they are reassigned on every call.
   */
  TextView alertDialogTitle,alertDialogMessage, alertDialogOkBtn, alertDialogCancelBtn;
  /**
   * Created in init with this controller as its callback listener.
   */
  private AisDataBaseDownloadManager aisDataBaseDownloadManager;
  Dialog alertMessageDialog;
  View alertMessageView;

  /**
   * Fixed order of the category config fields; every loop here runs i from 0 to 8 over this array
   * and the layers list together.
   */
  public static AISConfigField [] configflds = {AISConfigField.AIS_CFG_FIELD_CARGO,
                                         AISConfigField.AIS_CFG_FIELD_TANKER,
                                         AISConfigField.AIS_CFG_FIELD_PASSENGER_CRUISE,
                                         AISConfigField.AIS_CFG_FIELD_HIGH_SPEED_CRAFT,
                                         AISConfigField.AIS_CFG_FIELD_YACHTS_SAILING,
                                         AISConfigField.AIS_CFG_FIELD_FISHING,
                                         AISConfigField.AIS_CFG_FIELD_SAR_MILITARY,
                                         AISConfigField.AIS_CFG_FIELD_AUXILIARY_OTHERTYPE,
                                         AISConfigField.AIS_CFG_FIELD_UNKNOWN};

  /**
   * Activity that supplies the context, the layout inflater and the download handler and runnable.
   */
  private MainActivity mCtx;
  /**
   * Only stores the activity; no widgets exist until init runs.
   */
  public AisMenuViewController(MainActivity ctx) {
    mCtx = ctx;
  }

  /**
   * Binds widgets from the given view, registers this object as click and check listener, then
   * loads saved state; it returns the same view it was given.
   */
  public View init(View view){
    aisDataBaseDownloadManager = new AisDataBaseDownloadManager(mCtx,this);

    aisUpdateFive = (Button)view.findViewById(R.id.aisUpdateFive);
    aisUpdateFifteen = (Button)view.findViewById(R.id.aisUpdateFifteen);
    aisUpdateNever = (Button)view.findViewById(R.id.aisUpdateNever);
    aisUpdateSixty = (Button) view.findViewById(R.id.aisUpdateSixty);
    aisUpdateFive.setOnClickListener(this);
    aisUpdateFifteen.setOnClickListener(this);
    aisUpdateNever.setOnClickListener(this);
    aisUpdateSixty.setOnClickListener(this);

    layers = new ArrayList<>();
    checkBox_Cargo =(CheckBox) view.findViewById(R.id.checkBox_Cargo);
    layers.add(checkBox_Cargo);
    checkBox_Tanker =(CheckBox) view.findViewById(R.id.checkBox_Tanker);
    layers.add(checkBox_Tanker);
    checkBox_Passenger_Cruise =(CheckBox) view.findViewById(R.id.checkBox_Passenger_Cruise);
    layers.add(checkBox_Passenger_Cruise);
    checkBox_High_Speed_Craft =(CheckBox) view.findViewById(R.id.checkBox_High_Speed_Craft);
    layers.add(checkBox_High_Speed_Craft);
    checkBox_Yachts_Sailing =(CheckBox) view.findViewById(R.id.checkBox_Yachts_Sailing);
    layers.add(checkBox_Yachts_Sailing);
    checkBox_Fishing =(CheckBox) view.findViewById(R.id.checkBox_Fishing);
    layers.add(checkBox_Fishing);
    checkBox_SAR_Military =(CheckBox) view.findViewById(R.id.checkBox_SAR_Military);
    layers.add(checkBox_SAR_Military);
    checkBox_Auxiliary_OtherType =(CheckBox) view.findViewById(R.id.checkBox_Auxiliary_OtherType);
    layers.add(checkBox_Auxiliary_OtherType);
    checkBox_Unknown =(CheckBox) view.findViewById(R.id.checkBox_Unknown);
    layers.add(checkBox_Unknown);

    // The switch listener is registered before checkBoxSettings, so loading a saved state that
    // differs from the layout's starting state can run onCheckedChanged.
    checkBox_turnOnOFFAis =(SwitchMaterial)view.findViewById(R.id.turnOffAis);
    Button done =(Button)view.findViewById(R.id.aisDone);
    Button download =(Button)view.findViewById(R.id.aisDownload);

    done.setOnClickListener(this);
    download.setOnClickListener(this);
    checkBox_turnOnOFFAis.setOnCheckedChangeListener(this);

    // Runs last, after every widget field is set, because it touches all of them.
    checkBoxSettings();

    return view;
  }

  /**
   * Loads saved values into the widgets and the pending state fields; with storage permission
   * missing, the switch and all categories show as off.
   */
  private void checkBoxSettings(){

    // a sum of 0 means both storage permissions are granted
    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_STATE) == 1) {
        aisState = 1;
        checkBox_turnOnOFFAis.setChecked(true);
      }
      else {
        aisState = 0;
        // Loading with AIS off also cancels any pending download run posted on the activity's
        // handler.
        mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
        checkBox_turnOnOFFAis.setChecked(false);
      }
    }else {
      aisState = 0;
      mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
      checkBox_turnOnOFFAis.setChecked(false);
    }

    // Each category block below follows one pattern: with permission, its state field and box come
    // from its configflds entry; without permission, both are 0 and unchecked.
    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[0]) == 1) {
        cargoState = 1;
        checkBox_Cargo.setChecked(true);
      }
      else {
        cargoState = 0;
        checkBox_Cargo.setChecked(false);
      }
    }else {
      cargoState = 0;
      checkBox_Cargo.setChecked(false);
    }


    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[1]) == 1) {
        tankerState = 1;
        checkBox_Tanker.setChecked(true);
      }
      else {
        tankerState = 0;
        checkBox_Tanker.setChecked(false);
      }
    }else {
      tankerState = 0;
      checkBox_Tanker.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[2]) == 1) {
        passengerState = 1;
        checkBox_Passenger_Cruise.setChecked(true);
      }
      else {
        passengerState = 0;
        checkBox_Passenger_Cruise.setChecked(false);
      }
    }else {
      passengerState = 0;
      checkBox_Passenger_Cruise.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[3]) == 1) {
        hscState = 1;
        checkBox_High_Speed_Craft.setChecked(true);
      }
      else {
        hscState = 0;
        checkBox_High_Speed_Craft.setChecked(false);
      }
    }else {
      hscState = 0;
      checkBox_High_Speed_Craft.setChecked(false);
    }


    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[4]) == 1) {
        sailingState = 1;
        checkBox_Yachts_Sailing.setChecked(true);
      }
      else {
        sailingState = 0;
        checkBox_Yachts_Sailing.setChecked(false);
      }
    }else {
      sailingState = 0;
      checkBox_Yachts_Sailing.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[5]) == 1) {
        fishingState = 1;
        checkBox_Fishing.setChecked(true);
      }
      else {
        fishingState = 0;
        checkBox_Fishing.setChecked(false);
      }
    }else {
      fishingState = 0;
      checkBox_Fishing.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[6]) == 1) {
        militaryState = 1;
        checkBox_SAR_Military.setChecked(true);
      }
      else {
        militaryState = 0;
        checkBox_SAR_Military.setChecked(false);
      }
    }else {
      militaryState = 0;
      checkBox_SAR_Military.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[7]) == 1) {
        otherTypeState = 1;
        checkBox_Auxiliary_OtherType.setChecked(true);
      }
      else {
        otherTypeState = 0;
        checkBox_Auxiliary_OtherType.setChecked(false);
      }
    }else {
      otherTypeState = 0;
      checkBox_Auxiliary_OtherType.setChecked(false);
    }

    if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
      if (AISConfig.getIntCfg(configflds[8]) == 1) {
        unknownState = 1;
        checkBox_Unknown.setChecked(true);
      }
      else {
        unknownState = 0;
        checkBox_Unknown.setChecked(false);
      }
    }else {
      unknownState = 0;
      checkBox_Unknown.setChecked(false);
    }

    // Second pass over all nine boxes. It sets each box again, records the raw value and only then
    // attaches the check listener.
    for (int i = 0; i < 9; i++) {
      int  value = (int) AISConfig.getIntCfg(configflds[i]);
      // checkSelfPermission returns 0 when granted and -1 when denied, so one denied permission
      // gives a sum of -1 and the boxes are cleared.
      if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
        if(value  == 1) {
          layers.get(i).setChecked(true);
        } else {
          layers.get(i).setChecked(false);
        }
      }else {
        layers.get(i).setChecked(false);
      }

      cfg[i] = value;

      // Attaching the listener after setChecked means the loading calls above do not trigger
      // onCheckedChanged for the boxes; later taps and master-switch changes do.
      layers.get(i).setOnCheckedChangeListener(this);
    }

    // Restores the saved interval and styles the four buttons with the same scheme the onClick
    // handlers use; any other saved value leaves the buttons as the layout drew them.
    if (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE) == 5) {
      aisAutoUpdateTime = 5;
      aisUpdateFive.setTextColor(Color.WHITE);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.shape_leftcorner);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if(AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE) == 15) {
      aisAutoUpdateTime = 15;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.WHITE);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if(AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE) == 60) {
      aisAutoUpdateTime = 60;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.WHITE);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if(AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE) == 0) {
      aisAutoUpdateTime = 0;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.WHITE);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.shape_rightcorner);
    }
  }

  /**
   * Shows a non-cancelable dialog with the given title and message; callers configure
   * alertDialogOkBtn and alertDialogCancelBtn after it returns, since those fields are assigned
   * here.
   */
  public void createAlertDialog(String title, String message) {
    alertMessageView = mCtx.getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
    alertMessageDialog = new Dialog(mCtx, R.style.MaterialDialogSheet);
    alertMessageDialog.setContentView(alertMessageView);
    // Width is 90% of MainActivity.width, for example 1080 gives 972; the height wraps its
    // content.
    alertMessageDialog.getWindow().setLayout((int) (MainActivity.width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
    alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
    // Back and outside taps do not close it, so the OK button's listener must dismiss it.
    alertMessageDialog.setCancelable(false);
    alertMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertMessageDialog.show();
    alertDialogTitle = (TextView)alertMessageView.findViewById(R.id.alertTitleTxt);
    alertDialogMessage = (TextView)alertMessageView.findViewById(R.id.alertMessageTxt);
    alertDialogCancelBtn = (TextView)alertMessageView.findViewById(R.id.cancelBtn);
    alertDialogOkBtn = (TextView)alertMessageView.findViewById(R.id.okBtn);
    alertDialogTitle.setText(title);
    alertDialogMessage.setText(message);
  }

  /**
   * Asks for both storage permissions in one system prompt; request code 7 identifies it in the
   * activity's permission-result callback.
   */
  private void RequestMultiplePermission() {
    ActivityCompat.requestPermissions(mCtx, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
  }

  /**
   * Dispatches on the clicked view id: Done saves, Download starts a database download, and the
   * four interval buttons change only local state and styling.
   */
  @Override
  public void onClick(View v) {
    if(v.getId() == (R.id.aisDone)) {
      // Edited settings are saved only when the on-screen switch is on. Otherwise the else branch
      // runs, which clears every category.
      if(aisState == 1) {
        // With permission missing, nothing is saved; the dialog's OK button requests permission
        // and closes the dialog, and the AIS dialog is still dismissed below.
        if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
          createAlertDialog("Permission Necessary", "Storage permission is needed to Download Ais Data");
          alertDialogCancelBtn.setVisibility(View.INVISIBLE);
          alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              RequestMultiplePermission();
              alertMessageDialog.dismiss();
            }
          });
        } else {
          // Inside this branch aisState is 1, so the loop writing 1 runs; the per-category writes
          // below then replace those values with the pending states.
          if(aisState == 1) {
            for (int i = 0; i <9; i++)
              AISConfig.setIntCfg(configflds[i], 1);
          }
          else {
            for (int i = 0; i <9; i++)
              AISConfig.setIntCfg(configflds[i],0);
          }
          // An interval of 0 only cancels the pending run. Any other value first cancels and then
          // reposts, so at most one run from this path is queued.
          if (aisAutoUpdateTime == 0) {
            mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
          } else {
            mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
            mCtx.downloadAisDbHandler.post(mCtx.downloadAisDbRunnable);
          }
          // Writes the master state, the nine category states and the interval, then saves them
          // together in one call.
          AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_STATE, aisState);
          AISConfig.setIntCfg(configflds[0], cargoState);
          AISConfig.setIntCfg(configflds[1], tankerState);
          AISConfig.setIntCfg(configflds[2], passengerState);
          AISConfig.setIntCfg(configflds[3], hscState);
          AISConfig.setIntCfg(configflds[4], sailingState);
          AISConfig.setIntCfg(configflds[5], fishingState);
          AISConfig.setIntCfg(configflds[6], militaryState);
          AISConfig.setIntCfg(configflds[7], otherTypeState);
          AISConfig.setIntCfg(configflds[8], unknownState);
          AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_AUTO_UPDATE, aisAutoUpdateTime);
          AISConfig.save();
        }
      } else {
        // Stops scheduled downloads and sets the AIS state and all nine categories to 0.
        mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
        AISConfig.setIntCfg(AISConfigField.AIS_CFG_FIELD_STATE, 0);
        for (int i = 0; i <9; i++)
          AISConfig.setIntCfg(configflds[i], 0);
        AISConfig.save();
        MainActivity.reloadAcTiles();
      }
      // Runs after both branches, so the tiles reload and the AIS dialog closes whether or not the
      // settings were saved.
      MainActivity.reloadAcTiles();
      MainActivity.aisMainDialog.dismiss();
    }
    else if (v.getId() == R.id.aisDownload) {
      // The AIS dialog is closed before the permission check, so the permission dialog or the
      // toast appears over the main screen.
      MainActivity.aisMainDialog.dismiss();
      if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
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
        // Starts a download only when no update is running, either the downloaded or the updated
        // flag is 0 or 2, and CFG_AIS_DB_IMPORTED is 1; in every other case the toast is shown.
        if (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_DATA_UPDATING) != 1 && (AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED) == 0 || AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_DOWNLOADED) == 2 || AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED) == 0 || AISConfig.getIntCfg(AISConfigField.AIS_CFG_FIELD_MARKER_DB_UPDATED) == 2) && ConfigData.getIntCfg(ConfigField.CFG_AIS_DB_IMPORTED) == 1) {
          // The import flag is cleared and saved before the download starts, so a second tap fails
          // the check above until something sets it back to 1.
          ConfigData.setIntCfg(ConfigField.CFG_AIS_DB_IMPORTED, 0);
          ConfigData.save();
          aisDataBaseDownloadManager.DownloadDataBase(1);
        } else Toast.makeText(mCtx, "Data Base is Updating", Toast.LENGTH_SHORT).show();
      }
    }
    else if (v.getId() == (R.id.aisUpdateFive)) {
      // Each interval button sets only aisAutoUpdateTime and the styling; nothing is saved until
      // Done.
      aisAutoUpdateTime = 5;
      aisUpdateFive.setTextColor(Color.WHITE);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.shape_leftcorner);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if (v.getId() == (R.id.aisUpdateFifteen)) {
      aisAutoUpdateTime = 15;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.WHITE);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if (v.getId() == (R.id.aisUpdateSixty)) {
      aisAutoUpdateTime = 60;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.BLACK);
      aisUpdateSixty.setTextColor(Color.WHITE);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_color_rectangle);
      aisUpdateNever.setBackgroundResource(R.drawable.blue_border_right_corner_shape);
    } else if (v.getId() == (R.id.aisUpdateNever)) {
      aisAutoUpdateTime = 0;
      aisUpdateFive.setTextColor(Color.BLACK);
      aisUpdateFifteen.setTextColor(Color.BLACK);
      aisUpdateNever.setTextColor(Color.WHITE);
      aisUpdateSixty.setTextColor(Color.BLACK);
      aisUpdateFive.setBackgroundResource(R.drawable.blue_border_left_corner_shape);
      aisUpdateFifteen.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateSixty.setBackgroundResource(R.drawable.shape_blue_left_side);
      aisUpdateNever.setBackgroundResource(R.drawable.shape_rightcorner);
    }
  }

  /**
   * Keeps the pending state fields in step with the widgets; the master switch also drives all
   * nine boxes and the download schedule right away.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()){
      case R.id.turnOffAis:
        if(checkBox_turnOnOFFAis.isChecked()){
          aisState =1;
          // Each setChecked call that changes a box runs this method again for that box, which
          // updates its own state field.
          for(int i = 0; i<9; i++) {
            layers.get(i).setChecked(true);
          }
        }
        else {
          aisState = 0;
          for(int i = 0; i<9; i++) {
            layers.get(i).setChecked(false);
          }
        }
        // Only with both storage permissions granted does the switch reschedule downloads: on
        // cancels and reposts the runnable, off only cancels it.
        if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
          if (aisState == 1) {
            mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
            mCtx.downloadAisDbHandler.post(mCtx.downloadAisDbRunnable);
          } else
            mCtx.downloadAisDbHandler.removeCallbacks(mCtx.downloadAisDbRunnable);
        }
        break;
      // The category cases copy the box's checked state into its field as 1 or 0 and take no other
      // action.
      case R.id.checkBox_Cargo:
        if (checkBox_Cargo.isChecked()) cargoState = 1;
        else cargoState = 0;
        break;
      case R.id.checkBox_Tanker:
        if (checkBox_Tanker.isChecked()) tankerState = 1;
        else tankerState = 0;
        break;
      case R.id.checkBox_Passenger_Cruise:
        if (checkBox_Passenger_Cruise.isChecked()) passengerState = 1;
        else passengerState = 0;
        break;
      case R.id.checkBox_High_Speed_Craft:
        if (checkBox_High_Speed_Craft.isChecked()) hscState = 1;
        else hscState = 0;
        break;
      case R.id.checkBox_Yachts_Sailing:
        if (checkBox_Yachts_Sailing.isChecked()) sailingState = 1;
        else sailingState = 0;
        break;
      case R.id.checkBox_Fishing:
        if (checkBox_Fishing.isChecked()) fishingState = 1;
        else fishingState = 0;
        break;
      case R.id.checkBox_SAR_Military:
        if (checkBox_SAR_Military.isChecked()) militaryState = 1;
        else militaryState = 0;
        break;
      case R.id.checkBox_Auxiliary_OtherType:
        if (checkBox_Auxiliary_OtherType.isChecked()) otherTypeState = 1;
        else otherTypeState = 0;
        break;
      case R.id.checkBox_Unknown:
        if (checkBox_Unknown.isChecked()) unknownState = 1;
        else unknownState = 0;
        break;

    }
  }

  /**
   * Completion callback from the download manager; its empty body means a finished download
   * changes nothing in this panel.
   */
  @Override
  public void aisDownloadMangerDone() {

  }

  /**
   * Completion callback for a database update, also empty, so nothing here reacts when an update
   * ends.
   */
  @Override
  public void aisUpdateMangerDone() {

  }
}
