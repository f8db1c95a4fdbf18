/*
 * Base for master panes. It builds a ViewFlipper holding content, loading and message views, and
 * inserts the subclass content view into the content slot. It then calls initialize and reports a
 * screen hit named by getTitle. Selections go out through a listener the host sets.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.ui.view.SavoLoadingView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

public abstract class MasterFragment<T> extends Fragment {
    /**
     * Set by the host, for example by MasterDetailFragment.init.
     */
    protected OnMasterItemSelectListener<T> itemSelectListener;
    protected ViewFlipper viewFlipper;
    protected SavoLoadingView savoLoadingView;
    protected SavoMessageView savoMessageView;

    private ViewGroup contentViewContainer;

    /**
     * A view is shown by passing its ordinal to the flipper as a child index, so this order must
     * match the order of the flipper's children.
     */
    public enum MasterViewType {
        MASTER_CONTENT_VIEW,
        MASTER_LOADING_VIEW,
        MASTER_MESSAGE_VIEW
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void initialize();


    public final void setOnMasterItemSelectListener(OnMasterItemSelectListener<T> masterItemSelectListener) {
        this.itemSelectListener = masterItemSelectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params are set explicitly to fill the container.
        viewFlipper = (ViewFlipper) inflater.inflate(R.layout.fragment_master, null);
        viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentViewContainer = (ViewGroup) viewFlipper.findViewById(R.id.fragment_master_content_view);
        contentViewContainer.addView(getContentView(inflater, contentViewContainer));

        savoLoadingView = (SavoLoadingView) viewFlipper.findViewById(R.id.master_savo_loading_view);
        savoMessageView = (SavoMessageView) viewFlipper.findViewById(R.id.master_savo_message_view);

        // Runs after every child view is found, so initialize can use them.
        initialize();

        // A screen hit is sent on every view creation, including after recreation.
        sendAnalyticsForScreen();
        return viewFlipper;
    }

    public void sendAnalyticsForScreen() {
        String analyticsScreenName = getTitle();
        IAnalyticsDataModel screenData = AnalyticsDataFactory.createScreenHit(analyticsScreenName);
        AnalyticsServiceManager mAnalyticsServiceManager =  AnalyticsServiceManager.getInstance();
        mAnalyticsServiceManager.send(screenData);
    }

    public String getTitle() {
        // Need to send proper names in the sub classes
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected final Activity getCurrentActivity() {
        // When the fragment is nested, the parent's activity is returned.
        return getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
    }

}
