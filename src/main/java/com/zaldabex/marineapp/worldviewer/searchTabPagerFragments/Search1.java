/*
 * Runs a place-name search: the query typed in is sent as a GET to the GeoNames searchJSON service
 * through the app-wide Volley queue, with a blocking progress dialog shown meanwhile. The JSON
 * reply is turned into list rows that show each place's name and its coordinates, formatted by lat
 * and lon according to the coordinate-units setting. Tapping a row returns that place's raw
 * latitude and longitude strings, plus the activity's original extras, to the caller with result
 * code 8. The back key returns only the extras, with code 10. resultArray links the parsing step
 * to the click handler, since a row's position indexes it directly.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldabex.marineapp.worldviewer.AppController;
import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigData;
import com.zaldabex.marineapp.worldviewer.sharedPreferenceFiles.ConfigField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search1 extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Last query, trimmed of surrounding whitespace before it is encoded into the URL.
     */
    String text1;
    List<HashMap<String, String>> jsonDataListHash;
    ListView jsonDataListView;
    /**
     * Kept from the last parse so onItemClick can index it by row position. Rows are added one per
     * element in array order, so positions match indices.
     */
    JSONArray resultArray;
    Bundle extras;
    ImageButton search;
    EditText text;
    /**
     * A new dialog is made on each search. Only the response, parse and error paths dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.search1, container, false);


        // The same view id is read here as a TextView and below as an EditText, so the hint and
        // the typed text belong to one field.
        final TextView text2 = (TextView) view.findViewById(R.id.textView);
        text2.setHint(getActivity().getResources().getString(R.string.search));

        search = (ImageButton) view.findViewById(R.id.search);
        Intent gotIntent = getActivity().getIntent();
        extras = gotIntent.getExtras();
        text = (EditText) view.findViewById(R.id.textView);
        search.setBackground(null);

        jsonDataListView = (ListView) view.findViewById(R.id.jsonDataListView);


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The keyboard is hidden before the request, so the results list is not covered.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                text1 = text.getText().toString().trim();
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
                progressDialog.show();
                // Not cancelable, so the dialog stays up until a response or error callback
                // cancels it.
                progressDialog.setCancelable(false);
                // Uri.encode escapes spaces, ampersands and the like, so the query cannot break
                // the parameter list. maxRows caps the reply at 100 places.
                String url2 = "http://api.geonames.org/searchJSON?q=" + Uri.encode(text1) + "&maxRows=100&username=YOUR_GEONAMES_USERNAME";

                StringRequest strReq = new StringRequest(Request.Method.GET, url2, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Validates the response before parsing it
                            JSONObject jsonObj = new JSONObject(response);
                            parseSearchResponse(response);
                        } catch (Exception e) {
                            progressDialog.cancel();
                            System.out.println("Exception");

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or HTTP error the dialog is dismissed, a short toast is
                        // shown and the error is logged.
                        progressDialog.cancel();
                        Toast.makeText(getActivity(), "Problem Occured", Toast.LENGTH_SHORT).show();
                        Log.e("HttpClient", "error: " + error.toString());
                    }
                });
                // Volley delivers both callbacks on the main thread, so they can touch the views
                // directly.
                AppController.getInstance().addToRequestQueue(strReq);
            }
        });

        return view;
    }

    /**
     * Rebuilds the whole list from a reply, replacing earlier results, after dismissing the dialog
     * first. If any element lacks "lat", "lng" or "name", a JSONException ends the parse and the
     * list is not updated. For example, lat "-0.25" shown with units setting 2 in English becomes
     * "-0.250000".
     */
    private void parseSearchResponse(String response) {
        if (response != null) {
            try {
                progressDialog.cancel();
                JSONObject jsonobj = new JSONObject(response);
                jsonDataListHash = new ArrayList<>();
                resultArray = jsonobj.getJSONArray("geonames");
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject c = resultArray.getJSONObject(i);
                    String lat = c.getString("lat");
                    String lon = c.getString("lng");
                    String namedata = c.getString("name");
                    double lat1 = Double.parseDouble(lat);
                    double lon1 = Double.parseDouble(lon);
                    HashMap<String, String> datas = new HashMap<String, String>();
                    // The "name" column holds the formatted coordinates and "username" holds the
                    // place name. They map to nameDisp and usernameDisp below.
                    datas.put("name", lat(lat1) + " , " + lon(lon1));
                    datas.put("username", namedata);
                    jsonDataListHash.add(datas);
                }
                String[] from = new String[]{"name", "username"};
                int[] to = new int[]{R.id.nameDisp, R.id.usernameDisp};


                SimpleAdapter adapter = new SimpleAdapter(getContext(), jsonDataListHash, R.layout.row,
                        from, to);


                jsonDataListView.setAdapter(adapter);
                jsonDataListView.setOnItemClickListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused, or the key listener never receives the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP handles each back press once. The launch extras go back
                // unchanged with result code 10.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {

                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtras(extras);
                    getActivity().setResult(10, intent);
                    getActivity().finish();

                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * Formats a latitude by the units setting. 0 gives truncated degrees, minutes and seconds, so
     * 12.5 becomes "12º30'0" N ". 1 gives degrees plus minutes to four decimals, "12º30.0000' N ".
     * 2 gives signed decimal degrees to six places with no hemisphere letter. Negative values are
     * shown as their absolute value with "S". Any other setting returns null.
     */
    public static String lat(double lat) {

        String returnlat = null;

        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0)
            returnlat = ((int) (((lat < 0) ? lat * -1 : lat * 1))) + "º" + (((int) (((lat < 0) ? lat * -1 : lat * 1) * 60) % 60)) + "'" + (((int) (((lat < 0) ? lat * -1 : lat * 1) * 3600) % 60)) + "\" " + ((lat > 0) ? "N" : "S") + " ";
        else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {


            if (Locale.getDefault().getLanguage().equals("en")) {
                String minutes;

                minutes = String.format(Locale.getDefault(), "%.4f", ((lat < 0) ? (lat * -1) * 60 : (1 * lat) * 60) % (60));
                returnlat = ((int) (((lat < 0) ? lat * -1 : lat * 1))) + "º" + minutes + "' " + ((lat > 0) ? "N" : "S") + " ";
            } else {
                String[] minutes;
                // Locales that format with a comma are handled by splitting on either separator
                // and rejoining the whole minutes and the fraction digits with a dot.
                minutes = String.format(Locale.getDefault(), "%.4f", ((lat < 0) ? (lat * -1) * 60 : (1 * lat) * 60) % (60)).split("[,.]");
                returnlat = ((int) (((lat < 0) ? lat * -1 : lat * 1))) + "º" + (((int) (((lat < 0) ? lat * -1 : 1 * lat) * 60) % 60)) + "." + minutes[1] + "' " + ((lat > 0) ? "N" : "S") + " ";
            }


        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                returnlat = String.format(Locale.getDefault(), "%.6f", lat);
            } else {
                // The six-decimal string is split on either separator and rejoined with a dot,
                // whatever the locale's decimal mark.
                String[] lats = String.format(Locale.getDefault(), "%.6f", lat).split("[,.]");
                returnlat = lats[0] + "." + lats[1];
            }
        }
        return returnlat;
    }

    /**
     * Same as lat but with degrees taken modulo 180, "E" or "W", and no trailing space. For
     * example, -0.25 gives "0º15'0" W" with setting 0 and "-0.250000" with setting 2.
     */
    public static String lon(double lon) {
        String returnlon = null;

        if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 0)
            returnlon = ((int) (((lon < 0) ? lon * -1 : lon * 1) % (180))) + "º" + (((int) (((lon < 0) ? lon * -1 : lon * 1) * 60) % 60)) + "'" + (((int) (((lon < 0) ? lon * -1 : lon * 1) * 3600) % 60)) + "\" " + ((lon > 0) ? "E" : "W");
        else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 1) {

            if (Locale.getDefault().getLanguage().equals("en")) {
                String minutes;

                minutes = String.format(Locale.getDefault(), "%.4f", ((lon < 0) ? (lon * -1) * 60 : (1 * lon) * 60) % (60));

                returnlon = ((int) (((lon < 0) ? lon * -1 : lon * 1) % (180))) + "º" + minutes + "' " + ((lon > 0) ? "E" : "W");
            } else {
                String[] minutes;

                minutes = String.format(Locale.getDefault(), "%.4f", ((lon < 0) ? (lon * -1) * 60 : (1 * lon) * 60) % (60)).split("[,.]");


                returnlon = ((int) (((lon < 0) ? lon * -1 : lon * 1) % (180))) + "º" + (((int) (((lon < 0) ? lon * -1 : 1 * lon) * 60) % 60)) + "." + minutes[1] + "' " + ((lon > 0) ? "E" : "W");
            }


        } else if (ConfigData.getIntCfg(ConfigField.CFG_COORDINATE_UNITS) == 2) {
            if (Locale.getDefault().getLanguage().equals("en")) {
                returnlon = String.format(Locale.getDefault(), "%.6f", lon);
            } else {
                String[] lons = String.format(Locale.getDefault(), "%.6f", lon).split("[,.]");
                returnlon = lons[0] + "." + lons[1];

            }
        }
        return returnlon;
    }

    /**
     * The row position indexes resultArray, and the untrimmed-by-formatting "lat" and "lng"
     * strings are returned with result code 8.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        try {

            String mlat = resultArray.getJSONObject(position).getString("lat").trim();
            String mlon = resultArray.getJSONObject(position).getString("lng").trim();


            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("n", mlat);
            // Extras are copied after "n", so a same-named key in them would replace it, while
            // "n1" is set last and always wins.
            intent.putExtras(extras);
            intent.putExtra("n1", mlon);
            getActivity().setResult(8, intent);
            getActivity().finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
