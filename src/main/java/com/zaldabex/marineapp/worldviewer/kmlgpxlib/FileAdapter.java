/*
 * Lists the base names of files in one folder as rows whose tap toggles an options panel, with the
 * open panel tracked through lastopen, lastview and lstext so a recycled or different row can
 * close it. Show passes the rebuilt path fold/name.ext to MainActivity.Parse, and delete asks for
 * confirmation first. Send starts the parser that matches ext. The parser reports back through
 * kmldone or gpxdone, while kmzdone feeds the extracted KML file into KmlParser so a KMZ also ends
 * at kmldone. Those callbacks store the parsed list and open a format sheet, which hands a format
 * code, filePath and that list to MainActivity.sendemail.
 */
package com.zaldabex.marineapp.worldviewer.kmlgpxlib;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter implements KmlParser.Kmlparserdel, GpxParser.Gpxparserdel, KmzParser.Kmzparserdel {
    /**
     * Format code sent to sendemail: 0 from the kml button, 1 from kmz, 2 from gpx.
     */
    int conersionfile;
    Context context;
    String ext;
    File fold;
    FilesDialog filesDialog;
    /**
     * Text of the row whose options were opened last, including the leading tab, compared without
     * regard to case.
     */
    String lstext;
    /**
     * Items from the most recent finished parse, read later by the format sheet buttons.
     */
    ArrayList<CommonMain> mainlistl;
    /**
     * Options panel and row view of the row opened last; both stay null until the first tap.
     */
    LinearLayout lastopen = null;
    View lastview = null;
    /**
     * Base names without extension; the constructor replaces this list with the one it is given.
     */
    ArrayList fileNames = new ArrayList();
    /**
     * Full path of the row last used for send or delete. The format sheet reads it after the parse
     * finishes, so it must still name the file being sent.
     */
    String filePath;

    /**
     * items must hold names without the extension, because every action rebuilds the path as
     * fold/name.ext.
     */
    FileAdapter(FilesDialog filesDialog, Context context, File fold, String ext, ArrayList<String> items) {
        this.fileNames = items;
        this.context = context;
        this.ext = ext;
        this.fold = fold;
        this.filesDialog = filesDialog;
    }

    @Override
    public int getCount() {
        return this.fileNames.size();
    }

    @Override
    public Object getItem(int i) {
        return this.fileNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup group) {
        final Listholder holder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kml_filerow, null);
            holder = new Listholder();
            holder.listItemText = (TextView) view.findViewById(R.id.textView);
            holder.options = (LinearLayout) view.findViewById(R.id.options);
            holder.delete = (TextView) view.findViewById(R.id.delete);
            holder.send = (TextView) view.findViewById(R.id.sendd);
            holder.show = (TextView) view.findViewById(R.id.show);
            view.setTag(holder);
        } else {
            holder = (Listholder) view.getTag();
        }
        // The tab is part of the text that lstext stores and compares, so both sides always carry
        // it.
        holder.listItemText.setText("\t" + this.fileNames.get(i));
        // A reused view keeps its options shown only while it still holds the open row.
        if (holder.options != this.lastopen || !holder.listItemText.getText().toString().equalsIgnoreCase(this.lstext)) {
            holder.options.setVisibility(View.GONE);
            view.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.kmllist_item_normal));
        }
        // Copied into a final local so the anonymous listener can use the row view.
        final View finalView = view;
        // Toggles the row's options; only one row is shown open at a time
        holder.listItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another panel is already tracked: a different row closes that one and opens this
                // one, while the same row toggles its own panel.
                if (FileAdapter.this.lastopen != null) {
                    if (!FileAdapter.this.lstext.equalsIgnoreCase(holder.listItemText.getText().toString())) {
                        FileAdapter.this.lastopen.setVisibility(View.GONE);
                        FileAdapter.this.lastview.setBackgroundDrawable(FileAdapter.this.context.getResources().getDrawable(R.drawable.kmllist_item_normal));
                        holder.options.setVisibility(View.VISIBLE);
                        finalView.setBackgroundDrawable(FileAdapter.this.context.getResources().getDrawable(R.drawable.kmllist_item_selected_row));
                        FileAdapter.this.lastopen = holder.options;
                        FileAdapter.this.lstext = holder.listItemText.getText().toString();
                        FileAdapter.this.lastview = finalView;
                    } else if (FileAdapter.this.lastopen.getVisibility() == View.GONE) {
                        holder.options.setVisibility(View.VISIBLE);
                        finalView.setBackgroundDrawable(FileAdapter.this.context.getResources().getDrawable(R.drawable.kmllist_item_selected_row));
                        FileAdapter.this.lastopen = holder.options;
                        FileAdapter.this.lstext = holder.listItemText.getText().toString();
                        FileAdapter.this.lastview = finalView;
                    } else {
                        FileAdapter.this.lastopen.setVisibility(View.GONE);
                        FileAdapter.this.lastview.setBackgroundDrawable(FileAdapter.this.context.getResources().getDrawable(R.drawable.kmllist_item_normal));
                    }
                } else {
                    holder.options.setVisibility(View.VISIBLE);
                    finalView.setBackgroundDrawable(FileAdapter.this.context.getResources().getDrawable(R.drawable.kmllist_item_selected_row));
                    FileAdapter.this.lastopen = holder.options;
                    FileAdapter.this.lstext = holder.listItemText.getText().toString();
                    FileAdapter.this.lastview = finalView;
                }
            }
        });
        // Listeners are set again on every bind, so a recycled view always captures the position i
        // it currently shows.
        holder.show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) FileAdapter.this.context).Parse(FileAdapter.this.fold.getPath() + "/" + FileAdapter.this.fileNames.get(i) + "." + FileAdapter.this.ext);
                FileAdapter.this.filesDialog.dismiss();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileAdapter.this.filePath = FileAdapter.this.fold.getPath() + "/" + FileAdapter.this.fileNames.get(i) + "." + FileAdapter.this.ext;
                FileAdapter adapter = FileAdapter.this;
                adapter.showAlertdel(adapter.filePath);
            }
        });
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileAdapter.this.filePath = FileAdapter.this.fold.getPath() + "/" + FileAdapter.this.fileNames.get(i) + "." + FileAdapter.this.ext;
                // The parser constructor starts work in the background; the result comes back
                // later through the matching done or error callback. An ext that is none of the
                // three starts nothing.
                if (FileAdapter.this.ext.equalsIgnoreCase("kml")) {
                    new KmlParser(FileAdapter.this, FileAdapter.this.filePath);
                } else if (FileAdapter.this.ext.equalsIgnoreCase("kmz")) {
                    new KmzParser(FileAdapter.this, FileAdapter.this.filePath);
                } else if (FileAdapter.this.ext.equalsIgnoreCase("gpx")) {
                    new GpxParser(FileAdapter.this, FileAdapter.this.filePath);
                }
            }
        });
        return view;
    }

    /**
     * Row view holder stored as the view's tag, so findViewById runs only when a row is inflated.
     */
    private static class Listholder {
        TextView delete;
        TextView listItemText;
        LinearLayout options;
        TextView send;
        TextView show;

        private Listholder() {
        }
    }

    @Override
    public void kmldone(ArrayList<CommonMain> typelist) {
        this.mainlistl = typelist;
        showAlert();
    }

    @Override
    public void kmlerror() {
    }

    @Override
    public void gpxdone(ArrayList<CommonMain> typelist) {
        this.mainlistl = typelist;
        showAlert();
    }

    @Override
    public void gpxerror() {
    }

    @Override
    public void kmzdone(File kmlfile) {
        if (kmlfile != null) new KmlParser(this, kmlfile.toString());
    }

    @Override
    public void kmzerror() {
    }

    /**
     * Bottom sheet asking to confirm the delete. Cancel also closes the file list.
     */
    public void showAlertdel(final String path) {
        View sheetView = ((MainActivity) this.context).getLayoutInflater().inflate(R.layout.delete_favs_dialog, null);
        final Dialog mBottomSheetDialog = new Dialog(this.context, R.style.Fade_MaterialDialogSheet);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        // Full width, content height and bottom gravity make the dialog act as a bottom sheet.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        TextView cancel = (TextView) sheetView.findViewById(R.id.cancelfav);
        TextView delete = (TextView) sheetView.findViewById(R.id.deletefavs);
        TextView title = (TextView) sheetView.findViewById(R.id.fragmentTitle);
        title.setText(this.context.getResources().getString(R.string.are_you_sure_want_to_delete_file));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAdapter.this.filesDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of delete is not checked, and the file list closes either way.
                new File(path).delete();
                FileAdapter.this.filesDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Bottom sheet with three format buttons. Each stores its code, calls sendemail with filePath
     * and mainlistl, and closes this sheet and the file list.
     */
    public void showAlert() {
        View sheetView = ((MainActivity) this.context).getLayoutInflater().inflate(R.layout.fragment_history_bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(this.context, R.style.Fade_MaterialDialogSheet);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        TextView kml = (TextView) sheetView.findViewById(R.id.kmldia);
        TextView gpx = (TextView) sheetView.findViewById(R.id.gpxdia);
        TextView kmz = (TextView) sheetView.findViewById(R.id.kmzdia);
        kml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAdapter.this.conersionfile = 0;
                ((MainActivity) FileAdapter.this.context).sendemail(FileAdapter.this.conersionfile, FileAdapter.this.filePath, FileAdapter.this.mainlistl);
                FileAdapter.this.filesDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
        gpx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAdapter.this.conersionfile = 2;
                ((MainActivity) FileAdapter.this.context).sendemail(FileAdapter.this.conersionfile, FileAdapter.this.filePath, FileAdapter.this.mainlistl);
                FileAdapter.this.filesDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
        kmz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAdapter.this.conersionfile = 1;
                ((MainActivity) FileAdapter.this.context).sendemail(FileAdapter.this.conersionfile, FileAdapter.this.filePath, FileAdapter.this.mainlistl);
                FileAdapter.this.filesDialog.dismiss();
                mBottomSheetDialog.dismiss();
            }
        });
    }
}
