/*
 * Fragment shown inside MainActivity that only inflates the fragment_whiteboards layout and keeps
 * the inflated view in contentView. No further behaviour or data loading is defined here.
 */
package com.galladex.android.apps.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.main.MainActivityBaseFragment;

public class WhiteboardsFragment extends MainActivityBaseFragment {
    private View contentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_whiteboards, container, false);
        return contentView;

    }
}
