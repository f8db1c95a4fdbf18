/*
 * Lets the user pick one filter from a list and returns it to the caller. The options arrive in
 * the intent, are deep-copied, and are shown as single-choice titles with the checked one
 * preselected. On Apply the copy's checked flags are rewritten so exactly the chosen entry is
 * marked, and that entry alone is sent back.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.search.SearchFilterDialogActivity;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.util.ArrayList;

/**
 * Single-choice filter dialog of the tag view and the subscriptions. It lists the filters passed
 * in "filter_options_array" under the "fragment_title" header, starting on the checked one. Apply
 * returns result code 1 with a list under "filter_options_array" whose first (and only) filter is
 * the choice; Cancel sets no result.
 */
public class TagsSubscriptionsFilterDialogActivity extends DialogFragmentReplicaActivity {

	public static final String FILTER_ARRAY = "filter_options_array";
	public static final String FRAGMENT_TITLE = "fragment_title";

	private ArrayList<Filter> mFilterOptions;
	private ListView mFilterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<Filter> filterOptions = (ArrayList<Filter>) getIntent()
				.getSerializableExtra(FILTER_ARRAY);

		// Work on a copy so the caller's filters stay unchanged until applied
		mFilterOptions = new ArrayList<Filter>();
		if (filterOptions != null) {
			// With a null extra the list stays empty, so the dialog shows no options and Apply
			// finds no checked position.
			SearchFilterDialogActivity.deepCopyArrayList(filterOptions, mFilterOptions);
		}

		setCustomHeaderTitle(getIntent().getStringExtra(FRAGMENT_TITLE),
				Gravity.CENTER_VERTICAL);

		View contentView = getLayoutInflater().inflate(
				R.layout.view_tags_subscriptions_filter, null);
		mFilterList = (ListView) contentView.findViewById(R.id.filter_options_list);

		// Titles are added in list order, so an adapter position is also an index into
		// mFilterOptions.
		ArrayList<String> titles = new ArrayList<String>();
		for (Filter filter : mFilterOptions) {
			titles.add(filter.title);
		}
		mFilterList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, titles));
		// A tap only moves the check; the choice is returned when Apply is pressed.
		mFilterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Starts on the filter in use; after a recreation the list restores the user's own choice
		// over this one.
		int checkedPosition = getCheckedFilterPosition();
		// With no option checked, the list starts without a selection.
		if (checkedPosition != ListView.INVALID_POSITION) {
			mFilterList.setItemChecked(checkedPosition, true);
		}

		setContentBody(contentView);
	}

	@Override
	public void onButtonClicked(DialogFragmentButton button) {
		switch (button) {
		case CANCEL:
			finish();
			break;
		case APPLY:
			int position = mFilterList.getCheckedItemPosition();
			// Nothing chosen means nothing to apply, so the dialog just closes.
			if (position == ListView.INVALID_POSITION) {
				finish();
				break;
			}

			for (int index = 0; index < mFilterOptions.size(); index++) {
				// Leaves exactly one copy checked: for All, Documents, Posts with position 1, only
				// Documents ends up true.
				mFilterOptions.get(index).isChecked = (index == position);
			}

			ArrayList<Filter> selectedFilters = new ArrayList<Filter>();
			// The returned entry is the copy, not the caller's object, which is why a caller has
			// to match it by title.
			selectedFilters.add(mFilterOptions.get(position));

			Intent intent = new Intent();
			intent.putExtra(FILTER_ARRAY, selectedFilters);
			// Result code 1 marks an applied choice.
			setResult(RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The first checked filter, or INVALID_POSITION when none is checked.
	 */
	private int getCheckedFilterPosition() {
		for (int index = 0; index < mFilterOptions.size(); index++) {
			if (mFilterOptions.get(index).isChecked) {
				return index;
			}
		}
		return ListView.INVALID_POSITION;
	}
}
