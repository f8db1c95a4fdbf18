package com.galladex.android.apps.mobile.ui.search;

/**
 * Provides an interface to notify participant when searchText should be performed 
 */
public interface SearchListener {
	/**
	 * Called with the entered or selected text; never called with null.
	 */
	public void searchText(String searchText);
}
