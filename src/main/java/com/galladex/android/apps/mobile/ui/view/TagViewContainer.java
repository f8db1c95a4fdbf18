package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.AssetType;
import com.galladex.android.apps.mobile.model.TagItem;
import com.galladex.android.apps.mobile.model.TagViewItemResults;
import com.galladex.android.apps.mobile.ui.TagItemView;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TagViewContainer extends LinearLayout implements View.OnClickListener {
	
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
	 * Recycler view
	 */
	private RecyclerView mRecyclerView = null;
	
	/**
	 * The data source for the container view
	 */
	private TagViewItemResults mDataSource = null;
	
	/**
	 * Simple view flipper to display different states
	 */
	private ViewFlipper mViewFlipper = null;
	
	/**
	 * The layout manager that drives the recycler view
	 */
	private LinearLayoutManager mLayoutManager = null;
	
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
	 * Pagination handler
	 */
	private IPaginationHandler mPaginationHandler = null;
	
	/**
	 * Tag items's click listener
	 */
	private ITagItemClickHandler mTagItemClickHandler = null;
	
	/**
	 * Is pagination allowed
	 */
	private boolean mAllowPagination = true;
	
	/**
	 * How many items have been skipped
	 */
	private int mSkippedItems = 0;
	
	/**
	 * Current orientation
	 */
	private int mCurrentOrientation = RecyclerView.HORIZONTAL;
	
	/*********************************************************************************************
	 * Inner Classes
	 ********************************************************************************************/
	/**
	 * Simple inner class as a view holder for the recycler view
	 */
	private class TagViewHolder extends RecyclerView.ViewHolder {
		
		public TagViewHolder(final TagItemView itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Simple adapter for the recycler view
	 */
	private class TagViewAdapter extends RecyclerView.Adapter<TagViewHolder> {

		@Override
		public TagViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			/**
			 * Need a fresh new instance of the item view every time. Recyler View does the internal
			 * optimisations based on the view height, width etc
			 */
			final TagItemView itemView = new TagItemView(getContext());
			itemView.setOnClickListener(TagViewContainer.this);
			
			final TagViewHolder viewHolder = new TagViewHolder(itemView);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final TagViewHolder holder, final int position) {
			final TagItemView itemView = (TagItemView) holder.itemView;
			
			/*
			 * We need to check if we have reached end of the list. We won't have that 
			 * information if the results were passed in aggregate from caller
			 */
			if(position < mDataSource.Items.size()) {
				/**
				 * Normal list item
				 */
				final TagItem tagGuideItem = mDataSource.Items.get(position);
				// valueOf throws for an asset type name not in AssetType; types not matched by the
				// switch leave the view unbound after hiding its loader.
				final AssetType assetType = AssetType.valueOf(tagGuideItem.AssetType);
				
				/**
				 * Inform the item view to hide the loading view
				 */
				itemView.hideLoadingView();
				
				switch(assetType) {
					case CustomPage:
						itemView.initCustomPage(tagGuideItem.CustomPage);
						break;
						
					case Document:
						itemView.initDocument(tagGuideItem.Document);
						break;
						
					case Post:
						itemView.initPost(tagGuideItem.Post);
						break;
						
					case User:
						itemView.initUser(tagGuideItem.User);
						break;
						
					case Question:
						itemView.initQuestion(tagGuideItem.Question);
						break;
				}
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
					// The busy check stops repeated binds of the loading row from starting
					// overlapping fetches.
					mPaginationHandler.fetchNewItems();
				}
			}
		}

		@Override
		public int getItemCount() {
			// Skipped custom pages are subtracted from totalResults so that filtered phone lists
			// can still reach the end and drop the loading row. Example: total 30 with 4 skipped
			// ends at 26 items.
			return mDataSource != null ? 
					(mAllowPagination ? 
							(mDataSource.Items.size() ==  (mDataSource.totalResults - mSkippedItems) ? 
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
	public TagViewContainer(final Context context, final int orientation) {
		super(context);

		init(orientation);
	}

	public TagViewContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(mCurrentOrientation);
	}

	public TagViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(mCurrentOrientation);
	}

	/*********************************************************************************************
	 * Methods 
	 ********************************************************************************************/
	/**
	 * Initialize the view associated with this view.
	 */
	private void init(final int orientation) {
		mCurrentOrientation = orientation;
		
		/**
		 * Inflate the contents for the container
		 */
		View.inflate(getContext(), R.layout.tag_view_container, this);
				
		/**
		 * Gain access to the reycler view
		 */
		mRecyclerView = (RecyclerView) findViewById(R.id.tagview_recycler);
		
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
	public void addToDataSource(TagViewItemResults dataSource) {
		
		if(mDataSource == null) {
			if(dataSource != null && dataSource.Items.size() > 0) {				
				mDataSource = new TagViewItemResults(filterOutCustomPageForPhone(dataSource.Items), dataSource.itemsPerPage, 
						dataSource.startPage, dataSource.totalResults);
				mRecyclerView.setAdapter(new TagViewAdapter());
				
				/**
				 * Create a spacing item decorator
				 */
				mGapItemDecoration = new GapItemDecoration(mGap);
				mRecyclerView.addItemDecoration(mGapItemDecoration);
				
				/**
				 * Display the items view
				 */
				mViewFlipper.setDisplayedChild(ContainerViewType.ITEMS_VIEW.ordinal());
			} else if(dataSource == null || dataSource.Items.size() <= 0) {
				showNoResultsView();
			}
		} else {
			if(dataSource != null && dataSource.Items.size() > 0) {
				mDataSource.Items.addAll(filterOutCustomPageForPhone(dataSource.Items));		
				mRecyclerView.getAdapter().notifyDataSetChanged();
			} else {
				//TODO: Fix this to not show the loader ever 	
				mDataSource = new TagViewItemResults(mDataSource.Items, mDataSource.itemsPerPage,
						mDataSource.startPage, mDataSource.Items.size() + mSkippedItems);
				mRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Add the set of items, keeping only the first ten and stopping pagination when the source is 10
	 */
	public void addToDataSource(TagViewItemResults dataSource, int addSource) {
		// A source of 10 keeps at most the first ten filtered items and turns pagination off
		// before they are added. Example: 14 filtered items become 10.
		if(10 == addSource) {
			ArrayList<TagItem> filteredList = filterOutCustomPageForPhone(dataSource.Items);
			ArrayList<TagItem> limitedList = new ArrayList<TagItem>();
			for(int itemCreator = 0; itemCreator < 10 && itemCreator < filteredList.size(); ++itemCreator) {
				limitedList.add(filteredList.get(itemCreator));
			}
			
			dataSource = new TagViewItemResults(limitedList, 
					dataSource.itemsPerPage, dataSource.startPage, dataSource.totalResults);
			mAllowPagination = false;
		}
		
		addToDataSource(dataSource);
	}
	
	/**
	 * Helper method to filter out custom pages
	 */
	private ArrayList<TagItem> filterOutCustomPageForPhone(final ArrayList<TagItem> listToFilter) {
		ArrayList<TagItem> filteredList = listToFilter;
		if(!SavoConf.isDeviceTablet) {
			filteredList = new ArrayList<TagItem>();
			for(final TagItem subItem : listToFilter) {
				
				AssetType assetType = AssetType.valueOf(subItem.AssetType);
				
				if(AssetType.CustomPage != assetType) {
					filteredList.add(subItem);
				} else {
					// Each skipped custom page is counted so getItemCount can lower its expected
					// total; the count is reset only when the data source is invalidated.
					++mSkippedItems;
				}
			}
		}
		return filteredList;
	}
	
	/**
	 * Invalidate all data associated with the current list
	 */
	public void invalidateDataSource() {
		showLoadingView();
		if(mDataSource != null) {
			mDataSource = null;
			// The skip count must be cleared with the list, or the next data set would subtract
			// pages skipped from an earlier one.
			mSkippedItems = 0;
			
			mRecyclerView.setAdapter(null);
			
			/**
			 * Remove item decoration
			 */
			mRecyclerView.removeItemDecoration(mGapItemDecoration);
		}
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
		noResultView.showMessage(getResources().getString(R.string.default_no_items_available_title),
				getResources().getString(R.string.default_no_items_available_description), R.drawable.tags_blank);
	}
	
	/**
	 * Handler to deal with failure for the API call.
	 */
	public void handlerAPIFailure(final Exception ex) {
		mViewFlipper.setDisplayedChild(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		final SavoMessageView errorView = (SavoMessageView) mViewFlipper
				.getChildAt(ContainerViewType.SAVO_MESSAGE_VIEW.ordinal());
		
		// Socket and unknown-host failures show the offline message; any other exception shows the
		// generic error, even when items were already loaded.
		if(ex instanceof SocketException || ex instanceof UnknownHostException) {
			errorView.showMessage(SavoMessageView.MessageType.OFFLINE);
		} else {
			errorView.showMessage(SavoMessageView.MessageType.ERROR);
		}
	}
	
	/**
	 * Method to help figure out how many items can be made available to the caller.
	 */
	public int getTotalAvailableItemsCount() {
		return mDataSource != null ? mDataSource.totalResults : 0;
	}
	
	@Override
	public void onClick(final View view) {
		/**
		 * Retreive the item clicked
		 */
		final int childPosition = mRecyclerView.getChildPosition(view);
		if(childPosition >= mDataSource.Items.size()) {
			return;
		}
		final TagItem selectedItem = mDataSource.Items.get(childPosition);
		
		try {
			mTagItemClickHandler.displayViewForTagItem(selectedItem);
			
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/*********************************************************************************************
	 * Setters 
	 ********************************************************************************************/
	public void setPaginationHandler(final IPaginationHandler paginationHandler) {
		mPaginationHandler = paginationHandler;
	}

	public void setTagItemClickHandler(final ITagItemClickHandler itemClickHandler) {
		mTagItemClickHandler = itemClickHandler;
	}
	
	/*********************************************************************************************
	 * Listener Interfaces
	 ********************************************************************************************/
	public interface IPaginationHandler {
		public void fetchNewItems();
		public boolean isFetchingNewItems();
	}
	
	public interface ITagItemClickHandler {
		public void displayViewForTagItem(final TagItem selectedItem);
	}

}
