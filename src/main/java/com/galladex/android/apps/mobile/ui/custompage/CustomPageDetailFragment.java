/*
 * Reads the CustomPage from the arguments in onCreate, sends a New Relic viewed event and, when
 * the page has no UrlToView, starts an API call whose response replaces customPage. initialize
 * runs each time a view is made. It connects the web view and the expand button, then shows the
 * loading view while customPageApiDataSource is set or loads the page's url otherwise.
 * CustomPageTask clears that field when the call ends, so a view built afterwards loads the page,
 * and onDestroy stops a call still running. The expand button flips isExpanded and asks the
 * handler to widen or narrow the pane.
 */
package com.galladex.android.apps.mobile.ui.custompage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.SavoWebview;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Tablet detail of a custom page: the page's UrlToView in a SavoWebview. A custom page without
 * its url (one built from a link id) is fetched from "custompages/{id}" first. When the host
 * supports it, a button widens the detail over the master list and narrows it back.
 */
public class CustomPageDetailFragment extends DetailFragment<CustomPage> implements
        SavoWebview.ISavoWebViewCallback, View.OnClickListener {

    /**
     * onCreate reads the page back under this key; newInstance is what puts it there.
     */
    private static final String KEY_CUSTOM_PAGE = "CustomPage";

    /**
     * Page being shown; replaced by the fetched page when the API returns a non-null one.
     */
    private CustomPage customPage;

    private SavoWebview savoWebview;

    private ImageButton buttonExpandCollapse;

    /**
     * Starts false, meaning collapsed, and changes only through the button;
     * updateExpandCollapseButton picks the icon from it.
     */
    private boolean isExpanded;

    /**
     * Set while the page fetch runs; initialize shows the loading view instead of the page while
     * it is non-null.
     */
    private ISavoAPIDataSource customPageApiDataSource;

    /**
     * When it is null the expand button is hidden and clicks on it are ignored.
     */
    private IDetailFragmentExpandCollapseRequestHandler detailFragmentExpandCollapseRequestHandler;

    /**
     * Implemented by the host that can widen the detail pane over the master pane.
     */
    public interface IDetailFragmentExpandCollapseRequestHandler {

        void enterExpanded();

        void enterCollapsed();
    }

    public static CustomPageDetailFragment newInstance(CustomPage customPage) {
        CustomPageDetailFragment fragment = new CustomPageDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_CUSTOM_PAGE, customPage);
        fragment.setArguments(args);

        return fragment;
    }

    public void setDetailFragmentExpandCollapseRequestHandler(IDetailFragmentExpandCollapseRequestHandler handler) {
        this.detailFragmentExpandCollapseRequestHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments made by newInstance; a fragment without them fails here.
        customPage = (CustomPage) getArguments().getSerializable(KEY_CUSTOM_PAGE);

        // The fetch starts only when the url is missing, so a complete page is shown without a
        // network call.
        if (TextUtils.isEmpty(customPage.UrlToView)) {
            loadCustomPageFromAPI();
        }

        sendNewRelicViewedEvent();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_custom_page_detail, container, false);
        savoWebview = (SavoWebview) layout.findViewById(R.id.custom_page_web_view);
        buttonExpandCollapse = (ImageButton) layout.findViewById(R.id.button_expand_collapse);
        return layout;
    }

    /**
     * Runs on every view creation; the retained fragment loads the page again into the new web
     * view.
     */
    @Override
    protected void initialize() {
        savoWebview.setShowProgress(true);
        // Page start, load, error and external-navigation events come back to this fragment.
        savoWebview.setSavoWebViewInteraction(this);

        // Only a host that can widen the detail gets the button.
        if (detailFragmentExpandCollapseRequestHandler != null) {
            buttonExpandCollapse.setVisibility(View.VISIBLE);
            buttonExpandCollapse.setOnClickListener(this);
            updateExpandCollapseButton();
        } else {
            buttonExpandCollapse.setVisibility(View.GONE);
        }

        // A fetch still running means customPage is not final yet; CustomPageTask loads the page
        // when it arrives.
        if (customPageApiDataSource != null) {
            showView(DetailViewType.DETAIL_LOADING_VIEW);
        } else {
            loadPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (savoWebview != null) {
            savoWebview.pauseWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savoWebview != null) {
            savoWebview.resumeWebView();
        }
    }

    @Override
    public void onDestroy() {
        if (customPageApiDataSource != null) {
            // Stopping the call here keeps a response from arriving after the fragment is
            // destroyed.
            SavoAPICallManager.getInstance().stopAPI(customPageApiDataSource);
            customPageApiDataSource = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the expand button counts, and only when a handler exists; the flag flips before the
        // handler is called.
        if (v == buttonExpandCollapse && detailFragmentExpandCollapseRequestHandler != null) {
            if (isExpanded) {
                isExpanded = false;
                detailFragmentExpandCollapseRequestHandler.enterCollapsed();
            } else {
                isExpanded = true;
                detailFragmentExpandCollapseRequestHandler.enterExpanded();
            }
            updateExpandCollapseButton();
        }
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageLoaded(String title, String url) {
    }

    @Override
    public void onPageError(String url) {
        // A failed load swaps the web view for the error message.
        showView(DetailViewType.DETAIL_MESSAGE_VIEW);
        savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
    }

    @Override
    public void onUrlNavigatedExternally(String url) {
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.action_bar_title_custom_page_phone);
    }

    private void updateExpandCollapseButton() {
        // The icon shows the action the next tap performs: exit full screen while expanded, full
        // screen while collapsed.
        buttonExpandCollapse.setImageResource(isExpanded ? R.drawable.fullscreen_exit_icon
                : R.drawable.fullscreen_icon);
    }

    /**
     * Custom pages are portal pages, so the url goes through the page parameters of the app.
     */
    private void loadPage() {
        // Still empty after the fetch, for example when the response was null, leads to the error
        // message instead of a blank page.
        if (TextUtils.isEmpty(customPage.UrlToView)) {
            showView(DetailViewType.DETAIL_MESSAGE_VIEW);
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        } else {
            showView(DetailViewType.DETAIL_CONTENT_VIEW);
            savoWebview.loadURL(customPage.getUrlToView(), true);
        }
    }

    private void loadCustomPageFromAPI() {
        customPageApiDataSource = new ISavoAPIDataSource() {

            @Override
            public RestClient getRestClient() {
                // The page's Id is appended to the path; an Id of 42 gives "custompages/42".
                return RestClientFactory.getApiRestClient("custompages/" + customPage.Id);
            }

            @Override
            public Class getResponseClassType() {
                return CustomPage.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new CustomPageTask();
            }

            @Override
            public boolean returnRawData() {
                // False makes the response arrive parsed as a CustomPage rather than as raw data.
                return false;
            }
        };

        SavoAPICallManager.getInstance().startAPI(customPageApiDataSource);
    }

    private void sendNewRelicViewedEvent() {
        // The default attributes get the page's Id under "assetId".
        HashMap<String, Object> attributes = NewRelicManager.getDefaultAttributes(getActivity());
        attributes.put("assetId", customPage.Id);
        NewRelicManager.trackEvent(NewRelicEvent.CUSTOM_PAGE_VIEWED, attributes);
    }

    private class CustomPageTask implements IProcessResponse<CustomPage> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void processResponse(CustomPage response) {
            // Cleared first, so a view created from now on loads the page instead of the loading
            // view.
            customPageApiDataSource = null;
            if (response != null) {
                customPage = response;
            }
            // Without a view the page is loaded when the view is created.
            if (getView() != null) {
                loadPage();
            }
        }

        @Override
        public void processException(Exception exception) {
            // When SavoExceptionHandler reports the exception as handled, nothing here changes,
            // and the field stays set.
            if (!SavoExceptionHandler.handleException(exception)) {
                customPageApiDataSource = null;
                if (getView() != null) {
                    showView(DetailViewType.DETAIL_MESSAGE_VIEW);
                    // Socket and unknown-host failures show the offline message; any other failure
                    // shows the general error.
                    if (exception instanceof SocketException
                            || exception instanceof UnknownHostException) {
                        savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
                    } else {
                        savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
                    }
                }
            }
        }
    }
}
