/*
 * Records a GPS track on the map and shows stored tracks. The tracking bar's buttons start, pause,
 * continue, save or discard a recording, and a detail layout shows either the live recording or a
 * stored track with export actions. Starting creates a table through TrackTableController. Each
 * fix passed to updatelocation then adds a point to the current segment's red PathOverlay in
 * ttc.map1 and a row tagged with segid; pause advances segid, so continue opens a new segment. A
 * CountdownTask drives elapsed time and average speed; saving writes a summary row and repaints
 * the segments green. State such as segid, trackcount, current_time and trackdist is shared by
 * these methods and reset on save or exit.
 */
package com.zaldabex.marineapp.worldviewer.tracklib;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.locationListners.CLocation;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;
import com.zaldabex.marineapp.worldviewer.tipViews.TipDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TrackViewController implements OnClickListener {


	/**
	 * Bar that holds the recording controls; it is made visible when recording is allowed to start
	 * and hidden again on save or exit.
	 */
	private RelativeLayout tradet;
	/**
	 * Its text is the recording state that onClick and stopTrack read: "START", then briefly
	 * "starting", then "PAUSE" while recording and "Cont." while paused.
	 */
	public TextView starttrack;
	
	private TextView viewtravkdis;
	private TextView alertDialogOkBtn;
	private TextView alertDialogCancelBtn;
	private LinearLayout trackmindia;
	private Dialog alertMessageDialog;
	    private Location temp;
	    private double speed;
	    private String startedOn;
	    private Button kmlsend;
	     private SwitchMaterial showonmap;
	     private String selectedTrackLatLng;
	   
	    /**
	     * Static flag set when a recording starts; init uses it to show live figures instead of a
	     * stored record. Save clears it; exit clears it only outside the a1 == 2 branch.
	     */
	    public static boolean gpstrack ;

	    /**
	     * Segment count of the stored track opened in init; the overlay, delete and export loops
	     * run over segment ids 1..secou.
	     */
	    private int secou;
	    /**
	     * Name of the stored track opened in init, used for delete, state updates and export file
	     * names.
	     */
	    private String favname;
 	 private Dialog dialog3;
	private ListView trackListView;
	private TextView totdistrack;
	private TextView totdistdec;
	private TextView trackdistunits;
	private TextView totdurtrack;

	private TextView avgspeedtrack;
	private TextView avgspeeddec;
	private TextView avgspeedunits;

	private TextView speedtrackk;
	private TextView speedtrackdec;
	/**
	 * speedFull is the average speed rounded to one decimal. speedInt and speedDec hold its whole
	 * part and tenths digit, and speedUnit holds its label; showspeed and onTick set them, and
	 * save, init and speedtra read them.
	 */
	private double speedFull;
	private int speedInt;
	private int speedDec;
	private String speedUnit;
	private TextView speedtrackunits;

	/**
	 * 0 shows the live or last recording in init, 1 shows a track chosen from the saved list;
	 * mapbutt and trackdiaclose return to the list only when it is 1.
	 */
	private int isTrackFront;

	/**
	 * Distance recorded so far in metres, summed from Location.distanceTo between consecutive
	 * fixes; save stores it divided by 1000.
	 */
	private float trackdist;
	    private Handler myHandler = new Handler();
	    private Long timeInMillies = 0L, timeSwap = 0L, finalTime = 0L, startTime = 0L;
	    private MainActivity main;
	    public TrackTableController ttc;
		/**
		 * Segment id of the points being recorded, starting at 1; each pause adds one, so each
		 * continue draws and stores into a new segment.
		 */
		private int segid = 1;

		public Map<String,PathOverlay> map = new HashMap<String, PathOverlay>();
		
		/**
		 * trackLat, trackLng and trackSeg are parallel: index j in all three describes one point.
		 * Recording appends to them, and the exports clear and refill them from the table.
		 */
		private List<Double> trackLat = new ArrayList<Double>();
		private List<Double> trackLng = new ArrayList<Double>();
		private List<Integer> trackSeg = new ArrayList<Integer>();
		/**
		 * Id returned by ttc.getId() in init; the current recording's table and overlay keys are
		 * built from "Track_" + trackcount.
		 */
		public int trackcount;
		private float tempValue;
		/**
		 * Elapsed recording time in milliseconds, written by CountdownTask.onTick and kept across
		 * pauses because set() passes it as the new base.
		 */
		private Long current_time;
		/**
		 * Length of one countdown cycle, 1000*60*60*24 = 86,400,000 ms, so the 10 ms ticks in
		 * practice never stop during a recording.
		 */
		private Long time1;
		/**
		 * Becomes true once showTrackdet has created the detail views; the tick and distance code
		 * writes to those views only when it is true, because the view fields are null before
		 * that.
		 */
		private boolean trackdetdialog ;
		 
		 private CountDownTimer countDownTimer;
	
	/**
	 * Binds the four bar buttons to this listener. The bar, the elapsed-time counter start and the
	 * live-summary panel start empty and hidden.
	 */
	public TrackViewController(MainActivity main, RelativeLayout tradet) {
		this.main = main;
		this.ttc = new TrackTableController(main);
		this.tradet = tradet;
		
		current_time =0L;
	    time1 = Long.valueOf(1000 * 60 * 60 * 24);
		
		starttrack = (TextView) tradet.findViewById(R.id.startTra);
		
		TextView stoptrack = (TextView) tradet.findViewById(R.id.save);
		TextView exittrack = (TextView) tradet.findViewById(R.id.exit);
		TextView viewdet = (TextView) tradet.findViewById(R.id.viewdet);

		
		viewtravkdis=(TextView)tradet.findViewById(R.id.trackdi);
	
		trackmindia = (LinearLayout) tradet.findViewById(R.id.trackmindia);
		trackmindia.setVisibility(View.INVISIBLE);

		starttrack.setOnClickListener(this);
		stoptrack.setOnClickListener(this);
		exittrack.setOnClickListener(this);
		viewdet.setOnClickListener(this);

	}

	/**
	 * Fills a track summary layout and returns it. With isTrackFront 0 it shows the live recording
	 * or the last stored one; otherwise it shows the track stored under name and remembers that
	 * track for the switch, delete and export actions.
	 */
	public View init(View inflate, int isTrackFront, String name) {
		this.isTrackFront=isTrackFront;
		// trackcount is refreshed on every call, so the next START uses the id current when the
		// dialog was last opened.
		trackcount = ttc.getId();
		TextView tname = (TextView) inflate.findViewById(R.id.trackname);
		
		TextView date = (TextView) inflate.findViewById(R.id.starteddate);
		TextView dist = (TextView) inflate.findViewById(R.id.totaldist);
		TextView speed = (TextView) inflate.findViewById(R.id.avgspd);
		TextView time = (TextView) inflate.findViewById(R.id.totalduration);
		Button map1 = (Button) inflate.findViewById(R.id.mapbutt);
		TextView close = (TextView) inflate.findViewById(R.id.trackdiaclose);
		kmlsend=(Button)inflate.findViewById(R.id.sharetrack);
		TextView stratrack = (TextView) inflate.findViewById(R.id.startT);
		TextView savedlist = (TextView) inflate.findViewById(R.id.savedlist);
		TextView trackdele = (TextView) inflate.findViewById(R.id.trackdele);
		showonmap=inflate.findViewById(R.id.switch1);
		 ScrollView tracklay = (ScrollView) inflate.findViewById(R.id.tracklay);
		map1.setOnClickListener(this);
		kmlsend.setOnClickListener(this);
		stratrack.setOnClickListener(this);
		savedlist.setOnClickListener(this);
		trackdele.setOnClickListener(this);
		showonmap.setOnClickListener(this);
		LinearLayout toggletrack=(LinearLayout)inflate.findViewById(R.id.toggletrack);
		toggletrack.setVisibility(View.INVISIBLE);
		close.setOnClickListener(this);
		if (isTrackFront==0) {

			map1.setText(main.getResources().getString(R.string.map));
			stratrack.setVisibility(View.VISIBLE);
			savedlist.setVisibility(View.VISIBLE);
			kmlsend.setVisibility(View.INVISIBLE);
			trackdele.setVisibility(View.INVISIBLE);
			// While recording, the figures come from the bar's distance text, current_time and the
			// last computed speed rather than from the table.
			if(gpstrack){
				
				dist.setText(viewtravkdis.getText().toString().trim());
                time.setText(correction(current_time));
                tname.setText("Track_"+trackcount);                
                date.setText(startedOn);
                speed.setText(speedInt+"." + speedDec + speedUnit);
            } else {
			// A null cursor means nothing is stored yet, so each field shows "---".
			Cursor cursor = ttc.getLastrecord(trackcount);
			if (cursor == null) {
				dist.setText("---");			
				time.setText("---");	
				tname.setText("---");				
				date.setText("---");
				speed.setText("---");

			} else {
				
				// Stored dist is in kilometres and time in seconds, so both are scaled back to
				// metres and milliseconds. For example, dist 2.5 becomes 2500 m, and time "90"
				// becomes 90000 ms, which correction shows as "00:01:30".
				dist.setText(showdistancemain((cursor.getFloat(cursor
						.getColumnIndex("dist"))) * 1000));	
				time.setText(correction(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))) * 1000));		
				tname.setText(cursor.getString(cursor.getColumnIndex("name")));				
				date.setText(cursor.getString(cursor.getColumnIndex("date")));

				speed.setText(showspeed((cursor.getFloat(cursor
						.getColumnIndex("dist"))) * 1000,Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))) * 1000));
				cursor.close();
				}

			}
		} else {
			// Stored-track view: closes the saved-list dialog, swaps the buttons so share, delete
			// and the on-map switch show, and relabels the map button.
			if(MainActivity.tracklistdia!=null) MainActivity.tracklistdia.dismiss();
			map1.setText(main.getResources().getString(R.string.back));
			stratrack.setVisibility(View.GONE);
			kmlsend.setVisibility(View.VISIBLE);
			savedlist.setVisibility(View.GONE);
			trackdele.setVisibility(View.VISIBLE);
			toggletrack.setVisibility(View.VISIBLE);

			Cursor cursor = ttc.getClickRecord(name);

			if (cursor == null) {
				dist.setText("---");			
				time.setText("---");				
				tname.setText("---");				
				date.setText("---");
				speed.setText("---");

			} else {
				
				dist.setText(showdistancemain((cursor.getFloat(cursor
						.getColumnIndex("dist"))) * 1000));				
				time.setText(correction(Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))) * 1000));				
				tname.setText(cursor.getString(cursor.getColumnIndex("name")));				
				date.setText(cursor.getString(cursor.getColumnIndex("date")));

				speed.setText(showspeed((cursor.getFloat(cursor
						.getColumnIndex("dist"))) * 1000,Long.parseLong(cursor.getString(cursor.getColumnIndex("time"))) * 1000));
				 // These values are kept in fields because the switch, delete and export handlers
				 // run later and act on this track, not on the live recording.
				 secou= cursor.getInt(cursor.getColumnIndex("segcount"));
				 String stateid = cursor.getString(cursor.getColumnIndex("trackonoff"));
				 favname=cursor.getString(cursor.getColumnIndex("name"));
				 String trackName = cursor.getString(cursor.getColumnIndex("trackLatLng"));
				 selectedTrackLatLng=trackName;
				 cursor.close();
				
		// The switch mirrors the stored "on"/"off" state; any other value leaves it unchecked.
		if(stateid.equals("on")){
			showonmap.setChecked(true);
		}
		else{
            showonmap.setChecked(false);
		}
			}
		}

		return inflate;

	}

	/**
	 * Builds and shows a modal two-button message at 90% of screen width. OK and cancel are stored
	 * in fields, so callers attach their listeners right after this returns; each call replaces
	 * the previous dialog and buttons.
	 */
	private void createAlertDialog(String title, String msg) {
		View view = main.getLayoutInflater().inflate(R.layout.alert_msg_layout, null);
		alertMessageDialog = new Dialog(main, R.style.MaterialDialogSheet);
		alertMessageDialog.setContentView(view);
		alertMessageDialog.setCancelable(true);
		alertMessageDialog.getWindow().setLayout((int) (MainActivity.width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
		alertMessageDialog.getWindow().setGravity(Gravity.CENTER);
		TextView alertTitleTxt = (TextView) view.findViewById(R.id.alertTitleTxt);
		TextView alertMessageTxt = (TextView) view.findViewById(R.id.alertMessageTxt);
		alertDialogCancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
		alertDialogOkBtn = (TextView) view.findViewById(R.id.okBtn);
		// This second call overrides the earlier setCancelable(true), so back and outside taps do
		// not close the dialog; one of the buttons must dismiss it.
		alertMessageDialog.setCancelable(false);
		alertMessageDialog.show();
		alertTitleTxt.setText(title);
		alertMessageTxt.setText(msg);
		
	}

	/**
	 * Opens the live detail sheet. Setting trackdetdialog lets later timer ticks and distance
	 * updates fill the views looked up below; its save1 and exit1 buttons reach the same onClick
	 * cases as the bar's save and exit.
	 */
	private void showTrackdet() {
		trackdetdialog =true;
		MainActivity.inflater = main.getLayoutInflater(); 
		main.trckdialog = MainActivity.inflater.inflate(R.layout.trackfulldet, null);			    			 			
		dialog3 = new Dialog(main, R.style.TrackDialogSheet);	
		dialog3.setContentView(main.trckdialog);
		dialog3.setCancelable(true);
		dialog3.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog3.getWindow().setGravity(Gravity.CENTER);
		dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog3.show();
		TextView save = (TextView) main.trckdialog.findViewById(R.id.save1);
		TextView exit = (TextView) main.trckdialog.findViewById(R.id.exit1);
		totdistrack = (TextView) main.trckdialog.findViewById(R.id.totdistrack);
		totdistdec = (TextView) main.trckdialog.findViewById(R.id.totdistdec);
		trackdistunits = (TextView) main.trckdialog.findViewById(R.id.trackdistunits);
		totdurtrack = (TextView) main.trckdialog.findViewById(R.id.totdurtrack);		
		avgspeedtrack = (TextView) main.trckdialog.findViewById(R.id.avgspeedtrack);
		avgspeeddec = (TextView) main.trckdialog.findViewById(R.id.trackspeeddec);
		avgspeedunits = (TextView) main.trckdialog.findViewById(R.id.trackspeedunits);
		speedtrackk = (TextView) main.trckdialog.findViewById(R.id.speedtrack);
		speedtrackdec = (TextView) main.trckdialog.findViewById(R.id.speedtracdec);
		speedtrackunits = (TextView) main.trckdialog.findViewById(R.id.speedtracunits);
		ImageView trackdetcl = (ImageView) main.trckdialog.findViewById(R.id.trackdet_close);	
		trackdetcl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog3.dismiss();
			}
		});
		save.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	/**
	 * Returns average speed for dist metres over millis. millis is cut to whole seconds, the
	 * metres-per-second value is scaled by speedMF for the configured unit, and the result is
	 * rounded to one decimal.
	 */
	private String showspeed(float dist, long millis) {
		
		try 
		{
			// For example, dist 3000 and millis 600000 give sec 600 and 5 m/s before unit scaling.
			int sec = (int) (millis / 1000);
			main.appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
			double speed = (dist / (sec))* main.speedMF[main.appUnitsVal];
	    
			
			this.speed =speed;
		    	
	    
			// With a zero speed the speed fields keep their previous values, so the returned text
			// repeats the last computed speed.
			if(speed!=0) 
			 {  
				speedFull = (Math.round(speed * 10.0 ) / 10.0);
				speedFull = (Math.round(speed * 10.0) / 10.0);
				speedInt = (int)speedFull;
                speedUnit = main.speedUnits[ main.appUnitsVal ];
                // Tenths digit: for speed 12.34, speedFull is 12.3, speedInt is 12 and speedDec is
                // 3, giving "12.3" followed by the unit label.
                speedDec = (int)(((Math.round((speedFull-speedInt) * 10.0)/10.0)*10.0));
			 }

			return (speedInt+"."+speedDec+speedUnit);
		} 
		catch (Exception e) 
		{
			// Any exception yields "0" with no unit label.
			return "0";
		}
	}
	
	/**
	 * Formats distance in metres after scaling by distMf[unit][0], choosing precision and label by
	 * size. Below 0.1 it uses label [0] (two decimals for unit 3, otherwise scaled by
	 * distMf[unit][1] and rounded). From 0.1 to 10 it uses one decimal with label [2], except for
	 * unit 0 at or below 1. Above 10 it rounds to a whole number with label [2].
	 */
	private String showdistancemain(float distance) 
	{
		try 
		  {
	     float distanceA=distance;  
         main.appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);		
		double distance1 = ((double)distanceA*main.distMf[main.appUnitsVal][0]);
		
		if (distance1 < 0.1) {
			String dist;
			if (main.appUnitsVal == 3) {
				
			    dist = String.valueOf(Math.round(distance1 * 100.0) / 100.0);
			    
			} else {
				dist = String.valueOf(Math.round(distance1 * main.distMf[main.appUnitsVal][1]));
				
			}
			return dist + main.distUnits[main.appUnitsVal][0];
		} else if (distance1 >= 0.1 && distance1 <= 10) {
			String dist = "";
			// With unit 0 and a value of 1 or less, the small-unit form is used. For example 0.5
			// becomes round(0.5 * distMf[0][1]) with label [0], while 3.46 in any other case
			// becomes "3.5" with label [2].
			if (distance1 <= 1 && main.appUnitsVal == 0) {
				dist = "" + Math.round(distance1*main.distMf[main.appUnitsVal ][1]);
				return dist + main.distUnits[main.appUnitsVal][0];
			} else {
				dist = "" + Math.round(distance1 * 10.0) / 10.0;

				return dist + main.distUnits[main.appUnitsVal][2];
			}

		} else {
			String dist = String.valueOf(Math.round(distance1));			
			return dist + main.distUnits[main.appUnitsVal][2];
		}
	}
   catch(Exception e)
    {
	return "0";
	}
	}

	
	/**
	 * One listener serves every button in the bar, the summary layout and the detail sheet,
	 * dispatched by view id. Several cases read starttrack's text to decide what the click means.
	 */
	@Override
	public void onClick(View view) {
				
		switch (view.getId()) {
		
		case R.id.startT: 
		try {
			// A recording is already active, so only an acknowledgement is offered. Cancel is
			// hidden and the dialog cannot be cancelled, so OK is the only way out, and OK also
			// closes the summary dialog.
			if(main.tracktrue){
				createAlertDialog(main.getResources().getString(R.string.alert),main.getResources().getString(R.string.track_ready_running));
				alertDialogCancelBtn.setVisibility(View.INVISIBLE);
				alertDialogOkBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
		           alertMessageDialog.dismiss();
		           MainActivity.trackmaindia.dismiss();
				// When main.a1 is 2, the direction arrow marker is removed from the map as the
				// summary closes.
				if(main.a1 == 2){
					MainActivity.mapView.removeMarker(main.directionArrowMarker);
					MainActivity.mapView.clearMarkerFocus();
				}
				main.time.setVisibility(View.INVISIBLE);
					}
				});
				}
			
			else {
		  // With GPS on, the bar is shown and main.tracktrue is set so the next start request hits
		  // the branch above. Without GPS, the request goes to the permission check with argument
		  // 1.
		  if(main.gpsOn){
			   MainActivity.trackmaindia.dismiss();	
			   	tradet.setVisibility(View.VISIBLE);
			   	main.tracktrue=true;
			   if(main.redLine!=null){
				   MainActivity.mapView.removeMarker(main.redLine);
				   Log.e("headingLine", "track");
			   }
				   main.speedLayout.setVisibility(View.INVISIBLE);
		  } else {
			  main.checkGpsTrackPermission(1);
		 }
		  
		  
			}
		
		  } catch (Exception e) {
		  System.out.println("Exception is" + e);
		  }

		 break;
       
		case R.id.switch1: 
			// Turning this on marks the track "on" and draws a green overlay per segment 1..secou,
			// keyed by its table name + i like the overlays of save and start. Turning it off
			// removes those keys. Both then refresh the list.
			if (showonmap.isChecked()){				
				ttc.updtetrackstate(favname, "on");
				  for (int i = 1; i <= secou; i++) {
						String speedname = selectedTrackLatLng+i;
                        ttc.map1.put(speedname, new PathOverlay(Color.GREEN, 5f));
                        (ttc.map1.get(speedname)).addPoints(ttc.getLatLng(i,selectedTrackLatLng));
                        MainActivity.mapView.addOverlay(ttc.map1.get(speedname));
                       
					}
				  if(MainActivity.trackmaindia!=null){
				   MainActivity.trackmaindia.dismiss();}
				   main.displayTrackList();

			} else {
				 ttc.updtetrackstate(favname,"off");
				   for (int i = 1; i <=  secou; i++) {
						String speedname = selectedTrackLatLng + i;
						 MainActivity.mapView.removeOverlay(ttc.map1.get(speedname));
	  			         ttc.map1.remove(speedname);
	  			         
						   }
				   if(MainActivity.trackmaindia!=null){
						   MainActivity.trackmaindia.dismiss();}
				   main.displayTrackList();

			}
				break;
				
		case R.id.savedlist: 
		try{
			MainActivity.trackmaindia.dismiss();
			main.displayTrackList();
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
		break;
		// Deletion is confirmed first. On success, traclistpop runs before the overlays are
		// removed, and its count decides whether the list reopens or the empty-state toast shows.
		case R.id.trackdele: 
		
		try{
			createAlertDialog(main.getResources().getString(R.string.delete_track),main.getResources().getString(R.string.are_you_sure_want_to_delete_file));
			alertDialogCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				alertMessageDialog.dismiss();
				}
			});
			alertDialogOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					
					alertMessageDialog.dismiss();	
					if(ttc.delete(favname,selectedTrackLatLng)){
						
	 			         int k=traclistpop();	 			        
	 			      
					 	// Removes the green overlays of each segment 1..secou so the deleted track
					 	// disappears from the map.
					 	for (int i = 1; i <= secou; i++) {
							String speedname = selectedTrackLatLng + i;
							 MainActivity.mapView.removeOverlay(ttc.map1.get(speedname));
		  			         ttc.map1.remove(speedname);
		  			         
							   }
					 	
					 	
					 	   
					 	if(k!=0) {
					 		MainActivity.trackmaindia.dismiss();
					 		main.displayTrackList();
					 	} else {
					 	MainActivity.trackmaindia.dismiss();
					 	Toast.makeText(main,main.getResources().getString(R.string.no_tracks_found), Toast.LENGTH_SHORT).show();
	                    main.displayTrack(0,"");
					 	 
				        }
				   }
				}
			});
					   
		} catch (Exception e) {
			System.out.println("Exception is" + e);
		}					   
		  		     
		break;
		// Both buttons close the summary dialog, and the stored-track view (isTrackFront 1) also
		// returns to the saved list.
		case R.id.mapbutt:
			try{
				MainActivity.trackmaindia.dismiss();	
				if(isTrackFront==1)
					main.displayTrackList();
			}
			catch(Exception e){
				System.out.print(e.getMessage());
			}
			
			break;
		case R.id.trackdiaclose: 
			try{
				MainActivity.trackmaindia.dismiss();	
				if(isTrackFront==1)
					main.displayTrackList();
			}
			catch(Exception e){
				System.out.print(e.getMessage());
			}
			
			break;
		case R.id.sharetrack:
		
			TipDialog tipDialog = null;
			// Opens a tip dialog positioned against the share button, passing this controller with
			// the argument 2.
			tipDialog = new TipDialog(
                    main, TrackViewController.this, 2
            ).setLayoutResourceId(R.layout.layout_tip_image_text)
                    .setGravity(Gravity.CENTER_HORIZONTAL).setBackgroundColor(main.getResources().getColor(R.color.background_color_black)).setLocationByAttachedView(kmlsend)
                    .setTouchOutsideDismiss(true).setMatchParent(false).setMarginLeftAndRight(0, 24)
                    .setOutsideColor(main.getResources().getColor(R.color.outside_color_trans))
                    .setOnTipDialogDismissed(new TipDialog.OnTipDialogDismissed() {
                        @Override
                        public void onDismissed() {

                        }
                    }).setOnTipDialogShow(new TipDialog.OnTipDialogShow() {
                        @Override
                        public void onShow() {

                        }
                    });
			  tipDialog.show();
             
			break;	
		case R.id.startTra:


            // Start, pause and continue are all blocked while a route is running
            // (main.mRVC.rteStarted); an alert is shown instead.
            if (!main.mRVC.rteStarted) {
                // The START branch ends by setting the text to "starting" when the table is
                // created. Because the next test is a separate if rather than else-if, the same
                // click goes straight on to place the first point.
                if (starttrack.getText().toString().equalsIgnoreCase("START")) {
                    try {
                        main.speedLayout.setVisibility(View.INVISIBLE);
                        trackmindia.setVisibility(View.VISIBLE);
                        Intent trackIntent = new Intent(main, TrackService.class);
                        main.startService(trackIntent);
                        // Resets segment and elapsed time, stamps the start date in English, and
                        // creates the table for trackcount before any point rows are written.
                        segid = 1;
                        startedOn = new SimpleDateFormat("EEE,MMM dd HH:mm", Locale.ENGLISH).format(new Date());
                        current_time=0L;
                        gpstrack=true;
                        boolean track = ttc.creatable(trackcount, view);
                        if (track) {
                            starttrack.setText("starting");
                        }
                    } catch (Exception e) {
                        Toast.makeText(main, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // First point of the recording. The button becomes PAUSE and the timer starts from
                // current_time 0, even if no user location is available yet.
                if (starttrack.getText().toString().equalsIgnoreCase("starting")) {
                    try {
                        trackmindia.setVisibility(View.VISIBLE);
                        current_time=0L;
                        starttrack.setText("PAUSE");
                        starttrack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pause, 0, 0, 0);
                        set(time1);
                        String speedname = "Track_" + trackcount + segid;
                        // Without a user location no overlay or row is created, so later
                        // updatelocation calls find no overlay for this key until continue creates
                        // one.
                        if(MainActivity.mapView.getUserLocation()==null){
                            Toast.makeText(main, main.getResources().getString(R.string.no_gps_location_found), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            ttc.map1.put(speedname, new PathOverlay(Color.RED, 5F));
                            (ttc.map1.get(speedname)).addPoint(MainActivity.mapView.getUserLocation().getLatitude(), MainActivity.mapView.getUserLocation().getLongitude());
                            trackLat.add( MainActivity.mapView.getUserLocation().getLatitude());
                            trackLng.add( MainActivity.mapView.getUserLocation().getLongitude());
                            // temp holds the previous fix; updatelocation measures each new fix's
                            // distance from it.
                            temp = new Location("");
                            temp.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
                            temp.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());

                            trackSeg.add(segid);
                            String mydate;
                            // This formatter uses the default locale, unlike the English one used
                            // for startedOn.
                            DateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd HH:mm");
                            Date date = new Date();
                            mydate = dateFormat.format(date);
                            Track entry = new Track();
                            entry.lat = (float) MainActivity.mapView.getUserLocation().getLatitude();
                            entry.log = (float) MainActivity.mapView.getUserLocation().getLongitude();
                            entry.segid = segid;
                            entry.date = mydate;
                            ttc.create(entry, trackcount);
							MainActivity.mapView.addOverlay(ttc.map1.get(speedname));
                        }
                    } catch (Exception e) {
                        System.out.print(e.getMessage());

                    }

                } else if (starttrack.getText().toString().equalsIgnoreCase("PAUSE")) {
                    trackpause();

                } else if (starttrack.getText().toString().equalsIgnoreCase("Cont.")) {
                    trackcontinue();
                }
            } else {
                createAlertDialog(main.getResources().getString(R.string.alert), main.getResources().getString(R.string.route_running));
                alertDialogCancelBtn.setVisibility(View.INVISIBLE);
                alertDialogOkBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertMessageDialog.dismiss();
                    }
                });
            }


			
			
		break;
		// Save first stops TrackService, even when no recording has begun. A START text then only
		// shows a hint; any other state opens the naming dialog.
		case R.id.save: case R.id.save1: 
		try{
			if (view.getId()==R.id.save1) dialog3.dismiss();
			Intent tracIntent = new Intent(main, TrackService.class);
            main.stopService(tracIntent);
            if (starttrack.getText().toString().trim()
                    .equalsIgnoreCase("START")) {
                Snackbar.make(view,main.getResources().getString(R.string.start_track),
                        Snackbar.LENGTH_SHORT).show();
            } else {
				View bottomSheet = main.getLayoutInflater().inflate(R.layout.track_save_lay, null);
				Dialog mBottomSheetDialog1 = new Dialog(main, R.style.MaterialDialogSheet);
				mBottomSheetDialog1.setContentView(bottomSheet);
				mBottomSheetDialog1.setCancelable(true);
				mBottomSheetDialog1.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mBottomSheetDialog1.getWindow().setLayout((int) (MainActivity.width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
				mBottomSheetDialog1.getWindow().setGravity(Gravity.CENTER);

				mBottomSheetDialog1.show();

				TextView trackCancel = (TextView) bottomSheet.findViewById(R.id.cancelTrackDia);
				TextView saveTrack = (TextView) bottomSheet.findViewById(R.id.saveTrack);
				EditText trackEditText = (EditText) bottomSheet.findViewById(R.id.trackEditText);

				 trackCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mBottomSheetDialog1.dismiss();
				}

				});

				saveTrack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						String nameofthe = trackEditText.getText().toString();
						// An empty name shows a hint. A duplicate makes checkNames show its own
						// alert, and the final else then adds the same hint toast.
						if (nameofthe.equalsIgnoreCase("")) {
							Toast.makeText(main, main.getResources().getString(R.string.suggest_name), Toast.LENGTH_SHORT).show();
						} else if (checkNames(nameofthe)) {
							TrackList tracklist = new TrackList();
							tracklist.name = nameofthe;
							// The summary row points at the point table by name, stores kilometres
							// (trackdist / 1000), whole seconds (current_time / 1000) and segid as
							// the segment count, and starts in the "on" state.
							tracklist.trackLatLng = "Track_" + trackcount;
							tracklist.dist = trackdist / 1000;
							tracklist.speed = speedInt + "." + speedDec + speedUnit;
							tracklist.segcount = segid;
							tracklist.time =String.valueOf(current_time/1000);
							tracklist.date = startedOn;
							tracklist.trackonoff="on";
							ttc.createList(tracklist);
						    // Resets the recording state to match a fresh START: the handler
						    // callback is removed, the bar is hidden, the follow mode and speed
						    // display are restored, and the counters are zeroed.
						    myHandler.removeCallbacks(updateTimerMethod);
							tradet.setVisibility(View.INVISIBLE);
							main.tracktrue = false;
                            starttrack.setText("START");
                            starttrack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.start, 0, 0, 0);
                            trackmindia.setVisibility(View.INVISIBLE);
                            gpstrack=false;
                            main.gpsOn = true;
                            main.a1 = 1;
                            main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
							if(ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) main.centercurs.setVisibility(View.INVISIBLE);
							MainActivity.mapView.setUserLocationEnabled(true);
                            main.speedLayout.setVisibility(View.VISIBLE);
                            MainActivity.mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
                            main.updateSpeed(null, main.a1);

							countDownTimer.cancel();
							current_time = 0L;
							viewtravkdis.setText("--.--");
							timeInMillies = 0L;
							timeSwap = 0L;
							finalTime = 0L;
							startTime = 0L;

							trackdist = 0;
							// Points of segment 1, read here so the map can be centred on the
							// track's first stored point.
							ArrayList<LatLng> LatLng =ttc.getLatLng(1, "Track_" + trackcount);
							// Each red recording overlay is replaced under the same key by a green
							// one rebuilt from the stored rows of that segment.
							for (int i = 1; i <= segid; i++) {
								String speedname = "Track_" + trackcount + i;
								MainActivity.mapView.removeOverlay(ttc.map1
										.get(speedname));
								ttc.map1.remove(speedname);
								ttc.map1.put("Track_" + trackcount+ i,new PathOverlay(Color.GREEN, 5F));
								(ttc.map1.get("Track_" + trackcount+ i)).addPoints(ttc.getLatLng(i,"Track_" + trackcount));
								MainActivity.mapView.addOverlay(ttc.map1.get(speedname));
								MainActivity.mapView.setCenter(new LatLng(LatLng.get(0)));
								MainActivity.mapView.setZoom(17);

							}
							// segid returns to 1 only after the loop above has used it as the
							// segment count.
							segid = 1;
                            mBottomSheetDialog1.dismiss();

                        } else {
                            Toast.makeText(main, main.getResources().getString(R.string.suggest_name), Toast.LENGTH_SHORT).show();
                        }
                    }
				});
					
            // This break leaves the switch from inside the try; the one after the catch is reached
            // only when an exception occurs.
            break;
				}
		
			}catch (Exception e) {
			
			System.out.println("Exception is" + e);
		   }
         break;
		
        // Exit from the bar or the sheet; the sheet closes first, then stopTrack asks for
        // confirmation.
        case R.id.exit: case R.id.exit1: 
        	if (view.getId()==R.id.exit1) dialog3.dismiss();
        	stopTrack();
	    break;
	    case R.id.viewdet: 
	    	// The detail sheet opens only while recording is running, that is while the button
	    	// reads PAUSE.
	    	if(starttrack.getText().toString().trim().equalsIgnoreCase("PAUSE"))
	    showTrackdet();
	    
	    break;
		}

	}

	


	 /**
	  * Starts a red overlay for the current segment at the user's location, records that point in
	  * the parallel lists and temp, and stores a row. It changes neither the button nor the timer,
	  * and does not check getUserLocation for null.
	  */
	 private void redrawtrack() {
	 	String speedname = "Track_" + trackcount + segid;
         ttc.map1.put(speedname, new PathOverlay(Color.RED, 5F));
	        (ttc.map1.get(speedname)).addPoint(MainActivity.mapView.getUserLocation().getLatitude(), MainActivity.mapView.getUserLocation().getLongitude());
	        MainActivity.mapView.addOverlay(ttc.map1.get(speedname));
	        trackLat.add(MainActivity.mapView.getUserLocation().getLatitude());
            trackLng.add(MainActivity.mapView.getUserLocation().getLongitude());
	        temp = new Location("");
            temp.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
            temp.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());

	        trackSeg.add(segid);
	        String mydate;
	        DateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd HH:mm", Locale.getDefault());
	        Date date = new Date();
	        mydate = dateFormat.format(date);
	        Track entry = new Track();
	        entry.lat = (float) MainActivity.mapView.getUserLocation().getLatitude();
            entry.log = (float) MainActivity.mapView.getUserLocation().getLongitude();
	        entry.segid = segid;
	        entry.date = mydate;
	        ttc.create(entry, trackcount);

	    }
	 /**
	  * Resumes a paused recording into the new segment that trackpause prepared. Without a user
	  * location it only shows a toast, leaving the button at "Cont." so the user can retry.
	  */
	 private void trackcontinue() {
			trackmindia.setVisibility(View.VISIBLE);
			if(MainActivity.mapView.getUserLocation()==null){
				Toast.makeText(main, main.getResources().getString(R.string.no_gps_location_found), Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					       
					trackmindia.setVisibility(View.VISIBLE);
					// Restarts the location updates that trackpause stopped through
					// main.removelocation.
					main.updatelocations();
					starttrack.setText("PAUSE");
					starttrack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pause, 0, 0, 0);
					set(time1);
					String speedname = "Track_" + trackcount + segid;
					ttc.map1.put(speedname, new PathOverlay(Color.RED, 5F));
					(ttc.map1.get(speedname)).addPoint(MainActivity.mapView.getUserLocation().getLatitude(), MainActivity.mapView.getUserLocation().getLongitude());
					trackLat.add(MainActivity.mapView.getUserLocation().getLatitude());
					trackLng.add(MainActivity.mapView.getUserLocation().getLongitude());
					// temp is reset to the resume position, so distance covered while paused is
					// not added to trackdist.
					temp = new Location("");
					temp.setLatitude(MainActivity.mapView.getUserLocation().getLatitude());
					temp.setLongitude(MainActivity.mapView.getUserLocation().getLongitude());

					trackSeg.add(segid);
					String mydate;
					DateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd HH:mm", Locale.getDefault());
					Date date = new Date();
					mydate = dateFormat.format(date);
					Track entry = new Track();
					entry.lat = (float) MainActivity.mapView.getUserLocation().getLatitude();
					entry.log = (float) MainActivity.mapView.getUserLocation().getLongitude();
					entry.segid = segid;
					entry.date = mydate;
					ttc.create(entry, trackcount);
					MainActivity.mapView.addOverlay(ttc.map1.get(speedname));

				} catch (Exception e) {
					System.out.print(e.getMessage());

				}
			}
		}

	/**
	 * Pauses recording. Location updates, the handler callback and the timer are stopped, and
	 * current_time keeps the elapsed value that continue resumes from.
	 */
	private void trackpause() {
		try {
			     trackmindia.setVisibility(View.VISIBLE);
				timeSwap = timeSwap + timeInMillies;			
			
			  main.removelocation();
			  myHandler.removeCallbacks(updateTimerMethod);
			 starttrack.setText("Cont.");
			 // Advancing segid here means the next continue opens a separate overlay and rows with
			 // a new segment id, leaving a visible gap on the map.
			 segid = segid + 1;
			 starttrack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.start, 0, 0, 0);
			 if(countDownTimer != null) countDownTimer.cancel();
			 
			 
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}
	}
	
	

	/**
	 * Exports the stored track selectedTrackLatLng as GPX. It refills the parallel lists from its
	 * rows, writes one trkseg per segment id 1..secou, saves favname.gpx in the app folder and
	 * hands it to a send intent through FileProvider.
	 */
	public void getGpx() {

		trackSeg.clear();
		trackLat.clear();
		StringBuilder trackgpx = new StringBuilder();
		trackLng.clear();

		List<Track> list = ttc.readTrack(selectedTrackLatLng);
		// With no rows the builder stays empty, yet the empty file is still written and shared.
		if (list.size() > 0) {

			for (Track s : list) {
				int segid = s.segid;
				float lat = s.lat;
				float log = s.log;
				trackLng.add((double) log);
				trackLat.add((double) lat);
				trackSeg.add(segid);
			}

			trackgpx.append(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<gpx "
					+ "creator=\"SeaLog http://www.sealog.example\" "
					+ "version=\"1.0\">\n"
					+ "\t<trk>\n"
					+ "\t\t<name>");
			trackgpx.append(String.format("%s</name>\n", favname));
			int i = 0;

			// Segment ids are 1-based, hence the i + 1 test. Each segment scans every point, so
			// the cost is secou times the point count.
			for (i = 0; i <= secou - 1; i++) {
				trackgpx.append("\t\t<trkseg>\n");
				for (int j = 0; j < trackSeg.size(); j++) {
					if (i + 1 == trackSeg.get(j)) {
						
						trackgpx.append("\t\t\t<trkpt lon=\"");
						trackgpx.append(trackLng.get(j));
						trackgpx.append("\"");
						trackgpx.append(" lat=\"");
						trackgpx.append(trackLat.get(j));
						trackgpx.append("\">");
						trackgpx.append("\t\t\t\t\n"
								+ "\t\t</trkpt>\n");						
						trackgpx.append("<ele></ele>\n");

					}

				}
				trackgpx.append("\t\t</trkseg>\n");
			}

			trackgpx.append("</trk>\n" + "</gpx>");
		}

		File file1 = new File(MainActivity.appName, favname + ".gpx");

		try {
			FileOutputStream fos = new FileOutputStream(file1);
			fos.write(trackgpx.toString().trim().getBytes());
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The authority is the package name plus ".provider", which must match the FileProvider
		// declared for the app.
		Uri uri = FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".provider", file1);

		Intent i1 = new Intent(Intent.ACTION_SEND);
		i1.setType("vnd.android.cursor.dir/email");
		// A single empty address so no recipient is filled in.
		String to[] = { "" };
		i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i1.putExtra(Intent.EXTRA_EMAIL, to);

		i1.putExtra(
				Intent.EXTRA_TEXT,
						"\n\n This is a Gps track sent from Android device.\n\n"
								+ " This mail is generated by SeaLog application upon my request.\n\n"
								+ " Buy SeaLog's Applications from playstore starting from 1.99$.\n"
								+
						" Check www.sealog.example for details.");
		i1.putExtra(Intent.EXTRA_STREAM, uri);
		i1.putExtra(Intent.EXTRA_SUBJECT, "Track:- "+favname);
		ResolveInfo info = null;

		// Among the activities that can take this intent, the last one whose package name ends in
		// ".gm" or whose class name contains "gmail" is targeted directly; with no match, the
		// system chooses.
		List<ResolveInfo> resInfo = main.getPackageManager().queryIntentActivities(i1, 0);
		for (ResolveInfo inf : resInfo) {
			if (inf.activityInfo.packageName.endsWith(".gm")|| inf.activityInfo.name.toLowerCase().contains("gmail")) {
				info = inf;

			}
		}
		if (info != null) {
			i1.setClassName(info.activityInfo.packageName,info.activityInfo.name);
		}

		main.startActivity(i1);
	}
	

	/**
	 * Same flow as getGpx but produces KML. Each segment 1..secou becomes one LineString inside a
	 * MultiGeometry under one styled Placemark, saved as favname.kml.
	 */
	public void getKml() {

		trackSeg.clear();
		trackLat.clear();
		StringBuilder trackkml = new StringBuilder();
		trackLng.clear();

		List<Track> list = ttc.readTrack(selectedTrackLatLng);

		if (list.size() > 0) {

			for (Track s : list) {
				int segid = s.segid;
				float lat = s.lat;
				float log = s.log;
				trackLng.add((double) log);
				trackLat.add((double) lat);
				trackSeg.add(segid);
			}

			
			trackkml.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document> <name>%s</name> <description> <![CDATA[Generated by Android application from SeaLog http://www.sealog.example]]></description>     <Style id=\"zaldabexStyle\">  <LineStyle>     <color>FF000000</color>     <width>2</width>     </LineStyle>     </Style>", favname));

			trackkml.append(String.format("<Placemark>\n     <name>%s</name>\n <visibility>1</visibility>\n     <open>1</open>     <Snippet maxLines=\"0\" />     <description><![CDATA[Generated by Android application from SeaLog http://www.sealog.example]]></description>                           <styleUrl>#zaldabexStyle</styleUrl>         <MultiGeometry>", favname));

			for (int i = 1; i <= secou; i++) {
				trackkml.append(String.format("<LineString>                           <extrude>true</extrude>                           <tessellate>true</tessellate>  <coordinates>\n"));

				for (int j = 0; j < trackSeg.size(); j++) {
					if (i == trackSeg.get(j)) {

						// Each coordinate is written as "lon,lat,0.0" followed by twelve spaces,
						// which separate the tuples within a coordinates element.
						trackkml.append(trackLng.get(j));
						trackkml.append(",");
						trackkml.append(trackLat.get(j));
						trackkml.append(',');
						trackkml.append(0.00000000000000000);
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');

					}

				}
				trackkml.append(String.format("</coordinates>" + "     </LineString>\n"));
			}

			trackkml.append(String.format("    </MultiGeometry>     </Placemark>\n     </Document>     </kml>"));
		}

		File file1 = new File(MainActivity.appName, favname + ".kml");

		try {
			FileOutputStream fos = new FileOutputStream(file1);
			fos.write(trackkml.toString().getBytes());
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Uri uri = FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".provider", file1);

		Intent i1 = new Intent(Intent.ACTION_SEND);
		i1.setType("vnd.android.cursor.dir/email");
		String to[] = { "" };
		i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i1.putExtra(Intent.EXTRA_EMAIL, to);

		i1.putExtra(
				Intent.EXTRA_TEXT,
				"\n\n This is a Gps track sent from Android device.\n\n"
						+ " This mail is generated by SeaLog application upon my request.\n\n"
						+ " Buy SeaLog's Applications from playstore starting from 1.99$.\n"
								+
						" Check www.sealog.example for details.");
		i1.putExtra(Intent.EXTRA_STREAM, uri);
		i1.putExtra(Intent.EXTRA_SUBJECT, "Track:- "+favname);
		ResolveInfo info = null;

		List<ResolveInfo> resInfo = main.getPackageManager().queryIntentActivities(
				i1, 0);
		for (ResolveInfo inf : resInfo) {
			if (inf.activityInfo.packageName.endsWith(".gm")
					|| inf.activityInfo.name.toLowerCase().contains("gmail")) {
				info = inf;

			}
		}
		if (info != null) {
			i1.setClassName(info.activityInfo.packageName,
					info.activityInfo.name);
		}

		main.startActivity(i1);

	}

	/**
	 * Builds the same KML as getKml and writes it to favname.kml, then zips that file into
	 * favname.kmz and shares the KMZ instead.
	 */
	public void getKmz() {
		
		trackSeg.clear();
		trackLat.clear();		
		trackLng.clear();
		StringBuilder trackkml = new StringBuilder();
		List<Track> list = ttc.readTrack(selectedTrackLatLng);
		if (list.size() > 0) {

			for (Track s : list) {
				int segid = s.segid;
				float lat = s.lat;
				float log = s.log;
				trackLng.add((double) log);
				trackLat.add((double) lat);
				trackSeg.add(segid);
			}

			trackkml.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml><Document> <name>%s</name> <description> <![CDATA[Generated by Android application from SeaLog http://www.sealog.example]]></description>     <Style id=\"zaldabexStyle\">  <LineStyle>     <color>FF000000</color>     <width>2</width>     </LineStyle>     </Style>", favname));

			trackkml.append(String.format("<Placemark>\n     <name>%s</name>\n <visibility>1</visibility>\n     <open>1</open>     <Snippet maxLines=\"0\" />     <description><![CDATA[Generated by Android application from SeaLog http://www.sealog.example]]></description>                           <styleUrl>#zaldabexStyle</styleUrl>         <MultiGeometry>", favname));

			for (int i = 1; i <= secou; i++) {
				trackkml.append(String.format("<LineString>                           <extrude>true</extrude>                           <tessellate>true</tessellate>  <coordinates>\n"));

				for (int j = 0; j < trackSeg.size(); j++) {
					if (i == trackSeg.get(j)) {

						trackkml.append(trackLng.get(j));
						trackkml.append(",");
						trackkml.append(trackLat.get(j));
						trackkml.append(',');
						trackkml.append(0.00000000000000000);
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');
						trackkml.append(' ');

					}

				}
				trackkml.append(String.format("</coordinates>" + "     </LineString>\n"));
			}

			trackkml.append(String.format("    </MultiGeometry>     </Placemark>\n     </Document>     </kml>"));
			}

			File file1 = new File(MainActivity.appName, favname + ".kml");

			try {
				FileOutputStream fos = new FileOutputStream(file1);
				fos.write(trackkml.toString().getBytes());
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] buffer = new byte[1024];
			File file = new File(MainActivity.appName, "/" + favname + ".kmz");

			try {

				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
						file));

				FileInputStream in = new FileInputStream(file1);

				// Only the base name is used for the zip entry, so the archive holds a single
				// entry named favname.kml at its root.
				File fileToZip = new File(favname + ".kml");

				out.putNextEntry(new ZipEntry(fileToZip.getName()));

				int length;

				// Copies the KML into the entry in 1024-byte blocks until read returns -1.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}

				out.closeEntry();

				in.close();
				out.close();
			} catch (IOException e) {
				System.out.println("Exception is" + e);
			}
			Uri uri = FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".provider", file);

			Intent i1 = new Intent(Intent.ACTION_SEND);
			i1.setType("vnd.android.cursor.dir/email");
			String to[] = { "" };
			i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i1.putExtra(Intent.EXTRA_EMAIL, to);

			i1.putExtra(
				Intent.EXTRA_TEXT,
				"\n\n This is a Gps track sent from Android device.\n\n"
						+ " This mail is generated by SeaLog application upon my request.\n\n"
						+ " Buy SeaLog's Applications from playstore starting from 1.99$.\n"
								+
				" Check www.sealog.example for details.");
			i1.putExtra(Intent.EXTRA_STREAM, uri);
			i1.putExtra(Intent.EXTRA_SUBJECT, "Track:- "+favname);
			ResolveInfo info = null;

			List<ResolveInfo> resInfo = main.getPackageManager().queryIntentActivities(i1, 0);
			for (ResolveInfo inf : resInfo) {
				if (inf.activityInfo.packageName.endsWith(".gm")
					|| inf.activityInfo.name.toLowerCase().contains("gmail")) {
					info = inf;

				}
			}
			if (info != null) {
				i1.setClassName(info.activityInfo.packageName,info.activityInfo.name);
			}

			main.startActivity(i1);

		

	}
	/**
	 * Binds the saved-list dialog's close button and keeps its ListView; it must run before
	 * traclistpop, which fills that view.
	 */
	public View inittracklist(View view) {
		 ImageView cancel = (ImageView) view.findViewById(R.id.tracklistcl);
		 cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.tracklistdia.dismiss();
			}
		 });
		trackListView = (ListView) view.findViewById(R.id.tracklist1);
		return view;
	}

	/**
	 * Asks before discarding a recording. Cancel keeps tracking (main.tracktrue true) and restores
	 * the heading and destination markers. OK removes the red overlays, stops the service and
	 * resets the same state that save resets, without writing a summary row.
	 */
	public void stopTrack() {
		try {
			createAlertDialog(main.getResources().getString(R.string.exit_track),main.getResources().getString(R.string.stop_track_without_saving));
			alertDialogCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
								alertMessageDialog.dismiss();
								main.tracktrue = true;
								if (main.redLine != null) {
									MainActivity.mapView.removeMarker(main.redLine);
									Log.e("headingLine", "stop track");
								}
								main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
								if(ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) main.centercurs.setVisibility(View.INVISIBLE);
								if (main.a1 == 2) {
									if(main.setasdest) main.setasdestfun(1);
									else main.setasdestfun(2);
									MainActivity.mapView.addMarker(main.destmarker);
								}
					
				}
			});
			alertDialogOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					alertMessageDialog.dismiss();
					// A START text means no recording began, so only the panel is hidden and the
					// destination marker restored. Otherwise the timer is cancelled and each red
					// segment overlay 1..segid is removed.
					if (starttrack.getText().toString().trim().equalsIgnoreCase("START")) {
						trackmindia.setVisibility(View.INVISIBLE);
						if (main.a1 == 2) {
							if(main.setasdest) main.setasdestfun(1);
							else main.setasdestfun(2);
							MainActivity.mapView.addMarker(main.destmarker);
						}
					} else {
						
						countDownTimer.cancel();
						for (int i = 1; i <= segid; i++) {
							String speedname = "Track_" + trackcount + i;
							MainActivity.mapView.removeOverlay(ttc.map1.get(speedname));
							ttc.map1.remove(speedname);
						}

					}
					Intent	 trackingIntent = new Intent(main, TrackService.class);
				main.stopService(trackingIntent);
				segid = 1;
				myHandler.removeCallbacks(updateTimerMethod);
				tradet.setVisibility(View.INVISIBLE);
				main.tracktrue = false;
				starttrack.setText("START");
				starttrack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.start, 0, 0, 0);
				trackmindia.setVisibility(View.INVISIBLE);
				
				// With main.a1 == 2 the navigation mode is kept: the speed layout stays hidden and
				// gpstrack is not cleared. The other branch returns to plain follow mode.
				if (main.a1 == 2) {
					main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
					MainActivity.mapView.setUserLocationEnabled(true);
                    main.speedLayout.setVisibility(View.INVISIBLE);
                    MainActivity.mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
					main.gpsOn = true;
					
					
				} else {
					gpstrack=false;
                    main.gpsOn = true;
                    main.a1 = 1;
                    main.gpsImageBtn.setImageResource(R.mipmap.gps_on_btn);
					MainActivity.mapView.setUserLocationEnabled(true);
                    main.speedLayout.setVisibility(View.VISIBLE);
                    MainActivity.mapView.setUserLocationTrackingMode(UserLocationOverlay.TrackingMode.FOLLOW);
                    main.updateSpeed(null, main.a1);
                                   }
				
				if(ConfigData.getIntCfg(ConfigField.CFG_DISPLAY_CURSOR) == 1) main.centercurs.setVisibility(View.INVISIBLE);
				current_time = 0L;
				viewtravkdis.setText("--.--");						
				timeInMillies = 0L;
				timeSwap = 0L;
				finalTime = 0L;
				startTime = 0L;
				
				trackdist = 0;	
				}
			});
		}
		catch (Exception e) {
			Snackbar.make(MainActivity.mapView, e.getMessage(), Snackbar.LENGTH_LONG).show();
		}
	}
	
	
	
	
	/**
	 * Writes the current speed from main into the detail sheet, using this controller's speedUnit;
	 * a zero speed shows "0" and ".0".
	 */
	private void speedtra() {
		if (main.speed == 0) {
			speedtrackk.setText("0");
			speedtrackdec.setText(".0");
            speedtrackunits.setText("" + speedUnit);
		} else {
			speedtrackk.setText("" + main.speedInt);
			speedtrackdec.setText("." + main.speedDec);
            speedtrackunits.setText("" + speedUnit);
		}
	}

	
	public void set(long base)
    {
        // Each call builds a new timer with 10 ms ticks, carrying the current current_time as its
        // base so ticks add to the time already recorded.
        countDownTimer = new CountdownTask(base, 10, current_time);
        countDownTimer.start();
    }
	
	// Formats milliseconds as hh:mm:ss
	private String correction(long current_time) {
		
        // totalSec is whole seconds and intMilli whole minutes. For example, 3,725,000 ms gives
        // 3725 s and 62 min, so hr 1, minutes 2, sec 5 and "01:02:05"; hours of 100 or more print
        // three digits.
        long totalSec = current_time / 1000;
        int intMilli = (int) (totalSec / 60);
        int hr = intMilli / 60;
        int minutes;
		if(intMilli>59){
			minutes = intMilli % 60;
		} else{			
       		minutes=intMilli;
		}
		long sec = totalSec % 60;
	    
        String hrs=String.valueOf(hr);
        if (hrs.length()==1){
        hrs = "0" + hrs;	
        }
        String minut=String.valueOf(minutes);
        if (minut.length()==1){
        	minut = "0" + minut;
            	
        }
        				
		String secon = String.valueOf(sec);
		if (secon.length() == 1) {
			secon = "0" + secon;
			
		}
		
		return hrs+":"+minut+":"+ secon;
     }
	
	
	 private Runnable updateTimerMethod = new Runnable() {
	        @Override
	        public void run() {
	           
	            // Whenever run, it reposts itself with no delay; the shown code only ever removes
	            // it from myHandler.
	            myHandler.postDelayed(this, 0);
	        }
	    };   
	   
	
	/**
	 * Called for each new fix while recording. It extends the current segment's overlay, adds the
	 * distance from temp to trackdist, refreshes the distance display in the given unit, moves
	 * temp to this fix and stores the point row. If the overlay for the key or temp is missing,
	 * the exception is printed and the fix is dropped.
	 */
	public void updatelocation(CLocation location, int unitsIndex) {
		try {
			
		
		
		String speedname = "Track_" + trackcount+segid;
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		ttc.map1.get(speedname).addPoint(lat, lng);
		// Sets the segment's overlay index to 1 and adds it to the map again after each point.
		ttc.map1.get(speedname).setOverlayIndex(1);
		MainActivity.mapView.addOverlay(ttc.map1.get(speedname));
		trackdist += temp.distanceTo(location);
		displayDistanceConverterTra(trackdist, unitsIndex);
		String mydate;
		DateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd HH:mm", Locale.getDefault());
		Date date = new Date();
		mydate = dateFormat.format(date);
		// temp moves to the new fix only after the distance is taken, so each step is measured
		// between consecutive fixes.
		temp = location;		
		Track entry = new Track();
		entry.lat = (float) temp.getLatitude();
		entry.log = (float) temp.getLongitude();
		entry.segid = segid;
		entry.date = mydate;
		ttc.create(entry, trackcount);
			
			} catch (Exception e) {
				System.out.println("Exception Is: " +
                e);
			}
	}
	
	/**
	 * Rounds half-up via the float's decimal text rather than its binary value. For example,
	 * round(2.345f, 2) gives 2.35.
	 */
	public float round(float value, int places) {
	    BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
	    bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
	    return bigDecimal.floatValue();
	}

	// Returns false (and shows an alert) when a saved track already has this name
	private boolean checkNames(String name) {
		// Compares with contentEquals against every stored name. The first match shows the alert
		// and returns false; an empty list or no match returns true.
		List<TrackList> list = ttc.read();
		int size = list.size();
		boolean unique = true;
		if (size > 0) {
			unique = false;
			for (TrackList entry : list) {
				if (name.contentEquals(entry.name)) {
					createAlertDialog(main.getResources().getString(R.string.unique_name),
							main.getResources().getString(R.string.change_name));
					alertDialogCancelBtn.setVisibility(View.INVISIBLE);
					alertDialogOkBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							alertMessageDialog.dismiss();
						}
					});
					return false;
				}
				unique = true;
			}
			return unique;
		}
		return unique;
	}

	/**
	 * Fills the saved-list view with one adapter row per stored summary, in the order ttc.read()
	 * returns them, and returns the count. An empty list or an exception returns 0 and leaves the
	 * previous adapter in place.
	 */
	public int traclistpop() {
		try {
			List<TrackList> list = ttc.read();
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<String> trackLatLngs = new ArrayList<String>();
			ArrayList<String> states = new ArrayList<String>();
			ArrayList<Integer> segCounts = new ArrayList<Integer>();
			if (list.size() > 0) {
				for (TrackList entry : list) {
					String name = entry.name;
					String trackLatLng = entry.trackLatLng;
					int segcount = entry.segcount;
					String trackonoff = entry.trackonoff;
					names.add(name);
					trackLatLngs.add(trackLatLng);
					states.add(trackonoff);
					segCounts.add(segcount);
				}
				TrackAdapter adapter = new TrackAdapter(main, names, trackLatLngs, states, segCounts);
				trackListView.setAdapter(adapter);
				return list.size();
			}
		} catch (Exception e) {
			System.out.println("Track List pop");
		}
		return 0;
	}

	/**
	 * Shows a distance in the same three size ranges as showdistancemain, but the middle range
	 * uses label [1]. When the detail sheet exists, it also splits the figure into a whole part
	 * and a tenths part.
	 */
	private void displayDistanceConverterTra(float trackdist, int appUnitsVal) {

			double dist = ((double)trackdist*main.distMf[appUnitsVal][0]);

			if (dist < 0.1) {
				String distUnFact1;
				if (appUnitsVal == 3) {
					distUnFact1 = String.valueOf(Math.round((dist) * 100.0) / 100.0);					
				} else {
					distUnFact1 = String.valueOf(Math.round((dist) * main.distMf[appUnitsVal][1])); 					
				}
				viewtravkdis.setText(distUnFact1 + main.distUnits[appUnitsVal][0]);
				if(trackdetdialog) {
					totdistrack.setText(distUnFact1);
					totdistdec.setVisibility(View.GONE);
					trackdistunits.setText(main.distUnits[appUnitsVal][0]);
				}
			} else if (dist >= 0.1 && dist <= 10.0) {
				String distUnFact1 = "";
				float value = 0.0f;
				if (dist <= 1.0 && appUnitsVal == 0) {
					distUnFact1 = "" + Math.round(((dist) * main.distMf[appUnitsVal][1]));
					viewtravkdis.setText(distUnFact1 + main.distUnits[appUnitsVal][0]);
					if(trackdetdialog) {
						totdistrack.setText(distUnFact1);
						totdistdec.setVisibility(View.GONE);
						trackdistunits.setText(main.distUnits[appUnitsVal][0]);
					}
				} else {
					// For example, dist 3.46 gives value 3.5, so the bar shows "3.5", and the
					// sheet shows whole 3 with ".5".
					value = (float) (((Math.round((dist) * 10.0) / 10.0)));
					distUnFact1 = "" + value;
					int whole = (int) value;
					viewtravkdis.setText(distUnFact1 + main.distUnits[appUnitsVal][1]);
					if(trackdetdialog) {
						totdistrack.setText(""+whole);
						totdistdec.setText("."+Math.round((value-whole)*10));
						totdistdec.setVisibility(View.VISIBLE);
						trackdistunits.setText(main.distUnits[appUnitsVal][1]);
					}
				}

			} else {
				String distUnFact1 = String.valueOf(Math.round((dist)));
				viewtravkdis.setText(distUnFact1 + main.distUnits[appUnitsVal][2]);
				if(trackdetdialog) {
					totdistrack.setText(distUnFact1);
					totdistdec.setVisibility(View.GONE);
					trackdistunits.setText(main.distUnits[appUnitsVal][2]);
				}
			}

	}

	/**
	 * Timer that derives elapsed recording time from its remaining time plus a base carried over
	 * from earlier runs, and recomputes average speed on every tick.
	 */
	class CountdownTask extends CountDownTimer {
		final long baseTime;

		CountdownTask(long millisInFuture, long countDownInterval, long base) {
			super(millisInFuture, countDownInterval);
			baseTime = base;
		}

		@Override
		public void onFinish() {
			// Restarts the shared timer field when its cycle ends, so ticking continues.
			countDownTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed equals cycle length minus remaining plus base. For example, with base 125000
			// and 86,399,000 ms remaining, current_time is 1000 + 125000 = 126000.
			current_time = time1 - millisUntilFinished + baseTime;
			main.appUnitsVal = (int) ConfigData.getIntCfg(ConfigField.CFG_DISTANCE_UNITS);
			// Average speed is metres over whole elapsed seconds, scaled by speedMF for the
			// configured unit, then rounded as in showspeed.
			float base = (trackdist / ((int)(current_time/1000)));
			speed = (base * (main.speedMF[main.appUnitsVal]));
			if(speed!=0) {
				speedFull = (Math.round(speed * 10.0) / 10.0);
				speedFull = (Math.round(speed * 10.0) / 10.0);
				speedInt = (int)speedFull;
				speedUnit = main.speedUnits[ main.appUnitsVal ];
				speedDec = (int)(((Math.round((speedFull-speedInt) * 10.0)/10.0)*10.0));
				if(trackdetdialog){
					displayDistanceConverterTra(trackdist, main.appUnitsVal);
					speedtra();
				    avgspeedtrack.setText("" + speedInt);
				    avgspeeddec.setText("." + speedDec);
                    avgspeedunits.setText("" + speedUnit);
				}
			}
			// The duration field updates on every tick while the sheet exists, even when the speed
			// is zero.
			if(trackdetdialog) totdurtrack.setText(correction(current_time));
		}
	}
	
}
