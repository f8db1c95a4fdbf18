/*
 * Shows a single full-size image preview for a document, switching between the preview and a
 * message view. update picks the local content URI of a downloaded item, then a remote first-page
 * preview, and otherwise shows a no-preview message. It uses the views that getContentView
 * inflates, so it needs those fields set first. No view-mode state is carried.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;
import com.galladex.android.apps.mobile.ui.document.PreviewSlide;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

public class PreviewImageFragment extends FullScreenSupportPhoneFragment<Document> {

	private ViewSwitcher mViewSwitcher;
	/**
	 * Image view inside the switcher that loads a preview from a URI or URL string.
	 */
	private PreviewSlide preview;

	private static final int PREVIEW_VIEW_INDEX = 0;
	private static final int MESSAGE_VIEW_INDEX = 1;

	private SavoMessageView mSavoMessageView;

	@Override
	protected void update() {

		// When the download is complete, the switcher is set to show the preview child.
		// The local content URI is preferred over remote previews.
		if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
			String filePath;
			Uri fileUri = null;
			// Items in a kit get a content URI scoped to that kit; all others use the plain item
			// URI.
			if (downloadableItem.assetKitId != null) {
				fileUri = ContentUriUtil.getFileUriForItemInsideKit(downloadableItem.assetKitId,(downloadableItem).getId());

			} else {
				fileUri = ContentUriUtil.getFileUriForItem((downloadableItem).getId());

			}
			filePath = fileUri.toString();

			mViewSwitcher.setDisplayedChild(PREVIEW_VIEW_INDEX);
			loadPreview(filePath);

		} else if (downloadableItem.isPreviewPresent()) {
			mViewSwitcher.setDisplayedChild(PREVIEW_VIEW_INDEX);
			// Not downloaded yet: loads the FULL-size remote preview of the first page, index 0.
			loadPreview(downloadableItem.getPreviewUrlForPageIndex(0, DocumentPreviewType.FULL));

		} else {
			// No local file and no remote preview: shows a title-only message with the blank
			// no-preview icon.
			mSavoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null,
					R.drawable.no_preview_blank);
			mViewSwitcher.setDisplayedChild(MESSAGE_VIEW_INDEX);
		}

	}

	private void loadPreview(String url) {
		preview.loadPreview(url);
	}

	@Override
	protected View getContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated against the container for its layout params but not attached, because the
		// caller attaches the returned view.
		mViewSwitcher = (ViewSwitcher) inflater.inflate(R.layout.fragment_image_preview, container, false);
		preview = (PreviewSlide) mViewSwitcher.findViewById(R.id.imagePreview);
		mSavoMessageView = (SavoMessageView) mViewSwitcher.findViewById(R.id.savo_message_view);

		return mViewSwitcher;
	}

	@Override
	protected Bundle getBundleToSyncViewMode() {
		// Nothing to sync for a single image, so no bundle is returned and the sync method below
		// ignores its input.
		return null;
	}

	@Override
	protected void syncViewModeUsingBundle(Bundle bundle) {

	}
}
