/*
 * Base for pull-to-refresh widgets whose refreshable view group is an AbsListView; it forwards the
 * adapter and item click listeners to that list. A pull is allowed only when the list is scrolled
 * to its top, which isFirstItemVisible checks.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class PullToRefreshAdapterViewBase
extends PullToRefreshBase {
	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void setAdapter(BaseAdapter baseAdapter) {
		this.getRefreshableAbsListView().setAdapter(baseAdapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.getRefreshableAbsListView().setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.getRefreshableAbsListView().setOnItemLongClickListener(onItemLongClickListener);
	}

	@Override
	protected boolean isReadyForPull() {
		return this.isFirstItemVisible();
	}

	public AbsListView getRefreshableAbsListView() {
		// Casts the parent's refreshable view group, so subclasses must supply an AbsListView
		// there or every call here throws ClassCastException.
		return (AbsListView)this.getRefreshableViewGroup();
	}

	// An empty list counts as scrolled to the top
	private boolean isFirstItemVisible() {
		Adapter adapter = this.getRefreshableAbsListView().getAdapter();
		if (adapter == null) return true;
		if (adapter.isEmpty()) return true;
		// At the top means position 0 is the first visible item and the first laid-out child has
		// not scrolled above the list's top; with no child laid out yet, a pull is refused.
		if (this.getRefreshableAbsListView().getFirstVisiblePosition() != 0) return false;
		View view = this.getRefreshableAbsListView().getChildAt(0);
		if (view == null) return false;
		if (view.getTop() < this.getRefreshableAbsListView().getTop()) return false;
		return true;
	}
}
