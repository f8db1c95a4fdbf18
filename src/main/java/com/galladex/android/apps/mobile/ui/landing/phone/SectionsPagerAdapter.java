/*
 * Serves the view pager one page per tab item, reading every count, title and page from the list
 * the caller passes. The list is kept as given, not copied.
 */
package com.galladex.android.apps.mobile.ui.landing.phone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter with one page per SavoTabItem, in list order, so page indexes match the tab
 * positions of a SavoTabView fed the same list. Each page is a new instance of the tab's fragment
 * class with the tab's bundle as arguments. Pages are state pages: when a new adapter replaces
 * this one, the old pages are removed rather than reused for different content.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<SavoTabItem> savoTabItems;

    public SectionsPagerAdapter(FragmentManager fragmentManager, ArrayList<SavoTabItem> savoTabItems) {
        super(fragmentManager);
        // A null list gives an empty pager with a count of zero instead of failing later in
        // getCount.
        this.savoTabItems = (savoTabItems != null) ? savoTabItems : new ArrayList<SavoTabItem>();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment. The position must lie in 0..getCount()-1, or the list
        // throws.
        return savoTabItems.get(position).instantiateFragment();
    }

    @Override
    public int getCount() {
        return savoTabItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return savoTabItems.get(position).getTitle();
    }

    public SavoTabItem getTabItem(int position) {
        return savoTabItems.get(position);
    }
}
