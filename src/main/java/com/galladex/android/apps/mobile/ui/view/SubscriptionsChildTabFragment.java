/*
 * Fragment that shows one tab of a user's subscribed items in a paginated SubscriptionsContainer
 * and titles it by action type with a running count. The container pulls pages through
 * fetchNewItems. Each fetch builds a SubscriptionsApiDataSource from the item and action types in
 * the fragment arguments and starts it through SavoAPICallManager. When the request ends,
 * SubscriptionsTask adds the results to the container and advances mStartPage.
 * mSubscriptionsApiDataSource also serves as the in-flight marker: it is set when a request starts
 * and cleared on success, failure or view destruction. Tapping an item logs an analytics event and
 * opens it full screen.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.api.modelmapper.SubscriptionsItemMapper;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.SubscriptionItems;
import com.galladex.android.apps.mobile.model.SubscriptionResults;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;

public class SubscriptionsChildTabFragment extends Fragment implements SubscriptionsContainer.IPaginationHandler,
        SubscriptionsContainer.ISubscriptionsItemClickHandler {

    //-----------------------------------------------------------------
    // Private Static Objects:
    //-----------------------------------------------------------------

    private static String ITEM_TYPE = "ItemType";
    /**
     * Argument bundle keys. ITEM_TYPE is overwritten by makeFilteredAPICall, so later fetches use
     * the new filter.
     */
    private static String ACTION_TYPE = "ActionType";

    // Query Parameter keys
    private static final String PARAM_ITEM_TYPE = "it";
    private static final String PARAM_ACTION_TYPE = "actionType";
    private static final String PARAM_START_PAGE = "startPage";

    //-----------------------------------------------------------------
    // Private Objects:
    //-----------------------------------------------------------------

    private TextView mContainerTitle = null;
    /**
     * Non-null only while a request is running. isFetchingNewItems reports exactly this.
     */
    private ISavoAPIDataSource mSubscriptionsApiDataSource = null;
    /**
     * 1-based page number sent as startPage. It goes up by one after each non-null response and
     * returns to 1 in resetContainer.
     */
    private int mStartPage = 1;
    private SubscriptionsContainer mSubscriptionsContainer = null;

    //-----------------------------------------------------------------
    // Public API:
    //-----------------------------------------------------------------


    public static SubscriptionsChildTabFragment newInstance(String itemType, String actionType) {
        SubscriptionsChildTabFragment fragment = new SubscriptionsChildTabFragment();

        Bundle bundle = new Bundle();
        bundle.putString(SubscriptionsChildTabFragment.ITEM_TYPE, itemType);
        bundle.putString(SubscriptionsChildTabFragment.ACTION_TYPE, actionType);

        fragment.setArguments(bundle);
        // Retaining the instance keeps its fields, including the page counter, across activity
        // re-creation.
        fragment.setRetainInstance(true);

        return fragment;
    }

    //-----------------------------------------------------------------
    // Overridden API:
    //-----------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so parent layout params are not applied.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_subscriptions_tab, null);
        mContainerTitle = (TextView) linearLayout.findViewById(R.id.subscriptions_container_title);
        // Count 0 renders the title with no parenthesised number until results arrive.
        setupContainerTitle(0);

        mSubscriptionsContainer = (SubscriptionsContainer) linearLayout.findViewById(R.id.subscriptions_container_layout);
        mSubscriptionsContainer.setSubscriptionsItemClickHandler(this);
        mSubscriptionsContainer.setPaginationHandler(this);
        return linearLayout;
    }

    private void setupContainerTitle(int count) {

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.getString(ACTION_TYPE) != null) {
            String actionType = bundle.getString(ACTION_TYPE);
            // Matches the whole action-type string exactly. Any other value leaves the title text
            // unchanged.
            switch (actionType) {
                case "402,502,602,1105":
                    mContainerTitle.setText(String.format(getString(R.string.subscriptions_new_items), getFormattedCountString(count)));
                    break;

                case "403,503,603,1107":
                    mContainerTitle.setText(String.format(getString(R.string.subscriptions_modified_items), getFormattedCountString(count)));
                    break;

                case "309":
                    mContainerTitle.setText(String.format(getString(R.string.subscriptions_comments), getFormattedCountString(count)));
                    break;

                case "104,305":
                    mContainerTitle.setText(String.format(getString(R.string.subscriptions_tags), getFormattedCountString(count)));
                    break;
            }
        }
    }

    private String getFormattedCountString(int count) {
        // 12 becomes " (12) ", and 0 or a negative count becomes two spaces, so the title drops
        // the number.
        return String.format(" %s ", (count > 0 ? "(" + count + ")" : ""));
    }

    @Override
    public void fetchNewItems() {
        fetchSubscribedItems();
    }

    @Override
    public boolean isFetchingNewItems() {
        // The container checks this to avoid asking for another page while one is pending.
        return mSubscriptionsApiDataSource != null;
    }

    @Override
    public void totalAvailableItemsCount(int count) {
        setupContainerTitle(count);
        // An empty total while the container was loading triggers a clean refetch. mStartPage is
        // not reset on this path.
        if (count == 0 && mSubscriptionsContainer.wasLoadingData()) {
            mSubscriptionsContainer.invalidateDataSource();
            fetchSubscribedItems();
        }
    }

    @Override
    public void displayViewForSubscribedItem(SubscriptionItems subscriptionItem) {

        // The analytics hit is sent before the item opens, so each tap is counted even if the
        // activity fails to start.
        IAnalyticsDataModel event = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.SUBSCRIPTION, AnalyticsEventActions.VIEWED_ASSET, null, 0L);
        AnalyticsServiceManager.getInstance().send(event);

        Intent fullScreenIntent = new Intent(getActivity(), AuxiliaryFullScreenActivity.class);
        Bundle bundle = new Bundle();
        // The receiving activity must read the mapped item as "savoItem" inside the
        // "fullScreenActivityBundle" extra.
        bundle.putSerializable("savoItem", SubscriptionsItemMapper.mapSubscriptionsItem(subscriptionItem));
        fullScreenIntent.putExtra("fullScreenActivityBundle", bundle);
        startActivity(fullScreenIntent);
    }

    //-----------------------------------------------------------------
    // Task Preparation:
    //-----------------------------------------------------------------

    private void resetContainer() {
        mStartPage = 1;
        // Clears the count from the title before fetching page 1 again.
        setupContainerTitle(0);
        fetchSubscribedItems();
    }

    /**
     * Stores the filter as the new item types when arguments exist. Then it either rebuilds from
     * page 1 after clearing the container, or rebuilds only when the container is empty and was
     * loading, to retry a load that produced nothing.
     */
    public void makeFilteredAPICall(String filter, boolean isContainerInvalidated) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString(ITEM_TYPE, filter);
        }

        if (isContainerInvalidated) {
            mSubscriptionsContainer.invalidateDataSource();
            resetContainer();
        } else if (mSubscriptionsContainer.getTotalAvailableItemsCount() <= 0 && mSubscriptionsContainer.wasLoadingData()) {
            resetContainer();
        }
    }

    private void fetchSubscribedItems() {
        // Cancels any pending request first so at most one request is outstanding, and late
        // results cannot be added twice.
        if (mSubscriptionsApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mSubscriptionsApiDataSource);
        }

        String itemTypes = "1,2,4,8192,32,64,524288";
        String actionTypes = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString with a default returns the default when the key is absent or holds
            // null.
            itemTypes = bundle.getString(ITEM_TYPE, "1,2,4,8192,32,64,524288");
            actionTypes = bundle.getString(ACTION_TYPE, "");
        }

        // The type strings are captured now, so a filter change during a request affects only the
        // next fetch.
        mSubscriptionsApiDataSource = new SubscriptionsApiDataSource(itemTypes, actionTypes);
        SavoAPICallManager.getInstance().startAPI(mSubscriptionsApiDataSource);
    }

    private RestClient getRestClientForSubscriptions(String itemTypes, String actionTypes) {

        // Each call builds a new client, and startPage is read from mStartPage when the call
        // manager asks for the client.
        RestClient subscribedItemsRestClient = RestClientFactory.getApiRestClient("users/@me/Subscriptions");
        // A null argument falls back to fixed lists here.
        subscribedItemsRestClient.addParam(PARAM_ITEM_TYPE, itemTypes == null ? "2,4,8192,32,64,524288" : itemTypes);
        subscribedItemsRestClient.addParam(PARAM_ACTION_TYPE, actionTypes == null ? "402,502,602,1105" : actionTypes);
        subscribedItemsRestClient.addParam(PARAM_START_PAGE, Integer.toString(mStartPage));

        return subscribedItemsRestClient;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mSubscriptionsApiDataSource != null) {
            // Stopping and clearing the request keeps a late response from touching the destroyed
            // views, and makes isFetchingNewItems false.
            SavoAPICallManager.getInstance().stopAPI(mSubscriptionsApiDataSource);
            mSubscriptionsApiDataSource = null;
        }
    }

    //-----------------------------------------------------------------
    // Nested classes:
    //-----------------------------------------------------------------

    private class SubscriptionsTask implements IProcessResponse<SubscriptionResults> {

        @Override
        public void processResponse(SubscriptionResults results) {
            // The title count is set from totalResults only when the container was empty before
            // this page, so later pages keep the first total.
            if (mSubscriptionsContainer.getTotalAvailableItemsCount() == 0 && results != null) {
                setupContainerTitle(results.totalResults);
            }

            // Add the data to the data source
            mSubscriptionsContainer.addToDataSource(results);

            // Cleared before the page advances, so the container can ask for the next page once
            // this handler returns.
            mSubscriptionsApiDataSource = null;
            if (results != null) {
                // Example: after page 1 arrives, mStartPage becomes 2 and the next fetchNewItems
                // requests startPage=2. A null result leaves the page unchanged.
                mStartPage++;
            }
        }

        @Override
        public void processException(Exception e) {
            mSubscriptionsApiDataSource = null;
            // The container shows the failure only when SavoExceptionHandler.handleException
            // returns false for the exception.
            if (SavoExceptionHandler.handleException(e) == false) {
                mSubscriptionsContainer.handlerAPIFailure(e);
            }
        }

        @Override
        public void onPreExecute() {
        }
    }

    private class SubscriptionsApiDataSource implements ISavoAPIDataSource {

        String itemType = null;
        String actionType = null;

        public SubscriptionsApiDataSource(String itemTypes, String actionTypes) {
            itemType = itemTypes;
            actionType = actionTypes;
        }

        @Override
        public RestClient getRestClient() {
            // Delegates to the fragment so the request uses the current mStartPage with the type
            // strings stored in this source.
            return getRestClientForSubscriptions(itemType, actionType);
        }

        @Override
        public Class getResponseClassType() {
            return SubscriptionResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            // A new handler for each request. All of them write to the same fragment fields.
            return new SubscriptionsTask();
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }
}
