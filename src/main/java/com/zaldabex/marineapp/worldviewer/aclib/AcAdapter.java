/*
 * Feeds an AdapterView one of two row kinds, fixed when the adapter is built. In key/value mode,
 * each row shows key[i] in blue and value[i] in black, taken from the two lists given to the
 * constructor. In review mode, row i is built from the same index of the static review lists on
 * ACDetailsViewController, with one label per list, and a label whose text is empty is hidden. The
 * count comes from the keys or from the review titles, so every other list must be at least that
 * long.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldabex.marineapp.worldviewer.R;

import java.util.ArrayList;

public class AcAdapter extends BaseAdapter {

    /**
     * Parallel lists: value.get(i) is shown beside key.get(i), so value must hold at least as many
     * entries as key.
     */
    ArrayList<String> key;
    ArrayList<String> value;
    private Context context;
    /**
     * Chooses the row layout and data source. Only a constructor sets it, so every view this
     * adapter recycles has the layout of its own mode.
     */
    boolean revi=false;
    LayoutInflater inflater;

    /**
     * Holder for the fourteen labels of a review row. They are found once when the row is inflated
     * and stored as the view's tag, so recycled rows skip findViewById.
     */
    static class AcDetails
    {
        TextView reviewtitlelabel;
        TextView reviewstarlabel;
        TextView reviewcaptaintextlabel;
        TextView reviewdesclabel;

        TextView reviewratinglabel;
        TextView reviewcurrentlabel;
        TextView reviewholdinglabel;
        TextView reviewwindlabel;
        TextView reviewwakelabel;
        TextView reviewscenerylabel;

        TextView reviewshoppinglabel;
        TextView reviewresponselabel;
        TextView reviewebloglabel;
        TextView reviewmanagementlabel;

    }

    /**
     * Key/value mode, so revi stays false. Both list references are stored, so later changes to
     * those lists show on the next getView.
     */
    public AcAdapter(Context context, ArrayList<String> key, ArrayList<String> value) {
        this.key = key;
        this.value = value;
        this.context = context;
    }

    /**
     * Review mode when rev is true. Key/value mode reads key and value, which only the
     * three-argument constructor sets.
     */
    public AcAdapter(Context context,boolean rev)
    {
        this.context = context;
        this.revi=rev;

    }

    @Override
    public int getCount() {
        // Review rows are counted by the title list alone, and every other review list is indexed
        // with the same positions.
        if(revi)
        {
            return ACDetailsViewController.reviewtitlearr.size();
        }
        return key.size();
    }

    /**
     * In review mode the item is the title string at that position; otherwise it is the key.
     */
    @Override
    public Object getItem(int position) {
        if(revi)
        {
            return ACDetailsViewController.reviewtitlearr.get(position);
        }
        return key.get(position);
    }

    /**
     * Row ids are positions, so they stay stable only while the lists keep their order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AcDetails acdetails = null;
        // A new row is inflated only when the widget has no view to recycle; otherwise the
        // recycled view is reused as it is.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(revi==true)
            {

                convertView=inflater.inflate(R.layout.acdetrev,null);

                acdetails=new AcDetails();
                acdetails.reviewtitlelabel=(TextView)convertView.findViewById(R.id.reviewtitlelabel);
                acdetails.reviewstarlabel=(TextView)convertView.findViewById(R.id.reviewstarlabel);
                acdetails.reviewcaptaintextlabel=(TextView)convertView.findViewById(R.id.reviewcaptaintextlabel);
                acdetails.reviewdesclabel=(TextView)convertView.findViewById(R.id.reviewdesclabel);

                acdetails.reviewratinglabel=(TextView)convertView.findViewById(R.id.reviewratinglabel);
                acdetails.reviewcurrentlabel=(TextView)convertView.findViewById(R.id.reviewcurrentlabel);
                acdetails.reviewholdinglabel=(TextView)convertView.findViewById(R.id.reviewholdinglabel);
                acdetails.reviewwindlabel=(TextView)convertView.findViewById(R.id.reviewwindlabel);
                acdetails.reviewwakelabel=(TextView)convertView.findViewById(R.id.reviewwakelabel);
                acdetails.reviewscenerylabel=(TextView)convertView.findViewById(R.id.reviewscenerylabel);
                acdetails.reviewshoppinglabel=(TextView)convertView.findViewById(R.id.reviewshoppinglabel);
                acdetails.reviewresponselabel=(TextView)convertView.findViewById(R.id.reviewresponselabel);
                acdetails.reviewebloglabel=(TextView)convertView.findViewById(R.id.reviewebloglabel);
                acdetails.reviewmanagementlabel=(TextView)convertView.findViewById(R.id.reviewmanagementlabel);

                // Only review rows carry a tag. Key/value rows have none, which is why they look
                // up their two labels on every call.
                convertView.setTag(acdetails);

            }
            else {
                // Key/value rows use the acdet layout, which must contain tabkey and tabval.
                convertView = inflater.inflate(R.layout.acdet, null);
            }
        }
        else
        {
            // In key/value mode the tag is null, so acdetails stays null; it is dereferenced only
            // in review mode.
            acdetails=(AcDetails)convertView.getTag();
        }

        // key/value rows are filled on every call so recycled rows show the current item
        if(!revi) {
            TextView ac = (TextView) convertView.findViewById(R.id.tabkey);
            ac.setTextColor(Color.BLUE);
            ac.setText(key.get(position));
            ac = (TextView) convertView.findViewById(R.id.tabval);
            ac.setTextColor(Color.BLACK);
            ac.setText(value.get(position));
        }

        // Each label gets both its text and its visibility every time, because a recycled row may
        // still show a previous review's text or have the label hidden.
        if(revi) {

            // Elements must be non-null, because isEmpty on a null entry throws
            // NullPointerException. An empty string hides the label with GONE, so it takes no
            // space.
            if (!ACDetailsViewController.reviewtitlearr.get(position).isEmpty()) {
                acdetails.reviewtitlelabel.setText(ACDetailsViewController.reviewtitlearr.get(position));
                acdetails.reviewtitlelabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewtitlelabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewstararr.get(position).isEmpty()) {
                acdetails.reviewstarlabel.setText(ACDetailsViewController.reviewstararr.get(position));
                acdetails.reviewstarlabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewstarlabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewcaptaintextarr.get(position).isEmpty()) {
                acdetails.reviewcaptaintextlabel.setText(ACDetailsViewController.reviewcaptaintextarr.get(position));
                acdetails.reviewcaptaintextlabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewcaptaintextlabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewdescarr.get(position).isEmpty()) {
                acdetails.reviewdesclabel.setText(ACDetailsViewController.reviewdescarr.get(position));
                acdetails.reviewdesclabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewdesclabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewratingarr.get(position).isEmpty()) {
                acdetails.reviewratinglabel.setText(ACDetailsViewController.reviewratingarr.get(position));
                acdetails.reviewratinglabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewratinglabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewcurrentarr.get(position).isEmpty()) {
                acdetails.reviewcurrentlabel.setText(ACDetailsViewController.reviewcurrentarr.get(position));
                acdetails.reviewcurrentlabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewcurrentlabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewholdingarr.get(position).isEmpty()) {
                acdetails.reviewholdinglabel.setText(ACDetailsViewController.reviewholdingarr.get(position));
                acdetails.reviewholdinglabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewholdinglabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewwindarr.get(position).isEmpty()) {
                acdetails.reviewwindlabel.setText(ACDetailsViewController.reviewwindarr.get(position));
                acdetails.reviewwindlabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewwindlabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewwakearr.get(position).isEmpty()) {
                acdetails.reviewwakelabel.setText(ACDetailsViewController.reviewwakearr.get(position));
                acdetails.reviewwakelabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewwakelabel.setVisibility(View.GONE);
            }
            // The list names here differ from the label names (reviewscenaryarr feeds
            // reviewscenerylabel), so the pairing is set by the code, not by matching names.
            if (!ACDetailsViewController.reviewscenaryarr.get(position).isEmpty()) {
                acdetails.reviewscenerylabel.setText(ACDetailsViewController.reviewscenaryarr.get(position));
                acdetails.reviewscenerylabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewscenerylabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewshoppingarr.get(position).isEmpty()) {
                acdetails.reviewshoppinglabel.setText(ACDetailsViewController.reviewshoppingarr.get(position));
                acdetails.reviewshoppinglabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewshoppinglabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewresposearr.get(position).isEmpty()) {
                acdetails.reviewresponselabel.setText(ACDetailsViewController.reviewresposearr.get(position));
                acdetails.reviewresponselabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewresponselabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewblogarr.get(position).isEmpty()) {
                acdetails.reviewebloglabel.setText(ACDetailsViewController.reviewblogarr.get(position));
                acdetails.reviewebloglabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewebloglabel.setVisibility(View.GONE);
            }
            if (!ACDetailsViewController.reviewmanagementarr.get(position).isEmpty()) {
                acdetails.reviewmanagementlabel.setText(ACDetailsViewController.reviewmanagementarr.get(position));
                acdetails.reviewmanagementlabel.setVisibility(View.VISIBLE);
            } else {
                acdetails.reviewmanagementlabel.setVisibility(View.GONE);
            }
        }
        // Returns the recycled or newly inflated row, now filled for this position.
        return convertView;
    }

}
