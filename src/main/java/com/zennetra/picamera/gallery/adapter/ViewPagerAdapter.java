/*
 * Feeds a ViewPager from two caller-owned lists kept by reference: fragment i is page i, and title
 * i labels it.
 */
package com.zennetra.picamera.gallery.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of tab fragments, each with its tab title; titles and fragments pair by index.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private final List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fragmentManager, List<String> titles, List<Fragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is assumed valid; FragmentPagerAdapter asks for a page only when its
        // fragment is not yet in the manager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list counts as no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list, or one shorter than the fragment list, gives a null title instead
        // of an index error.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
