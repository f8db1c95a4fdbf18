/*
 * Base for item detail screens: it builds a shared layout whose flipper switches between a content
 * view supplied by the subclass, a loading view and a message view, and it also holds an overlay
 * layout. On create it retains the instance and sends a screen hit named by getTitle(). View
 * creation inflates the shell, inserts getContentView(), binds the shared views and only then
 * calls initialize(), so subclasses can use every protected view field there. Subclasses choose
 * the visible pane with showView.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.ui.view.GestureInterceptLayout;
import com.galladex.android.apps.mobile.ui.view.SavoLoadingView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

/**
 * The super class for other specific detail fragments like {@link com.galladex.android.apps.mobile.ui.question.QuestionDetailFragment} .
 * 
 */
public abstract class DetailFragment<T> extends Fragment {

    protected ViewFlipper viewFlipper;
    protected SavoLoadingView savoLoadingView;
    protected SavoMessageView savoMessageView;
    protected RelativeLayout layoutOverlay;

    protected RelativeLayout contentViewContainer;
    protected GestureInterceptLayout mainLayout;

    /**
     * The constant order is the flipper child index that showView uses (content 0, loading 1,
     * message 2), so it must match the child order in the detail layout.
     */
    public enum DetailViewType {
        DETAIL_CONTENT_VIEW, DETAIL_LOADING_VIEW, DETAIL_MESSAGE_VIEW;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across activity re-creation, so onCreate and its
        // analytics hit do not run again then.
        setRetainInstance(true);
        sendAnalyticsForScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, so the root layout params from the XML are
        // dropped; the next line sets full-size params instead.
        mainLayout = (GestureInterceptLayout) inflater.inflate(R.layout.fragment_detail, null);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewFlipper = (ViewFlipper) mainLayout.findViewById(R.id.view_flipper_detail);
        contentViewContainer = (RelativeLayout) viewFlipper.findViewById(R.id.fragment_detail_content_view);

        // The subclass view is built with no parent container and then added to the content pane.
        View cView = getContentView(inflater, null);
        contentViewContainer.addView(cView);

        savoLoadingView = (SavoLoadingView) viewFlipper.findViewById(R.id.detail_savo_loading_view);
        savoMessageView = (SavoMessageView) viewFlipper.findViewById(R.id.detail_savo_message_view);
        layoutOverlay = (RelativeLayout) mainLayout.findViewById(R.id.layout_overlay_asset_switcher);

        // Runs after every shared view field has been assigned, so subclasses can use them here.
        initialize();

        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu is refreshed on the parent fragment's activity when this fragment is
        // nested, and on its own activity otherwise.
        setHasOptionsMenu(true);
        (getParentFragment() != null ? getParentFragment().getActivity() : getActivity()).supportInvalidateOptionsMenu();
    }

    /**
     * Sends analytics for this screen
     */
    public void sendAnalyticsForScreen() {
        IAnalyticsDataModel screenAnalyticsData = AnalyticsDataFactory.createScreenHit(getTitle());
        AnalyticsServiceManager.getInstance().send(screenAnalyticsData);
    }

    /**
     * Creates the view placed in the content container.
     */
    abstract protected View getContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * To initialize the specific view
     */
    abstract protected void initialize();

    protected void showView(DetailViewType type) {
        viewFlipper.setDisplayedChild(type.ordinal());
    }

    public String getTitle() {
        // Needs an attached activity, because onCreate calls it to name the analytics screen.
        return getActivity().getResources().getString(R.string.asset_detail_text);
    }
}
