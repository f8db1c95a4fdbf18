/*
 * onCreate calls readArguments, which builds the item-type options and the link's parameters.
 * initialize, run on every view creation, sets up the search bar and either starts the first
 * search or shows the state it holds. startSearch resets the paging state and sends the first page
 * through a SearchApiDataSource; SearchTask and SearchPagingTask pass each page to addResults,
 * which updates mLastPage and mTotalResults. canLoadMoreData reads those two fields to drive
 * loadMoreItems. mSearchApiDataSource and mPagingApiDataSource are non-null only while their call
 * is pending: the handlers clear them, and stopSearchCalls stops both.
 */
package com.galladex.android.apps.mobile.ui.search;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.api.modelmapper.SearchResultsMapper;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.Items;
import com.galladex.android.apps.mobile.model.SearchResults;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.DialogFragmentReplicaActivity;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterEndlessListFragment;
import com.galladex.android.apps.mobile.ui.masterdetail.MasterFragment;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.AbstractListItem;
import com.galladex.android.apps.mobile.ui.view.listitems.SavoListItemFactory;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Master list of the search screen. The search bar sits in the action bar; a search keeps its
 * keyword in the search history and lists the results page by page (25 a page). Promoted results
 * are split off into the list header, the others fill the endless list. The item-type filter is
 * chosen in SearchFilterDialogActivity; the other filters come with the screen's arguments (a
 * search link), one SearchActivity.SEARCH_* argument per query parameter.
 */
