/*
 * Detail pane for a downloadable item that is still downloading: on initialization it asks the
 * base detail fragment to show its loading view, and it supplies a blank View as content.
 */
package com.galladex.android.apps.mobile.ui.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;

public class DownloadInProgressDetailFragment extends DetailFragment<IDownloadableItem>{

	@Override
	protected void initialize() {
		showView(DetailViewType.DETAIL_LOADING_VIEW);
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Empty placeholder; only the loading view is shown for downloads in progress.
		View v = new View(getActivity());
		// The View is created from the host activity with no layout or data, so it displays
		// nothing.
		return v;
	}

}
