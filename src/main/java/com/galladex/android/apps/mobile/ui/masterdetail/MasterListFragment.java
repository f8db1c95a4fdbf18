/*
 * Shows the master pane as a plain ListView whose count and row views come from the subclass
 * through a private BaseAdapter. Each view creation builds a new adapter for the new list.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public abstract class MasterListFragment<T> extends MasterFragment<T> {

    protected BaseAdapter listAdapter;
    protected ListView masterListView;
    protected TextView itemCountTextView;
    protected View itemCountSeparatorView;

    protected abstract int getCount();

    protected abstract View getView(int position, View contentView, ViewGroup parent);

    @Override
    protected final View getContentView(LayoutInflater inflater, ViewGroup parent) {
        View listView = inflater.inflate(R.layout.fragment_master_list, parent, false);
        itemCountTextView = (TextView) listView.findViewById(R.id.master_itemcount);
        itemCountSeparatorView = listView.findViewById(R.id.master_item_count_separator);
        masterListView = (ListView) listView.findViewById(R.id.master_listview);
        // A new adapter for each view, because the ListView is new each time.
        listAdapter = new MasterListAdapter();
        masterListView.setAdapter(listAdapter);
        return listView;
    }

    protected void setItemCountText(String itemCount) {
        itemCountTextView.setText(itemCount);
    }

    protected void showView(MasterViewType masterViewType) {
        // The MasterViewType ordinal is used as the flipper child index.
        viewFlipper.setDisplayedChild(masterViewType.ordinal());
    }

    private class MasterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MasterListFragment.this.getCount();
        }

        /**
         * The adapter exposes no items: getItem is null and every id is 0, so rows can only be
         * told apart by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return MasterListFragment.this.getView(position, convertView, parent);
        }
    }

}