public class SearchMasterFragment extends MasterEndlessListFragment<ISavoItem> implements SearchListener,
        FilterSelectionListener {

    /**
     * Sent as the count parameter and also used in the paging arithmetic, so both always agree on
     * the page size.
     */
    private static final int PAGE_SIZE = 25;

    private static final String PARAM_COUNT = "count";
    private static final String PARAM_START_PAGE = "startPage";

    /**
     * Fragment arguments that are passed straight on as search parameters, with the parameter each
     * one becomes. Tags and library are joined with their JSON parts, the item type comes from
     * the filter options, the keyword and page are handled on their own.
     */
    private static final LinkedHashMap<String, String> ARGUMENT_PARAMS = new LinkedHashMap<String, String>();

    static {
        // The LinkedHashMap keeps this order, and readArguments copies entries into
        // mAdvancedParams in the same order, so the request's parameter order is stable.
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_DOCUMENT_FILTER, SearchActivity.DOC_TYPE_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_OWNER_FILTER, SearchActivity.OWNER_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_ASSET_TITLE_FILTER, SearchActivity.ASSET_TITLE_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_QUESTION_TOPIC_FILTER, SearchActivity.QUSTION_TOPIC_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_EXTERNAL_ASSET_CHECK_FILTER, SearchActivity.EXTERNAL_ASSET_CHECK_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_USER_FILTER, SearchActivity.USER_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_CREATED_DATE_FILTER, SearchActivity.CREATED_DATE_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_MODIFIED_DATE_FILTER, SearchActivity.MODIFIED_DATE_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_IMPORTANT_ASSETS_FILTER, SearchActivity.IMPORTANT_ASSET_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_FIELDS1_FILTER, SearchActivity.FIELDS1_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_FIELDS2_FILTER, SearchActivity.FIELDS2_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_MASS_EDIT_CUSTOME_FIELD_FILTER, SearchActivity.MASS_EDIT_CUSTOM_FIELD_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_YES_OR_NO_FILTER, SearchActivity.YES_OR_NO_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_VSTS_ISSUE_NUMBER_FILTER, SearchActivity.VSTS_ISSUE_NUMBER_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_SALES_STAGE_FILTER, SearchActivity.SALES_STAGE_PARAM);
        ARGUMENT_PARAMS.put(SearchActivity.SEARCH_CATEGORIES_FILTER, SearchActivity.CATEGORIES_PARAM);
    }

    /**
     * The trimmed keyword of the current search; null or empty means the start message is shown.
     */
    private String mKeyword;

    /**
     * Page the first request asks for; a search link may start past page 1.
     */
    private int mFirstPage = 1;

    /**
     * Last page received, so the next request asks for mLastPage + 1.
     */
    private int mLastPage = 0;

    /**
     * The total reported by the latest page, lowered when a page comes back empty or fails, so
     * that paging stops.
     */
    private int mTotalResults = 0;

    /**
     * Search parameters from the arguments, by parameter name. They belong to the search the
     * screen was opened with and are dropped when a new keyword is typed.
     */
    private LinkedHashMap<String, String> mAdvancedParams = new LinkedHashMap<String, String>();

    /**
     * Value of the "it" parameter: the codes of the checked item types, or null for all types.
     */
    private String mItemTypeFilter;

    /**
     * Built in readArguments; replaced by the dialog's list in selectedFilters.
     */
    private ArrayList<Filter> mFilterOptions;

    /**
     * Grows across pages, like mCollection, and is emptied only by startSearch.
     */
    private ArrayList<ISavoItem> mPromotedItems = new ArrayList<ISavoItem>();

    private PromotedSearchItemsHeaderView mHeaderView;

    private PromotedItemsAdapter mPromotedItemsAdapter;

    private SearchBar mSearchBar;

    /**
     * Non-null while the first page of a search is pending; initialize and loadMoreItems check it.
     */
    private ISavoAPIDataSource mSearchApiDataSource;

    /**
     * Non-null while a later page is pending.
     */
    private ISavoAPIDataSource mPagingApiDataSource;

    /**
     * Set only when a first page fails; cleared by startSearch.
     */
    private SavoError mSavoError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once, since the instance is retained; a typed search later changes the keyword and
        // parameters it reads.
        readArguments(getArguments());
    }

    /**
     * Runs on every view creation. The first one starts the search of the arguments' keyword; a
     * retained instance only shows again what it holds.
     */
    @Override
    protected void initialize() {
        setUpSearchBar();
        // Set on every view creation, because each one brings a new list view.
        masterListView.setOnItemClickListener(mResultClickedHandler);

        // mCollection is null only on the first view creation, which is how the first run is told
        // apart from a retained instance.
        if (mCollection == null) {
            mCollection = new ArrayList<ISavoItem>();
            if (!TextUtils.isEmpty(mKeyword)) {
                startSearch();
            } else {
                showStartMessage();
            }
        } else if (mSearchApiDataSource != null) {
            showView(MasterViewType.MASTER_LOADING_VIEW);
        } else if (mSavoError != null) {
            showErrorMessage();
        } else if (TextUtils.isEmpty(mKeyword)) {
            showStartMessage();
        } else if (mCollection.isEmpty() && mPromotedItems.isEmpty()) {
            showNoResultsMessage();
        } else {
            showView(MasterViewType.MASTER_CONTENT_VIEW);
            updateItemCounts();
        }
    }

    /**
     * A new header for every list view; the promoted results are shown in it.
     */
    @Override
    protected View getListHeaderView() {
        // The adapter reads mPromotedItems directly, so a new header immediately shows the results
        // already held.
        mHeaderView = new PromotedSearchItemsHeaderView(getCurrentActivity());
        mPromotedItemsAdapter = new PromotedItemsAdapter();
        mHeaderView.promotedItemsList.setAdapter(mPromotedItemsAdapter);
        mHeaderView.promotedItemsList.setOnItemClickListener(mPromotedItemClickedHandler);
        updateHeaderView();
        return mHeaderView;
    }

    @Override
    public void searchText(String searchText) {
        // Input made only of whitespace is ignored, and the current search stays.
        String keyword = searchText.trim();
        if (keyword.length() > 0) {
            mSearchBar.hideKeypad();
            // A typed search is a plain search: the filters of a search link no longer apply, but
            // the item types chosen in the filter dialog still do.
            mAdvancedParams.clear();
            // A start page from a link applies only to the link's own search.
            mFirstPage = 1;
            mKeyword = keyword;
            startSearch();
        }
    }

    /**
     * Receives every filter option with its isChecked flag and searches the current keyword again
     * with the checked item types.
     */
    @Override
    public void selectedFilters(ArrayList<Filter> filters) {
        if (filters == null) {
            return;
        }
        // The dialog sends back the full options with their flags; with none checked,
        // mItemTypeFilter becomes null.
        mFilterOptions = filters;
        mItemTypeFilter = getCheckedFilterValues();

        // With no keyword, only the filter choice is kept, and it applies to the next search.
        if (!TextUtils.isEmpty(mKeyword)) {
            startSearch();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match; the result is read as a list of Filter.
        if (DialogFragmentReplicaActivity.REQUEST_CODE == requestCode
                && DialogFragmentReplicaActivity.RESULT_CODE == resultCode && data != null) {
            ArrayList<Filter> filters = (ArrayList<Filter>) data
                    .getSerializableExtra(SearchFilterDialogActivity.FILTER_ARRAY);
            selectedFilters(filters);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super's result is kept for items other than the filter item.
        boolean isHandled = super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_search_filter) {
            showFilterScreen();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onDestroy() {
        // Both pending calls are stopped, so no handler runs after the fragment is destroyed.
        stopSearchCalls();
        super.onDestroy();
    }

    @Override
    protected void loadMoreItems() {
        // The loading row asks again on every draw, so a page already on its way is not asked
        // for twice.
        if (canLoadMoreData() && mPagingApiDataSource == null && mSearchApiDataSource == null) {
            mPagingApiDataSource = new SearchApiDataSource(mLastPage + 1, true);
            SavoAPICallManager.getInstance().startAPI(mPagingApiDataSource);
        }
    }

    @Override
    protected boolean canLoadMoreData() {
        // Example: first page 1, total 60. Before page 1 arrives, mLastPage is 0, less than 1, so
        // false. After page 1, 25 < 60 gives true. After page 3, 75 < 60 gives false.
        return mLastPage >= mFirstPage && mLastPage * PAGE_SIZE < mTotalResults;
    }

    @Override
    protected int getContentViewTypeCountForList() {
        // One view type per ThingType value, matching the ordinal used by
        // getContentViewTypeForList.
        return ThingType.values().length;
    }

    @Override
    protected int getContentViewTypeForList(int position) {
        // Views are chosen by the ThingType ordinal of the item at that position.
        return ((ISavoItem) mCollection.toArray()[position]).getThingType().ordinal();
    }

    @Override
    protected View getContentViewForItem(int position, View convertView, ViewGroup parent) {
        ISavoItem savoItem = (ISavoItem) mCollection.toArray()[position];
        return getListItemView(savoItem, convertView);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.searchMenuTitle);
    }

    // ========================================================================== //
    // Private
    // ========================================================================== //

    /**
     * Reads every SearchActivity.SEARCH_* argument; a missing or empty one is left out of the
     * search.
     */
    private void readArguments(Bundle arguments) {
        // Built even when there are no arguments, so the filter dialog always has options.
        mFilterOptions = createFilterOptions();

        if (arguments == null) {
            return;
        }

        mKeyword = arguments.getString(SearchActivity.SEARCH_KEY_WORD);

        String startPage = arguments.getString(SearchActivity.SEARCH_START_PAGE);
        if (!TextUtils.isEmpty(startPage)) {
            try {
                // Values below 1 or not numeric fall back to 1: " 4 " gives 4, "0" and "-2" give
                // 1, "abc" gives 1.
                mFirstPage = Math.max(1, Integer.parseInt(startPage.trim()));
            } catch (NumberFormatException e) {
                mFirstPage = 1;
            }
        }

        // The item types of a link are kept as given; the options show the ones they know.
        mItemTypeFilter = emptyToNull(arguments.getString(SearchActivity.SEARCH_FILTER));
        if (mItemTypeFilter != null) {
            // Codes are compared after trimming: "2, 4" checks the options with values "2" and
            // "4". Unknown codes stay in mItemTypeFilter without checking any option.
            for (String code : mItemTypeFilter.split(",")) {
                for (Filter filter : mFilterOptions) {
                    if (filter.value.equals(code.trim())) {
                        filter.isChecked = true;
                    }
                }
            }
        }

        // Keys are argument names and values are parameter names; empty arguments are skipped.
        for (Map.Entry<String, String> entry : ARGUMENT_PARAMS.entrySet()) {
            String value = emptyToNull(arguments.getString(entry.getKey()));
            if (value != null) {
                mAdvancedParams.put(entry.getValue(), value);
            }
        }

        // Tags and library may come both from the query and from the JSON part of a link.
        String tags = joinValues(arguments.getString(SearchActivity.SEARCH_TAG_FILTER),
                arguments.getString(SearchActivity.SEARCH_FROM_JSON_TAG_DATA));
        // For example, a query tag "a" and a JSON tag "b" become "a,b".
        if (tags != null) {
            mAdvancedParams.put(SearchActivity.TAG_PARAM, tags);
        }
        String library = joinValues(arguments.getString(SearchActivity.SEARCH_LIBRARY_FILTER),
                arguments.getString(SearchActivity.SEARCH_FROM_JSON_LIBRARY_DATA));
        if (library != null) {
            mAdvancedParams.put(SearchActivity.LIBRARY_PARAM, library);
        }
    }

    /**
     * Item types a search can be narrowed to, by the item-type codes the API uses elsewhere. Custom
     * pages are shown on tablets only.
     */
    private ArrayList<Filter> createFilterOptions() {
        ArrayList<Filter> filters = new ArrayList<Filter>();
        // Each Filter gets a label, the item-type code sent in the "it" parameter, -1 and false as
        // its unchecked state.
        filters.add(new Filter(getResources().getString(R.string.filter_documents), "2", -1, false));
        filters.add(new Filter(getResources().getString(R.string.filter_posts), "4", -1, false));
        filters.add(new Filter(getResources().getString(R.string.filter_users), "32", -1, false));
        filters.add(new Filter(getResources().getString(R.string.filter_questions), "524288", -1, false));
        // Only tablets get the option with code "1", so phones never offer it.
        if (SavoConf.isDeviceTablet) {
            filters.add(new Filter(getResources().getString(R.string.filter_custom_pages), "1", -1, false));
        }
        return filters;
    }

    private String getCheckedFilterValues() {
        StringBuilder values = new StringBuilder();
        for (Filter filter : mFilterOptions) {
            if (filter.isChecked) {
                // Commas go only between values: checked options "2" and "4" give "2,4".
                if (values.length() > 0) {
                    values.append(",");
                }
                values.append(filter.value);
            }
        }
        // null when nothing is checked, which leaves the type parameter to getSearchRestClient's
        // fallback.
        return values.length() > 0 ? values.toString() : null;
    }

    private String getFilterValues() {
        StringBuilder values = new StringBuilder();
        for (Filter filter : mFilterOptions) {
            if (values.length() > 0) {
                values.append(",");
            }
            // Every option's value, checked or not; on a phone all four join as "2,4,32,524288".
            values.append(filter.value);
        }
        return values.toString();
    }

    private void setUpSearchBar() {
        // A new bar for every view creation, with this fragment listening for searches.
        mSearchBar = new SearchBar(getCurrentActivity());
        mSearchBar.setSearchListener(this);

        // The bar replaces the title in the action bar. On phones the detail puts the title back,
        // and the bar returns with the list.
        ActionBar actionBar = getCurrentActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(mSearchBar, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (TextUtils.isEmpty(mKeyword)) {
            // Focus goes to the bar only when there is no keyword yet, so an empty screen is ready
            // for typing.
            mSearchBar.setFocus();
        }
    }

    private void showFilterScreen() {
        Intent intent = new Intent(getCurrentActivity(), SearchFilterDialogActivity.class);
        intent.putExtra(SearchFilterDialogActivity.FILTER_ARRAY, mFilterOptions);

        // The master detail host hands activity results on to its children.
        Fragment fragment = (getParentFragment() != null) ? getParentFragment() : this;
        // The request code is the one onActivityResult checks for the filter result.
        fragment.startActivityForResult(intent, DialogFragmentReplicaActivity.REQUEST_CODE);
    }

    /**
     * Starts the search of mKeyword from mFirstPage, dropping the results and calls of the last
     * one.
     */
    private void startSearch() {
        stopSearchCalls();

        // Each keyword is stored once; the search bar offers them as suggestions.
        SavoApplication.getInstance().getDaoDataProvider().SaveSearchKeyword(mKeyword);

        // mLastPage set one below mFirstPage keeps canLoadMoreData false until the first page
        // arrives: for a first page of 3, mLastPage is 2.
        mSavoError = null;
        mTotalResults = 0;
        mLastPage = mFirstPage - 1;
        mCollection.clear();
        mPromotedItems.clear();
        // Called before the loading view so the old rows and promoted header disappear at once.
        notifyListsChanged();

        showView(MasterViewType.MASTER_LOADING_VIEW);
        // isPaging false gives a SearchTask for this page.
        mSearchApiDataSource = new SearchApiDataSource(mFirstPage, false);
        SavoAPICallManager.getInstance().startAPI(mSearchApiDataSource);
    }

    private void stopSearchCalls() {
        if (mSearchApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mSearchApiDataSource);
            mSearchApiDataSource = null;
        }
        if (mPagingApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mPagingApiDataSource);
            mPagingApiDataSource = null;
        }
    }

    private RestClient getSearchRestClient(int page) throws UnsupportedEncodingException {
        RestClient restClient = RestClientFactory.getApiRestClient("Search");

        // RestClient does not encode, so every value is encoded here.
        restClient.addParam(SearchActivity.CRITERIA_PARAM, encode(mKeyword));
        // Phones whose user chose no types send every type their filter offers; tablets then send
        // no type parameter at all.
        String itemTypes = mItemTypeFilter;
        if (itemTypes == null && !SavoConf.isDeviceTablet) {
            // Phones cannot show custom pages (DetailFragmentFactory), so a search without
            // chosen types asks for the types the phone's filter offers.
            itemTypes = getFilterValues();
        }
        if (itemTypes != null) {
            restClient.addParam(SearchActivity.SEARCH_FILTER_PARAM, encode(itemTypes));
        }
        // Link parameters are added in the order they were read; a typed search has cleared them.
        for (Map.Entry<String, String> param : mAdvancedParams.entrySet()) {
            restClient.addParam(param.getKey(), encode(param.getValue()));
        }
        restClient.addParam(PARAM_COUNT, Integer.toString(PAGE_SIZE));
        // startPage is the absolute page number, so a link starting at page 3 asks for 3, then 4.
        restClient.addParam(PARAM_START_PAGE, Integer.toString(page));

        return restClient;
    }

    /**
     * Adds one page: promoted results go to the header, the others to the list. Returns whether
     * the page held any result.
     */
    private boolean addResults(SearchResults results, int page) {
        // Each page overwrites the total with the one the server now reports.
        mLastPage = page;
        mTotalResults = results.totalResults;

        // Example: page 3 empty with a total of 80 gives min(80, 50) = 50, and canLoadMoreData
        // then sees 75 < 50 and stops.
        if (results.Items == null || results.Items.isEmpty()) {
            // An empty page ends the list even if the total promised more.
            mTotalResults = Math.min(mTotalResults, (page - 1) * PAGE_SIZE);
            return false;
        }

        SearchResults promotedResults = new SearchResults();
        promotedResults.Items = new ArrayList<Items>();
        SearchResults otherResults = new SearchResults();
        otherResults.Items = new ArrayList<Items>();

        for (Items item : results.Items) {
            // A missing AssetSearchResultItem means not promoted; "TRUE" counts the same as
            // "true".
            item.isPromoted = item.AssetSearchResultItem != null
                    && "true".equalsIgnoreCase(item.AssetSearchResultItem.IsPromoted);
            if (item.isPromoted) {
                promotedResults.Items.add(item);
            } else {
                otherResults.Items.add(item);
            }
        }

        // Promoted results go only to the header adapter, and the rest only to the endless list.
        mPromotedItems.addAll(withoutNulls(SearchResultsMapper.mapSearchItemsToSavoItem(promotedResults)));
        mCollection.addAll(withoutNulls(SearchResultsMapper.mapSearchItemsToSavoItem(otherResults)));
        return true;
    }

    /**
     * A result whose type has no nested object is mapped to null, which no row can show.
     */
    private ArrayList<ISavoItem> withoutNulls(ArrayList<ISavoItem> savoItems) {
        ArrayList<ISavoItem> result = new ArrayList<ISavoItem>();
        for (ISavoItem savoItem : savoItems) {
            if (savoItem != null) {
                result.add(savoItem);
            }
        }
        return result;
    }

    private void notifyListsChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (mPromotedItemsAdapter != null) {
            mPromotedItemsAdapter.notifyDataSetChanged();
        }
        // The header's sections and counts follow the lists after every change.
        updateHeaderView();
    }

    private void updateHeaderView() {
        if (mHeaderView == null) {
            return;
        }

        // With no promoted results, the whole promoted section is hidden.
        if (mPromotedItems.isEmpty()) {
            mHeaderView.hidePromotedSearchResultsSection();
        } else {
            mHeaderView.promotedItesmHeaderText.setText(getResources().getString(
                    R.string.search_promoted_items_header, getItemCountText(mPromotedItems.size())));
            // The header list is sized for the promoted count, because it sits inside the main
            // list's header.
            mHeaderView.scaleViewForItemCount(mPromotedItems.size());
            mHeaderView.showPromotedSearchResultsSection();
        }

        // The results section header needs both a keyword and at least one ordinary result.
        if (mCollection == null || mCollection.isEmpty() || TextUtils.isEmpty(mKeyword)) {
            mHeaderView.hideSearchResultsSection();
        } else {
            mHeaderView.searchItesmHeaderText.setText(getResources().getString(
                    R.string.search_results_items_header, mKeyword));
            mHeaderView.showSearchResultsSection();
        }
    }

    private void updateItemCounts() {
        setItemCountText(getItemCountText(mTotalResults));
        updateHeaderView();
    }

    private String getItemCountText(int count) {
        // The count selects the plural form and is also the format argument, for example "1 item"
        // against "25 items".
        return getResources().getQuantityString(R.plurals.search_items_header, count, count);
    }

    private View getListItemView(ISavoItem savoItem, View convertView) {
        AbstractListItem listItem;
        // Recycling relies on the view types, so a reused row always matches the item's type.
        if (convertView instanceof AbstractListItem) {
            listItem = (AbstractListItem) convertView;
        } else {
            listItem = SavoListItemFactory.getListItemForType(savoItem, getCurrentActivity());
        }
        listItem.configureForItem(savoItem, SlideOutMenuItemType.UNKNOWN);
        return listItem;
    }

    private void onResultSelected(ISavoItem savoItem) {
        // The keypad is hidden before the detail opens.
        mSearchBar.hideKeypad();

        AnalyticsServiceManager.getInstance().send(AnalyticsDataFactory.createEventHit(
                AnalyticsEventCategory.SEARCH, AnalyticsEventActions.VIEWED_ASSET, null, 0));

        // Without a listener the tap is only counted for analytics.
        if (itemSelectListener != null) {
            itemSelectListener.onMasterItemSelected(savoItem);
        }
    }

    private void showStartMessage() {
        showView(MasterViewType.MASTER_MESSAGE_VIEW);
        savoMessageView.showMessage(getResources().getString(R.string.feedback_search_title),
                getResources().getString(R.string.feedback_search_description), R.drawable.search_blank);
    }

    private void showNoResultsMessage() {
        showView(MasterViewType.MASTER_MESSAGE_VIEW);
        savoMessageView.showMessage(getResources().getString(R.string.default_no_items_available_title),
                getResources().getString(R.string.default_no_items_available_description), R.drawable.search_blank);
    }

    private void showErrorMessage() {
        showView(MasterViewType.MASTER_MESSAGE_VIEW);
        if (mSavoError == SavoError.OFFLINE_ERROR) {
            savoMessageView.showMessage(SavoMessageView.MessageType.OFFLINE);
        } else {
            savoMessageView.showMessage(SavoMessageView.MessageType.ERROR);
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // UTF-8 is required on every Java platform, so the checked exception is declared but is
        // not expected for this charset. Spaces become "+": "a b" is sent as "a+b".
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Joins the non-empty values with ","; null when both are empty.
     */
    private static String joinValues(String first, String second) {
        // ("a", "") gives "a", ("", "b") gives "b", ("a", "b") gives "a,b", and two empty values
        // give null.
        first = emptyToNull(first);
        second = emptyToNull(second);
        if (first == null) {
            return second;
        }
        return second == null ? first : first + "," + second;
    }

    private AdapterView.OnItemClickListener mResultClickedHandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header and the loading row give no item.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof ISavoItem) {
                onResultSelected((ISavoItem) item);
            }
        }
    };

    private AdapterView.OnItemClickListener mPromotedItemClickedHandler = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The header list has no header rows of its own, so position indexes mPromotedItems
            // directly.
            onResultSelected(mPromotedItems.get(position));
        }
    };

    /**
     * Rows of the promoted results in the list header.
     */
    private class PromotedItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPromotedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPromotedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Same view types as the main list, so recycled rows match their item's type in both
            // lists.
            return ThingType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return mPromotedItems.get(position).getThingType().ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getListItemView(mPromotedItems.get(position), convertView);
        }
    }

    private class SearchApiDataSource implements ISavoAPIDataSource {

        /**
         * The page the call asks for, handed to the response handler so that addResults records
         * that page.
         */
        private final int page;
        private final boolean isPaging;

        public SearchApiDataSource(int page, boolean isPaging) {
            this.page = page;
            this.isPaging = isPaging;
        }

        @Override
        public RestClient getRestClient() {
            RestClient restClient = null;
            try {
                // The request is built when the call runs, so it uses the keyword and filters
                // current at that moment.
                restClient = getSearchRestClient(page);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return restClient;
        }

        @Override
        public Class getResponseClassType() {
            return SearchResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler() {
            // The first page and later pages are handled differently; see the two task classes.
            return isPaging ? new SearchPagingTask(page) : new SearchTask(page);
        }

        @Override
        public boolean returnRawData() {
            return false;
        }
    }

    /**
     * First page of a search: decides between the list and the empty or error message.
     */
    private class SearchTask implements IProcessResponse<SearchResults> {

        private final int page;

        public SearchTask(int page) {
            this.page = page;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void processResponse(SearchResults results) {
            // Cleared first, so loadMoreItems may ask for the next page once this one is in.
            mSearchApiDataSource = null;
            if (results != null) {
                // A null response adds nothing and ends in the no-results message.
                addResults(results, page);
            }

            // The response may arrive while the fragment is between activities; initialize then
            // shows what was kept.
            if (getActivity() == null) {
                return;
            }

            notifyListsChanged();
            // A page holding only promoted results still shows the content view.
            if (mCollection.isEmpty() && mPromotedItems.isEmpty()) {
                showNoResultsMessage();
            } else {
                showView(MasterFragment.MasterViewType.MASTER_CONTENT_VIEW);
                updateItemCounts();
            }
        }

        @Override
        public void processException(Exception exception) {
            // When the shared handler takes the exception, nothing else happens here.
            if (!SavoExceptionHandler.handleException(exception)) {
                mSearchApiDataSource = null;
                mSavoError = SavoError.API_ERROR;
                // Socket and unknown-host failures show the offline message; others show the
                // generic error.
                if (exception instanceof SocketException
                        || exception instanceof UnknownHostException) {
                    mSavoError = SavoError.OFFLINE_ERROR;
                }
                if (getActivity() != null) {
                    showErrorMessage();
                }
            }
        }
    }

    /**
     * Later pages only add to the lists; a failed page ends the paging quietly.
     */
    private class SearchPagingTask implements IProcessResponse<SearchResults> {

        private final int page;

        public SearchPagingTask(int page) {
            this.page = page;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void processResponse(SearchResults results) {
            mPagingApiDataSource = null;
            // Example: page 3 of a total of 80 comes back empty, so the cap is min(80, 75) = 75.
            // canLoadMoreData compares 75 < 75, which is false, and the loading row goes.
            if (results == null || !addResults(results, page)) {
                // Nothing more to load, so the loading row goes away.
                mTotalResults = Math.min(mTotalResults, mLastPage * PAGE_SIZE);
            }
            if (getActivity() != null) {
                notifyListsChanged();
                // Updating the counts also refreshes the header, since the results section can
                // only appear once a page has ordinary results.
                updateItemCounts();
            }
        }

        @Override
        public void processException(Exception exception) {
            // Cleared before the handler check, so loadMoreItems may ask again when the shared
            // handler took the exception.
            mPagingApiDataSource = null;
            if (!SavoExceptionHandler.handleException(exception)) {
                // Stops the loading row from asking for the failed page again and again.
                mTotalResults = Math.min(mTotalResults, mLastPage * PAGE_SIZE);
                if (getActivity() != null) {
                    notifyListsChanged();
                }
            }
        }
    }
}
