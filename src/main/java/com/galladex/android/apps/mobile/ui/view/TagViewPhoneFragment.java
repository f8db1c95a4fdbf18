/*
 * Shows the items tagged with a chosen set of tags as a paged list, with a spinner that picks the
 * sort order ("view by"). The fragment arguments hold the tag list, the filter and the view-by
 * value. fetchTaggedItems reads them, builds a TagsApiDataSource and starts it through
 * SavoAPICallManager. TagViewTask then appends the results to the TagViewContainer, advances
 * mStartPage and writes the total into the spinner header. The container asks for later pages
 * through fetchNewItems and isFetchingNewItems, and a tapped item opens
 * AuxiliaryFullScreenActivity. mTagsApiDataSource is both the handle of the pending call and the
 * busy flag.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.AssetType;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.TagItem;
import com.galladex.android.apps.mobile.model.TagViewItemResults;
import com.galladex.android.apps.mobile.model.Tags;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The fragment is its own spinner listener, pagination handler and item-click handler for the
 * TagViewContainer it builds in onCreateView.
 */
public class TagViewPhoneFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        TagViewContainer.IPaginationHandler, TagViewContainer.ITagItemClickHandler {

    private final String TAGS_LIST = "TagsList";
    /**
     * ViewByAdapter sets this tag on every spinner TextView, and onItemSelected refetches only
     * when the selected view carries it.
     */
    private final String TAG_ITEM_VIEW_TAG = "ViewBy";

    /**
     * fetchTaggedItems overwrites this from the arguments before each request, and the request
     * builder iterates it to add one parameter per tag.
     */
    private ArrayList<Tags> mTagList = null;

    private Spinner mViewBySpinner = null;

    private TagViewContainer mTagViewContainer = null;

    /**
     * This is non-null only while a request is pending. It is the handle passed to stopAPI and the
     * flag read by isFetchingNewItems.
     */
    private ISavoAPIDataSource mTagsApiDataSource = null;

    private Bundle mBundle = null;
    /**
     * One-based page sent as startPage. It is reset to 1 for a new search and incremented after
     * each non-null response, so successive fetches request pages 1, 2, 3 and so on.
     */
    private int mStartPage = 1;

    public static final String PARAM_START_PAGE = "startPage";
    public static final String PARAM_ITEM_TYPE = "it";
    public static final String PARAM_VIEW_BY = "viewby";
    
    /**
     * Bundle keys. VIEW_BY holds a TagsViewBy wire value and FILTER holds the serialized Filter.
     */
    public static final String VIEW_BY = "ViewBy";
    public static final String FILTER = "ItemType";

    // Factory method to create this fragment.
    public static TagViewPhoneFragment newInstance(ArrayList<Tags> selectedTagsList,
            Filter selectedFilterItem) {
        TagViewPhoneFragment fragment = new TagViewPhoneFragment();
        // ALL_ITEMS passes "" rather than null, so setBundleArgs never reads the spinner, which
        // doesn't exist before onCreateView.
        fragment.setBundleArgs(selectedTagsList, selectedFilterItem,
                TagsViewBy.ALL_ITEMS.toString());
        return fragment;
    }

    /*
     * We will use this method to re-load this fragment with new tags and
     * filters as arguments
     */
    public void loadFragmentWithArguments(ArrayList<Tags> selectedTagsList,
            Filter selectedFilterItem, String viewBy, boolean reloadDataSource) {
        
        // Invalidating first keeps old pages from mixing with the new search. The header count
        // then shows the container's total after invalidation. This branch needs the spinner and
        // container, so it only works after onCreateView.
        if (reloadDataSource == true) {
            //This is a new valid search, reset the page 
            mStartPage = 1;
            //We are refreshing the data source, so invalidate the old one
            mTagViewContainer.invalidateDataSource();
            //Refresh the count in the spinner header view
            ViewByAdapter adapter = (ViewByAdapter) mViewBySpinner.getAdapter();
            adapter.setCount(mTagViewContainer.getTotalAvailableItemsCount());
        }
        
        // Without a reload the page counter is kept, so the fetch continues from the current
        // mStartPage.
        setBundleArgs(selectedTagsList, selectedFilterItem, viewBy);
        fetchTaggedItems();
    }

