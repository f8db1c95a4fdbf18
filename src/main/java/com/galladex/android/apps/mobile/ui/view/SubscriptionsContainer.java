package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.AnalyticsDataFactory;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventActions;
import com.galladex.android.apps.mobile.analytics.AnalyticsEventCategory;
import com.galladex.android.apps.mobile.analytics.AnalyticsServiceManager;
import com.galladex.android.apps.mobile.analytics.IAnalyticsDataModel;
import com.galladex.android.apps.mobile.model.SubscriptionItems;
import com.galladex.android.apps.mobile.model.SubscriptionResults;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.SubscriptionsItemView;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SubscriptionsContainer extends LinearLayout implements View.OnClickListener {
	
	/*********************************************************************************************
	 * Constants 
	 ********************************************************************************************/
	public static final String DATA_SOURCE = "DATA_SOURCE";
	
	public static final String WAS_LOADING = "WAS_LOADING";

	/*********************************************************************************************
	 * Enumerations
	 ********************************************************************************************/	
	private enum ContainerViewType {
		LOADING_VIEW,
		ITEMS_VIEW,
		SAVO_MESSAGE_VIEW,
	}
	
	/*********************************************************************************************
	 * Member Variables 
	 ********************************************************************************************/
	/**
	 * Views to display different states to the user
	 */
	private RecyclerView mRecyclerView = null;
	
	/**
	 * The layout manager that drives the recycler view
	 */
	private LinearLayoutManager mLayoutManager = null;
	
	/**
	 * Simple view flipper to display different states
	 */
	private ViewFlipper mViewFlipper = null;
	
	/**
	 * The data source for the container view
	 */
	private SubscriptionResults mDataSource = null;
	
	/**
	 * The gap to set around each item within the recycler view
	 * TODO : Fix this static value
	 */
	private final int mGap = 20;
	
	/**
	 * Reference to the gap item decoration
	 */
	private GapItemDecoration mGapItemDecoration = null;
	
	/**
	 * Is pagination allowed
	 */
	private boolean mAllowPagination = true;
	
	/**
	 * Pagination handler
	 */
	private IPaginationHandler mPaginationHandler = null;
	
	/**
	 * Subscription items's click listener
	 */
	private ISubscriptionsItemClickHandler mSubscriptionsItemClickHandler = null;
	
	/**
	 * Current orientation
	 */
	private int mCurrentOrientation = RecyclerView.HORIZONTAL;
	
	/**
	 * Was loading data before state change
	 */
	private boolean wasLoading = false;
	
	/*********************************************************************************************
	 * Inner Classes
	 ********************************************************************************************/
	/**
	 * Simple inner class as a view holder for the recycler view
	 */
	private class SubscriptionsViewHolder extends RecyclerView.ViewHolder {
		
		public SubscriptionsViewHolder(final SubscriptionsItemView itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Simple adapter for the recycler view
	 */
	private class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsViewHolder> {
		@Override
		public SubscriptionsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			/**
			 * Need a fresh new instance of the item view every time. Recyler View does the internal
			 * optimisations based on the view height, width etc
			 */
			final SubscriptionsItemView itemView = new SubscriptionsItemView(getContext());
			itemView.setOnClickListener(SubscriptionsContainer.this);
			
			final SubscriptionsViewHolder vh = new SubscriptionsViewHolder(itemView);
			
			return vh;
		}

		@Override
		public void onBindViewHolder(final SubscriptionsViewHolder holder, final int position) {
			// A position equal to the loaded item count can only be the extra loading row added by
			// getItemCount, so binding it both shows the spinner and asks for the next page.
			final SubscriptionsItemView itemView = (SubscriptionsItemView) holder.itemView;
			
			/*
			 * We need to check if we have reached end of the list. We won't have that 
			 * information if the results were passed in aggregate from caller
			 */
			if(position != mDataSource.Items.size()) {
				/**
				 * Inform the item view to hide the loading view
				 */
				itemView.hideLoadingView();
				
				/**
				 * Normal list item
				 */
				final SubscriptionItems subscribedItem = mDataSource.Items.get(position);
				itemView.initialise(subscribedItem);
				
			} else {
				/**
				 * Inform the item view to show the loading view
				 */
				itemView.showLoadingView();
				
				/**
				 * Initiate a request by the view to get more items, however, if the list is full then the
				 * loading view will never show up as we haven't created a last item in the adapters 
				 * list of items.
				 */
				if(!mPaginationHandler.isFetchingNewItems()) {
					// The busy check keeps repeated binds of the loading row from firing
					// overlapping page requests; a pagination handler must be set before any list
					// is shown, or this call throws.
					mPaginationHandler.fetchNewItems();
				}
			}
		}

		@Override
		public int getItemCount() {
			// The count is one more than the loaded items while pagination is allowed and not
			// every result has arrived, so the extra last row becomes the loading cell. Example:
			// 20 of 45 loaded gives 21 rows, 45 of 45 gives 45, and a null data source gives 0.
			return mDataSource != null ? 
					(mAllowPagination ? 
							(mDataSource.Items.size() ==  mDataSource.totalResults ? 
									mDataSource.Items.size() : mDataSource.Items.size() + 1) : 
										mDataSource.Items.size()) : 0;
		}
	}
	
	/**
	 * Decoration class enabling spacing around each item in the recycler view
	 */
	private class GapItemDecoration extends RecyclerView.ItemDecoration {
		private int gap = 0;
		
		public GapItemDecoration(final int gap) {
			super();
			this.gap = gap;
		}

		@Override
		public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {

			if(SavoConf.isDeviceTablet) {
				// The first item gets a leading gap and every item a trailing gap, so the spacing
				// between items equals one gap rather than two. Tablets space items horizontally
				// and phones vertically.
				if(parent.getChildPosition(view) == 0) {
					outRect.left = gap;
				}
				outRect.right = gap;
			} else {
				if(parent.getChildPosition(view) == 0) {
					outRect.top = gap;
				}
				outRect.bottom = gap;
			}
		}
	}
	
	/*********************************************************************************************
	 * Constructors 
	 ********************************************************************************************/
	public SubscriptionsContainer(final Context context, final int orientation) {
		super(context);
		init(orientation);
	}

	public SubscriptionsContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(mCurrentOrientation);
	}

	public SubscriptionsContainer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(mCurrentOrientation);
	}

	/*********************************************************************************************
	 * Methods 
	 ********************************************************************************************/
	/**
	 * Initialise the view associated with this view.
	 */
	private void init(final int orientation) {
		mCurrentOrientation = orientation;
		
		/**
		 * Inflate the contents for the container
		 */
		View.inflate(getContext(), R.layout.subscriptions_container, this);
		
		/**
		 * Gain access to the reycler view
		 */
		mRecyclerView = (RecyclerView) findViewById(R.id.subscriptions_recycler_view);
		
		/**
		 * Lay the list out in the requested orientation
		 */
		mLayoutManager = new LinearLayoutManager(getContext());
		mLayoutManager.setOrientation(mCurrentOrientation);
		
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		
		/**
		 * Gain access to the view flipper
		 */
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
	}
	
	/**
	 * Add the set of items to the collection
	 */
	public void addToDataSource(final SubscriptionResults dataSource) {
		
		if(mDataSource == null) {
			if(dataSource != null && dataSource.Items.size() > 0) {
				if(dataSource.Items.size() > 0) {
					// On phones custom pages are filtered out, so the stored list can be shorter
					// than totalResults; the count check in getItemCount then keeps returning one
					// extra loading row.
					mDataSource = new SubscriptionResults(filterOutCustomPageForPhone(dataSource.Items), 
							dataSource.itemsPerPage, dataSource.startPage, dataSource.totalResults);
					
					// The adapter and decoration are only attached when the first non-empty page
					// arrives; invalidateDataSource removes both so they are never doubled.
					mRecyclerView.setAdapter(new SubscriptionsAdapter());
					
					/**
					 * Create a spacing item decorator
					 */
					mGapItemDecoration = new GapItemDecoration(mGap);
					mRecyclerView.addItemDecoration(mGapItemDecoration);
					
					/**
					 * Display the items view
					 */
					mViewFlipper.setDisplayedChild(ContainerViewType.ITEMS_VIEW.ordinal());
				}
			} else {
				// A first page that is null or empty shows the no-results message instead of the
				// list.
				showNoResultsView();
			}
		} else {
			// Later pages are appended to the list already held; an empty or null page stops
			// pagination so the loading row goes away on the next refresh.
			if(dataSource != null && dataSource.Items.size() > 0) {
				mDataSource.Items.addAll(filterOutCustomPageForPhone(dataSource.Items));
				
				mRecyclerView.getAdapter().notifyDataSetChanged();
			} else {
				/**
				 * Don't allow pagination any longer
				 */
				mAllowPagination = false;
				mRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Helper method to filter out custom pages
	 */
	private ArrayList<SubscriptionItems> filterOutCustomPageForPhone(final ArrayList<SubscriptionItems> listToFilter) {
		ArrayList<SubscriptionItems> filteredList = listToFilter;
		if(!SavoConf.isDeviceTablet) {
			filteredList = new ArrayList<SubscriptionItems>();
			for(final SubscriptionItems subItem : listToFilter) {
				if(ThingType.CUSTOM_PAGE != subItem.getActionTakenThingType()) {
					// Items whose action type is a custom page are dropped on phones only; on
					// tablets the same list instance is returned unfiltered.
					filteredList.add(subItem);
				}
			}
		}
		return filteredList;
	}
	
	/**
	 * Invalidate all data associated with the current list
	 */
	public void invalidateDataSource() {
		// The loading view is shown even when there is no data, and pagination is reset so the
		// next first page can page again.
		showLoadingView();
		if(mDataSource != null) {
			mDataSource = null;
			mRecyclerView.setAdapter(null);
			
			/**
			 * Remove item decoration
			 */
			mRecyclerView.removeItemDecoration(mGapItemDecoration);
			
			/**
			 * Reset pagination
			 */
			mAllowPagination = true;
		}
	}
	
	/**
	 * Check if loading view was being displayed by this view
	 */
	public boolean wasLoadingData() {
		return wasLoading;
	}
	
	/**
	 * Display the loading view
	 */
	public void showLoadingView() {
		mViewFlipper.setDisplayedChild(ContainerViewType.LOADING_VIEW.ordinal());
	}
	
	/**
	 * Displays the no results view
	 */
	private void showNoResultsView() {
		mViewFlipper.setDisplayedChild(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		final SavoMessageView noResultView = (SavoMessageView) mViewFlipper
				.getChildAt(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		noResultView.showMessage(
				getResources().getString(R.string.subscriptions_no_results_title),
				Html.fromHtml(getResources().getString(R.string.subscriptions_no_results_description)), 
				R.drawable.subscriptions_blank);
	}
	
	/**
	 * Handler to deal with failure for the API call.
	 */
	public void handlerAPIFailure(final Exception ex) {
		mViewFlipper.setDisplayedChild(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		final SavoMessageView errorView = (SavoMessageView) mViewFlipper
				.getChildAt(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		
		// Without loaded items the whole container shows an offline or error message; with items,
		// the failure stops pagination and the list is shown again.
		if(mDataSource == null) {
			if(ex instanceof SocketException || ex instanceof UnknownHostException) {
				errorView.showMessage(SavoMessageView.MessageType.OFFLINE);
			} else {
				errorView.showMessage(SavoMessageView.MessageType.ERROR);
			}
		} else {				
			/**
			 * Unable to fetch more items, so show last item's appearance
			 */
			mRecyclerView.getAdapter().notifyDataSetChanged();
			
			/**
			 * Display back the items view
			 */
			mViewFlipper.setDisplayedChild(ContainerViewType.ITEMS_VIEW.ordinal());
			
			/**
			 * Don't allow pagination any longer
			 */
			mAllowPagination = false;
		}
	}
	
	/**
	 * Method to help figure out how many items can be made available to the caller.
	 */
	public int getTotalAvailableItemsCount() {
		// Reports totalResults only once at least one item is loaded, otherwise zero.
		return mDataSource != null && mDataSource.Items.size() > 0 ? mDataSource.totalResults : 0;
	}
	
	@Override
	public void onClick(final View view) {
		/**
		 * Retrieve the item clicked
		 */
		final int childPosition = mRecyclerView.getChildPosition(view);
		if(childPosition >= mDataSource.Items.size()) {
			return;
		}
		final SubscriptionItems selectedItem = mDataSource.Items.get(childPosition);
		
		try {
			final IAnalyticsDataModel dataModel = AnalyticsDataFactory
					.createEventHit(AnalyticsEventCategory.SUBSCRIPTION, 
							AnalyticsEventActions.NAVIGATE_TO, 
							selectedItem.getActionTakenThingType().toString(), 
							0);
			// The analytics event and the click handler share one try block, so a failure in
			// either is only printed and the click goes unhandled.
			AnalyticsServiceManager.getInstance().send(dataModel);
			
			mSubscriptionsItemClickHandler.displayViewForSubscribedItem(selectedItem);
			
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*********************************************************************************************
	 * Overriden methods
	 ********************************************************************************************/
	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		
		if(mDataSource != null) {
			bundle.putSerializable(DATA_SOURCE, mDataSource);
		}
		// The loading state is saved so a restored container can tell, through wasLoadingData,
		// that a request was still in flight.
		bundle.putBoolean(WAS_LOADING, mViewFlipper.getDisplayedChild() == ContainerViewType.LOADING_VIEW.ordinal());

		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if(state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			
			super.onRestoreInstanceState(bundle.getParcelable("SUPER"));

			wasLoading = bundle.getBoolean(WAS_LOADING, false);
			// The saved list is fed back through addToDataSource, which sets up the adapter again;
			// a missing list shows the no-results view.
			addToDataSource((SubscriptionResults) bundle.getSerializable(DATA_SOURCE));
			
			/**
			 * Send the feedback to the pagination handler
			 */
			mPaginationHandler.totalAvailableItemsCount(getTotalAvailableItemsCount());
		} else {
			super.onRestoreInstanceState(state);
		}
	}
	
	/*********************************************************************************************
	 * Setters 
	 ********************************************************************************************/
	public void setPaginationHandler(final IPaginationHandler paginationHandler) {
		mPaginationHandler = paginationHandler;
	}
	
	public void setSubscriptionsItemClickHandler(final ISubscriptionsItemClickHandler itemClickHandler) {
		mSubscriptionsItemClickHandler = itemClickHandler;
	}
	
	/*********************************************************************************************
	 * Listener Interfaces
	 ********************************************************************************************/
	public interface ISubscriptionsItemClickHandler {
		public void displayViewForSubscribedItem(final SubscriptionItems selectedItem);
	}
	
	/*********************************************************************************************
	 * Listener Interfaces
	 ********************************************************************************************/
	public interface IPaginationHandler {
		public void fetchNewItems();
		public boolean isFetchingNewItems();
		public void totalAvailableItemsCount(final int count);
	}
}
