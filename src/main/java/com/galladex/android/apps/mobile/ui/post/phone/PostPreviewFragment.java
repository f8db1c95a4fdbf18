/*
 * Shows a post's HTML in a web view, switching between a loading view and the web view. update
 * picks the path. A fully downloaded post is first opened through DecryptionManager, and this
 * fragment, as its listener, loads the decrypted HTML file once decryption completes. Any other
 * post, or one whose decryption failed, is shown from its inline web view content. An item opened
 * for decryption is closed again in onDestroy.
 */
package com.galladex.android.apps.mobile.ui.post.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.ui.document.phone.FullScreenSupportPhoneFragment;
import com.galladex.android.apps.mobile.ui.view.SavoWebview;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.util.HashMap;

public class PostPreviewFragment extends FullScreenSupportPhoneFragment<Post> implements DecryptionManager.IDecryptionStatusListener {

	private static final long serialVersionUID = 2916685650749567706L;
	/**
	 * These are child positions in the inflated ViewSwitcher, so they must match the order of the
	 * children in the layout.
	 */
	private static final int WEB_VIEW_INDEX = 0;
	private static final int LOADING_INDEX = 1;

	private ViewSwitcher mViewSwitcher;
	private SavoWebview mSavoWebView;

	/**
	 * This is set before openItem is called, so a later update waits for decryption instead of
	 * opening the item twice, and onDestroy knows to close it.
	 */
	private boolean mIsCalledForDecryption;
	private SavoError mError;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewSwitcher = (ViewSwitcher) inflater.inflate(R.layout.fragment_post_detail, container, false);
		// The view starts on the loading child until some content has been loaded.
		mViewSwitcher.setDisplayedChild(LOADING_INDEX);
		mSavoWebView = (SavoWebview) mViewSwitcher.findViewById(R.id.savo_web_view_post);
		return mViewSwitcher;
	}

	@Override
	public void onDestroy() {
		if (mIsCalledForDecryption) {
			// Close decryptedItem
			DecryptionManager.getInstance().closeItem(downloadableItem.getId(), this);
		}
		super.onDestroy();
	}

	@Override
	protected void update() {
		if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
			setupDownloadedPost();
		} else {
			loadPostInWebView();
		}
	}

	@Override
	public void onDecryptionStatusChanged(DecryptionManager.DecryptionStatus decryptionStatus, SavoError error) {

		if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED) {
			mViewSwitcher.setDisplayedChild(LOADING_INDEX);
		} else if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED) {
			mViewSwitcher.setDisplayedChild(WEB_VIEW_INDEX);
			// Any error marks the decryption as failed, so the load below falls back to the inline
			// content instead of the decrypted file.
			if (null != error) {
				mError = SavoError.DECRYPTION_ERROR;
			}

			loadPostInWebView();
		}

	}

	private void setupDownloadedPost() {

		if (mIsCalledForDecryption) {

			// If decryption is still running, nothing is loaded here; the listener callback loads
			// the page when decryption completes.
			if (DecryptionManager.getInstance().isItemDecrypted(downloadableItem.getId())) {
				loadPostInWebView();
			}
		} else {
			mIsCalledForDecryption = true;
			DecryptionManager.getInstance().openItem(downloadableItem.getId(), downloadableItem.getCryptId(), downloadableItem.getCachedFileLocation(), this);
		}
	}

	private void loadPostInWebView() {
		// This runs on every load, so a post shown again after decryption records another view
		// event.
		sendNewRelicViewEvent();
		mViewSwitcher.setDisplayedChild(WEB_VIEW_INDEX);
		if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED && mError != SavoError.DECRYPTION_ERROR) {
			String filePath = FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(getActivity(), downloadableItem.getId(), "html");
			StringBuilder uri = new StringBuilder(filePath);
			uri.insert(0, "file://");
			mSavoWebView.loadURL(uri.toString(), false);
		} else {
			mSavoWebView.loadData(downloadableItem.getWebViewContent(), "text/html", null);
		}
	}

	private void sendNewRelicViewEvent() {
		HashMap<String, Object> measures = NewRelicManager.getDefaultAttributes(getActivity());
		measures.put("assetId", downloadableItem.Id);
		NewRelicManager.trackEvent(NewRelicEvent.POST_VIEWED, measures);
	}

	@Override
	protected Bundle getBundleToSyncViewMode() {
		// This fragment has no view mode to sync, so it returns nothing here and ignores incoming
		// bundles below.
		return null;
	}

	@Override
	protected void syncViewModeUsingBundle(Bundle bundle) {
		// nothing to handle
	}
}