    // Store all the bundle arguments we receive.
    // This fragment will use these arguments while making
    // call to sepcific tags
    private void setBundleArgs(ArrayList<Tags> selectedTagsList, Filter selectedFilterItem,
            String viewBy) {
        // When arguments already exist, the tag list, filter and view-by stored in them are
        // updated. fetchTaggedItems then reads mTagList back from the bundle.
        Bundle bundle = getArguments();
        // With no arguments yet, a new bundle is filled and attached. Otherwise the existing
        // bundle is updated in place. A null viewBy falls back to the spinner position mapped
        // through TagsViewBy, for example position 2 gives MOST_POPULAR and "popular".
        if (null == bundle) {
            bundle = new Bundle();
            if (null == bundle.get(TAGS_LIST)) {
                mTagList = selectedTagsList;
                bundle.putSerializable(TAGS_LIST, selectedTagsList);
            }
            bundle.putSerializable(FILTER, selectedFilterItem);
            bundle.putString(VIEW_BY, (null == viewBy) ? TagsViewBy.values()[mViewBySpinner
                    .getSelectedItemPosition()].toString() : viewBy);
            setArguments(bundle);
        } else {
            mTagList = selectedTagsList;
            bundle.putSerializable(TAGS_LIST, selectedTagsList);
            bundle.putSerializable(FILTER, selectedFilterItem);
            bundle.putString(VIEW_BY, (null == viewBy) ? TagsViewBy.values()[mViewBySpinner
                    .getSelectedItemPosition()].toString() : viewBy);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the returned view is attached by the
        // fragment framework.
        LinearLayout fragmentContainer = (LinearLayout) inflater.inflate(
                R.layout.fragment_tag_view_phone, null);
        mViewBySpinner = (Spinner) fragmentContainer.findViewById(R.id.view_by_spinner);
        mViewBySpinner.setAdapter(new ViewByAdapter());
        mViewBySpinner.setOnItemSelectedListener(this);

        // The container is built in code and added into the tag_view_container slot, with this
        // fragment as both of its handlers.
        mTagViewContainer = new TagViewContainer(getActivity(), 1);
        mTagViewContainer.setPaginationHandler(this);
        mTagViewContainer.setTagItemClickHandler(this);
        ((LinearLayout) fragmentContainer.findViewById(R.id.tag_view_container))
                .addView(mTagViewContainer);

        return fragmentContainer;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The check limits refetching to spinner TextViews built by ViewByAdapter, whose tag is
        // always TAG_ITEM_VIEW_TAG.
        if (view instanceof TextView) {
            // This is the view which needs to be re-fetched
            if (view.getTag().equals(TAG_ITEM_VIEW_TAG)) {
                // A selection starts a fresh search: the stored filter is kept, view-by becomes
                // the chosen option, and reloadDataSource resets the page to 1. With no arguments
                // nothing is fetched.
                mBundle = getArguments();
                if (mBundle != null) {
                    loadFragmentWithArguments(mTagList, (Filter) mBundle.get(FILTER),
                            TagsViewBy.values()[position].toString(), true);
                }
                // Reset the count temporarily
                ViewByAdapter mAdapter = (ViewByAdapter) mViewBySpinner.getAdapter();
                // Zeroing after the reload shows the bare label until processResponse writes
                // response.totalResults.
                mAdapter.setCount(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The pending call is stopped through the call manager before the fragment goes away.
        if (mTagsApiDataSource != null) {
            SavoAPICallManager.getInstance().stopAPI(mTagsApiDataSource);
        }
        super.onDestroy();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // //////////////////// Pagination callback methods ////////////////////

    // DataSource to get tag-items from a particular tag
    private class TagsApiDataSource implements ISavoAPIDataSource {

        /**
         * The values are fixed at construction. mTagList and mStartPage are read from the fragment
         * when getRestClient runs.
         */
        private String itemType = null;
        private String viewBy = null;

        public TagsApiDataSource(String itemType, String viewBy) {
            this.itemType = itemType;
            this.viewBy = viewBy;
        }

         @Override
        public RestClient getRestClient() {
            RestClient restClient = null;
            try {
                // Any exception raised while building, including UnsupportedEncodingException from
                // encoding a tag name, is printed, and null is returned.
                restClient = getRestClientToFetchTaggedItems(itemType, viewBy);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return restClient;
        }

        @Override
        public Class<?> getResponseClassType() {
            // Each response is parsed into TagViewItemResults and handed to a fresh TagViewTask.
            return TagViewItemResults.class;
        }

         @Override
        public IProcessResponse<TagViewItemResults> getResponseHandler() {
            return new TagViewTask();
        }

        @Override
        public boolean returnRawData() {
            // false asks for the parsed object rather than raw data.
            return false;
        }
    }

    @Override
    public boolean isFetchingNewItems() {
        // A non-null data source means a request is pending. It is cleared in processResponse and
        // in processException.
        return mTagsApiDataSource != null;
    }

    @Override
    public void fetchNewItems() {
        // The container calls this for the next page. mStartPage was already advanced by the
        // previous response.
        fetchTaggedItems();
    }

    // //////////////////// Pagination callback methods ends
    // ////////////////////

    // //////////////////// Tag item click handler ////////////////////
    @Override
    public void displayViewForTagItem(TagItem cliketTagItem) {
        // The item is nested twice: under "savoItem" in a bundle, which itself sits in the intent
        // extra "fullScreenActivityBundle".
        Bundle args = new Bundle();

        Intent intent = new Intent(this.getActivity(), AuxiliaryFullScreenActivity.class);

        ISavoItem item = getSavoItem(cliketTagItem);

        args.putSerializable("savoItem", item);
        intent.putExtra("fullScreenActivityBundle", args);

        startActivity(intent);
    }

    private ISavoItem getSavoItem(TagItem tagItem) {
        // The AssetType string must match a constant name exactly. valueOf throws
        // IllegalArgumentException otherwise, and NullPointerException on null.
        AssetType assetType = AssetType.valueOf(tagItem.AssetType);
        ISavoItem intemObj = null;
        // Picks the TagItem field for the asset type. A constant without a case leaves null, and
        // that null is passed on.
        switch (assetType) {
            case CustomPage:
                intemObj = tagItem.CustomPage;
                break;
            case Document:
                intemObj = tagItem.Document;
                break;
            case Post:
                intemObj = tagItem.Post;
                break;
            case User:
                intemObj = tagItem.User;
                break;
            case Question:
                intemObj = tagItem.Question;
                break;
        }

        return intemObj;
    }

    // //////////////////// Tag item click handler ends
    // ////////////////////

    public void fetchTaggedItems() {
        Bundle bundle = getArguments();
        Filter selectedFilterItem = null;
        // "-1" means no item-type filter, and getRestClientToFetchTaggedItems omits the "it"
        // parameter for it.
        String itemType = "-1";

        // Cancel previous calls if any
        if (mTagsApiDataSource != null) {
            // Cancelling before replacing keeps at most one request pending, and the field always
            // refers to the latest one.
            SavoAPICallManager.getInstance().stopAPI(mTagsApiDataSource);
        }

        String viewBy = "";
        if (bundle != null) {
            // The tag list is re-read from the bundle, so the latest setBundleArgs call wins.
            mTagList = (ArrayList<Tags>) bundle.getSerializable(TAGS_LIST);
            selectedFilterItem = (Filter) bundle.getSerializable(FILTER);
            if (selectedFilterItem != null) {
                itemType = selectedFilterItem.value;
            }
            // A missing key yields null, while an absent bundle leaves "".
            viewBy = bundle.getString(VIEW_BY, null);
        }
        mTagsApiDataSource = new TagsApiDataSource(itemType, viewBy);
        SavoAPICallManager.getInstance().startAPI(mTagsApiDataSource);
    }

    private RestClient getRestClientToFetchTaggedItems(String itemType, String viewBy)
            throws UnsupportedEncodingException {
        String endpoint = "Tags/Assets";
        StringBuilder mEndpoint = new StringBuilder();
        mEndpoint.append("Tags/Assets");
        // Each tag name is URL-encoded and added as a parameter name with a null value.
        RestClient client = RestClientFactory.getApiRestClient(endpoint);

        for (int iCount = 0; (iCount < mTagList.size()); iCount++) {
            client.addParam(URLEncoder.encode(mTagList.get(iCount).Name, "UTF8"), null);
        }

        // Example: tags "red car" and "blue" with filter value "3", "popular" and page 2 give
        // "red+car", "blue", it=3, viewby=popular, startPage=2. With no filter, "it" is left out.
        if (!"-1".equalsIgnoreCase(itemType)) {
            client.addParam(PARAM_ITEM_TYPE, itemType);
        }
        client.addParam(PARAM_VIEW_BY, viewBy);
        client.addParam(PARAM_START_PAGE, Integer.toString(mStartPage));

        return client;
    }

     private class TagViewTask implements IProcessResponse<TagViewItemResults> {

        @Override
        public void onPreExecute() {
            // no-op
        }

         /**
          * The response goes to the container even when null, but only a non-null one advances the
          * page. Example: a first response with totalResults 40 sets mStartPage to 2 and the
          * header to "(40)".
          */
         @Override
        public void processResponse(TagViewItemResults response) {
            // Set the results on the container
            mTagViewContainer.addToDataSource(response);

            // Increment start page
            if (response != null) {
                mStartPage++;
                ViewByAdapter adapter = (ViewByAdapter) mViewBySpinner.getAdapter();
                adapter.setCount(response.totalResults);
            }

            // Clearing the field lets isFetchingNewItems report idle, so the container can ask for
            // the next page.
            mTagsApiDataSource = null;
        }

         @Override
        public void processException(Exception exception) {
            // The data source is cleared whether or not SavoExceptionHandler handles the exception,
            // so isFetchingNewItems turns false and a later page can be fetched.
            if (!SavoExceptionHandler.handleException(exception)) {
                mTagViewContainer.handlerAPIFailure(exception);
            }
            mTagsApiDataSource = null;
        }
    }

    // Adapter for the spinner which should display the
    // 'Show' options like: Highest Rated, Recent Updates, etc
    private class ViewByAdapter extends BaseAdapter {

        private String mViewByOptions[] = null;

        public ViewByAdapter() {
            mViewByOptions = getResources().getStringArray(R.array.tags_view_by_options);
        }

        @Override
        public int getCount() {
            return mViewByOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return mViewByOptions[position];
        }

        @Override
        public long getItemId(int position) {
            // Every option reports id 0; callers here use position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;

            if (convertView == null) {
                view = (TextView) View.inflate(TagViewPhoneFragment.this.getActivity(),
                        R.layout.tags_spinner_textview, null);
            } else {
                view = (TextView) convertView;
            }

            String countOfItems = "";
            // Only the selected position shows a count, taken from the container total. Example: a
            // total of 12 renders " (12) ", and zero or less renders no count.
            if (mViewBySpinner.getSelectedItemPosition() == position) {
                int totalAvailableItems = (mTagViewContainer.getTotalAvailableItemsCount() > 0) ? mTagViewContainer
                        .getTotalAvailableItemsCount() : 0;
                countOfItems = (totalAvailableItems > 0) ? String.format(" (%d) ",
                        totalAvailableItems) : "";
            }
            view.setText(String.format(mViewByOptions[position], countOfItems));

            view.setTag(TAG_ITEM_VIEW_TAG);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            RelativeLayout view = null;
            TextView optionField = null;

            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = (RelativeLayout) inflator.inflate(R.layout.tags_spinner_dropdown_view, null);
                optionField = (TextView) view.findViewById(R.id.title_text);
            } else {
                view = (RelativeLayout) convertView;
                optionField = (TextView) view.findViewById(R.id.title_text);
            }
            // Default to remove the check marks for all
            view.findViewById(R.id.checkmark).setVisibility(View.GONE);
            if (mViewBySpinner.getSelectedItemPosition() == position) {
                view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
            }
            // Dropdown rows are always formatted without a count.
            optionField.setText(String.format(mViewByOptions[position], ""));

            optionField.setTag(TAG_ITEM_VIEW_TAG);
            return view;
        }

        /**
         * Writes straight into the spinner's shown view instead of notifying a data change, so the
         * label updates at once. A count of zero or less shows the bare label.
         */
        public void setCount(int count) {
            TextView view = (TextView) mViewBySpinner.getSelectedView();
            int currentSelection = mViewBySpinner.getSelectedItemPosition();
            String countOfItems = (count > 0) ? String.format(" (%d) ", count) : "";
            view.setText(String.format(mViewByOptions[currentSelection], countOfItems));
        }
    }

    /**
     * toString returns the wire value sent as viewby, so ALL_ITEMS sends an empty value. Constant
     * order matters because positions map through values().
     */
    private enum TagsViewBy {
        ALL_ITEMS(""), HIGHEST_RATED("highestrated"), MOST_POPULAR("popular"), RECENT_UPDATES(
                "updated");

        private final String viewBy;

        private TagsViewBy(String opt) {
            viewBy = opt;
        }

        /**
         * Compares against the wire value, not the constant name, and returns false for null.
         */
        public boolean equalsViewByOption(String otherOptionName) {
            return (otherOptionName == null) ? false : viewBy.equals(otherOptionName);
        }

        @Override
        public String toString() {
            return viewBy;
        }

    }
}
