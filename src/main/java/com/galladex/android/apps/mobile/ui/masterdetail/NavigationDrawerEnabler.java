/*
 * Single-method callback through which MasterDetailFragment, on phones only, passes an enable flag
 * for the navigation drawer.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

public interface NavigationDrawerEnabler {

    public void updateNavigationDrawerState(boolean isToEnable);
}
