/*
 * Supplies a ListView as the pull-to-refresh content, built from the same attributes so its XML
 * settings apply, with a fixed id.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableViewGroup(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(Integer.MIN_VALUE);
        return listView;
    }
}
