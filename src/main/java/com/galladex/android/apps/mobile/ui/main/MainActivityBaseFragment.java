/*
 * Host lookup for the fragments that fill the main screen. onAttach stores the activity as a
 * NavigationDrawerEnabler when it implements that interface, and onDetach clears it. Subclasses
 * read navigationDrawerEnabler and must allow for null: it is null before attach, after detach,
 * and under a host that lacks the interface.
 */
package com.galladex.android.apps.mobile.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.galladex.android.apps.mobile.ui.masterdetail.NavigationDrawerEnabler;

/**
 * Base for the fragments that fill a section of the main screen. Keeps the host as a
 * NavigationDrawerEnabler while attached, so a section can turn the drawer indicator on or off.
 */
public class MainActivityBaseFragment extends Fragment {

    /**
     * The host activity when it implements NavigationDrawerEnabler, else null; cleared on detach
     * so a retained fragment does not hold on to a destroyed activity.
     */
    protected NavigationDrawerEnabler navigationDrawerEnabler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NavigationDrawerEnabler) {
            navigationDrawerEnabler = (NavigationDrawerEnabler) activity;
        } else {
            // Cleared explicitly, so a fragment moved to a host without the interface does not
            // keep the earlier host's reference.
            navigationDrawerEnabler = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationDrawerEnabler = null;
    }
}
