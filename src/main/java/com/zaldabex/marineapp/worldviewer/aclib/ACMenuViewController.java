/*
 * Runs a settings panel for downloading marker and review data. It wires up the views in a given
 * layout, copies the saved ACConfig values (login state, layer switches, auto-update mode, last
 * update time) into them, and saves user changes back with ACConfig.save. The constructor starts
 * database setup on a background task and registers this instance as a broadcast receiver.
 * onReceive turns progress intents into two progress bars with labels. init must run before any
 * click, callback or broadcast touches the view fields. hideAndUnhide recomputes visibility from
 * the stored state and substates. The interface callbacks report login and download results
 * through the shared MainActivity.acsucess dialog builder.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ACMenuViewController extends BroadcastReceiver implements View.OnClickListener,  ActiveCaptain.AcDe, CompoundButton.OnCheckedChangeListener {


	/**
	 * Runs AcDatabase.init on a background thread so the constructor does not block the UI thread.
	 * It returns null and has no post-execute step, so nothing is signalled when setup finishes.
	 */
	public class acDataBaseReady extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			AcDatabase.init(context);
			return null;
		}

	}

	/**
	 * Units in steps of 1024, used by calculateProperFileSize; the last entry is the ceiling, so
	 * larger sizes stay in that unit.
	 */
	String[] fileSizeUnits = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
	// View items
	ArrayList<TextView> autoSeg;
	/**
	 * The three auto-update choices. Their positions in autoSeg (never 0, wifi 1, always 2) are
	 * the same values that onClick stores in ACCFG_FIELD_AUTOUPDATE and that hideAndUnhide uses as
	 * an index.
	 */
	TextView never;
	TextView wifi;
	TextView always;


	TextView automaticTitle;

	EditText userName;
	EditText password;
	CheckBox showpass;
	TextView login;
	/**
	 * activity with progresstext shows marker progress; activity1 with progresstext1 shows review
	 * progress. onReceive and hideAndUnhide keep these pairs apart.
	 */
	ProgressBar activity;
	ProgressBar activity1;
	TextView date;
	Button download;

	/**
	 * Container for the auto-update choices, different from autoSeg only by letter case.
	 * hideAndUnhide shows it only in the READY state.
	 */
	LinearLayout autoseg;
	LinearLayout laye;
	/**
	 * Order must match configflds and the rows of layerimgNames, because index i is shared across
	 * all three.
	 */
	ArrayList<ImageView> layers;
	ImageView layer1;
	ImageView layer2;
	ImageView layer3;
	ImageView layer4;

	Button done;
	/**
	 * Layer values saved when init runs. The Done handler compares them with the current config to
	 * decide whether tiles need reloading.
	 */
	int[] cfg = new int[4];
	/**
	 * Indexed directly by the stored state ordinal in hideAndUnhide, so the entry order must
	 * follow the ACSTATE ordinal order and cover every state that can be stored.
	 */
	String[] buttontitles = {"Download", "Download", "Downloading", "Updating", "Update"};
	/**
	 * Each row is {disabled, enabled}, and the column is the stored layer value 0 or 1. The ".png"
	 * suffix is stripped before the drawable lookup, so only the base name must match a resource.
	 */
	String[][] layerimgNames = {{"marinadisable.png", "marinaenable.png"}, {"anchordisable.png", "anchorenable.png"},
			{"localdisable.png", "localenable.png"}, {"hazarddisable.png", "hazardenable.png"}};
	/**
	 * Config fields for the four layers, in the same order as layers and layerimgNames.
	 */
	static ACConfigField[] configflds = {ACConfigField.ACCFG_FIELD_MARINA, ACConfigField.ACCFG_FIELD_ANCHOR, ACConfigField.ACCFG_FIELD_LOCAL, ACConfigField.ACCFG_FIELD_HAZARD};

	public ActiveCaptain ac;

	Context context;


	IntentFilter intentFilter;


	public ACMenuViewController(Context context) {
		
		
		this.context = context;
		// The database setup runs in parallel with construction. Nothing here waits for it, so
		// code that needs the database cannot assume it is ready just because the constructor
		// returned.
		new acDataBaseReady().execute();
		intentFilter=new IntentFilter("receiver");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Only broadcasts with the action "receiver" reach onReceive. They can arrive as soon as
		// this line runs, possibly before init has assigned the views.
		this.context.registerReceiver(this, intentFilter);


	}
	
	/**
	 * Binds every view from v to a field, attaches this instance as the click and checked
	 * listener, and sets the initial layout from the saved login state and layer values. It
	 * returns v unchanged.
	 */
	public View init(View v)
	{
		autoSeg = new ArrayList<TextView>();
		never= (TextView)v.findViewById(R.id.never);
		wifi= (TextView)v.findViewById(R.id.wifi);
		always= (TextView)v.findViewById(R.id.always);
		autoSeg.add(never);
		autoSeg.add(wifi);
		autoSeg.add(always);


		never.setOnClickListener(this);
		wifi.setOnClickListener(this);
		always.setOnClickListener(this);

		automaticTitle=(TextView)v.findViewById(R.id.autotitle);

		userName=(EditText)v.findViewById(R.id.acuser);
		password=(EditText)v.findViewById(R.id.acpassword);
		date=(TextView)v.findViewById(R.id.acdate);
		// The date stays hidden until updateTime finds the READY state.
		date.setVisibility(View.GONE);
		
		login=(TextView)v.findViewById(R.id.aclogin);
		download=(Button)v.findViewById(R.id.acdownload);
		showpass = (CheckBox) v.findViewById(R.id.showpassword);
		showpass.setOnCheckedChangeListener(this);

		laye=(LinearLayout)v.findViewById(R.id.layers);
		layers=new ArrayList<ImageView>();
		layer1=(ImageView)v.findViewById(R.id.layer1);
		layers.add(layer1);
		layer2=(ImageView)v.findViewById(R.id.layer2);
		layers.add(layer2);
		layer3=(ImageView)v.findViewById(R.id.layer3);
		layers.add(layer3);
		layer4=(ImageView)v.findViewById(R.id.layer4);
		layers.add(layer4);

		autoseg=(LinearLayout)v.findViewById(R.id.automaticupdte);
		
		activity=(ProgressBar)v.findViewById(R.id.progressBar);
		activity.setVisibility(View.GONE);
		// The download button starts hidden; the logged-in branch below and loginSucessful make it
		// visible.
		download.setVisibility(View.GONE);

		activity1=(ProgressBar)v.findViewById(R.id.progressBar2);
		activity1.setVisibility(View.GONE);
		progresstext=(TextView)v.findViewById(R.id.progresstext);
		progresstext.setVisibility(View.GONE);

		progresstext1=(TextView)v.findViewById(R.id.progresstextreviews);
		progresstext1.setVisibility(View.GONE);

		login.setOnClickListener(this);
		download.setOnClickListener(this);
		done=(Button)v.findViewById(R.id.acdone);
		done.setOnClickListener(this);

		// When logged out, the form stays editable. Otherwise the stored user name is shown
		// read-only, the password fields are hidden and downloading is offered.
		if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE) == ActiveCaptain.ACSTATE.ACS_LOGOUT.ordinal())
		{

			login.setText("Login");
			login.setBackgroundColor(Color.parseColor("#4da1e6"));
		}
		else
		{

			login.setText("Logout");
			login.setBackgroundColor(Color.RED);
			password.setVisibility(View.GONE);
			showpass.setVisibility(View.GONE);
			userName.setText(ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRNAME));
			userName.setEnabled(false);
			download.setVisibility(View.VISIBLE);

			
		}


		for(int i=0;i<4;i++)
		{
		// The stored value is used as the column in layerimgNames, for example 1 selects the
		// enabled image.
		int s = (int) ACConfig.getIntCfg(configflds[i]);
		String imgname = layerimgNames[i][s];
			
		StringTokenizer stk = new StringTokenizer(imgname,".");
			
		// The first token before the dot, for example "anchorenable" from "anchorenable.png", is
		// the drawable name.
		String removeext = stk.nextToken();
		
		// getIdentifier returns 0 when no drawable has that name.
		int resID = context.getResources().getIdentifier(removeext , "drawable",  context.getPackageName());
		layers.get(i).setImageResource(resID);
		// Records the value shown now, so the Done handler can detect any later toggle.
		cfg[i]=s;
		
		layers.get(i).setOnClickListener(this);
		}
		

		// Runs last, because it reads the views assigned above.
		hideAndUnhide();
		return v;
	}
	
	/**
	 * Recomputes the download title, layer visibility, progress bars and auto-update section from
	 * the stored state and the marker and review substates. Later blocks overwrite labels set by
	 * earlier ones, so the order of the checks decides the final text. For example, marker
	 * substate DONE during DOWNLOADING ends with "Updating Markers".
	 */
	public void hideAndUnhide()
	{
		long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
		download.setText(buttontitles[(int) state]);
		// Layers stay hidden until the state passes DOWNLOADING in ordinal order, that is, once
		// some data exists.
		if(state <= ActiveCaptain.ACSTATE.ACS_DOWNLOADING.ordinal())
		{
			for(int i=0;i<4;i++)
			{
			layers.get(i).setVisibility(View.GONE);
			}
		}
		else
		{
			for(int i=0;i<4;i++)
			{
			layers.get(i).setVisibility(View.VISIBLE);	
			}
			
		}
		
		// Download is enabled only in READY or LOGIN. Any other logged-in state is treated as
		// busy: login is locked and the marker spinner is shown.
		if(state != ActiveCaptain.ACSTATE.ACS_READY.ordinal() && state != ActiveCaptain.ACSTATE.ACS_LOGIN.ordinal() )
		{
			download.setEnabled(false);

			if(state != ActiveCaptain.ACSTATE.ACS_LOGOUT.ordinal())
			{
				login.setEnabled(false);
				activity.setVisibility(View.VISIBLE);
				progresstext.setVisibility(View.VISIBLE);
			}
		}
		// Only READY shows the last update time and the auto-update section.
		if(state == ActiveCaptain.ACSTATE.ACS_READY.ordinal())
		{
			activity.setVisibility(View.INVISIBLE);
			activity1.setVisibility(View.INVISIBLE);
			updateTime();
			autoseg.setVisibility(View.VISIBLE);
			// The stored value (0, 1 or 2) indexes autoSeg directly. Only the selected choice gets
			// the highlighted background here.
			autoSeg.get((int) ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE)).setBackgroundResource(R.drawable.ratingselected);
			automaticTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			autoseg.setVisibility(View.GONE);
			automaticTitle.setVisibility(View.GONE);
		}

		// While the markers are being fetched or parsed, the label depends on whether this is a
		// first download or an update.
		if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE) ==  ActiveCaptain.ACSUBSTATE.ACSS_PASRING.ordinal() || ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE) ==  ActiveCaptain.ACSUBSTATE.ACSS_DOWNLOADING.ordinal())
		{

			if(state == ActiveCaptain.ACSTATE.ACS_DOWNLOADING.ordinal()) {

				activity.setVisibility(View.VISIBLE);
				activity.setIndeterminate(true);
				progresstext.setVisibility(View.VISIBLE);
				progresstext.setText("Creating DB For Markers");
			}
			else if(state == ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal())
			{
				activity.setVisibility(View.VISIBLE);
				activity.setIndeterminate(true);
				progresstext.setVisibility(View.VISIBLE);
				progresstext.setText("Updating Markers DB");
			}
		}


		// Substate DONE while the main state is not yet READY means markers are finished but the
		// overall job is still running.
		if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_MARKERSUBSTATE) ==  ActiveCaptain.ACSUBSTATE.ACSS_DONE.ordinal() && state != ActiveCaptain.ACSTATE.ACS_READY.ordinal())
		{
			if(state == ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal())
			{
				activity.setVisibility(View.VISIBLE);
				activity.setIndeterminate(true);
				progresstext.setVisibility(View.VISIBLE);
				progresstext.setText("Updating Markers DB");

			}
			else
			{
			activity.setVisibility(View.VISIBLE);
			activity.setIndeterminate(true);
			progresstext.setVisibility(View.VISIBLE);
			progresstext.setText("Updating Markers");
			}
		}

		// Unlike markers, the review substate is checked only for parsing, not for downloading.
		if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE) ==  ActiveCaptain.ACSUBSTATE.ACSS_PASRING.ordinal())
		{

			if(state == ActiveCaptain.ACSTATE.ACS_DOWNLOADING.ordinal()) {
				activity1.setVisibility(View.VISIBLE);
				activity1.setIndeterminate(true);
				progresstext1.setVisibility(View.VISIBLE);
				progresstext1.setText("Creating DB For Reviews");
			}
			else if(state == ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal())
			{
				activity1.setVisibility(View.VISIBLE);
				activity1.setIndeterminate(true);
				progresstext1.setVisibility(View.VISIBLE);
				progresstext1.setText("Updating Reviews DB");
			}
		}


		if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_REVIEWSUBSTATE) ==  ActiveCaptain.ACSUBSTATE.ACSS_DONE.ordinal() && state != ActiveCaptain.ACSTATE.ACS_READY.ordinal())
		{
			if(state == ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal())
			{
				activity1.setVisibility(View.VISIBLE);
				activity1.setIndeterminate(true);
				progresstext1.setVisibility(View.VISIBLE);
				progresstext1.setText("Updating Reviews DB");

			}
			else
			{
				activity1.setVisibility(View.VISIBLE);
				activity1.setIndeterminate(true);
				progresstext1.setVisibility(View.VISIBLE);
				progresstext1.setText("Updating Reviews");
			}
		}

	}
	
	
	/**
	 * Checks network types 0 and 1 (mobile and Wi-Fi in ConnectivityManager). It returns true if
	 * either is connected or connecting, and false in every other case, including the explicit
	 * DISCONNECTED branch.
	 */
	public boolean checkInternetOn() {

		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
				connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING ||
				connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
				connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {

			return true;

		} else if (
				connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED ||
						connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {

			return false;
		}
		return false;
	}
	
	
	/**
	 * Dispatches on the view id. Login/logout, download/update and Done each change the flow; the
	 * layer and auto-update buttons write to ACConfig right away.
	 */
	public void onClick(View v) 
	{
		if(v.getId()==R.id.aclogin)
		{
			
			if(ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE) == ActiveCaptain.ACSTATE.ACS_LOGOUT.ordinal())
			{
				// Connectivity is checked through MainActivity, not through this class's
				// checkInternetOn.
				boolean b = MainActivity.checkInternetOn();
				if(b) {

					InputMethodManager inputManager = (InputMethodManager)
							context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the credentials are sent. The user name and
					// password are trimmed of surrounding spaces.
					inputManager.hideSoftInputFromWindow(password.getWindowToken(), 0);

					ac.loginWithUser(userName.getText().toString().trim(), password.getText().toString().trim());

				}
				else
				{
					// MainActivity.acsucess is a builder shared by every dialog here. Each use
					// overwrites its title, message and buttons before show.
					MainActivity.acsucess.setTitle("Network Error");
					MainActivity.acsucess.setMessage("Please Check Your Internet");
					MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});
					MainActivity.acsucess.show();										
				}
				
			}
			else
			{
				MainActivity.acsucess.setTitle("ActiveCaptain");
				MainActivity.acsucess.setMessage("Do you really want to Logout");
				MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	

						// After logout, the form goes back to the logged-out layout. hideAndUnhide
						// then runs so the other controls follow the new stored state.
						ac.logout();
						login.setText("Login");
						login.setBackgroundColor(Color.parseColor("#4da1e6"));
						password.setText("");
						date.setVisibility(View.INVISIBLE);
						password.setVisibility(View.VISIBLE);
						showpass.setVisibility(View.VISIBLE);
						download.setVisibility(View.GONE);
						userName.setText("");
						userName.setEnabled(true);
						hideAndUnhide();
					}

				});
				MainActivity.acsucess.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				});
				MainActivity.acsucess.show();								
			}
			
		}
		
		else if(v.getId()==R.id.acdownload)
		{
			
			long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
			boolean b = MainActivity.checkInternetOn();

			Toast.makeText(context,""+b,Toast.LENGTH_SHORT).show();
			if(b) {
				// Below READY and not UPDATING means no data is installed yet, so a first download
				// starts after the user confirms. Otherwise an update starts right away without a
				// confirmation.
				if((state < ActiveCaptain.ACSTATE.ACS_READY.ordinal()) && (state != ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal())) {
					MainActivity.acsucess.setTitle("ActiveCaptain");
					MainActivity.acsucess.setMessage("The download will take a while, meanwhile you can continue to use the App");
					MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.setVisibility(View.VISIBLE);
							progresstext.setVisibility(View.VISIBLE);
							download.setEnabled(false);
							download.setText("Downloading");
							ac.downloadACData();
						}

					});
					MainActivity.acsucess.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}

					});
					MainActivity.acsucess.show();
				} else {
					activity.setVisibility(View.VISIBLE);
					activity.setIndeterminate(true);
					progresstext.setVisibility(View.VISIBLE);
					progresstext.setText("Updating  DB's");
					download.setEnabled(false);
					download.setText("Updating");
					ac.updateACData();
				}
			}
			else
			{
				MainActivity.acsucess.setTitle("Network Error");
				MainActivity.acsucess.setMessage("Please Check Your Internet");
				MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				});
				MainActivity.acsucess.show();				
			}
		}
		
		else if(v.getId() == R.id.acdone)
		{
			
			// One difference between the saved snapshot and the current layer values is enough to
			// reload tiles; break makes sure the reload happens only once.
			for(int i=0;i<4;i++)
			{
				long state = ACConfig.getIntCfg(configflds[i]);
				if(cfg[i]!=state)
				{
					MainActivity.reloadAcTiles();
					break;
				}
			}
			
		
			// The dialog closes whether or not a reload was triggered.
			MainActivity.acmaindialog.dismiss();
		}
		else if(v.getId()== R.id.layer1)
		{
			
			
			long state = ACConfig.getIntCfg(configflds[0]);
			// toggle 0 <-> 1, other values stay
			state = state==0?1:(state==1?0:state);
			// The value is saved immediately, so the Done handler sees it as changed against cfg.
			ACConfig.setIntCfg(configflds[0],state );
			ACConfig.save();
			
			// The new value selects the image, so the picture matches what was just saved.
			String imgname = layerimgNames[0][(int) state];
	
			
			StringTokenizer stk = new StringTokenizer(imgname,".");
		
			String removeext = stk.nextToken();

			int resID = context.getResources().getIdentifier(removeext , "drawable",  context.getPackageName());
			layer1.setImageResource(resID);
			
		}
		else if(v.getId()== R.id.layer2)
		{
			
			
			long state = ACConfig.getIntCfg(configflds[1]);
			state = state==0?1:(state==1?0:state);
			ACConfig.setIntCfg(configflds[1],state );
			ACConfig.save();
			
			
			String imgname = layerimgNames[1][(int) state];
			StringTokenizer stk = new StringTokenizer(imgname,".");
			String removeext = stk.nextToken();
			int resID = context.getResources().getIdentifier(removeext , "drawable",  context.getPackageName());
			layer2.setImageResource(resID);
			
		}
		else if(v.getId()== R.id.layer3)
		{
			
			
			long state = ACConfig.getIntCfg(configflds[2]);
			state = state==0?1:(state==1?0:state);
			ACConfig.setIntCfg(configflds[2],state );
			ACConfig.save();
			
			String imgname = layerimgNames[2][(int) state];
			StringTokenizer stk = new StringTokenizer(imgname,".");
			String removeext = stk.nextToken();
			int resID = context.getResources().getIdentifier(removeext , "drawable",  context.getPackageName());
			layer3.setImageResource(resID);
			
		}
		else if(v.getId()== R.id.layer4)
		{

			
			long state = ACConfig.getIntCfg(configflds[3]);
			state = state==0?1:(state==1?0:state);
			ACConfig.setIntCfg(configflds[3],state );
			ACConfig.save();
			
			String imgname = layerimgNames[3][(int) state];
			StringTokenizer stk = new StringTokenizer(imgname,".");
			String removeext = stk.nextToken();
			int resID = context.getResources().getIdentifier(removeext , "drawable",  context.getPackageName());
			layer4.setImageResource(resID);
			
		}
		else if(v.getId() == R.id.never)
		{
			
			long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE);
			// The loop body runs at most once because of the break. It only writes and saves when
			// the stored value differs from 0. The wifi and always branches follow the same
			// pattern with 1 and 2.
			while(state != 0)
			{
				ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE, 0);
				ACConfig.save();
				break;
			}
			never.setBackgroundResource(R.drawable.ratingselected);
			wifi.setBackgroundResource(R.drawable.ratingtextview);
			always.setBackgroundResource(R.drawable.ratingtextview);

		}
		
		else if(v.getId() == R.id.wifi)
		{
			long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE);
			while(state != 1)
			{
				ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE, 1);
				ACConfig.save();
				break;
			}

			wifi.setBackgroundResource(R.drawable.ratingselected);
			never.setBackgroundResource(R.drawable.ratingtextview);
			always.setBackgroundResource(R.drawable.ratingtextview);

		}
		else if(v.getId() == R.id.always)
		{
			long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE);
			while(state != 2)
			{
				ACConfig.setIntCfg(ACConfigField.ACCFG_FIELD_AUTOUPDATE, 2);
				ACConfig.save();
				break;
			}
			always.setBackgroundResource(R.drawable.ratingselected);
			wifi.setBackgroundResource(R.drawable.ratingtextview);
			never.setBackgroundResource(R.drawable.ratingtextview);

		}
	}
	
	/**
	 * Shows the last update time only in READY. The stored value must be a decimal count of
	 * seconds: it is multiplied by 1000 for Date, so 60 becomes 60000 ms. A non-numeric value
	 * makes Long.parseLong throw.
	 */
	public void updateTime()
	{
		long statein = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
		if(statein == ActiveCaptain.ACSTATE.ACS_READY.ordinal())
		{
			date.setVisibility(View.VISIBLE);
			
			// Formats in the device's default locale and time zone.
			SimpleDateFormat outtopSDF = new SimpleDateFormat("EEE,MMM dd ,yy HH:mm");
			
			String convertedDate = ACConfig.getCfg(ACConfigField.ACCFG_FIELD_LASTUPDATETIME);
			Date d = new Date ( Long.parseLong (convertedDate) * 1000 ); 
			String outtopStr = outtopSDF.format( d );
			
			date.setText(outtopStr);
			}
		
	}
	/**
	 * On OK, switches the form to the logged-in layout: the stored user name is shown read-only,
	 * the password fields are hidden, and download is enabled.
	 */
	@Override
	public void loginSucessful() {
			MainActivity.acsucess.setTitle("ActiveCaptain");
			MainActivity.acsucess.setMessage("Login Successful");
			MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
								
								userName.setText(ACConfig.getCfg(ACConfigField.ACCFG_FIELD_USRNAME));
								userName.setTextColor(Color.BLACK);
								login.setText("Logout");
								login.setBackgroundColor(Color.RED);
								password.setVisibility(View.INVISIBLE);
								showpass.setVisibility(View.INVISIBLE);	
								password.setText("");
								download.setVisibility(View.VISIBLE);
								userName.setEnabled(false);
								download.setEnabled(true);
								
							}
							
						});
					
			MainActivity.acsucess.show();
		
	}
	
	@Override
	public void loginfailedWithError() {
			MainActivity.acsucess.setTitle("ActiveCaptain");
			MainActivity.acsucess.setMessage("Login failed");
			MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
							
								
					login.setText("Login");
					login.setBackgroundColor(Color.parseColor("#4da1e6"));
					password.setVisibility(View.VISIBLE);
					showpass.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the button's space in the layout, unlike the GONE used at
					// logout.
					download.setVisibility(View.INVISIBLE);
					userName.setEnabled(true);				
							}
							
						});
					
			MainActivity.acsucess.show();
		
	}

	/**
	 * The "try" button retries based on the current stored state: a fresh download in DOWNLOADING,
	 * an update in UPDATING, otherwise it only resets the controls. The second button gives up and
	 * resets the controls without retrying.
	 */
	@Override
	public void downloadfailed(ACConnection.ConnectionType connection) {

			MainActivity.acsucess.setTitle("ActiveCaptain");
			MainActivity.acsucess.setMessage("Download failed. Trying again");
			MainActivity.acsucess.setPositiveButton("try", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {

					   long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
						if(state == ActiveCaptain.ACSTATE.ACS_DOWNLOADING.ordinal())
						{
							ac.downloadACData();
						}
					   else if(state == ActiveCaptain.ACSTATE.ACS_UPDATING.ordinal()) {

						ac.updateACData();
						}
					   else
						{
							activity.setVisibility(View.INVISIBLE);
							progresstext.setVisibility(View.INVISIBLE);
							download.setEnabled(true);
							download.setText("Update");

						}
								
					   }
								
				});
					
				MainActivity.acsucess.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						long state = ACConfig.getIntCfg(ACConfigField.ACCFG_FIELD_STATE);
						// A failed first download leaves no data, so layers are hidden and the
						// button reverts to "Download". In any other state, layers are shown and
						// the button offers "Update".
						if(state == ActiveCaptain.ACSTATE.ACS_DOWNLOADING.ordinal()) {

							activity.setVisibility(View.INVISIBLE);
							progresstext.setVisibility(View.INVISIBLE);
							download.setEnabled(true);

							for(int i=0;i<4;i++)
								{
									layers.get(i).setVisibility(View.INVISIBLE);
								}

								download.setText("Download");
						 
						}
							else
						{
							activity.setVisibility(View.INVISIBLE);
							progresstext.setVisibility(View.INVISIBLE);
							download.setEnabled(true);
							for(int i=0;i<4;i++)
							{
								layers.get(i).setVisibility(View.VISIBLE);
							}

									download.setText("Update");

						}
							
							}
							
						});
					
			MainActivity.acsucess.show();
		
	}

	/**
	 * On OK, both bars and labels are reset to hidden and determinate, and the button is
	 * re-enabled.
	 */
	@Override
	public void downloadComplete() {

			MainActivity.acsucess.setTitle("ActiveCaptain");
			MainActivity.acsucess.setMessage("Download Completed");
			MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


					activity.setVisibility(View.INVISIBLE);
					activity.setIndeterminate(false);
					progresstext.setVisibility(View.INVISIBLE);


					activity1.setVisibility(View.INVISIBLE);
					activity1.setIndeterminate(false);
					progresstext1.setVisibility(View.INVISIBLE);

					download.setEnabled(true);
					hideAndUnhide();
					// Set after hideAndUnhide so this title replaces the state-based one.
					download.setText("Update");

				}

			});

			MainActivity.acsucess.show();
		
	}

	@Override
	public void timeLabelAfterUpdate() {
	
		updateTime();
		
	}

	/**
	 * Resets only the download button; progress bars and labels are left as they are.
	 */
	@Override
	public void cancelComplete() {
		
		download.setText("Download");
		download.setEnabled(true);
		
	}
	
	/**
	 * On OK, restores the idle READY-style controls and refreshes the shown update time.
	 */
	@Override
	public void noRecordToUpdate() {
	
		MainActivity.acsucess.setTitle("ActiveCaptain");
		MainActivity.acsucess.setMessage("You are upto date"); 
		MainActivity.acsucess.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   activity.setVisibility(View.INVISIBLE);
					progresstext.setVisibility(View.INVISIBLE);
					download.setEnabled(true);
					for(int i=0;i<4;i++)
					{
						layers.get(i).setVisibility(View.VISIBLE);
					}

					download.setText("Update");
					updateTime();

				   	
							}
							
						});
					
			MainActivity.acsucess.show();
	}

	@Override
	public void reviewSubmitWithResult(HashMap<String, String> result) {
		}


	@Override
	public void reviewFailedWithResult(HashMap<String, String> result) {
		
	}

	/**
	 * Assigned in init, like the other views, and used by hideAndUnhide, onReceive and the
	 * callbacks.
	 */
	TextView progresstext;
	TextView progresstext1;

	/**
	 * Handles two kinds of broadcast, which may come in one intent: byte-level progress
	 * (percentage, desc, total, length) and phase messages (done, desc1). Every branch writes to
	 * views, so init must already have run.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{


		// A percentage of 0 is treated as "no progress data", so a 0% update is never shown.
		if(intent.getLongExtra("percentage",0) != 0 && intent.getStringExtra("desc") != null) {
			String filesize = calculateProperFileSize(intent.getLongExtra("total",0));
			// A desc containing "Details" targets the marker bar; any other desc targets the
			// review bar, which is first made visible.
			if(intent.getStringExtra("desc").contains("Details"))
			{
				progresstext.setTextColor(Color.BLACK);
				activity.setIndeterminate(false);
				activity.setProgress((int) intent.getLongExtra("percentage",0));
				// At 100 the bar switches to indeterminate and the label ends on the
				// database-creation message, because the second setText replaces the first.
				if(intent.getLongExtra("percentage",0) == 100)
				{
					progresstext.setText("Download Details Completed.");
					activity.setIndeterminate(true);
					progresstext.setText("Creating DB For Markers.");
				}
				else {
					// Shows bytes received over the expected length, then desc. For example, total
					// 1536 with length "2048" gives "1 KB/2 KB".
					progresstext.setText(filesize + "/" + calculateProperFileSize(parseLength(intent.getStringExtra("length"))) + "\n" + intent.getStringExtra("desc"));
				}
			}
			else
			{
				progresstext1.setVisibility(View.VISIBLE);
				activity1.setVisibility(View.VISIBLE);
				progresstext1.setTextColor(Color.BLACK);
				activity1.setIndeterminate(false);
				activity1.setProgress((int) intent.getLongExtra("percentage",0));
				if(intent.getLongExtra("percentage",0) == 100)
				{
					progresstext1.setText("Download Reviews Completed.");
					activity1.setIndeterminate(true);
					progresstext1.setText("Creating DB For Reviews.");
				}
				else {
					progresstext1.setText(filesize + "/" + calculateProperFileSize(parseLength(intent.getStringExtra("length"))) + "\n" + intent.getStringExtra("desc"));
				}
			}
		}

		if(intent.getIntExtra("done", 0) != 0 )
		{
			// A done of 1 targets the marker bar; any other non-zero value targets the review
			// bar.
			if(intent.getIntExtra("done", 0) == 1 ) {
				activity.setVisibility(View.VISIBLE);
				activity.setIndeterminate(true);
				progresstext.setVisibility(View.VISIBLE);
				progresstext.setText(intent.getStringExtra("desc1"));
				if (intent.getStringExtra("desc1") != null && intent.getStringExtra("desc1").contains("Completed"))
				{
					// The marker pair is removed from the layout, while the review pair below
					// stays INVISIBLE and keeps its space.
					activity.setVisibility(View.GONE);
					progresstext.setVisibility(View.GONE);
				}
			}
			else
			{
				activity1.setVisibility(View.VISIBLE);
				activity1.setIndeterminate(true);
				progresstext1.setVisibility(View.VISIBLE);
				progresstext1.setText(intent.getStringExtra("desc1"));
				if (intent.getStringExtra("desc1") != null && intent.getStringExtra("desc1").contains("Completed"))
				{
					activity1.setVisibility(View.INVISIBLE);
					progresstext1.setVisibility(View.INVISIBLE);
				}
			}
		}

	}


	/**
	 * Turns the length extra into a number; null or non-numeric text gives 0, so the display falls
	 * back to "0 bytes".
	 */
	private static double parseLength(String value)
	{
		if (value == null) return 0;
		try
		{
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Divides by 1024 until the value is below 1024 or the last unit is reached. Bytes and KB are
	 * truncated to whole numbers; larger units keep two decimals. For example, 1536 gives "1 KB",
	 * and 5242880 goes 5120 → 5 to give "5.00 MB".
	 */
	public String calculateProperFileSize(double size)
	{
		int idx = 0;
		for (; idx < fileSizeUnits.length - 1; idx++)
		{
			if (size < 1024) break;
			size = size / 1024;
		}

		// Index 0 and 1 are bytes and KB.
		if(idx < 2)
		{
			return String.format("%d", (int)size) + " " + fileSizeUnits[idx];
		}
		else
		{
			return String.format("%.2f", size) + " " + fileSizeUnits[idx];
		}
	}


	/**
	 * Checked shows the password as plain text; unchecked adds the password variation so the
	 * characters are masked again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if(isChecked)
		{
			password.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else
		{
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
