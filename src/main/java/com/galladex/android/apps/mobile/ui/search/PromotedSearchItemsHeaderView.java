package com.galladex.android.apps.mobile.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

/**
 * Container View representing the list header for Promoted Items and Search result list items
 */
public class PromotedSearchItemsHeaderView extends RelativeLayout {
	
	/**
	 * Header height in dp; multiplied by screen density to get pixels.
	 */
	private static final int SEARCH_HEADER_SIZE = 30;
	
	TextView promotedItesmHeaderText = null;
	ListView promotedItemsList = null;
	TextView searchItesmHeaderText = null;

	private View promotedResultsSection = null;
	
	public PromotedSearchItemsHeaderView(Context context) {
		super(context);
		init();
	}

	public PromotedSearchItemsHeaderView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public PromotedSearchItemsHeaderView(Context context,
			AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	/**
	 * Called from every constructor, so the child views exist before any show, hide or scale call.
	 */
	public void init() {
		inflate(getContext(), R.layout.view_promoted_items_header, this);
		this.promotedItesmHeaderText = (TextView) findViewById(R.id.promotedItemsCountText);
		this.promotedItemsList = (ListView) findViewById(R.id.promotedItemsListView);
		this.searchItesmHeaderText = (TextView) findViewById(R.id.searchItemsCountText);
		this.promotedResultsSection = findViewById(R.id.promotedResultsSection);
	}

	/**
	 * Hides the promoted results section
	 */
	public void hidePromotedSearchResultsSection() {
		this.promotedResultsSection.setVisibility(View.GONE);
	}
	
	/**
	 * For received promoted results, show promoted results section 
	 */
	public void showPromotedSearchResultsSection() {
		this.promotedResultsSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the search results header
	 */
	public void hideSearchResultsSection() {
		this.searchItesmHeaderText.setVisibility(View.GONE);
	}
	
	/**
	 * For received search results, show search results section 
	 */
	public void showSearchResultsSection() {
		this.searchItesmHeaderText.setVisibility(View.VISIBLE);
	}

	/**
	 * Resize the PromotedItemsListView depending on number of items
	 * 
	 * @param promotedResultsCount number of promoted items shown
	 */
	public void scaleViewForItemCount(int promotedResultsCount) {

		float listItemHeight = getResources().getDimension(R.dimen.list_item_height);
		float density = getResources().getDisplayMetrics().density;
		float devider = (1 * density);
		
		// With zero items the divider term goes negative, so the height falls just below the
		// header height.
		float coefficient = promotedResultsCount * listItemHeight
				+ devider * (promotedResultsCount - 1);
		
		float headerHeight = SEARCH_HEADER_SIZE * density;
		
		float height = headerHeight + coefficient;
		
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
		this.promotedItemsList.setLayoutParams(listParams);	
		this.promotedItemsList.requestLayout();
	}		

}
