/*
 * A single-callback contract; SearchMasterFragment calls it through itemSelectListener with a
 * tapped result from the main list or the promoted header.
 */
package com.galladex.android.apps.mobile.ui.masterdetail;

/**
 * Told by a master pane which item the user picked. MasterDetailFragment implements it to show the
 * item's detail; a null item asks to go back one level.
 *
 * @param <T> the type of the items in the master pane
 */
public interface OnMasterItemSelectListener<T> {

    public void onMasterItemSelected(T item);
}
