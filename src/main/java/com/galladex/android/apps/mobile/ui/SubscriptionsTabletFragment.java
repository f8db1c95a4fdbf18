/*
 * Builds four child fragments, one per action type list, into fixed containers, and keeps a single
 * filter for all of them. The chosen Filter lives in the fragment arguments, so it survives
 * recreation; getSelectedFilter falls back to "All" and stores it. On a fresh host,
 * onActivityCreated adds the children and onStart asks them to fetch once their views exist. The
 * filter dialog's result updates the checked option, stores the new filter and makes every child
 * fetch again.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.MainActivityBaseFragment;
import com.galladex.android.apps.mobile.ui.view.SubscriptionsChildTabFragment;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.util.ArrayList;

/***
 * 
 * Tablet subscriptions: the four action types (new, modified, comments, tag activity) one above
 * the other, each a SubscriptionsChildTabFragment with its own horizontal, paged list. The filter
 * menu narrows all four to one kind of followed item.
 *
 */
public class SubscriptionsTabletFragment extends MainActivityBaseFragment {

	private static final String FILTER = "ItemType";
	/**
	 * Matched in onActivityResult, so only the filter dialog's result is read.
	 */
	private static final int FILTER_REQUEST_CODE = 1;

	/**
	 * The item types of "All": every type the child fragments ask for by default, custom pages
	 * included, as tablets show them.
	 */
	private static final String ALL_ITEM_TYPES = "1,2,4,8192,32,64,524288";

	/**
	 * Action type lists of the rows, in display order; they must match the cases of
	 * SubscriptionsChildTabFragment.setupContainerTitle.
	 */
	private static final String[] ACTION_TYPES = { "402,502,602,1105", "403,503,603,1107", "309", "104,305" };
	/**
	 * Parallel to ACTION_TYPES: row i uses ACTION_TYPES[i] in CONTAINER_IDS[i]. Both loops run
	 * over ACTION_TYPES.length, so the arrays must keep the same length and order.
	 */
	private static final int[] CONTAINER_IDS = { R.id.subscriptions_new_items_container,
			R.id.subscriptions_modified_items_container, R.id.subscriptions_comments_container,
			R.id.subscriptions_tag_activity_container };
	/**
	 * Tags are this prefix plus the row index, e.g. "SubscriptionsChildTab2" for the comments row,
	 * which is how applyFilterToChildren finds each child.
	 */
	private static final String CHILD_TAG_PREFIX = "SubscriptionsChildTab";

	/**
	 * Built in onCreateView and passed to the dialog; onActivityResult updates its checks so the
	 * dialog opens on the current choice.
	 */
	private ArrayList<Filter> mFilterOptions = null;
	/**
	 * Set when the children were just added, and cleared in onStart after their first fetch
	 * request.
	 */
	private boolean mIsFirstFetchPending = false;

	/**
	 * newInstance constructor for creating fragment with arguments
	 * @return A new instance of fragment SubscriptionsTabletFragment.
	 */
	public static SubscriptionsTabletFragment newInstance() {
		SubscriptionsTabletFragment fragment = new SubscriptionsTabletFragment();
		// An empty bundle, so getArguments is never null when getSelectedFilter stores the filter.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_subscriptions_tablet, container, false);
		// Checks the option whose title matches the stored filter.
		mFilterOptions = getAvailableFilterOptions(getSelectedFilter());
		setupActionBar();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On recreation the child fragments come back through the child fragment manager with
		// their own lists; only a new host adds them and starts their first fetch.
		FragmentManager childFragmentManager = getChildFragmentManager();
		// The first row's tag stands for all four, since they are added in one transaction.
		if (childFragmentManager.findFragmentByTag(CHILD_TAG_PREFIX + 0) == null) {
			FragmentTransaction transaction = childFragmentManager.beginTransaction();
			for (int index = 0; index < ACTION_TYPES.length; index++) {
				// Each child gets the current filter's item types and its row's action types;
				// replace empties the container first.
				transaction.replace(CONTAINER_IDS[index],
						SubscriptionsChildTabFragment.newInstance(getSelectedFilter().value, ACTION_TYPES[index]),
						CHILD_TAG_PREFIX + index);
			}
			// commit is asynchronous, so the children may not exist yet when this returns.
			transaction.commit();
			// The children get their views only after this, so onStart asks them to fetch.
			mIsFirstFetchPending = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mIsFirstFetchPending) {
			mIsFirstFetchPending = false;
			// applyFilterToChildren skips any child still without a view, so a child not ready
			// here is not asked.
			applyFilterToChildren(getSelectedFilter());
		}
	}

