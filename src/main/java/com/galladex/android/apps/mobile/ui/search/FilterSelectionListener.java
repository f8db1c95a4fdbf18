/*
 * Callback interface that receives the full list of selected search filters.
 */
package com.galladex.android.apps.mobile.ui.search;

import com.galladex.android.apps.mobile.widgets.Filter;

import java.util.ArrayList;

public interface FilterSelectionListener {
	public void selectedFilters(ArrayList<Filter> filters);
}
