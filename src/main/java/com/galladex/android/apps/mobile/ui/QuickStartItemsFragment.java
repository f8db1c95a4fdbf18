/*
 * Shows the landing page list of quick start menu items, loaded from the local database or from
 * the API depending on a preference flag. Every path writes into the single list
 * quickStartMenuItems, which the adapter shares: it clears and refills the list, sets isRefreshing
 * to false and calls update, which picks the loading, message or data view. API results are first
 * saved to the database, and the rows handed back by the save callback become the shown list. Only
 * then is the refresh flag cleared and the update date stored. The fragment is retained across
 * configuration changes, so the list and adapter survive while its views are rebuilt.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.database.facade.AbstractFacade;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.MobileMenuItem;
import com.galladex.android.apps.mobile.model.MobileMenuItemType;
import com.galladex.android.apps.mobile.model.QuickStartItemResults;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.landing.tablet.LandingPageSlideSectionsListener;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshAdapterViewBase;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshBase;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshListView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.TagViewTabActivity;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

public class QuickStartItemsFragment extends LandingPageItemFragment implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener,
        AbstractFacade.IDatabaseOperationCallback<ArrayList<MobileMenuItem>>{

    /**
     * The adapter holds this same list object. It is always cleared and refilled rather than
     * reassigned, which keeps the adapter looking at the current data.
     */
    private ArrayList<MobileMenuItem> quickStartMenuItems;
    private QuickStartMenuItemAdapter quickStartMenuItemAdapter;
    private AbstractFacade.IDatabaseOperationCallback<ArrayList<MobileMenuItem>> quickStartDatabaseCallback;
    /**
     * True from initialize until onDestroyView. update does nothing while it is false, because the
     * views it touches do not exist yet.
     */
    private boolean isViewLoaded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment runs onCreate once, so the load below is not repeated on rotation
        // and the list survives.
        setRetainInstance(true);

        IAnalyticsDataModel screenHit = AnalyticsDataFactory.createScreenHit(getResources().getString(R.string
                .quickstartItemsMenuTitle));
        AnalyticsServiceManager.getInstance().send(screenHit);

        quickStartMenuItems = new ArrayList<>();

        quickStartMenuItemAdapter = new QuickStartMenuItemAdapter(getCurrentActivity(), quickStartMenuItems);

        // Set before loading, so update shows the loading view until a callback clears it.
        isRefreshing = true;

        //Populate Quick start items either from API(if refresh) or from Database
        SavoPreferences savoPreferences = new SavoPreferences(getCurrentActivity());
        // When the flag is true, the items come from the API. It is set to false only after API
        // results have been saved to the database.
        boolean needeRefresh = savoPreferences.getQuickStartUpdateFlag();

        if(needeRefresh) {
            populateQuickStartItemsFromAPI();
        } else {
            populateQuickStartItemsFromDB();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewLoaded=false;
    }

    @Override
    protected void initialize(View view) {
        super.initialize(view);
        setHeaderTitle(getResources().getString(R.string.quickstartItemsMenuTitle));
        setAdapterToPullDownToRefreshView(quickStartMenuItemAdapter);
        isViewLoaded=true;
    }

    @Override
    protected void update() {
        // Database and API callbacks can arrive before the view exists or after the activity is
        // gone.
        if (getCurrentActivity() == null || !isViewLoaded) {
            return;
        }

        //If data is being refreshed then show loading screen
        if(isRefreshing) {
            showView(LandingPageContentViewType.CONTENT_LOADING);
        } else {
            layoutHeaderLandingPage.setVisibility(View.VISIBLE);
            updateHeaderTitleText();
            updateTimeStamp();
            quickStartMenuItemAdapter.notifyDataSetChanged();
            //If there is no data - then show offline/error screen
            if (quickStartMenuItems.isEmpty()) {
                if (mError != null) {
                    showErrorMessage(mError);
                } else {
                    savoMessageView.showMessage(
                            getResources().getString(R.string.quick_start_items_blank_title),
                            getResources().getString(R.string.quick_start_items_blank_description),
                            R.drawable.quick_start_items_blank);
                }
                showView(LandingPageContentViewType.CONTENT_MESSAGE);
            } else {
                //If the data is pulled down from API due to pull to refresh but there was an error, show an offline
                //toast to the user
                if(mError != null) {
                    // mError is cleared only here, so the toast shows once. In the empty-list
                    // branch it stays set, and later updates keep showing the error screen.
                    toastErrorMessage(mError);
                    mError = null;
                }
                showView(LandingPageContentViewType.CONTENT_DATA);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobileMenuItem menuItem = quickStartMenuItems.get(position);

        // The analytics label is the item's type.
        IAnalyticsDataModel eventHit = AnalyticsDataFactory.createEventHit(AnalyticsEventCategory.QUICK_START_ITEM, AnalyticsEventActions.NAVIGATE_TO, menuItem.MenuItemType , 0L);
        AnalyticsServiceManager.getInstance().send(eventHit);

        // The comparison with the GUIDE value ignores case. Every other type goes to the tag view.
        if(menuItem.MenuItemType.equalsIgnoreCase(MobileMenuItemType.GUIDE.getValueString())) {
            showGuideView(menuItem);
        } else {
            showTagView(menuItem);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh always goes to the API, whatever the flag says. isRefreshing is not set
        // here, so the current list stays visible during the refresh.
        populateQuickStartItemsFromAPI();

    }

    /**
     * Receives the database load started in onCreate. A null result leaves the list empty.
     */
    @Override
    public void onDbOperationComplete(ArrayList<MobileMenuItem> result) {
        isRefreshing = false;
        quickStartMenuItems.clear();

        if(result != null) {
            quickStartMenuItems.addAll(result);
        }

        // The list is filled even if the activity is gone, so a later update can still show it.
        if (getCurrentActivity() != null) {
            update();
        }

    }

    @Override
    protected PullToRefreshAdapterViewBase getPullToRefreshView() {
        // Inflated without a parent.
        return (PullToRefreshListView) View.inflate(getCurrentActivity(), R.layout.pull_to_refresh_view_quick_start_item, null);
    }

    @Override
    protected LandingPageSlideSectionsListener.LandingPageSections getLandingPageSection() {
        return LandingPageSlideSectionsListener.LandingPageSections.QUICK_START_ITEMS_SECTION;
    }

    private void updateHeaderTitleText() {
        int quickStartTitleCount = quickStartMenuItems.size();

        // The count chooses the plural form and also fills the format argument, so one item gives
        // the singular text with 1.
        setHeaderTitle(getResources().getQuantityString(R.plurals.quick_start_items_header, quickStartTitleCount, quickStartTitleCount));
    }

    private void updateTimeStamp() {
        SavoPreferences savoPreferences = new SavoPreferences(getCurrentActivity());
        Date updateDate = savoPreferences.getQuickStartUpdateDate();
        // Shows the date stored when API results were last saved.
        setLastUpdatedTimeStamp(DateUtils.getLocalTimeAndDate(updateDate));
    }

    private void showErrorMessage(SavoError error) {
        // Offline errors get the offline screen, and every other error gets the generic error
        // screen.
        if(error == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private void toastErrorMessage(SavoError error) {
        String errorMessage = (error == SavoError.OFFLINE_ERROR)? getResources().getString(R.string.default_offline_toast) :
                getResources().getString(R.string.default_error_toast);

        Toast.makeText(getCurrentActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void populateQuickStartItemsFromDB() {
        SavoDAODatabaseHelper.getDAOSavoDatabase(getCurrentActivity()).getQuickStartItemsAsync(this);
    }

    private void populateQuickStartItemsFromAPI() {

        // Gives the call manager the client to call, the class for the response, and the handler
        // for the result. returnRawData set to false asks for that typed result.
        ISavoAPIDataSource quickStartAPIDataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                return getQuickStartItemsRestClient();
            }

            @Override
            public Class getResponseClassType() {
                return QuickStartItemResults.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                // Each request gets a new handler.
                return new QuickStartAPIResponse();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }
        };

        SavoAPICallManager.getInstance().startAPI(quickStartAPIDataSource);
    }

    private RestClient getQuickStartItemsRestClient() {
        SavoApplication.getInstance().getToken();
        // The list of menu items for the signed-in user, fetched in one request with no paging.
        RestClient client = RestClientFactory.getApiRestClient("users/@me/MobileMenuItems");
        client.addParam("count", "10000");
        return client;
    }

    private void showGuideView(MobileMenuItem menuItem) {
        Intent guideItemIntent = new Intent(getCurrentActivity(), GuideViewActivity.class);
        // Passes the whole item as an extra named guideItem.
        guideItemIntent.putExtra("guideItem", menuItem);
        startActivity(guideItemIntent);
    }

    private void showTagView(MobileMenuItem menuItem) {
        // Tablets and phones open different activities, and both get the item's Tags under
        // TagsList.
        if (SavoConf.isDeviceTablet) {
            Intent tagViewIntentTablet = new Intent(getCurrentActivity(),
                    TagViewTabActivity.class);
            tagViewIntentTablet.putExtra("TagsList",
                    menuItem.Tags);
            startActivity(tagViewIntentTablet);
        } else {
            Intent tagViewIntentPhone = new Intent(getCurrentActivity(),
                    TagViewPhoneActivity.class);
            tagViewIntentPhone.putExtra("TagsList",
                    menuItem.Tags);
            startActivity(tagViewIntentPhone);
        }
    }

    private class QuickStartMenuItemAdapter extends ArrayAdapter<MobileMenuItem> {
        /**
         * The same list as quickStartMenuItems, so getCount follows its clears and refills.
         */
        ArrayList<MobileMenuItem> newMenuItems;
        Context currentContext;

        public QuickStartMenuItemAdapter(Context context, ArrayList<MobileMenuItem> menuItems) {
            super(context, R.layout.quick_start_list_item, R.id.asset_title, menuItems);
            newMenuItems = menuItems;
            currentContext = context;
        }

        @Override
        public int getCount() {
            return newMenuItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listView = convertView;

            // Only a new row is inflated and given a ViewHolder. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                listView = View.inflate(currentContext,
                        R.layout.view_quick_start_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.assetIcon = (ImageView) listView.findViewById(R.id.asset_icon);
                viewHolder.itemTitle = (TextView) listView.findViewById(R.id.asset_title);
                viewHolder.itemDescription = (TextView) listView.findViewById(R.id.asset_subtitle);
                listView.setTag(viewHolder);
            }

            MobileMenuItem mobileMenuItem = getItem(position);

            if (mobileMenuItem != null) {
                ViewHolder viewHolder = (ViewHolder) listView.getTag();

                // Only the exact string Tag gets the tag icon, and every other type gets the guide
                // icon.
                if(mobileMenuItem.MenuItemType.equals("Tag")) {
                    viewHolder.assetIcon.setImageResource(R.drawable.tag_view_icon);
                } else {
                    viewHolder.assetIcon.setImageResource(R.drawable.guide_icon);
                }

                viewHolder.itemTitle.setText(mobileMenuItem.Name);
                viewHolder.itemDescription.setText(mobileMenuItem.Description);
            }

            return listView;
        }
    }

    private static class ViewHolder {
        ImageView assetIcon;
        TextView itemTitle;
        TextView itemDescription;
    }

    /**
     * Handles the API result. On success it saves the items and shows what the save hands back. On
     * failure it records an error for update to show.
     */
    private class QuickStartAPIResponse implements IProcessResponse<QuickStartItemResults> {

        @Override
        public void processResponse(QuickStartItemResults response) {
            // Cleared before the save finishes, and update is only called once the save callback
            // runs.
            isRefreshing = false;

            // The saved items come back through this callback and become the shown list, so the
            // screen reflects what the database holds. The fragment keeps it, as the database
            // helper holds it weakly.
            quickStartDatabaseCallback = new AbstractFacade.IDatabaseOperationCallback<ArrayList<MobileMenuItem>>() {
                @Override
                public void onDbOperationComplete(ArrayList<MobileMenuItem> result) {
                    SavoPreferences savoPreferences = new SavoPreferences(SavoApplication.getInstance().getApplicationContext());
                    // The flag is turned off and the date stored only after a successful save. An
                    // API failure leaves the flag set, so the next load tries the API again.
                    savoPreferences.setQuickStartUpdateFlag(false);
                    savoPreferences.setQuickStartUpdateDate(new Date());
                    //refresh QuickStart items from DB
                    pullToRefreshComplete();

                    quickStartMenuItems.clear();

                    if (result != null) {
                        quickStartMenuItems.addAll(result);
                    }

                    if (getCurrentActivity() != null) {
                        update();
                    }
                }
            };
            SavoDAODatabaseHelper.getDAOSavoDatabase(getCurrentActivity())
                    .saveQuickStartItemsAsync(response.Items, quickStartDatabaseCallback);
        }

        @Override
        public void processException(Exception e) {
            // Stops the spinner and loading state on every failure.
            pullToRefreshComplete();
            isRefreshing = false;
            // If the exception handler reports that it dealt with the exception, no error is
            // recorded and update is not called here.
            if (!SavoExceptionHandler.handleException(e)) {
                mError = SavoError.API_ERROR;
                // Socket and unknown-host failures count as offline, and everything else counts as
                // an API error.
                if (e instanceof SocketException || e instanceof UnknownHostException) {
                    mError = SavoError.OFFLINE_ERROR;
                }
                if (getCurrentActivity() != null)
                    update();
            }
        }

        @Override
        public void onPreExecute() {

        }
    }
}
