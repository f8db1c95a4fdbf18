package com.galladex.android.apps.mobile.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.api.modelmapper.SubscriptionsItemMapper;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.SubscriptionItems;
import com.galladex.android.apps.mobile.model.SubscriptionResults;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.MainActivityBaseFragment;
import com.galladex.android.apps.mobile.ui.view.SubscriptionsContainer;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.util.ArrayList;

/***
 * 
 * Main Subscriptions fragment for users
 *
 */
public class SubscriptionsPhoneFragment extends MainActivityBaseFragment implements AdapterView.OnItemSelectedListener, SubscriptionsContainer.IPaginationHandler, SubscriptionsContainer.ISubscriptionsItemClickHandler {
	
	private final String TAGS_FILTER_FRAGMENT = "FilterDialogFragment";
	private final static String FILTER = "ItemType";
	private static final String ACTION_TYPE = "ActionType";
	private static final String PARAM_ITEM_TYPE = "it";
	private static final String PARAM_ACTION_TYPE = "actionType";
	private static final String PARAM_START_PAGE = "startPage";

	private Spinner mActionTypeSpinner = null;
	private SubscriptionsContainer mSubscriptionsContainer = null;
	private final String SUBSCRIPTION_SPINNER_TAG = "ActionType";
	
	// Keeps track of all of the possible filter options
	private ArrayList<Filter> mFilterOptions = null;
	private Filter mSelectedFilter = null;
	private int mStartPage = 1;
	
	private ISavoAPIDataSource mSubscriptionsApiDataSource = null;
	
