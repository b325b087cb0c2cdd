/*
 * Shows the saved favourites as a list of names and exports all of them as a mail attachment in
 * KML, KMZ or GPX form. onCreate reads every row through TableControllerFavourite into a
 * one-column adapter. Tapping a row, or the add button, opens AddMarker with request code 18, and
 * onActivityResult passes AddMarker's results 20 and 22 back to this activity's caller as 21 and
 * 23 with the same extras. The share button opens a TipDialog. getKml, getKmz and getGpx each
 * reread the table into the three parallel favourite lists, write a file under
 * MainActivity.appName and hand it to a send intent through FileProvider.
 */
package com.zaldabex.marineapp.worldviewer.markerlib;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.tipViews.TipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Markerslist extends AppCompatActivity implements  AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * These are parallel lists filled in one loop, so index i in each refers to the same row. Each
     * export clears all three first, so repeated exports do not append to the previous run's
     * entries.
     */
    private List<String> favoriteName = new ArrayList<String>();
    private List<Double> favoriteLat = new ArrayList<Double>();
    private List<Double> favoriteLng = new ArrayList<Double>();
    Add objectStudent;
    ListView  listView;
    /**
     * Extras from the launching intent; they are copied into every AddMarker intent and read for
     * the myinfo flag.
     */
    Bundle extras;
    /**
     * Set to 1 just before the share dialog is built and passed to its constructor.
     */
    int sendingfile ;
    Button listAddMarker;
    /**
     * Source of the rows for all three exports. It is created in onCreate, so an export called
     * before onCreate has no controller to read from.
     */
    TableControllerFavourite tableController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 and up, the status bar is tinted thickblue with dark icons through the
        // light-status-bar flag. Older versions hide the status bar with full-screen mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.thickblue));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else { getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);}
        setContentView(R.layout.activity_markerlist);
        tableController = new TableControllerFavourite(this);
        // sharefav is declared further down the class. Both buttons route to onClick, which tells
        // them apart by view id.
        sharefav = findViewById(R.id.favsharetrack);
        listAddMarker = findViewById(R.id.listAddMarker);
        sharefav.setOnClickListener(this);
        listAddMarker.setOnClickListener(this);

        listView =  findViewById(R.id.listmark);
        extras = getIntent().getExtras();
        // A separate controller on the application context does this first read; the exports later
        // use the field instance.
        TableControllerFavourite db = new TableControllerFavourite(getApplicationContext());
        List<Add> list = db.read();

        ArrayList<String> ltFull = new ArrayList<String>();

        // Each row shows only the name. An empty table gets a toast and a single placeholder row,
        // which onItemClick recognizes by its text and ignores.
        if(list.size()>0) {
            for (Add d :list) {
                ltFull . add ("" + d . name);
            }   } else {
            Toast.makeText(getApplicationContext(),R.string.no_favs,Toast.LENGTH_LONG).show();
            ltFull. add ("No Favorites");
        }

        // markerlist_row is the row layout, and markDisp is the TextView inside it that receives
        // each string.
        ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.markerlist_row, R.id.markDisp, ltFull);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The displayed name is the only key passed on: AddMarker gets it under "id", so two
        // favourites with the same name send the same value.
        TextView t = view .findViewById(R.id.markDisp);
        String l2 = t . getText(). toString(). trim();
        // Matches the placeholder after trimming and ignoring case, so any row whose text reads
        // "No Favorites" does nothing when tapped.
        if (l2 . equalsIgnoreCase("No Favorites"))return;
        Intent add = new Intent(this , AddMarker. class);
        add.putExtra ("id" , l2);
        add.putExtra ("click" , true );
        add.putExtra ("marklist" , true );

        // getBoolean returns false when myinfo is absent, so a caller that never set it takes the
        // else branch and AddMarker is told it came from navigation.
        boolean b = extras . getBoolean("myinfo");

        if (b) add.putExtra("itIsFromNav", false);
        else{
            add . putExtra("itIsFromNav", true);
            add . putExtra("myinfo", false);
        }
        // putExtras runs after the flags above, so a key of the same name already in extras, such
        // as myinfo, overwrites the value just set.
        add . putExtras(extras);
        // Request code 18 is shared with the add button, so onActivityResult handles both launches
        // the same way.
        startActivityForResult (add,18);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 20 is passed up as 21 and result 22 as 23, carrying AddMarker's extras unchanged.
        // The MainActivity component in the intent is not started: setResult only delivers it to
        // whoever launched this list, and finish then closes the list. With a null extras bundle,
        // the list stays open.
        if (requestCode == 18) {
            if (resultCode == 20) {
                Bundle b = data.getExtras();
                if (b != null) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtras(b);
                    setResult(21, i);
                    finish();
                }
            }
            else if(resultCode == 22){
                Bundle b = data.getExtras();
                if (b != null) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtras(b);
                    setResult(23, i);
                    finish();
                }
            }
        }



    }
    /**
     * Share button; it is also the anchor view the tip dialog positions itself against.
     */
    Button sharefav;
    @Override
    public void onClick(View view) {


        int id = view . getId();
        // sendingfile is set to 1 before the dialog is constructed, so the dialog receives that
        // value. The dialog is centred horizontally at the share button, has 0 and 24 side
        // margins, and closes on a touch outside it.
        if ( id == R. id .favsharetrack){ sendingfile = 1;
            new TipDialog(Markerslist.this ,  Markerslist.this,sendingfile )
                    . setLayoutResourceId( R.layout.layout_tip_image_text) // layout resource
                    . setGravity(Gravity.CENTER_HORIZONTAL) // location of the dialog
                    . setBackgroundColor(getResources().getColor(R.color.background_color_black))// dialog background color
                    . setLocationByAttachedView(sharefav)// location based on an attached view for gravity
                    . setTouchOutsideDismiss( true )
                    . setMatchParent( false ) // if true, width will be match parent
                    . setMarginLeftAndRight( 0 , 24) // left and right margin
                    . setOutsideColor(getResources().getColor(R.color.outside_color_trans)) //dialog outside layout color
                    // add show and dismiss listener
                    . setOnTipDialogShow( new TipDialog.OnTipDialogShow() {
                        @Override
                        public void onShow () {}
                    }). setOnTipDialogDismissed( new TipDialog.OnTipDialogDismissed() {
                @Override
                public void onDismissed () {

                }
            })
                    . show ();} else

        if (id == R.id.listAddMarker){

            // Opens AddMarker in add mode with the launching extras plus the add and markerListAdd
            // flags. Its result arrives in onActivityResult under code 18.
            Intent add = new Intent(this , AddMarker. class);
            add . putExtras(extras);
            add.putExtra("add", true );
            add.putExtra("markerListAdd", true );
            startActivityForResult (add,18);
        }
    }

    // Escapes XML special characters so a favourite name cannot break the exported document
    private static String escapeXml(String text) {
        // For example, Cape <North> & Bay becomes Cape &lt;North&gt; &amp; Bay. A null name passes
        // through, and String.format then prints it as the text null.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Builds a KML document with one Placemark per favourite and writes it to favoritelist.kml
     * under MainActivity.appName. It then starts an ACTION_SEND intent with that file attached.
     * Any exception, including a write failure rethrown below, ends in the same short toast.
     */
    public void getKml () {

        try {
            favoriteLat.clear();
            favoriteLng.clear();
            favoriteName.clear();


            StringBuilder kmlglobal = new StringBuilder();
            List<Add> list = tableController.read();
            // With no rows the builder stays empty, yet the file is still written and sent as a
            // zero-length document.
            if (list.size()>0){
                for(Add a : list){
                    String name = a.name;
                    double lat = a.lat;
                    double lng = a.log;


                    favoriteName.add(name);
                    favoriteLat.add(lat);
                    favoriteLng.add(lng);
                }

                String kmlID = "ExampleNavStyle";

                // The header's two %s slots take the document name and the style id. Every
                // Placemark below points to that style through #ExampleNavStyle.
                kmlglobal.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<kml>" + "<Document>" +
                        " <name>%s</name>" +
                        " <description>" +
                        " <![CDATA[Generated by Android application from ExampleNav http://www.examplenav.example]]>" +
                        "</description>" +
                        "     <Style id=\"%s\">" +
                        "  <LineStyle>" +
                        "     <color>FF000000</color>" +
                        "     <width>2</width>" +
                        "     </LineStyle>" +
                        "     </Style>"
                        , "Favorite List", kmlID));



                // The loop bound is list.size(), which equals the size of each parallel list just
                // filled from that same list.
                for (int i = 0; i < (list.size()); i++) {
                    kmlglobal.append(String.format("" +
                            "<Placemark>\n" +
                            "     <name>%s</name>\n" +
                            " <visibility>1</visibility>\n" +
                            "     <open>1</open>" +
                            "     <Snippet maxLines=\"0\" />" +
                            "     <description><![CDATA[Generated by Android application from ExampleNav http://www.examplenav.example]]></description>" +
                            "                           <styleUrl>#%s</styleUrl>"
                            , escapeXml(favoriteName.get(i)), kmlID));



                    kmlglobal.append("" +
                            "<Point>" +
                            "                          <extrude>true</extrude>" +
                            "                <coordinates>\n");
                    // KML coordinates put longitude first: a favourite at lat 52.5, lng 13.4 is
                    // written as 13.4,52.5,0.0 followed by twelve spaces, with altitude fixed at
                    // 0.0.
                    kmlglobal.append(favoriteLng.get(i));
                    kmlglobal.append(",");
                    kmlglobal.append(favoriteLat.get(i));
                    kmlglobal.append(",");
                    kmlglobal.append(0.0);//Altitude;
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append("" +

                            "</coordinates>" +
                            "     </Point>" + "\n");
                    kmlglobal.append("" +
                            "   " +
                            "</Placemark>" + "\n ");

                }

                kmlglobal.append(" </Document>" +
                        "     </kml>" + "");

            }

                // FileOutputStream truncates an existing favoritelist.kml, so each export replaces
                // the previous file.
                File kmlfile = new File(MainActivity.appName,
                        "favoritelist.kml");

                // The IOException is printed and rethrown, so the outer catch shows the toast and
                // no send intent starts.
                try (FileOutputStream stream = new FileOutputStream(kmlfile)) {
                    stream.write(kmlglobal.toString().getBytes());
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // The authority is the package name plus .provider. It has to match a FileProvider
                // declared with that authority whose paths cover this file; otherwise
                // getUriForFile throws and the outer catch shows the toast.
                Uri u1 = FileProvider.getUriForFile(Markerslist.this, getApplicationContext().getPackageName() + ".provider", kmlfile);

                Intent i = new Intent(Intent.ACTION_SEND);

                // All three exports use this same MIME type; only the attached file differs.
                i.setType("vnd.android.cursor.dir/email");
                String to[] = {""};


                // Grants read access on the content URI to whichever activity receives the intent,
                // so it can open the attachment.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra(Intent.EXTRA_EMAIL, to);
                i.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place list sent from Android device.\n\n This mail is generated by ExampleNav application upon my request.\n\n Buy ExampleNav's Applications from playstore starting from 2.99$.\n Check www.examplenav.example for details.");

                i.putExtra(Intent.EXTRA_STREAM, u1);
                i.putExtra(Intent.EXTRA_SUBJECT, "Favorite List");


                // Prefer a Gmail client when one is installed
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
                ResolveInfo ri = null;
                // There is no break, so the last matching activity in query order wins. With no
                // match the intent stays implicit and the system resolves it; if nothing can
                // handle it, startActivity throws and the toast appears.
                for (ResolveInfo resInfo2 : resInfo) {
                    if (resInfo2.activityInfo.packageName.endsWith(".gm") || resInfo2.activityInfo.name.toLowerCase().contains("gmail")) {
                        ri = resInfo2;
                    }
                }
                if (ri != null) {
                    i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                }

                startActivity(i);

            }
        catch (Exception e) {
            Toast.makeText(this, "That action is not currently supported by your device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same KML text as getKml and writes favoritelist.kml. It then packs that file as
     * the single entry of a zip named favoritelist.kmz in the same directory and sends the kmz
     * instead of the kml.
     */
    public void getKmz () {

        try {
            favoriteLat.clear();
            favoriteLng.clear();
            favoriteName.clear();


            StringBuilder kmlglobal = new StringBuilder();
            List<Add> list = tableController.read();
            if (list.size()>0){
                for(Add a : list){
                    String name = a.name;
                    double lat = a.lat;
                    double lng = a.log;


                    favoriteName.add(name);
                    favoriteLat.add(lat);
                    favoriteLng.add(lng);
                }

                String kmlID = "ExampleNavStyle";

                kmlglobal.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<kml>" + "<Document>" +
                        " <name>%s</name>" +
                        " <description>" +
                        " <![CDATA[Generated by Android application from ExampleNav http://www.examplenav.example]]>" +
                        "</description>" +
                        "     <Style id=\"%s\">" +
                        "  <LineStyle>" +
                        "     <color>FF000000</color>" +
                        "     <width>2</width>" +
                        "     </LineStyle>" +
                        "     </Style>"
                        , "Favorite List", kmlID));



                for (int i = 0; i < (list.size()); i++) {
                    kmlglobal.append(String.format("" +
                            "<Placemark>\n" +
                            "     <name>%s</name>\n" +
                            " <visibility>1</visibility>\n" +
                            "     <open>1</open>" +
                            "     <Snippet maxLines=\"0\" />" +
                            "     <description><![CDATA[Generated by Android application from ExampleNav http://www.examplenav.example]]></description>" +
                            "                           <styleUrl>#%s</styleUrl>"
                            , escapeXml(favoriteName.get(i)), kmlID));



                    kmlglobal.append("" +
                            "<Point>" +
                            "                          <extrude>true</extrude>" +
                            "                <coordinates>\n");
                    kmlglobal.append(favoriteLng.get(i));
                    kmlglobal.append(",");
                    kmlglobal.append(favoriteLat.get(i));
                    kmlglobal.append(",");
                    kmlglobal.append(0.0);//Altitude;
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append(" ");
                    kmlglobal.append("" +

                            "</coordinates>" +
                            "     </Point>" + "\n");
                    kmlglobal.append("" +
                            "   " +
                            "</Placemark>" + "\n ");

                }

                kmlglobal.append(" </Document>" +
                        "     </kml>" + "");

            }

            File kmlfile = new File(MainActivity.appName,
                    "favoritelist.kml");


            try (FileOutputStream stream = new FileOutputStream(kmlfile)) {
                stream.write(kmlglobal.toString().getBytes());
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } // We open a file for saving our zip kmz file

            final int BUFFER = 1024;
            int count;
            byte data[] = new byte[BUFFER];
            FileInputStream in = null;
            // The child name with its leading slash is joined under MainActivity.appName, so the
            // kmz sits next to the kml.
            File noekaeikmz = new File(MainActivity.appName, "/favoritelist.kmz");

            ZipOutputStream zos = null;

            try {
                zos = new ZipOutputStream(new FileOutputStream(noekaeikmz));
                in = new FileInputStream(kmlfile);
                // The entry name is the bare file name favoritelist.kml, so unzipping gives that
                // file at the archive root.
                ZipEntry ze = new ZipEntry(new File("favoritelist.kml").getName());
                zos.putNextEntry(ze);

                // Copies 1024 bytes at a time. count is the number of bytes actually read, so only
                // that many are written, and read returns -1 at end of file, which ends the loop.
                while ((count = in.read(data)) > 0) {
                    zos.write(data, 0, count);
                }
                zos.closeEntry();
                in.close();
                zos.close();


            } catch (IOException e) {

                System.out.println(e + "");
                throw e;

            } finally {
                // Closes whichever streams were opened when an exception interrupts the copy
                // before the closes in the try block.
                if (in != null) in.close();
                if (zos != null) zos.close();
            }


            Uri u1 = FileProvider.getUriForFile(Markerslist.this, getApplicationContext().getPackageName() + ".provider", noekaeikmz);

            Intent i = new Intent(Intent.ACTION_SEND);

            i.setType("vnd.android.cursor.dir/email");
            String to[] = {""};


            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_EMAIL, to);
            i.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place list sent from Android device.\n\n This mail is generated by ExampleNav application upon my request.\n\n Buy ExampleNav's Applications from playstore starting from 2.99$.\n Check www.examplenav.example for details.");

            i.putExtra(Intent.EXTRA_STREAM, u1);
            i.putExtra(Intent.EXTRA_SUBJECT, "Favorite List");


            // Prefer a Gmail client when one is installed
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
            ResolveInfo ri = null;
            for (ResolveInfo resInfo2 : resInfo) {
                if (resInfo2.activityInfo.packageName.endsWith(".gm") || resInfo2.activityInfo.name.toLowerCase().contains("gmail")) {
                    ri = resInfo2;
                }
            }
            if (ri != null) {
                i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }

            startActivity(i);

        }
        catch (Exception e) {
            Toast.makeText(this, "That action is not currently supported by your device", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Writes one wpt element per favourite into favoritelist.gpx and sends it the same way as
     * getKml. Unlike the KML exports, the text is trimmed before it is written.
     */
    public void getGpx () {

        try {
            favoriteLat.clear();
            favoriteLng.clear();
            favoriteName.clear();


            StringBuilder gpxglobal = new StringBuilder();
            List<Add> list = tableController.read();
            if (list.size()>0){
                for(Add a : list){
                    String name = a.name;
                    double lat = a.lat;
                    double lng = a.log;


                    favoriteName.add(name);
                    favoriteLat.add(lat);
                    favoriteLng.add(lng);
                }


                gpxglobal.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n" +
                        "<gpx creator=\"ExampleNav http://www.examplenav.example\" version=\"1.0\">" + "\n" +
                        "\t" + "<name>");
                gpxglobal.append(String.format("%s</name>\n", "Favorite List"));
                for (int i = 0; i < (list.size()); i++) {

                    gpxglobal.append("\t\t");
                    gpxglobal.append("<wpt" + " lon=\"");
                    gpxglobal.append(favoriteLng.get(i));
                    gpxglobal.append("\"");
                    gpxglobal.append("\tlat=\"");
                    gpxglobal.append(favoriteLat.get(i));
                    gpxglobal.append("\"" + ">\t\t\t\t");
                    gpxglobal.append("\n");


                    gpxglobal.append(String.format("" +
                            "\t\t\t<name>%s</name>" + "\n" +

                            "\t\t</wpt>\n\n", escapeXml(favoriteName.get(i))));
                }

                gpxglobal.append("</gpx>");
            }

            File gpxfile = new File(MainActivity.appName,
                    "favoritelist.gpx");
            try (FileOutputStream stream = new FileOutputStream(gpxfile)) {
                // trim strips whitespace around the whole document before its bytes are written;
                // an empty table still gives an empty file.
                stream.write(gpxglobal.toString().trim().getBytes());
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            Uri u1 = FileProvider.getUriForFile(Markerslist.this, getApplicationContext().getPackageName() + ".provider", gpxfile);
            Intent i = new Intent(Intent.ACTION_SEND);

            i.setType("vnd.android.cursor.dir/email");
            String to[] = {""};

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_EMAIL, to);
            i.putExtra(Intent.EXTRA_TEXT, "\n\n This is a Favorite Place list sent from Android device.\n\n This mail is generated by ExampleNav application upon my request.\n\n Buy ExampleNav's Applications from playstore starting from 2.99$.\n Check www.examplenav.example for details.");

            i.putExtra(Intent.EXTRA_STREAM, u1);
            i.putExtra(Intent.EXTRA_SUBJECT, "Favorite List");


            // Prefer a Gmail client when one is installed
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(i, 0);
            ResolveInfo ri = null;
            for (ResolveInfo resInfo2 : resInfo) {
                if (resInfo2.activityInfo.packageName.endsWith(".gm") || resInfo2.activityInfo.name.toLowerCase().contains("gmail")) {
                    ri = resInfo2;
                }
            }
            if (ri != null) {
                i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }

            startActivity(i);

        }
        catch (Exception e) {
            Toast.makeText(this, "That action is not currently supported by your device", Toast.LENGTH_SHORT).show();
        }
    }

}