	/***
	 * Set up the actionbar: the subscriptions title with the drawer indicator
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.subscriptions_header);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The subscriptions menu is left out while the drawer is open.
		if (!SavoConf.IS_DRAWER_OPEN) {
			inflater.inflate(R.menu.menu_subscriptions_view, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_tag_filter:
			showFilterScreen();
			return true;
		case R.id.menu_tag_app_info:
			launchAppInfo();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/***
	 * Show the Filter Options Screen
	 */
	private void showFilterScreen() {
		Intent filterIntent = new Intent(getActivity(), TagsSubscriptionsFilterDialogActivity.class);
		filterIntent.putExtra(TagsSubscriptionsFilterDialogActivity.FILTER_ARRAY, mFilterOptions);
		filterIntent.putExtra(TagsSubscriptionsFilterDialogActivity.FRAGMENT_TITLE,
				getResources().getString(R.string.filter_screen_title_subscriptions));
		startActivityForResult(filterIntent, FILTER_REQUEST_CODE);
	}

	/***
	 * Show the App Info Fragment screen from the right side of the screen
	 */
	private void launchAppInfo() {
		Intent appInfoIntent = new Intent(getActivity(), SlidingOverlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SlidingOverlayActivity.KEY_FRAGMENT_CLASS_NAME, AppInfoFragment.class);
		appInfoIntent.putExtra(SlidingOverlayActivity.KEY_SLIDING_OVERLAY_ACTIVITY_BUNDLE, bundle);
		startActivity(appInfoIntent);
		// Zero for both animations, so the overlay activity opens without the default transition.
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an applied choice (result code 1) changes the filter.
		if (requestCode == FILTER_REQUEST_CODE && resultCode == TagsSubscriptionsFilterDialogActivity.RESULT_CODE
				&& data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Filter> selectedFilters = (ArrayList<Filter>) data
					.getSerializableExtra(TagsSubscriptionsFilterDialogActivity.FILTER_ARRAY);
			if (selectedFilters != null && !selectedFilters.isEmpty()) {
				// Only the first returned filter is used, since one filter applies to all rows.
				Filter selectedFilter = selectedFilters.get(0);
				// Options are matched by title, as the dialog returns copies.
				for (Filter filter : mFilterOptions) {
					// Exactly the options with the returned title are checked; all others are
					// unchecked.
					filter.isChecked = filter.title.equals(selectedFilter.title);
				}
				// Stored in the arguments, so getSelectedFilter and a recreated fragment keep this
				// choice.
				getArguments().putSerializable(FILTER, selectedFilter);
				applyFilterToChildren(selectedFilter);
			}
		}
	}

	/***
	 * Makes every row fetch its list again, from the first page, for the filter's item types
	 */
	private void applyFilterToChildren(Filter filter) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		for (int index = 0; index < ACTION_TYPES.length; index++) {
			SubscriptionsChildTabFragment child = (SubscriptionsChildTabFragment) childFragmentManager
					.findFragmentByTag(CHILD_TAG_PREFIX + index);
			// Children not yet added, or without a view, are skipped and keep their earlier list.
			if (child != null && child.getView() != null) {
				child.makeFilteredAPICall(filter.value, true);
			}
		}
	}

	/***
	 * The filter stored in the arguments, or "All" when none was chosen yet
	 */
	private Filter getSelectedFilter() {
		Filter filter = (Filter) getArguments().getSerializable(FILTER);
		if (filter == null) {
			// Created checked and stored at once, so every later call returns this same Filter
			// object.
			filter = new Filter(getResources().getString(R.string.filter_all), ALL_ITEM_TYPES, -1, true);
			getArguments().putSerializable(FILTER, filter);
		}
		return filter;
	}

	/***
	 * The filter options of the dialog, with the selected one checked
	 */
	private ArrayList<Filter> getAvailableFilterOptions(Filter selectedFilter) {
		ArrayList<Filter> availableFilters = new ArrayList<Filter>();
		// All options start unchecked; the loop below checks the one matching the selected title,
		// so "All" is checked when nothing was chosen.
		availableFilters.add(new Filter(getResources().getString(R.string.filter_all), ALL_ITEM_TYPES, -1, false));
		availableFilters.add(new Filter(getResources().getString(R.string.filter_documents), "2", -1, false));
		availableFilters.add(new Filter(getResources().getString(R.string.filter_libraries), "8192", -1, false));
		availableFilters.add(new Filter(getResources().getString(R.string.filter_users), "32", -1, false));
		availableFilters.add(new Filter(getResources().getString(R.string.filter_tags), "64", -1, false));
		availableFilters.add(new Filter(getResources().getString(R.string.filter_questions), "524288", -1, false));
		for (Filter filter : availableFilters) {
			filter.isChecked = filter.title.equals(selectedFilter.title);
		}
		return availableFilters;
	}
}
