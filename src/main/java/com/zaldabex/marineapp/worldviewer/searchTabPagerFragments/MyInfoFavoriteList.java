/*
 * Lists the names of saved favourites read through TableControllerFavourite in a simple ListView.
 * When none exist, it shows a single "No Favorites" row. Tapping a real row opens AddMarker for
 * that name, passing along this screen's launch extras. A matching result is then relayed to
 * MainActivity under a new code, and the hosting activity finishes.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.markerlib.Add;
import com.zaldabex.marineapp.worldviewer.markerlib.AddMarker;
import com.zaldabex.marineapp.worldviewer.markerlib.TableControllerFavourite;

import java.util.ArrayList;
import java.util.List;

public class MyInfoFavoriteList extends Fragment{

    ListView myInfoFavoriteListView;
    Bundle extras;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.myinfofavoritelist, container, false);

        myInfoFavoriteListView = view.findViewById(R.id.myInfoFavoriteListView);
        // The launch extras are kept so they can be forwarded to AddMarker.
        extras = getActivity().getIntent().getExtras();

        TableControllerFavourite tableControllerFavourite;
        tableControllerFavourite = new TableControllerFavourite(getActivity());
        List<Add> adds = tableControllerFavourite.read();
        ArrayList<String> favList = new ArrayList<String>();

        if (adds.size() > 0) {

            for (Add add : adds) {
                // String concatenation makes a null name show as the text "null" instead of
                // failing.
                favList.add(add.name + "");
            }

        } else {
            favList.add("No Favorites");
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.markerlist_row, R.id.markDisp, favList);
        myInfoFavoriteListView.setAdapter(arrayAdapter);

        myInfoFavoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id)
            {
                TextView textview = v.findViewById(R.id.markDisp);

                // The name is read back from the tapped row's text, so the value sent as "id" is
                // the displayed name with surrounding spaces trimmed.
                String id4 = textview.getText().toString().trim();
                // The placeholder is recognised by its text, ignoring case, so a favourite whose
                // name reads "No Favorites" behaves like the placeholder and opens nothing.
                if (id4.equalsIgnoreCase("No Favorites")) {
                    System.out.println("Exception is: ");
                } else {

                    Intent intent = new Intent(getActivity(),AddMarker.class);
                    intent.putExtra("id",id4);
                    intent.putExtra("click",true);
                    intent.putExtra("myinfo",true);
                    // putExtras runs after the three putExtra calls, so any launch extra with the
                    // key "id", "click" or "myinfo" overwrites the value set here.
                    intent.putExtras(extras);
                    startActivityForResult(intent, 50);
                }

            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 50 is handled. Result 12 becomes 13 and result 42 becomes 46, both carrying
        // the returned extras. Other result codes leave the screen open.
        switch (requestCode) {
            case 50:
            {
                if (resultCode == 12) {
                    Bundle extras = data.getExtras();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    intent.putExtras(extras);
                    getActivity().setResult(13, intent);
                    getActivity().finish();
                } else if (resultCode == 42) {
                    // go back to main activity
                    Bundle extras = data.getExtras();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    intent.putExtras(extras);
                    getActivity().setResult(46, intent);
                    getActivity().finish();
                }
            }
            break;
        }

    }
}
