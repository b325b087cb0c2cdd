/*
 * Dialog listing files in the Kmlkmzgpx folder under MainActivity.appName whose suffix matches the
 * ext argument. Each matching name is shown without its extension through a FileAdapter, which
 * also gets the folder and ext so it can rebuild full paths. The folder is created if absent. The
 * window is sized to part of the screen once the dialog is showing.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class FilesDialog extends DialogFragment {
    String fileext;
    FileAdapter kmlgpxadapter;
    ListView kmlgpxlist;
    TextView listhead;
    ArrayList<String> kmlgpxfilepath;

    /**
     * onCreate reads ext from the arguments, so instances should come from here.
     */
    public static FilesDialog newInstance(String ext) {
        FilesDialog f = new FilesDialog();
        Bundle args = new Bundle();
        args.putString("ext", ext);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fileext = getArguments().getString("ext");
        if (this.fileext != null) {
            this.kmlgpxfilepath = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.kmllist, container, false);
        // mkdir creates only the last folder, so appName must already exist for the creation to
        // succeed.
        File dir = new File(MainActivity.appName.toString() + "/Kmlkmzgpx");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File[] listFiles = dir.listFiles();
        // listFiles returns null when the path is not a readable folder; then a snackbar shows and
        // the list stays empty.
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isFile()) {
                    // The suffix check is case-sensitive, so Trip.GPX is not listed. The cut is at
                    // the last dot, so a.b.kml shows as a.b.
                    if (this.fileext.equalsIgnoreCase("kml") && file.getName().endsWith(".kml")) {
                        this.kmlgpxfilepath.add(file.getName().substring(0, file.getName().lastIndexOf('.')));
                    } else if (this.fileext.equalsIgnoreCase("kmz") && file.getName().endsWith(".kmz")) {
                        this.kmlgpxfilepath.add(file.getName().substring(0, file.getName().lastIndexOf('.')));
                    } else if (this.fileext.equalsIgnoreCase("gpx") && file.getName().endsWith(".gpx")) {
                        this.kmlgpxfilepath.add(file.getName().substring(0, file.getName().lastIndexOf('.')));
                    }
                }
            }
            this.listhead = (TextView) v.findViewById(R.id.tv2);
            this.kmlgpxlist = (ListView) v.findViewById(R.id.kmlfile);
            if (this.fileext.equalsIgnoreCase("kml")) {
                this.listhead.setText(getActivity().getResources().getString(R.string.kml_files));
            } else if (this.fileext.equalsIgnoreCase("gpx")) {
                this.listhead.setText(getActivity().getResources().getString(R.string.gpx_files));
            } else if (this.fileext.equalsIgnoreCase("kmz")) {
                this.listhead.setText(getActivity().getResources().getString(R.string.kmz_files));
            }
            this.kmlgpxadapter = new FileAdapter(this, getContext(), dir, this.fileext, this.kmlgpxfilepath);
            this.kmlgpxlist.setAdapter(this.kmlgpxadapter);
        } else {
            // -1 is Snackbar.LENGTH_SHORT.
            Snackbar.make(MainActivity.mapView, getActivity().getResources().getString(R.string.no_files_found), -1).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, when the dialog window exists. On a 1080 by 1920 screen this gives 972
        // by 1344 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9d);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7d);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
