/*
 * Loads every saved track through TrackTableController and shows it in a ListView through
 * TrackAdapter. Each track is split into four parallel lists (name, coordinates text, on/off
 * state, segment count), so index i in each list describes the same track.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaldabex.marineapp.worldviewer.R;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackAdapter;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackList;
import com.zaldabex.marineapp.worldviewer.tracklib.TrackTableController;

import java.util.ArrayList;
import java.util.List;

public class MyInfoTrackList extends Fragment {

    ListView myInfoTrackListView;
    TrackAdapter arrayAdapter;
    /**
     * These lists are final fields that live as long as the fragment. They are cleared before each
     * refill so that a recreated view does not show tracks twice.
     */
    final ArrayList<String> trackNames = new ArrayList<>();
    final ArrayList<String> trackLatLngs = new ArrayList<>();
    final ArrayList<String> trackStates = new ArrayList<>();
    final ArrayList<Integer> segmentCounts = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.myinfotracklist, container, false);

        myInfoTrackListView = view.findViewById(R.id.myInfoTrackListView);

        TrackTableController controller = new TrackTableController(getContext());
        List<TrackList> trackLists = controller.read();
        trackNames.clear();
        trackLatLngs.clear();
        trackStates.clear();
        segmentCounts.clear();
        // A new adapter is built only when at least one track is read. Otherwise, whatever
        // arrayAdapter already holds is set, which is null the first time the view is created.
        if (trackLists.size() > 0) {
            for (TrackList trackList : trackLists) {

                String name = trackList.name;
                String trackLatLng = trackList.trackLatLng;
                int seg_count = trackList.segcount;
                String trackonoff = trackList.trackonoff;
                trackNames.add(name);
                trackLatLngs.add(trackLatLng);
                trackStates.add(trackonoff);
                segmentCounts.add(seg_count);

            }
            arrayAdapter = new TrackAdapter(getContext(), trackNames, trackLatLngs, trackStates, segmentCounts);

        }
        myInfoTrackListView.setAdapter(arrayAdapter);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
