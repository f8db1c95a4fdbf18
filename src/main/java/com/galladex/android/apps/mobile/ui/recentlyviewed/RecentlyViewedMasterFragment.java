/*
 * Shows a paged list of the user's recently viewed items, fetched 25 at a time from the
 * users/@me/History API. On first setup with no collection, it creates one and starts a request
 * whose RecentItemsTask reports the total, fills the list or shows an empty or error message.
 * Later pages come from loadMoreItems, whose RecentItemsPagingTask appends to the same collection.
 * pageIndex links these steps: getRecentItemRestClient reads it, loadMoreItems raises it, and a
 * failed page lowers it again. mTotalResults limits how far paging goes. Row clicks pass to
 * itemSelectListener.
 */
package com.galladex.android.apps.mobile.ui.recentlyviewed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.api.modelmapper.RecentItemsMapper;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.RecentResults;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.AppInfoFragment;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenType;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterEndlessListFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class RecentlyViewedMasterFragment extends MasterEndlessListFragment<ISavoItem> {
    /**
     * The total count reported by the server. Until the first response it stays 0, so
     * loadMoreItems does nothing and canLoadMoreData returns false once a collection exists.
     */
    private int mTotalResults = 0;
    /**
     * Only the first-page request is kept here, so onDestroy can stop it. Each paging call in
     * loadMoreItems uses its own anonymous data source.
     */
    private ISavoAPIDataSource recentItemsApiDataSource;
    /**
     * The 1-based page number sent as startPage each time a request is built.
     */
    private int pageIndex = 1;
    /**
     * Set by RecentItemsTask.processException and read by showErrorMessage to choose the offline
     * or the generic error message.
     */
    private SavoError savoError = null;

    /**
     * Initializes the members of the {@link MasterFragment}
     */
    @Override
    protected void initialize() {
        initListView();
        configureNoResultsView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
            final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The recent-items menu entries are added only while the navigation drawer is closed, as
        // flagged in SavoConf.
        if (!SavoConf.IS_DRAWER_OPEN) {
            inflater.inflate(R.menu.menu_recent_items, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keeping the base result means items the base class handled still report true. Help and
        // app info always report true.
        boolean isHandled = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_help:
                this.showHelpScreen();
                isHandled = true;
                break;
            case R.id.menu_app_info:
                this.showApplicationInfo();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    protected void loadMoreItems() {
        // Example: with 60 results, the first 25 loaded makes pageIndex 2 and asks for page 2; at
        // 50 loaded it asks for page 3; at 60 nothing more is requested.
        if (mCollection.size() < mTotalResults) {
            // The page number goes up before the response arrives; a failed page steps it back,
            // so the next call asks for that page again.
            pageIndex += 1;

            // This mirrors RecentItemsApiDataSource except for the response handler. The request
            // reads pageIndex only when getRestClient is called.
            ISavoAPIDataSource apiDataSource = new ISavoAPIDataSource() {

                @Override
                public RestClient getRestClient() {
                    return getRecentItemRestClient();
                }

                @Override
                public IProcessResponse getResponseHandler() {
                    return new RecentItemsPagingTask();
                }

                @Override
                public Class<RecentResults> getResponseClassType() {
                    return RecentResults.class;
                }

                @Override
                public boolean returnRawData() {
                    return false;
                }
            };
            SavoAPICallManager.getInstance().startAPI(apiDataSource);
        }
    }

    @Override
    protected View getContentViewForItem(int position, View convertView, ViewGroup parent) {
        // The collection is copied to an array to index it by list position, so the collection's
        // iteration order sets the row order.
        final ISavoItem mSavoItem = (ISavoItem)mCollection.toArray()[position];
        AbstractListItem listItemToCreate;
        // Reusing a recycled view by cast assumes it was made here for an item of a compatible
        // type. The per-ThingType view types further down exist to keep rows of different types
        // apart.
        if (convertView == null) {
            listItemToCreate = SavoListItemFactory.getListItemForType(mSavoItem,
                    getCurrentActivity());
        } else {
            listItemToCreate = (AbstractListItem)convertView;
        }

        listItemToCreate.configureForItem(mSavoItem, SlideOutMenuItemType.RECENTLY_VIEWED);
        return listItemToCreate;
    }

    @Override
    protected boolean canLoadMoreData() {
        // A null collection counts as loadable. Example: 25 of 60 loaded gives true, and 60 of 60
        // gives false.
        return mCollection == null || mCollection.size() < mTotalResults;
    }

    @Override
    protected int getContentViewTypeCountForList() {
        // One view type per ThingType constant, so getContentViewTypeForList's ordinals always
        // fall in 0 to count minus 1.
        return ThingType.values().length;
    }

    @Override
    protected int getContentViewTypeForList(int position) {
        return ((ISavoItem)mCollection.toArray()[position])
                .getThingType().ordinal();
    }

    /**
     * This gets the header view which is added to the List view.
     *
     * @return header view
     */
    @Override
    protected View getListHeaderView() {
        // The recents list has no header row.
        return null;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.recentMenuTitle);
    }

    @Override
    public void onDestroy() {
        // This is null when initListView reused an existing collection, because no first-page
        // request was started then.
        if (recentItemsApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(this.recentItemsApiDataSource);
        }
        super.onDestroy();
    }

    private void configureNoResultsView() {
        // Sets the empty-state message (title, empty description, recents icon) that the message
        // view shows when a response has no results.
        savoMessageView.showMessage(getResources().getString(R.string.recent_empty_title), "", R.drawable.message_icon_recents);
    }

    private void showErrorMessage() {
        showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
        // Socket and unknown-host failures count as offline. Every other unhandled failure shows
        // the generic error.
        if (savoError == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private void showApplicationInfo() {
        Intent appInfoIntent = new Intent(getActivity(), SlidingOverlayActivity.class);
        Bundle appInfoBundle = new Bundle();
        appInfoBundle.putSerializable("fragmentClassName", AppInfoFragment.class);
        appInfoIntent.putExtra("slidingOverlayActivityBundle", appInfoBundle);
        startActivity(appInfoIntent);
        // Passing 0 for both animations turns off the transition when the overlay activity opens.
        getActivity().overridePendingTransition(0, 0);
    }

    private void showHelpScreen() {
        Intent helpScreenIntent = new Intent(getActivity(), HelpScreenActivity.class);
        helpScreenIntent.putExtra(HelpScreenActivity.HELP_SCREEN_TYPE,
                HelpScreenType.HELP_SCREEN_TYPE_RECENTLY_VIEWED);
        startActivity(helpScreenIntent);
    }

    private void initListView() {
        this.masterListView.setOnItemClickListener(this.mRecentItemClickedHandler);

        // On first setup it starts the first-page request behind the loading view. If a collection
        // already exists, no request is made and only the count label is rebuilt from
        // mTotalResults.
        if (mCollection == null) {
            mCollection = new ArrayList<ISavoItem>();
            showView(MasterFragment.MasterViewType.MASTER_LOADING_VIEW);
            recentItemsApiDataSource = new RecentItemsApiDataSource();
            SavoAPICallManager.getInstance().startAPI(recentItemsApiDataSource);
        } else {
            Resources resources = getResources();
            // mTotalResults both picks the plural form and fills the number in the text.
            String itemCountText = resources.getQuantityString(R.plurals.questionItemsCount,
                    mTotalResults, mTotalResults);
            setItemCountText(itemCountText);
        }
    }

    private RestClient getRecentItemRestClient() {
        final String apiLocation = "users/@me/History";
        RestClient restClient = RestClientFactory.getApiRestClient(apiLocation);

        // Each request asks for 25 items from page pageIndex. The "it" list names the item types
        // to return, and tablets also ask for CustomPage.
        restClient.addParam("count", "25");
        restClient.addParam("startPage", Integer.toString(pageIndex));

        if (SavoConf.isDeviceTablet) {
            restClient.addParam("it", "Post,Document,Search,User,Question,CustomPage");
        } else {
            restClient.addParam("it", "Post,Document,Search,User,Question");
        }
        return restClient;
    }

    private AdapterView.OnItemClickListener mRecentItemClickedHandler
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The clicked item comes from the adapter at that position and goes to the listener
            // supplied by the master/detail parent.
            ISavoItem itemClickedInListView = (ISavoItem)parent.getItemAtPosition(position);
            itemSelectListener.onMasterItemSelected(itemClickedInListView);
        }
    };

    private class RecentItemsApiDataSource implements ISavoAPIDataSource {

        @Override
        public RestClient getRestClient() {
            return getRecentItemRestClient();
        }

        @Override
        public IProcessResponse getResponseHandler() {
            IProcessResponse responseHandler = new RecentItemsTask();
            return responseHandler;
        }

        @Override
        public Class<RecentResults> getResponseClassType() {
            return RecentResults.class;
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    private class RecentItemsTask implements IProcessResponse<RecentResults> {

        @Override
        public void onPreExecute() {
            // Nothing special to be done here
        }

        @Override
        public void processException(Exception exception) {
            // Only exceptions the shared handler did not handle change the screen. The getActivity
            // check skips the view update when the fragment is no longer attached.
            if (!SavoExceptionHandler.handleException(exception)) {
                savoError = SavoError.API_ERROR;
                if (exception instanceof SocketException ||
                        exception instanceof UnknownHostException) {
                    savoError = SavoError.OFFLINE_ERROR;
                }
                if (getActivity() != null) {
                    showErrorMessage();
                }
            }
        }

        @Override
        public void processResponse(RecentResults results) {
            // A null result or a total of 0 shows the message view, which holds the empty-state
            // text set in configureNoResultsView.
            if (results != null && results.totalResults > 0) {
                showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
                mTotalResults = results.totalResults;
                if (mCollection != null) {
                    // The collection made empty in initListView takes the first page here. The
                    // null branch covers a collection that was never created.
                    mCollection.addAll(RecentItemsMapper.mapRecentItemsToSavoItem(results));
                } else {
                    mCollection = RecentItemsMapper.mapRecentItemsToSavoItem(results);
                }
                String questionItemsCount = getResources().getQuantityString(
                        R.plurals.questionItemsCount, mTotalResults, mTotalResults);

                setItemCountText(questionItemsCount);
                listAdapter.notifyDataSetChanged();
            } else {
                showView(MasterFragment.MasterViewType.MASTER_MESSAGE_VIEW);
            }
        }
    }

    private class RecentItemsPagingTask implements IProcessResponse<RecentResults> {

        @Override
        public void onPreExecute() {
            // Nothing special to be done here
        }

        @Override
        public void processException(Exception exception) {
            // Undoing the early increment in loadMoreItems makes the next call ask for the same
            // page again. The error goes to the shared handler with no change to the list.
            pageIndex -= 1;
            SavoExceptionHandler.handleException(exception);
        }

        @Override
        public void processResponse(RecentResults responseData) {
            // Each page is appended in arrival order, and the adapter is then told so the new rows
            // appear.
            if (mCollection == null) {
                mCollection = RecentItemsMapper.mapRecentItemsToSavoItem(responseData);
            } else {
                mCollection.addAll(RecentItemsMapper.mapRecentItemsToSavoItem(responseData));
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
