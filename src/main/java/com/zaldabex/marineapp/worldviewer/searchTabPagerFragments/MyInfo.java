/*
 * Hosts the "my info" screen as three tabs (favourites, tracks, vessels) paged by a ViewPager, and
 * relays results back to the activity that launched it. The intent extras the activity was started
 * with are captured when the view is created. Those extras, or extras carried by a finished child
 * screen, are passed on to MainActivity under a new result code, and the activity finishes. The
 * tab strip and the pager are linked in both directions, so swiping and tapping stay in step.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaldabex.marineapp.worldviewer.MainActivity;
import com.zaldabex.marineapp.worldviewer.R;
import com.google.android.material.tabs.TabLayout;

public class MyInfo extends Fragment {
    /**
     * Public constant; nothing in this class reads it.
     */
    public static final int ADDMARKERTOMYINFO = 12;
    Bundle extras;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.myinfomain, container, false);
        // Kept in a field so the back-key handler can return the same bundle the screen was opened
        // with.
        extras = getActivity().getIntent().getExtras();

        final TabLayout myInfoTabs = (TabLayout) view.findViewById(R.id.myInfoTabs);
        myInfoTabs.addTab(myInfoTabs.newTab().setText(getResources().getString(R.string.favorite_list)).
                setIcon(R.drawable.myinfo_marker_ic));
        myInfoTabs.addTab(myInfoTabs.newTab().setText(getResources().getString(R.string.track_list)).
                setIcon(R.drawable.myinfo_track_ic));
        myInfoTabs.addTab(myInfoTabs.newTab().setText("Vessel List").setIcon(R.drawable.myinfo_vessel_finder_ic));

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.myInfoTabViewpager);
        // The adapter is given the tab count (three here), so the number of pages matches the
        // three tabs added above.
        MyInfoTabPagerAdapter myInfoTabPagerAdapter = new MyInfoTabPagerAdapter(getChildFragmentManager(),myInfoTabs.getTabCount());
        viewPager.setAdapter(myInfoTabPagerAdapter);
        // Swiping pages moves the tab selection; the tab listener below does the reverse, moving
        // the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(myInfoTabs));
        myInfoTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();


        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Both the press and the release of the back key reach this listener; acting only
                // on ACTION_UP makes the return happen once per press. Returning true consumes the
                // event, so the default back handling does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    intent.putExtras(extras);
                    // Result code 10 tells the caller that the user left with the back key,
                    // carrying the original extras.
                    getActivity().setResult(10,intent);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each known request/result pair is turned into a different result code for MainActivity:
        // 24/25 becomes 26, 24/27 becomes 15, and 9/45 becomes 47. Any other combination is
        // ignored, and the activity stays open.
        switch (requestCode) {
            case 24:
                if (resultCode == 25) {
                    // go back to main activity.
                    Bundle extras = data.getExtras();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    intent.putExtras(extras);
                    getActivity().setResult(26, intent);
                    getActivity().finish();
                } else if (resultCode == 27) {
                    // go back to main activity
                    Bundle extras = data.getExtras();
                    Intent intent = new Intent(getContext(),MainActivity.class);
                    intent.putExtras(extras);
                    getActivity().setResult(15, intent);
                    getActivity().finish();
                }
                break;
                case 9:
                    if(resultCode == 45){
                        Bundle bundle = data.getExtras();
                        Intent intent = new Intent(getContext(),MainActivity.class);
                        intent.putExtras(bundle);
                        getActivity().setResult(47,intent);
                        getActivity().finish();
                    }
        }

    }
}