    /**
     * newInstance constructor for creating fragment with arguments
     * @return A new instance of fragment SubscriptionsPhoneFragment.
     */
    public static SubscriptionsPhoneFragment newInstance() {
    	SubscriptionsPhoneFragment fragment = new SubscriptionsPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    
	/***
	 * Creates the view of the fragment.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_subscriptions_phone, container, false);
		// Get the drop down layout
		mActionTypeSpinner = (Spinner) rootView.findViewById(R.id.action_type_spinner);
		mActionTypeSpinner.setAdapter(new ActionTypeAdapter());
		mActionTypeSpinner.setOnItemSelectedListener(this);
		
		// Set up the container for the subscriptions
		mSubscriptionsContainer = new SubscriptionsContainer(getActivity(), 1);
		mSubscriptionsContainer.setPaginationHandler(this);
		mSubscriptionsContainer.setSubscriptionsItemClickHandler(this);

		// Add the container to the root view
		LinearLayout scrollView = (LinearLayout) rootView.findViewById(R.id.subscriptions_container);
		scrollView.addView(mSubscriptionsContainer);
		// This must run before setBundleArgs, which reads mFilterOptions.get(0) when no filter is
		// stored yet.
		mFilterOptions = getAvailableFilterOptions();
		
		// Process Bundle arguments if any exists
		Bundle bundle = this.getArguments();
        if (bundle != null) {
        	// The default action list matches SubscriptionsActionType.NEW_ITEMS.
        	setBundleArgs((Filter)bundle.getSerializable(FILTER), bundle.getString(ACTION_TYPE, "402,502,602,1105"));
        }
		setupActionBar();
	    return rootView;	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		// This is required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	/***
	 * Save any arguments needed to store the fragments state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(outState);
	}
	
	/***
	 * Stop running tasks associated with this Fragment
	 */
	@Override
	public void onDestroy() {	
		if (mSubscriptionsApiDataSource != null) {
			// Stopping the pending call keeps its response from reaching a destroyed fragment's
			// views.
			SavoAPICallManager.getInstance().stopAPI(mSubscriptionsApiDataSource);
		}
		super.onDestroy();
	}
	
	/***
	 * Sets up Bundle arguments for the current instance of the fragment.
	 * @param filter The filter selected for the subscriptions fragment
	 * @param actionType The action type for the subscriptions fragment
	 */
	private void setBundleArgs(Filter filter, String actionType) {
		Bundle bundle = this.getArguments();
        if (bundle != null) {
        	Filter filterArg = (Filter)bundle.getSerializable(FILTER);
        	if(filterArg == null){
        		// The first option, "All", is the default filter.
        		filterArg = mFilterOptions.get(0);
        	}
        	
        	bundle.putSerializable(FILTER, filter == null ? filterArg : filter);
        	// A null or empty actionType keeps the stored value, or else the NEW_ITEMS list.
        	bundle.putString(ACTION_TYPE, (actionType == null || actionType.isEmpty()) ? bundle.getString(ACTION_TYPE, "402,502,602,1105") : actionType );
        }
	}
	
	/***
	 * Stores the given arguments and fetches the subscribed items for them,
	 * optionally starting again from the first page.
	 */
	private void loadFragmentWithArguments (Filter filter, String actionType, boolean resetPageCount) {
		if(resetPageCount)
        {
            // Reset page numbers
            mStartPage = 1;

            // Invalidate Subscriptions container DataSource
            mSubscriptionsContainer.invalidateDataSource();

            // Update the total results count shown in the spinner
            ((ActionTypeAdapter)mActionTypeSpinner.getAdapter()).setCount(mSubscriptionsContainer.getTotalAvailableItemsCount());
        }
		
		
		// Store the arguments in the fragment's bundle
		setBundleArgs(filter, actionType);
		
		// Update Subscriptions list
		fetchSubscribedItems();
	}	
	
	/***
	 * Set up the actionbar menus or any other items custom for this fragment
	 */
	private void setupActionBar () {
		ActionBar actionBar = getActivity().getActionBar();
		if(actionBar != null){

			actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			// Set the custom view
		    actionBar.setCustomView(R.layout.subscriptions_header);
		}
	}
	
	
	/***
	 * Returns the full list of available filter options
	 */
	private ArrayList<Filter> getAvailableFilterOptions()
	{
		// Keeps track of all of the possible filter options
		ArrayList<Filter> availableFilters = mFilterOptions;
		
		// The list is built only once. Later calls return the same instance, so the isChecked
		// flags changed in selectedFilters persist.
		if ( availableFilters == null )
		{
			// Create a list of possible filter options
			availableFilters = new ArrayList<Filter>();
			// The "All" option's value joins the values of the five single-type options below. It
			// must stay at index 0, because index 0 is used as the default and as the checked
			// option before any selection.
			availableFilters.add(new Filter(getResources().getString(R.string.filter_all), "2,4,8192,32,64,524288", -1, true));
			availableFilters.add(new Filter(getResources().getString(R.string.filter_documents), "2", -1,false));
			availableFilters.add(new Filter(getResources().getString(R.string.filter_libraries), "8192",-1,false));
			availableFilters.add(new Filter(getResources().getString(R.string.filter_users), "32", -1, false));
			availableFilters.add(new Filter(getResources().getString(R.string.filter_tags), "64",-1, false));
			availableFilters.add(new Filter(getResources().getString(R.string.filter_questions), "524288",-1, false));
		}
		
		return availableFilters;
	}
	/***
	 * Inflate the menu options
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
    
		// The subscriptions menu is left out while the drawer is open.
		if (!SavoConf.IS_DRAWER_OPEN) {
			inflater.inflate(R.menu.menu_subscriptions_view, menu);
		}
    }
    
	
	/***
	 * Handles clicks to any of the menu items (which show through the Actionbar)
	 */
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean clickHandled = false;
				
		switch (item.getItemId()){
		case (R.id.menu_tag_filter):
			showFilterScreen();
			clickHandled = true;
			break;
		case (R.id.menu_tag_app_info):
			launchAppInfo();
			clickHandled = true;
			break;
		case (android.R.id.home):
			// Up navigation pops this fragment from the back stack instead of starting a new
			// screen.
			getFragmentManager().popBackStack();
			clickHandled = true;
			break;
		default:
			break;
		}
		
		return clickHandled;
	}
	
	
	/***
	 * Show the App Info Fragment screen
	 */
	private void launchAppInfo(){
		// Show the AppInfo from right side of the screen
		Intent myIntent = new Intent (getActivity(), SlidingOverlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fragmentClassName", AppInfoFragment.class);
		myIntent.putExtra("slidingOverlayActivityBundle", bundle);
		startActivity(myIntent);
		// Passing 0 and 0 turns off the activity transition animation.
		getActivity().overridePendingTransition( 0, 0);
	}
	
	
	/***
	 * Show the Filter Options Screen
	 */
	public void showFilterScreen () {
		// Show the Filter dialog with list options
		Intent myIntent = new Intent (getActivity(), TagsSubscriptionsFilterDialogActivity.class);
		myIntent.putExtra("filter_options_array", mFilterOptions);
		myIntent.putExtra("fragment_title", getResources().getString(R.string.filter_screen_title_subscriptions));
		// Request code 1 is checked again in onActivityResult.
		startActivityForResult(myIntent, DialogFragmentReplicaActivity.REQUEST_CODE);
	}
	
	/***
	 *  Get the results from the Activity that was started for a result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the one used in showFilterScreen. Only result code 1 applies a
		// selection.
		if(DialogFragmentReplicaActivity.REQUEST_CODE == requestCode ){
			if(TagsSubscriptionsFilterDialogActivity.RESULT_CODE == resultCode){
				ArrayList<Filter> selectedFilters = (ArrayList<Filter>) data.getSerializableExtra("filter_options_array");
				
				selectedFilters(selectedFilters);
			}
		}
	}
	
	
	/***
	 * Retrieves more items to be added to the subscribed items container.
	 */
	@Override
	public void fetchNewItems() {
		fetchSubscribedItems();
		
	}
	
	
	/***
	 * Returns true if we are fetching new items, otherwise false.
	 */
	@Override
	public boolean isFetchingNewItems() {
		// A non-null data source marks a request in flight. It is cleared in processResponse and
		// in processException.
		return (mSubscriptionsApiDataSource != null);
	}
	
	
	/***
	 * Retrieves the full view for the clicked item.
	 */
	@Override
	public void displayViewForSubscribedItem(SubscriptionItems item) {
		// Display the Full screen Activity with the mapped item
		Intent myIntent = new Intent (getActivity(), AuxiliaryFullScreenActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("savoItem", SubscriptionsItemMapper.mapSubscriptionsItem(item));
		myIntent.putExtra("fullScreenActivityBundle",bundle);
		startActivity(myIntent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter tags every view it builds with SUBSCRIPTION_SPINNER_TAG, and only those
		// selections reload the list. The position indexes SubscriptionsActionType.values(), so
		// the enum order must match the order of R.array.subscriptions_action_type.
		if(view instanceof TextView && view.getTag().equals(SUBSCRIPTION_SPINNER_TAG) ){
			// User has selected the different action type options.
			Bundle bundle = this.getArguments();
	        if (bundle != null) {
	        	// The enum's toString() returns its API code list, so position 1 sends
	        	// "403,503,603,1107" as the new action type. The filter already stored in the
	        	// arguments is kept.
	        	loadFragmentWithArguments((Filter)bundle.get(FILTER), SubscriptionsActionType.values()[position].toString(), true);
	        }
	        
	        ((ActionTypeAdapter)mActionTypeSpinner.getAdapter()).setCount(0);
		}
		
	}

	
	/***
	 * Retrieves the subscribed items from the API and displays them in the list.
	 */
	public void fetchSubscribedItems() {
		String itemType = null;
		String actionType = null;
		Bundle bundle = this.getArguments();
		
		// The previous call is stopped before a new one starts, so only one response at a time
		// adds to the container and advances mStartPage.
		if (mSubscriptionsApiDataSource != null) {
			SavoAPICallManager.getInstance().stopAPI(mSubscriptionsApiDataSource);
		}
		
		if (bundle != null) {
			// This expects a non-null FILTER in the arguments. setBundleArgs falls back to
			// mFilterOptions.get(0) whenever the arguments exist.
			itemType = ((Filter)bundle.getSerializable(FILTER)).value;
			actionType = bundle.getString(ACTION_TYPE, null);
		} else {
			itemType = "2,4,8192,32,64,524288";
			actionType = "402,502,602,1105";
		}
		
		// The data source keeps the item and action types passed here. The page number is read
		// later, when getRestClient() builds the request.
		mSubscriptionsApiDataSource = new SubscriptionsApiDataSource(itemType, actionType);
		SavoAPICallManager.getInstance().startAPI(mSubscriptionsApiDataSource);
	}
	
	
	/***
	 * This method creates a rest client object that can be used by the 
 	 * SubscriptionsApiDataSource 
	 *
	 */
	private RestClient getRestClientForSubscriptions(String itemType, String actionType) {
		RestClient restClient = RestClientFactory.getApiRestClient("users/@me/Subscriptions");
		restClient.addParam(PARAM_ITEM_TYPE, (itemType == null) ? "2,4,8192,32,64,524288" : itemType);
		restClient.addParam(PARAM_ACTION_TYPE, (actionType == null) ? "402,502,602,1105" : actionType);
		restClient.addParam(PARAM_START_PAGE, Integer.toString(mStartPage));
		
		return restClient;
	}
	
	
	/***
	 * Applies the filters selected in the filter screen and fetches the matching items
	 */
	public void selectedFilters(ArrayList<Filter> selectedFilters)
	{
		if ( selectedFilters == null || selectedFilters.size() <= 0){
			// No selected filters to sort by do nothing
			return;
		}

		// Update the mFilterOptions
		if(mSelectedFilter == null){
			// While no filter has been chosen, "All" is the checked option, so its check is
			// cleared here.
			mFilterOptions.get(0).isChecked = false;
		}else{
			for(Filter filter : mFilterOptions){
				// Options are matched by title, not by identity, because the filters come back
				// from the dialog as deserialized copies.
				if(filter.title.equals(mSelectedFilter.title)){
					filter.isChecked = false;	
				}
			}
		}
		
		// Only the first returned filter is applied.
		mSelectedFilter = selectedFilters.get(0);
		// A new filter restarts paging, so the first page of the new results is requested.
		mStartPage = 1;

		for(Filter filter : mFilterOptions){
			if(filter.title.equals(mSelectedFilter.title)){
				filter.isChecked = true;
				// The current action type is passed through so that only the filter changes.
				setBundleArgs(filter, getArguments().getString(ACTION_TYPE));
				break;
			}
		}
		
		// Update the subscribed item lists 
		((ActionTypeAdapter)mActionTypeSpinner.getAdapter()).notifyDataSetChanged();
		// Invalidate the previous data source
		mSubscriptionsContainer.invalidateDataSource();
		// Fetch new subscriptions
		fetchSubscribedItems();
	}
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public void totalAvailableItemsCount(int totalItemsCount) {
		
	}
	/***
	 * 
	 *Subscriptions Data Source for Fetching the Subscriptions items through the API
	 */
	private class SubscriptionsApiDataSource implements ISavoAPIDataSource {
		
		String itemType = null;
		String actionType = null;
		public SubscriptionsApiDataSource(String itemType, String actionType) {
			this.itemType = itemType;
			this.actionType = actionType;
		}
		
		
		/** 
		 * Get the {@link RestClient} for this data source.
		 * @return {@link RestClient}
		 */
		@Override
		public RestClient getRestClient() {
			// The client is built on demand, so startPage is the value of mStartPage at call time,
			// not when this source was created.
			return getRestClientForSubscriptions(itemType, actionType);
		}

		/** 
		 * Get the expected response type {@link Class}
		 * @return Response type {@link Class}
		 */
		@Override
		public Class getResponseClassType() {
			return SubscriptionResults.class;
		}

		@Override
		public IProcessResponse getResponseHandler() {
			return new SubscriptionsTask();
		}

		@Override
		public boolean returnRawData() {
			return false;
		}
	}
	
	/***
	 * Handles the responses of the Subscriptions API calls.
	 *
	 */
	private class SubscriptionsTask implements IProcessResponse<SubscriptionResults> {
		
		@Override
		public void processResponse(SubscriptionResults subscriptionResults) {
			// Add results to the container
			mSubscriptionsContainer.addToDataSource(subscriptionResults);
			
			if (subscriptionResults != null) {
				// The page advances only for a non-null result, so after page 1 arrives the next
				// fetch asks for startPage=2. A null result leaves the page unchanged, and the
				// same page is requested again.
				++mStartPage;
				((ActionTypeAdapter)mActionTypeSpinner.getAdapter()).setCount(subscriptionResults.totalResults);
			}
			
			mSubscriptionsApiDataSource = null;
		}

		@Override
		public void processException(Exception e) {
			if (!SavoExceptionHandler.handleException(e)) {
				mSubscriptionsContainer.handlerAPIFailure(e);
			}
			mSubscriptionsApiDataSource = null;
		}


		@Override
		public void onPreExecute() {
			return;
		}
	}
	
	/***
	 * Action types shown in the spinner
	 */
	private enum SubscriptionsActionType {
		NEW_ITEMS("402,502,602,1105"),
		MODIFIED_ITEMS("403,503,603,1107"),
		COMMENTS("309"),
		TAG_ACTIVITY("104,305");

		private final String actionType;
		
		private SubscriptionsActionType(String actionType) {
			this.actionType = actionType;
		}
		
		public boolean equalsActionType(String otherActionType) {
			// A null code list never matches.
			return (otherActionType == null) ? false : actionType.equals(otherActionType);
		}
		
		/**
		 * toString returns the comma-separated API code list, not the constant name, and that
		 * value is sent as the actionType parameter.
		 */
		public String toString() {
			return this.actionType;
		}
	}
	
	private class ActionTypeAdapter extends BaseAdapter {
		private String[] mActionTypes = null;
		
		public ActionTypeAdapter() {
			mActionTypes = getResources().getStringArray(R.array.subscriptions_action_type);
		}
		
		@Override
		public int getCount() {
			return mActionTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return mActionTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = null;
			
			if (convertView == null) {
				item = (TextView)View.inflate(getActivity(), R.layout.subscriptions_spinner_textview, null);	
			} else {
				item = (TextView)convertView;
			}

			// Process the item view
			String display = "";
			int totalResults = 0;

			if(mActionTypeSpinner.getSelectedItemPosition() == position){
				// Negative container counts are treated as 0, so no count is shown for them.
				totalResults = mSubscriptionsContainer.getTotalAvailableItemsCount() > 0 ? mSubscriptionsContainer.getTotalAvailableItemsCount() : 0;
				// For example, 12 results give " (12) ", which goes into the entry's format
				// placeholder. A zero count adds nothing.
				display = totalResults > 0 ? String.format(" (%d) ", totalResults) : "";
			}
			// Each string-array entry is a format string that takes one string argument: the count
			// text.
			item.setText(String.format(mActionTypes[position], display));
			// The tag is what lets onItemSelected accept the selection.
			item.setTag(SUBSCRIPTION_SPINNER_TAG);
			return item;
		}
		
		@Override
		public View getDropDownView (int position, View convertView, ViewGroup parent) {
			RelativeLayout dropDownView = null;
			TextView item = null;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				dropDownView = (RelativeLayout)inflater.inflate(R.layout.subscriptions_spinner_dropdown_view, null);
				item = (TextView) dropDownView.findViewById(R.id.title_text);	
			} else {
				dropDownView = (RelativeLayout) convertView;
				item = (TextView) dropDownView.findViewById(R.id.title_text);	
			}
			
			// The checkmark is hidden first because a recycled row may still show it from an
			// earlier position.
			dropDownView.findViewById(R.id.checkmark).setVisibility(View.GONE);
			
			// Set the checkmark and the selected option from the list
			if(mActionTypeSpinner.getSelectedItemPosition() == position)
			{
				dropDownView.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
			}
			
			// Process the item view
			String display = "";	
			// Drop-down rows always show the entry without a count.
			item.setText(String.format(mActionTypes[position], display));
			item.setTag(SUBSCRIPTION_SPINNER_TAG);
			
			return dropDownView;
		}

		public void setCount(int totalResults) {
			// Only the collapsed selected view is updated directly, so the count appears without
			// rebuilding the adapter.
			TextView item = (TextView)mActionTypeSpinner.getSelectedView();
			int position = mActionTypeSpinner.getSelectedItemPosition();

			// The rule matches getView: a zero or negative total shows no count text.
			String display = totalResults > 0 ? String.format(" (%d) ", totalResults) : "";	
			item.setText(String.format(mActionTypes[position], display));
		}
	}
}
