/*
 * Creates the fragment for each page of the My info pager, making a new instance every time the
 * pager asks for a position.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * My info's pages, in the order of its tabs: favourites, tracks, AIS vessels.
 */
public class MyInfoTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The page count comes from the caller and is not checked against the three fragment kinds.
     */
    int mNumOfTabs;

    public MyInfoTabPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyInfoFavoriteList();
            case 1:
                return new MyInfoTrackList();
            // Position 2, and any position above it, gets the AIS list.
            default:
                return new MyInfoAisList();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
