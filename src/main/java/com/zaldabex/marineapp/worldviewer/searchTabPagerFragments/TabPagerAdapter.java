/*
 * Creates the fragment for each page of the Search pager, making a new instance every time the
 * pager asks for a position.
 */
package com.zaldabex.marineapp.worldviewer.searchTabPagerFragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The Search screen's pages, in the order of its tabs: place search, position, my info.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The page count comes from the caller and is not checked against the three fragment kinds.
     */
    int mNumOfTabs;

    public TabPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Search1();
            case 1:
                return new Position1();
            // Position 2, and any position above it, gets My info.
            default:
                return new MyInfo();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
