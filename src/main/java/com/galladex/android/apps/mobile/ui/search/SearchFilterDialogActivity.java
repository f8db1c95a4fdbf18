/*
 * Dialog-style activity for editing search filters. It receives a list of Filter objects under
 * FILTER_ARRAY and edits clones of them, showing each one as a row with a title, a checkbox and an
 * optional icon. APPLY returns the edited list under the same key, and CANCEL finishes without
 * setting a result. The clear-filters button unchecks every filter, and it is enabled only while
 * at least one filter is checked.
 */
package com.galladex.android.apps.mobile.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.DialogFragmentReplicaActivity;
import com.galladex.android.apps.mobile.widgets.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Search Filters
 */
public class SearchFilterDialogActivity extends DialogFragmentReplicaActivity {

	public static final String FILTER_ARRAY = "filter_options_array";
	private ArrayList<Filter> mFilterOptions;
	private LayoutInflater mInflator;
	private View mContentView;

	private Button clearFiltersButton = null;
	private FilterItemAdapter itemAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<Filter> filterOptions = (ArrayList<Filter>) getIntent()
				.getSerializableExtra(FILTER_ARRAY);

		// Work on a deep copy so the passed filters stay unchanged until applied
		mFilterOptions = new ArrayList<Filter>();
		deepCopyArrayList(filterOptions, mFilterOptions);

		mInflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = mInflator.inflate(R.layout.filter_search, null);

		this.clearFiltersButton = (Button) mContentView
				.findViewById(R.id.buttonClearFilter);
		this.clearFiltersButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearFilters();
					}
				});

		ListView filterList = (ListView) mContentView
				.findViewById(R.id.lvFilters);

		setCustomHeaderTitle(getString(R.string.search_filter_title), 16);
		itemAdapter = new FilterItemAdapter(this, mFilterOptions);
		filterList.setAdapter(itemAdapter);

		setContentBody(mContentView);
	}

	@Override
	public void onButtonClicked(DialogFragmentButton button) {
		Intent intent;
		switch (button) {
		case CANCEL:
			this.finish();
			break;
		case APPLY:
			// returns the changed filter array
			intent = new Intent();
			// The whole edited list goes back, unchecked filters included, so the caller receives
			// every option with its current state.
			intent.putExtra(FILTER_ARRAY, mFilterOptions);

			// On CANCEL no result is set, so the caller receives the default cancelled result and
			// its own filter list stays as it was.
			setResult(RESULT_CODE, intent);
			finish();
			break;
		}
	}

	/**
	 * Empties the destination first and then adds a clone of each source item; if cloning throws,
	 * the copy stops and keeps the items copied so far.
	 */
	public static void deepCopyArrayList(ArrayList<Filter> src,
			ArrayList<Filter> destination) {
		destination.clear();

		try {
			for (Filter item : src) {
				destination.add((Filter) item.clone());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void clearFilters() {
		for (Filter filter : this.mFilterOptions) {
			filter.isChecked = false;
		}
		// With every filter now unchecked the button has nothing left to clear, and
		// notifyDataSetChanged redraws the rows so the checkboxes show false.
		this.clearFiltersButton.setEnabled(false);

		this.itemAdapter.notifyDataSetChanged();
	}

	public class FilterItemAdapter extends ArrayAdapter<Filter> {

		private class ViewHolder {
			TextView tvFilterTitle = null;
			ImageView icon = null;
			CheckBox checkBox = null;
		}

		public FilterItemAdapter(Context context, List<Filter> filterOptions) {
			super(SearchFilterDialogActivity.this.getBaseContext(), 0, 0,
					filterOptions);
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			Filter filter = getItem(pos);

			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = SearchFilterDialogActivity.this.mInflator.inflate(
						R.layout.search_filter_row, null);
				holder = new ViewHolder();
				holder.tvFilterTitle = (TextView) view
						.findViewById(R.id.txtFilterItemDescription);
				holder.checkBox = (CheckBox) view.findViewById(R.id.filterCheck);
				holder.icon = (ImageView) view.findViewById(R.id.imgFilterLeft);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tvFilterTitle.setText(filter.title);
			holder.checkBox.setChecked(filter.isChecked);

			// getView only ever enables the button, and only for rows being drawn; disabling is
			// left to toggleButtonClick and clearFilters.
			if (filter.isChecked) {
				SearchFilterDialogActivity.this.clearFiltersButton
						.setEnabled(true);
			}

			// A positive image value is used as a drawable resource id; zero or a negative value
			// hides the icon, which also matters for recycled rows.
			if (filter.image > 0) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setBackgroundResource(0);
				holder.icon.setImageDrawable(SearchFilterDialogActivity.this
						.getResources().getDrawable(filter.image));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			// The listeners are attached again on every bind so that a recycled row acts on its
			// current position, not the one it first showed.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					toggleButtonClick(cb, pos);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A tap on the row flips the checkbox by hand before syncing, whereas a tap on
					// the checkbox itself has already flipped it.
					CheckBox cb = (CheckBox) v.findViewById(R.id.filterCheck);
					cb.setChecked(!cb.isChecked());
					toggleButtonClick(cb, pos);
				}
			});

			return view;
		}

		/**
		 * Copies the checkbox state into the filter, then disables the button and rescans the
		 * whole list; for example, unchecking the only checked filter leaves the button disabled.
		 */
		private void toggleButtonClick(CheckBox cb, int position) {
			Filter filter = SearchFilterDialogActivity.this.mFilterOptions
					.get(position);
			filter.isChecked = cb.isChecked();

			// check if necessary to enable "clear filters" button
			SearchFilterDialogActivity.this.clearFiltersButton.setEnabled(false);
			for (Filter currentFilter : mFilterOptions) {
				if (currentFilter.isChecked) {
					SearchFilterDialogActivity.this.clearFiltersButton
							.setEnabled(true);
				}
			}

		}

	}

}
