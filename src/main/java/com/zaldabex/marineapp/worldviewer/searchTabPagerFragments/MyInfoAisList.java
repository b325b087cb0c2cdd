/*
 * Shows every vessel known to AisDatabase in a searchable, tappable list. A background thread
 * polls the database every three seconds until it returns at least one vessel. It then builds the
 * adapter and, on the UI thread, attaches it, sorts the shared list and wires the search box.
 * Destroying the view stops the poll through a volatile flag and an interrupt. When the details
 * dialog's show-on-map button is pressed, this fragment finishes the hosting activity.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDatabase;
import com.zaldabex.marineapp.worldviewer.aisLib.AisDetailsViewController;
import com.zaldabex.marineapp.worldviewer.aisLib.AisMarker;

import java.util.Collections;
import java.util.List;

public class MyInfoAisList extends Fragment implements AisDetailsViewController.ShowOnMapButton{

    RecyclerView myInfoAisRecyclerView;
    List<AisMarker> aisMarkerList;
    MyInfoAisDataAdapter aisShipDataAdapter;
    Context mCtx;
    private SearchView searchView;
    /**
     * One runnable instance is reused for each thread started. Its done flag is reset before every
     * start, so one field controls whichever thread is running.
     */
    private VesselsListThread vesselsListThreadRunnable = new VesselsListThread();
    Thread vesselThread;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.myinfoaislist, container, false);
        myInfoAisRecyclerView = view.findViewById(R.id.myInfoAisRecyclerView);
        mCtx = getActivity();
        myInfoAisRecyclerView.setHasFixedSize(true);
        myInfoAisRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Toast.makeText(getActivity(), " Loading Data.. please wait", Toast.LENGTH_LONG).show();

        searchView = view.findViewById(R.id.aisSearchView);

        // Started from onCreateView, so each view creation launches a fresh poll thread.
        AisVesselsListThread();

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        // Setting the flag stops a thread that is between checks. The interrupt wakes one that is
        // sleeping, and it then returns from the InterruptedException branch.
        vesselsListThreadRunnable.done = true;
        if (vesselThread != null) {
            vesselThread.interrupt();
        }
        super.onDestroyView();
    }
    @Override
    public void showOnMapButtonClicked() {
        getActivity().finish();
    }
    public void AisVesselsListThread(){
        vesselsListThreadRunnable.done = false;
        vesselThread = new Thread(vesselsListThreadRunnable);
        vesselThread.start();
    }
    // Polls the AIS database until vessels are available, then fills the list on the UI thread
    private class VesselsListThread implements Runnable {

        volatile boolean done = false;

        @Override
        public void run() {
            while(!done) {
                try {
                    // The sleep comes before the first read, so the list appears no sooner than
                    // three seconds after the view is created.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // An empty result leaves done false, so the loop sleeps and tries again.
                aisMarkerList = AisDatabase.getVesselList();
                if(aisMarkerList.size() > 0) {
                    // Set before the UI work is posted, so this pass is the last one and the
                    // adapter is built only once per thread.
                    done = true;
                    aisShipDataAdapter = new MyInfoAisDataAdapter(getActivity(), aisMarkerList,MyInfoAisList.this);
                    // View and adapter calls must run on the UI thread, so the posted runnable
                    // does them instead of this background thread.
                    MainActivity.mainactivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            myInfoAisRecyclerView.setAdapter(aisShipDataAdapter);

                            // The sort runs after setAdapter on the same list object the adapter
                            // holds, so notifyDataSetChanged is needed to redraw the rows in
                            // sorted order. Before the first GPS fix there is no position to sort by.
                            if (MainActivity.mapView.getUserLocation() != null)
                                Collections.sort(aisMarkerList,new SortVessels(MainActivity.mapView.getUserLocation()));
                            aisShipDataAdapter.notifyDataSetChanged();

                            // The query listener is attached only once data has arrived. Text
                            // typed earlier does nothing until the next change after the list
                            // loads.
                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    // Returning false leaves submit handling to the SearchView
                                    // itself; filtering already follows each text change.
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    aisShipDataAdapter.getFilter().filter(s);
                                    return true;
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
