/*
 * Supplies a GridView as the pull-to-refresh content, built from the same attributes so its XML
 * settings apply, with a fixed id.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableViewGroup(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        gridView.setId(Integer.MIN_VALUE);
        return gridView;
    }
}
