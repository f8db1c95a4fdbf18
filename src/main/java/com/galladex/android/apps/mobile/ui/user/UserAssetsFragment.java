/*
 * Shows a paged list of the documents belonging to the user whose id comes in the "User_Id"
 * argument, fetched from the search API. On first creation one request for page 1 goes through
 * SavoAPICallManager, and UserDocumentTask fills mCollection, records the total and flips the
 * ViewFlipper to content or message. The endless adapter then requests further pages, raising
 * mPageIndex before each, and UserDocumentsPagingTask appends those results. mCollection,
 * mTotalResults and mPageIndex are shared by the fragment and its inner classes, and the first two
 * are saved and restored through the instance state bundle.
 */
package com.galladex.android.apps.mobile.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.adapter.EndlessListAdapter;
import com.galladex.android.apps.mobile.api.modelmapper.SearchResultsMapper;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.SearchResults;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.listitems.DownloadListItem;

import java.util.ArrayList;
import java.util.Collection;

public class UserAssetsFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Bundle keys for the total result count and the loaded item list kept across recreation.
	 */
	private static final String KEY_TOTAL_RESULTS = "total_results", KEY_USER_DOCS = "user_docs";
	private String mUserId;

	private final int[] IMAGE_RESOURCE_ID = new int[] {R.id.asset_icon};

	private ViewFlipper viewFlipper = null;
	private ListView assetListView = null;
	private SavoMessageView savoMessageView = null;
	private UserAssetsEndlessListAdapter listAdapter = null;
	private TextView assetCountText = null;

	private int mTotalResults = 0;
	/**
	 * One-based page number sent as startPage; loadMoreData increments it before the request is
	 * built, so the first paging call asks for page 2.
	 */
	private int mPageIndex = 1;

	private ISavoAPIDataSource userApiDataSource = null;

	/**
	 * Loaded items, also the list the adapter is built on; it is null until the first fetch
	 * starts, and the casts to ArrayList elsewhere rely on it holding an ArrayList.
	 */
	protected Collection mCollection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "User_Id" leaves mUserId null, and getUserDocuments then starts no request.
		mUserId = getArguments().getString("User_Id");

		// A restored instance reuses the saved total and items instead of fetching again.
		if(savedInstanceState != null){
			mTotalResults = savedInstanceState.getInt(KEY_TOTAL_RESULTS);
			mCollection = (ArrayList)savedInstanceState.getSerializable(KEY_USER_DOCS);
		}else{
			getUserDocuments();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_TOTAL_RESULTS, mTotalResults);
		// A null collection is stored as null and comes back as null on restore.
		outState.putSerializable(KEY_USER_DOCS, (ArrayList)mCollection);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ViewFlipper is the root view, and its child order must match the UserAssetsViewType
		// ordinals.
		viewFlipper = (ViewFlipper) inflater.inflate(R.layout.fragment_user_assets, container, false);

		initViews();

		return viewFlipper;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes mCollection directly, so the adapter's rows must follow the list's
		// order.
		ISavoItem savoItem = ((ArrayList<ISavoItem>) mCollection).get(position);
		Intent intent = new Intent(getActivity(), AuxiliaryFullScreenActivity.class);
		Bundle bundle = new Bundle();

		bundle.putSerializable("savoItem", savoItem);
		intent.putExtra("fullScreenActivityBundle", bundle);

		startActivity(intent);
	}

	private void initViews() {
		assetListView = (ListView) viewFlipper.findViewById(R.id.user_assets_list);
		savoMessageView = (SavoMessageView)viewFlipper.findViewById(R.id.savo_message_view);
		// The message view is preset to the blank-list text and image, so showing it needs no
		// further setup.
		savoMessageView.showMessage(getResources().getString(R.string.user_assets_blank_title), null, R.drawable.user_assets_blank);
		assetCountText = (TextView)viewFlipper.findViewById(R.id.user_assets_count);

		setAssetCountText();

		// The adapter is built once and reused when the view is recreated; new items reach it
		// through notifyDataSetChanged.
		if(listAdapter == null){
			listAdapter = new UserAssetsEndlessListAdapter(mCollection);
		}

		assetListView.setAdapter(listAdapter);
		assetListView.setOnItemClickListener(this);

		// Picks the visible child: loading while the first request is still running, content when
		// items exist, otherwise the blank message.
		if(userApiDataSource!=null && SavoAPICallManager.getInstance().getTaskStatus(userApiDataSource) == AsyncTask.Status.RUNNING){
			showView(UserAssetsViewType.ASSETS_LOADING_VIEW);
		}else if(mCollection!=null && mCollection.size() > 0){
			showView(UserAssetsViewType.ASSETS_CONTENT_VIEW);
		}else{
			showView(UserAssetsViewType.ASSETS_MESSAGE_VIEW);
		}
	}

	@Override
	public void onDestroy() {

		// Stop the pending REST API call.
		if (userApiDataSource != null){
			SavoAPICallManager.getInstance().stopAPI(userApiDataSource);
		}

		super.onDestroy();
	}

	private void getUserDocuments(){
		// Get the user documents only once.
		if(mUserId != null && mCollection == null){
			// Setting an empty list before the request is what stops a second fetch and gives the
			// adapter a non-null list to wrap.
			mCollection = new ArrayList<ISavoItem>();		
			userApiDataSource = new UserApiDataSource();
			SavoAPICallManager.getInstance().startAPI(userApiDataSource);
		}
	}

	/**
	 * Builds the search request for page mPageIndex, so the page asked for depends on that field's
	 * value when getRestClient is called.
	 */
	private RestClient getUserDocumentsRestClient(){
		RestClient restClient = RestClientFactory.getApiRestClient("search");
		restClient.addParam("it", "8,3,4&ft=ppt,doc,pdf,xls,other,mmaudio,mmvideo,mmflash");
		restClient.addParam("u", mUserId);
		// Page size of 25: for example, 60 total results take pages 1, 2 and 3.
		restClient.addParam("count", "25");
		restClient.addParam("startPage", Integer.toString(mPageIndex));

		return restClient;
	}

	private void setAssetCountText(){
		// Num of user assets.
		if(mTotalResults > 0){
			Resources resources = getResources();
			String assetCountString = resources.getQuantityString(R.plurals.user_assets_count, mTotalResults, mTotalResults);
			assetCountText.setText(assetCountString);
		}
	}

	private void showView(UserAssetsViewType viewType){
		// The enum ordinal is used as the child index, so reordering the enum changes which view
		// shows.
		viewFlipper.setDisplayedChild(viewType.ordinal());
	}

	/**
	 * Order must match the children of fragment_user_assets: content, loading, message.
	 */
	private enum UserAssetsViewType{
		ASSETS_CONTENT_VIEW,
		ASSETS_LOADING_VIEW,
		ASSETS_MESSAGE_VIEW
	}

	/**
	 * Data source for the first page, whose response goes to UserDocumentTask.
	 */
	private class UserApiDataSource implements ISavoAPIDataSource{

		@Override
		public RestClient getRestClient() {
			return getUserDocumentsRestClient();
		}

		@Override
		public Class getResponseClassType() {
			return SearchResults.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new UserDocumentTask();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}

	}

	private class UserDocumentTask implements IProcessResponse<SearchResults>{

		@Override
		public void processResponse(SearchResults response) {

			// Content is shown only when items exist and the total is positive; a null response or
			// a zero total shows the blank message.
			if(response != null && response.Items != null && response.totalResults > 0){
				showView(UserAssetsViewType.ASSETS_CONTENT_VIEW);
				// The total drives both the count text and when the adapter stops loading more.
				mTotalResults = response.totalResults;

				ArrayList<ISavoItem> assets = SearchResultsMapper.mapSearchItemsToSavoItem(response);
				if(mCollection==null){
					mCollection = assets;
				}else{
					mCollection.addAll(assets);
				}
				setAssetCountText();
				// Tells the adapter the shared list grew so the rows are redrawn.
				listAdapter.notifyDataSetChanged();
			}else{
				showView(UserAssetsViewType.ASSETS_MESSAGE_VIEW);
			}
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void processException(Exception e) {
			// If the handler can not process the exception,
			// then there is no choice but use the message view for empty data.
			if(!SavoExceptionHandler.handleException(e)){
				showView(UserAssetsViewType.ASSETS_MESSAGE_VIEW);
			}
		}
	}

	private class UserDocumentsPagingTask implements IProcessResponse<SearchResults>{

		/**
		 * Appends a later page to mCollection and refreshes the list, without switching views.
		 */
		@Override
		public void processResponse(SearchResults response) {
			if(mCollection == null){
				mCollection = SearchResultsMapper.mapSearchItemsToSavoItem(response);
			}else{
				mCollection.addAll(SearchResultsMapper.mapSearchItemsToSavoItem(response));
				mTotalResults = response.totalResults;
			}
			listAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void processException(Exception e) {
			// A failed page steps the index back, so the next load asks for it again.
			mPageIndex--;
			SavoExceptionHandler.handleException(e);
		}
	}

	/**
	 * Adapter over mCollection that supplies the EndlessListAdapter hooks for rows and paging.
	 */
	private class UserAssetsEndlessListAdapter extends EndlessListAdapter {

		public UserAssetsEndlessListAdapter(Collection dataList){
			super(dataList);
		}

		@Override
		protected void loadMoreData() {

			// Requests another page only while fewer items are loaded than the total: 25 of 60
			// loaded asks for page 2, 60 of 60 asks nothing.
			if(mCollection.size() < mTotalResults){
				mPageIndex++;

				// A fresh data source per page, whose response goes to the paging handler instead
				// of the first-page one.
				ISavoAPIDataSource userApiDataSource = new ISavoAPIDataSource() {

					@Override
					public RestClient getRestClient() {
						return getUserDocumentsRestClient();
					}

					@Override
					public Class getResponseClassType() {
						return SearchResults.class;
					}

					@Override
					public IProcessResponse getResponseHandler() {
						return new UserDocumentsPagingTask();
					}

					@Override
					public boolean returnRawData() {
						return false;
					}
				};

				SavoAPICallManager.getInstance().startAPI(userApiDataSource);
			}
		}

		@Override
		protected View getContentView(int position, View convertView, ViewGroup parent) {
			ISavoItem savoItem = ((ArrayList<ISavoItem>)mCollection).get(position);

			// A recycled view is reused only if it is a DownloadListItem; anything else is
			// replaced.
			if(convertView == null || !(convertView instanceof DownloadListItem)){
				convertView = new DownloadListItem(getActivity());
			}

			((DownloadListItem)convertView).configureForItem(savoItem, SlideOutMenuItemType.UNKNOWN);

			return convertView;
		}

		@Override
		protected Context getContext() {
			Context context = null;

			// When nested in another fragment, the context comes from the parent fragment's
			// activity.
			if(getParentFragment() == null){
				context = getActivity();
			}else{
				context = getParentFragment().getActivity();
			}

			return context;
		}

		@Override
		protected boolean canLoadMore() {

			boolean canLoadMore = true;

			// Loading more is allowed while mCollection is null and stops once its size reaches
			// the total; an empty list with a total of zero stops at once.
			if(mCollection != null && mCollection.size() >= mTotalResults) {
				canLoadMore = false;
			}

			return canLoadMore;
		}

		@Override
		protected int getContentViewType(int position) {
			return 1;
		}

		@Override
		protected int getContentViewTypeCount() {
			return 1;
		}
	}
}
