/*
 * Shows items that carry a given set of tags, fetched page by page from the "Tags/Assets" API into
 * a TagViewContainer, with a title naming the filter and the item count. newInstance stores the
 * tags, an item-type filter and an optional view-by sort in the arguments, and onCreateView builds
 * the container and starts the first fetch. fetchTaggedItems hands a TagsApiDataSource to
 * SavoAPICallManager; that source builds the request from the arguments and mStartPage, and its
 * TagViewTask feeds the results to the container, the count listener and the title. A non-null
 * mTagsApiDataSource marks a request in flight, which the container checks before asking for more
 * pages.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TagViewTabFragment extends Fragment implements TagViewContainer.IPaginationHandler, TagViewContainer.ITagItemClickHandler
{
    /**
     * Told the total number of items when the first page of results arrives; in top-10 mode this
     * is the size of that page rather than the server's total.
     */
    public interface TotalCountCallbackListener
    {
        public void totalItemsAvailable(int count);
    }

    private TextView mContainerTitle = null;
    private LinearLayout mContainer = null;
    private TagViewContainer mTagViewContainer = null;
    /**
     * Optional; when null the total count is not reported to anyone.
     */
    private TotalCountCallbackListener mCountCallbackListener = null;

    /**
     * Reloaded from the arguments on every fetch and read when the request is built, one query
     * parameter per tag name.
     */
    private ArrayList<Tags> mTagList = null;

    private static final String TAGS_LIST = "TAGS";
    private static final String ITEM_TYPE = "ItemType";
    private static final String VIEW_BY   = "ViewBy";
    private static final String TOP_10    = "Top10";

    /**
     * Sent as the count parameter when a view-by sort is given, and also stored under TOP_10,
     * which switches the fragment into top-10 mode.
     */
    private static final int mTop10Items  = 10;

    private final String PARAM_ITEM_TYPE = "it";
    private final String PARAM_VIEW_BY   = "viewby";
    private final String PARAM_START_PAGE = "startPage";
    private final String PARAM_COUNT      = "count";

    /**
     * Page number for the next request; reset to 1 in onCreateView and advanced after each
     * non-null response, so it assumes one request at a time.
     */
    private int mStartPage = 1;

    /**
     * Non-null only while a request is outstanding; cleared on a response, on an exception and in
     * onDestroyView.
     */
    private ISavoAPIDataSource mTagsApiDataSource = null;

    public static TagViewTabFragment newInstance(ArrayList<Tags> tags, String filterString, String view_by)
    {
        TagViewTabFragment fragment = new TagViewTabFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(TAGS_LIST, tags);

        bundle.putString(ITEM_TYPE, filterString);
        bundle.putString(VIEW_BY,   view_by );

        // TOP_10 is only stored along with a sort, so getInt(TOP_10) later returns 0 for plain
        // filtered lists and 10 for sorted ones.
        if(view_by != null)
            bundle.putInt(TOP_10,   mTop10Items );

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_tag_view, null);

        mContainerTitle = (TextView) view.findViewById(R.id.tag_view_container_title);
        mContainer      = (LinearLayout) view.findViewById(R.id.tag_view_container);

        // A recreated view starts again from the first page with an empty container.
        mStartPage = 1;
        mTagViewContainer = new TagViewContainer(getActivity(), 0);
        mTagViewContainer.setPaginationHandler(this);
        mTagViewContainer.setTagItemClickHandler(this);
        mContainer.addView(mTagViewContainer);

        // Shows the filter title with no count until the first page arrives, since a count of 0
        // formats as blank.
        setupContainerTitle(0);
        fetchTaggedItems();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Hands any outstanding request to the call manager to stop, and clears the field so
        // isFetchingNewItems reports false for a later view.
        if(mTagsApiDataSource != null)
            SavoAPICallManager.getInstance().stopAPI(mTagsApiDataSource);

        mTagsApiDataSource = null;
    }

    @Override
    public void fetchNewItems()
    {
        fetchTaggedItems();
    }

    @Override
    public boolean isFetchingNewItems()
    {
        return mTagsApiDataSource != null ? true : false;
    }

    @Override
    public void displayViewForTagItem(TagItem item)
    {
        Intent intent    = new Intent(getActivity(), AuxiliaryFullScreenActivity.class);
        final Bundle bundle = new Bundle();
        // The TagItem is unwrapped into the one ISavoItem field that matches its AssetType and
        // passed inside a nested bundle.
        bundle.putSerializable("savoItem", getSavoItem(item));
        intent.putExtra("fullScreenActivityBundle", bundle);

        startActivity(intent);
    }

    private ISavoItem getSavoItem(TagItem item)
    {
        // AssetType.valueOf needs item.AssetType to be an exact enum constant name; a constant not
        // handled by the switch leaves the result null.
        AssetType assetType = AssetType.valueOf(item.AssetType);
        ISavoItem savoItem  = null;

        switch(assetType)
        {
            case CustomPage:
                savoItem = item.CustomPage;
                break;
            case Document:
                savoItem = item.Document;
                break;
            case Post:
                savoItem = item.Post;
                break;
            case User:
                savoItem = item.User;
                break;
            case Question:
                savoItem = item.Question;
                break;
        }

        return savoItem;
    }

    public void setTotalAvailableItemsCountListener(TotalCountCallbackListener listener)
    {
        this.mCountCallbackListener = listener;
    }

    /**
     * Each call rebuilds the data source from the current arguments; with no arguments the item
     * type stays "-1" and viewBy stays empty.
     */
    public void fetchTaggedItems()
    {
        String itemType = "-1";
        String viewBy   = "";

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            mTagList = (ArrayList<Tags>) bundle.getSerializable(TAGS_LIST);
            itemType = bundle.getString(ITEM_TYPE, null);
            viewBy   = bundle.getString(VIEW_BY  , null);
        }

        // The page number is not captured here; it is read from mStartPage when getRestClient
        // builds the request.
        mTagsApiDataSource = new TagsApiDataSource(itemType, viewBy);

        SavoAPICallManager.getInstance().startAPI(mTagsApiDataSource);
    }

    private class TagViewTask implements IProcessResponse<TagViewItemResults>
    {
        @Override
        public void processResponse(TagViewItemResults results)
        {
            int totalItemsCount = 0;

            // Only the first page, while the container still reports zero items, decides the
            // total; later pages pass 0 as totalItemsCount to addToDataSource.
            if(mTagViewContainer.getTotalAvailableItemsCount() == 0 && results != null)
            {
                Bundle bundle = getArguments();

                // Plain filtered lists use the server's totalResults; top-10 lists count the items
                // returned, so 7 items give a total of 7 even if totalResults is larger.
                if(bundle.getInt(TOP_10) == 0)
                    totalItemsCount = results.totalResults;
                else
                    totalItemsCount = results.Items.size();

                if(mCountCallbackListener != null)
                    mCountCallbackListener.totalItemsAvailable(totalItemsCount);
            }

            mTagViewContainer.addToDataSource(results, totalItemsCount);


            // Clearing the request here lets the container's pagination ask for the next page.
            mTagsApiDataSource = null;

            Bundle bundle = getArguments();

            // A null response does not advance the page, so the next fetch asks for the same page
            // number again.
            if(results != null)
                mStartPage++;

            // With view-by "popular" and 10 items returned, the title becomes the most-popular
            // string plus " (10) "; plain lists show the container's running total instead.
            if(bundle.getInt(TOP_10) == 0)
                setupContainerTitle(mTagViewContainer.getTotalAvailableItemsCount());
            else if(results != null)
                setupContainerTitle(results.Items.size());

            return;
        }

        @Override
        public void processException(Exception exception)
        {
            // The request is cleared whether or not the shared handler consumes the exception, so
            // isFetchingNewItems turns false and a later page can be fetched.
            if(!SavoExceptionHandler.handleException(exception))
            {
                mTagViewContainer.handlerAPIFailure(exception);
            }

            mTagsApiDataSource = null;

            return;
        }

        @Override
        public void onPreExecute()
        {

        }
    }

    private class TagsApiDataSource implements ISavoAPIDataSource
    {
        String itemType = null;
        String viewBy   = null;

        public TagsApiDataSource(String it, String vb)
        {
            this.itemType = it;
            this.viewBy = vb;
        }

        @Override
        public RestClient getRestClient()
        {
            // Any exception while building the request, such as an encoding failure, is printed
            // and null is returned in place of a client.
            RestClient client = null;

            try
            {
                client = getRestClientToFetchTaggedItems(itemType, viewBy );
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return client;
        }

        @Override
        public Class getResponseClassType()
        {
            return TagViewItemResults.class;
        }

        @Override
        public IProcessResponse getResponseHandler()
        {
            return new TagViewTask();
        }

        @Override
        public boolean returnRawData()
        {
            return false;
        }
    }

    /**
     * Picks the title by the item-type argument first, and by the view-by argument only when no
     * item type was given; values not listed leave the title unchanged.
     */
    private void setupContainerTitle(int totalItems)
    {
        Bundle bundle = getArguments();
        if(bundle == null)
            return;

        if(bundle.getString(ITEM_TYPE) != null)
        {
            String itemType = bundle.getString(ITEM_TYPE);

            switch(itemType)
            {
                case "4":
                {
                    mContainerTitle.setText(getResources().getString(R.string.filter_posts) + getFormattedCountString(totalItems));
                }
                break;

                case "2":
                {
                    mContainerTitle.setText(getResources().getString(R.string.filter_documents) + getFormattedCountString(totalItems));
                }
                break;

                case "32":
                {
                    mContainerTitle.setText(getResources().getString(R.string.filter_users) + getFormattedCountString(totalItems));
                }
                break;

                case "1":
                {
                    mContainerTitle.setText(getResources().getString(R.string.filter_custom_pages) + getFormattedCountString(totalItems));
                }
                break;

                case "524288":
                {
                    mContainerTitle.setText(getResources().getString(R.string.filter_questions) + getFormattedCountString(totalItems));
                }
                break;
            }
        }
        else if(bundle.getString(VIEW_BY) != null)
        {
            String sortBy   = bundle.getString(VIEW_BY);

            switch(sortBy)
            {
                case "highestrated":
                {
                    mContainerTitle.setText(getResources().getString(R.string.top_10_highest_rated) + getFormattedCountString(totalItems));
                }
                break;

                case "popular":
                {
                    mContainerTitle.setText(getResources().getString(R.string.top_10_most_popular) + getFormattedCountString(totalItems));
                }
                break;

                case "updated":
                {
                    mContainerTitle.setText(getResources().getString(R.string.top_10_recently_updated) + getFormattedCountString(totalItems));
                }
            }
        }

    }

    /**
     * Wraps a positive count in parentheses with a space on each side, so 12 gives " (12) "; zero
     * or a negative count gives two spaces.
     */
    private String getFormattedCountString(int count)
    {
        return String.format(" %s ", count > 0 ? "(" + count + ")" : "");
    }

    /**
     * Builds the "Tags/Assets" request: each tag name URL-encoded as a parameter with a null
     * value, then the item type, then the sort and a fixed count of 10 when a sort is given, and
     * last the page number.
     */
    private RestClient getRestClientToFetchTaggedItems(String filterItem, String sortBy) throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Tags/Assets");

        RestClient restClient = RestClientFactory.getApiRestClient(builder.toString());

        // mTagList must be non-null here; fetchTaggedItems loads it from the arguments before the
        // request is started.
        for(int i = 0; i < mTagList.size(); i++)
            restClient.addParam(URLEncoder.encode(mTagList.get(i).Name,"UTF8"), null);

        restClient.addParam(PARAM_ITEM_TYPE  , filterItem );

        if(sortBy != null)
        {
            restClient.addParam(PARAM_VIEW_BY, sortBy );
            restClient.addParam(PARAM_COUNT, Integer.toString(mTop10Items));
        }


        restClient.addParam(PARAM_START_PAGE , Integer.toString(mStartPage));

        return restClient;
    }
}
