/*
 * Shows a master list whose rows, view types and paging come from subclass hooks through an inner
 * adapter built on EndlessListAdapter. The adapter asks canLoadMoreData and loadMoreItems when
 * more rows may be needed and renders each row through getContentViewForItem. The first visible
 * row is saved in onStop and restored after the list is attached to a new view.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.adapter.EndlessListAdapter;
import com.galladex.android.apps.mobile.core.SavoApplication;

import java.util.Collection;

public abstract class MasterEndlessListFragment<T> extends MasterFragment<T> {

    protected Collection<T> mCollection;

    protected MasterEndlessAdapter listAdapter;
    protected ListView masterListView;
    protected TextView itemCountTextView;
    protected View itemCountSeparatorView;
    private final int IMAGE_RESOURCE_ID[] = new int[]{R.id.asset_icon};
    /**
     * Position saved in onStop; 0 means there is nothing to restore.
     */
    private int listViewFirstItemPosition;

    protected abstract View getListHeaderView();

    protected abstract void loadMoreItems();

    protected abstract boolean canLoadMoreData();

    protected abstract int getContentViewTypeCountForList();

    protected abstract int getContentViewTypeForList(int position);

    protected abstract View getContentViewForItem(int position, View contentView, ViewGroup parent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((SavoApplication) getActivity().getApplication()).getCache();
    }

    @Override
    protected final View getContentView(LayoutInflater inflater, ViewGroup parent) {
        View listView = inflater.inflate(R.layout.fragment_master_list, parent, false);
        itemCountTextView = (TextView) listView.findViewById(R.id.master_itemcount);
        itemCountSeparatorView = listView.findViewById(R.id.master_item_count_separator);
        masterListView = (ListView) listView.findViewById(R.id.master_listview);
        return listView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Created once over whatever mCollection refers to at that moment, then reused each time
        // the view is rebuilt.
        if (listAdapter == null) {
            listAdapter = new MasterEndlessAdapter(mCollection);
        }

        setUpListView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: if row 40 is at the top when the fragment stops, the list scrolls back to row
        // 40 the next time the view is set up.
        listViewFirstItemPosition = masterListView.getFirstVisiblePosition();
    }

    protected void setItemCountText(String itemCount) {
        itemCountTextView.setText(itemCount);
    }

    protected void showView(MasterViewType masterViewType) {
        viewFlipper.setDisplayedChild(masterViewType.ordinal());
    }

    private void setUpListView() {
        View listHeaderView = getListHeaderView();

        // The header is added before setAdapter, which older platform versions require.
        if (listHeaderView != null) {
            masterListView.addHeaderView(listHeaderView);
        }

        masterListView.setAdapter(listAdapter);

        // This is to set the scroll position of the list. The listview must be prepared before we can set the position,
        // so it is done by posting to the list view's message queue.
        masterListView.post(new Runnable() {
            @Override
            public void run() {
                // Reset after use, so a later setup without a fresh onStop starts at the top.
                if (listViewFirstItemPosition != 0) {
                    masterListView.setSelection(listViewFirstItemPosition);
                    listViewFirstItemPosition = 0;
                }
            }
        });

    }

    public class MasterEndlessAdapter extends EndlessListAdapter {

        public MasterEndlessAdapter(Collection collection) {
            super(collection);
        }

        @Override
        protected int getContentViewTypeCount() {
            return getContentViewTypeCountForList();
        }

        @Override
        protected boolean canLoadMore() {
            return canLoadMoreData();
        }

        @Override
        protected void loadMoreData() {
            loadMoreItems();
        }

        @Override
        protected View getContentView(int position, View convertView, ViewGroup parent) {
            return getContentViewForItem(position, convertView, parent);
        }

        @Override
        protected int getContentViewType(int position) {
            return getContentViewTypeForList(position);
        }

        @Override
        protected Context getContext() {
            // When the fragment is nested, the parent fragment's activity supplies the context.
            return getParentFragment() == null ? getActivity() : getParentFragment().getActivity();
        }
    }
}
