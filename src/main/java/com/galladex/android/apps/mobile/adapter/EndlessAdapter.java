/*
 * Base list adapter that adds one loading row after the content rows whenever the subclass reports
 * that more data can be loaded. Subclasses supply the items, ids, views and context. This class
 * adds that extra row to the count and builds the loading view.
 */
package com.galladex.android.apps.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galladex.android.apps.mobile.R;

/**
 * Abstract class for InfiniteScroll ListView
 */
public abstract class EndlessAdapter extends BaseAdapter implements View.OnTouchListener {

	/**
	 * Used both as the item id and as the view type of the loading row.
	 */
	static final int LOADING_VIEW_ITEM_ID = -1;


	@Override
	public int getCount() {

		int childrenCount = getContentItemCount();

		if (canLoadMore()) {

			// The extra position, at index getContentItemCount(), is the loading row, so 10 items
			// with more to load give the list 11 rows.
			childrenCount++;
		}

		return childrenCount;
	}


	@Override
	public Object getItem(int i) {

		Object childObject = getContentItem(i);

		return childObject;
	}


	@Override
	public long getItemId(int i) {

		long childId = getContentItemId(i);

		return childId;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		View contentView = getContentViewOfChild(i, view, viewGroup);

		return contentView;
	}

	protected abstract boolean canLoadMore();


	protected abstract Object getContentItem(int i);


	protected abstract View getContentViewOfChild(int position, View convertView, ViewGroup parent);


	protected abstract int getContentItemCount();


	protected abstract long getContentItemId(int i);


	protected abstract Context getContext();


	protected View getLoadingView(ViewGroup parent) {

		View result = null;
		Context context = getContext();
		if (context != null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(R.layout.loading_view, parent, false);

			// The cast applies to density alone, so a density of 1.5 truncates to 1 and gives 50
			// pixels, while 2.0 gives 100.
			int height = (int) getContext().getResources().getDisplayMetrics().density * 50;
			result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			result.setOnTouchListener(this);
		}
		return result;
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns true, consuming the event, only when the touched view has the loading view's id;
		// touches on any other view are not consumed.
		return (view.getId() == R.id.endlessLoadingView);
	}
}
