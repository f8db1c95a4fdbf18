/*
 * Backs the endless list with any Collection, mapping positions to items in array order and
 * sending the final position to the loading view. Drawing that row calls loadMoreData, so fetching
 * starts once the list scrolls far enough to render it.
 */
package com.galladex.android.apps.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * Abstract class for InfiniteScroll with list item content
 * 
 * @param <T>
 *            Collection
 */
public abstract class EndlessListAdapter<T extends Collection> extends EndlessAdapter {

	private T mCollection = null;
	protected View mLoadingView;


	public EndlessListAdapter(T collection) {
		mCollection = collection;
	}


	public void setCollection(T collection) {
		this.mCollection = collection;
	}


	@Override
	protected int getContentItemCount() {
		return (mCollection != null) ? mCollection.size() : 0;
	}


	@Override
	protected Object getContentItem(int i) {

		Object result = null;

		if (mCollection != null) {

			// Each call copies the whole collection into an array, so positions follow its
			// iterator order; for the loading position, i equals the size and null is returned.
			Object[] items = mCollection.toArray();

			if (items != null && mCollection.size() > i) {

				result = items[i];
			}
		}

		return result;
	}


	@Override
	protected long getContentItemId(int i) {

		if (canLoadMore() && i == getContentItemCount()) {

			return LOADING_VIEW_ITEM_ID;
		} else {

			return i;
		}
	}


	@Override
	protected View getContentViewOfChild(int position, View convertView, ViewGroup parent) {

		View result;
		if (canLoadMore() && getContentItemCount() == position) {

			// A fresh loading view is inflated on every request, and loadMoreData runs each time
			// the list asks for this row, so it may be called again before data arrives.
			mLoadingView = getLoadingView(parent);

			loadMoreData();

			result = mLoadingView;

		} else {
			// Regular list item

			result = getContentView(position, convertView, parent);
		}

		return result;
	}


	@Override
	public int getItemViewType(int position) {

		if (canLoadMore() && position == getContentItemCount()) {

			// A value of -1 matches AdapterView's ignore type, so the loading view is never
			// recycled.
			return LOADING_VIEW_ITEM_ID;
		} else {

			return getContentViewType(position);
		}
	}


	@Override
	public int getViewTypeCount() {
		return getContentViewTypeCount() + 1;
	}


	@Override
	public boolean isEmpty() {
		// Always false, so a list using this adapter never switches to its empty view, even when
		// the collection is empty.
		return false;
	}

	protected abstract View getContentView(int position, View convertView, ViewGroup parent);


	protected abstract int getContentViewType(int position);


	protected abstract int getContentViewTypeCount();


	protected abstract void loadMoreData();
}
