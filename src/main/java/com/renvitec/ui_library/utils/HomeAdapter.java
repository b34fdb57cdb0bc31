/*
 * Supplies a FragmentPagerAdapter with pages from a fixed list of fragments. Page i is
 * fragments.get(i) and the page count is the list size, so the list's order sets the page order
 * and it is kept as given.
 */
package com.renvitec.ui_library.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomeAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public HomeAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
