/*
 * Shows a document as a PDF in a full-screen phone fragment that flips among a PDF container, a
 * progress view and a message view. While the download is incomplete, the container holds a
 * PreviewPagerView of previews. Once the download is complete, update calls setupDownloadedPdf,
 * which asks DecryptionManager to open the item; loadPdf then opens the decrypted file either on a
 * later update or on the DECRYPTION_COMPLETED callback. Errors from decryption or from the viewer
 * are kept in mError and shown by showErrorMessage, and onDestroy reports a viewed event and
 * releases the viewer and the decrypted item.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.WebpageDisplayHelper;
import com.galladex.android.apps.mobile.ui.document.PreviewPagerView;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.ui.view.SavoViewFlipper;
import com.galladex.android.apps.mobile.ui.view.pdf.AbstractPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewerListener;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.util.HashMap;

public class PdfPreviewFragment extends FullScreenSupportPhoneFragment<Document> implements DecryptionManager.IDecryptionStatusListener, IPdfViewerListener {
	
	private static final long serialVersionUID = 693738758025466128L;
	
	/**
	 * Child positions in the inflated flipper that setDisplayedChild switches between; index 0 is
	 * the container that holds either the preview pager or the PDF viewer.
	 */
	private static final int PDF_VIEW_INDEX = 0;
	private static final int PROGRESS_VIEW_INDEX = 1;
	private static final int MESSAGE_VIEW_INDEX = 2;
	private ViewFlipper mViewFlipper;
	private SavoMessageView mSavoMessageView;

	private LinearLayout mPdfContainerView;
	
	/**
	 * Set once openItem has been requested, so later updates only check for the decrypted file
	 * instead of asking again, and onDestroy knows it must call closeItem.
	 */
	private boolean mIsCalledForDecryption;
	/**
	 * Set by loadPdf and reset when the view is rebuilt, so repeated update calls neither reload
	 * the file nor fall back to the progress view.
	 */
	private boolean mIsPdfOpened;
	
	/**
	 * Last error from decryption or from the viewer; showErrorMessage uses it to pick the message
	 * text.
	 */
	private SavoError mError;
	
	private PreviewPagerView mDocumentPreviewPagerView;
	private AbstractPdfViewer mPdfViewer;
	/**
	 * Page to restore, taken only from syncViewModeUsingBundle; it is applied when the PDF
	 * finishes loading and is reported as pagesViewed.
	 */
	private int mCurrentPageNumber;
	
	private static final String KEY_CURRENT_PAGE = "PPF::currentPageNumber";

	public static PdfPreviewFragment newInstance(final Document document) {
		final PdfPreviewFragment fragment = new PdfPreviewFragment();
		final Bundle args = new Bundle();
		// Stored under the "Document" argument key as a Serializable.
		args.putSerializable("Document", document);
		fragment.setArguments(args);
		return fragment;
	}
	

	@Override
	protected View getContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A viewer left over from an earlier view is closed before a new one replaces it.
		if (mPdfViewer != null) {
			mPdfViewer.close();
		}
		mViewFlipper = (SavoViewFlipper) inflater.inflate(R.layout.fragment_pdf_preview, null);
		mSavoMessageView = (SavoMessageView) mViewFlipper.findViewById(R.id.savo_message_view);
		
		mPdfContainerView = (LinearLayout) mViewFlipper.findViewById(R.id.layout_pdf_container);

		mPdfViewer = AbstractPdfViewer.getPdfViewer(inflater, null);
		mPdfViewer.setPdfViewerListener(this);
		
		mIsPdfOpened = false;
		
		return mViewFlipper;
	}
	
	@Override
	protected void update() {
		if (getActivity() != null) {
			// Both possible children are removed first so the branch below can add the right one
			// without the container holding both, or adding a view twice.
			mPdfContainerView.removeView(mDocumentPreviewPagerView);
			mPdfContainerView.removeView(mPdfViewer);
			if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
				// Until the file is open, the progress view stays visible until decryption reports
				// a result or loadPdf switches to the PDF view.
				mViewFlipper.setDisplayedChild(mIsPdfOpened ? PDF_VIEW_INDEX : PROGRESS_VIEW_INDEX);
				mPdfContainerView.addView(mPdfViewer);
				setupDownloadedPdf();
			} else {
				// Not downloaded yet: previews are shown in a new pager placed in the PDF
				// container, so the PDF index displays it.
				mDocumentPreviewPagerView = new PreviewPagerView(getActivity());
				mPdfContainerView.addView(mDocumentPreviewPagerView);
				mDocumentPreviewPagerView.loadPreviews(downloadableItem);
				mViewFlipper.setDisplayedChild(PDF_VIEW_INDEX);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The event is sent before closing, using the last synced page number.
		sendNewRelicViewedEvent();
		mPdfViewer.close();
		
		// closeItem is called only if openItem was requested, and it uses the kit-aware overload
		// that matches the one openItem used.
		if (mIsCalledForDecryption) {

			if (downloadableItem.assetKitId!=null) {
				DecryptionManager.getInstance().closeItem(downloadableItem.getId(),downloadableItem.assetKitId, this);

			} else {

				DecryptionManager.getInstance().closeItem(downloadableItem.getId(), this);

			}
		}		
	}
	

	@Override
	public void onDecryptionStatusChanged(final DecryptionManager.DecryptionStatus decryptionStatus, final SavoError error) {
		if (getActivity() != null) {
			// Statuses other than started and completed are ignored.
			if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED) {
				mViewFlipper.setDisplayedChild(PROGRESS_VIEW_INDEX);
			} else if (decryptionStatus == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED) {
				mError = error;
				if (mError == null) {
					loadPdf();
				} else {
					showErrorMessage();
				}
			}
		}
	}

	@Override
	public void onPdfLoaded() {
		// Reapplies the page saved by syncViewModeUsingBundle, because the page may have been
		// synced before the file finished opening.
		mPdfViewer.setCurrentPageNumber(mCurrentPageNumber);
	}

	@Override
	public void onPdfError(SavoError error) {
		mError = error;
		showErrorMessage();
	}
	
	@Override
	public void onLinkClicked(String linkValue) {
		// A non-null result from the whitelist check sends the link to the in-app web page
		// handler; any other link goes to an external ACTION_VIEW intent.
		if (ActivityMapper.getSharedInstance().isURLWhiteListed(linkValue) != null) {
			WebpageDisplayHelper.handleUrl(linkValue, getActivity());
		} else {
			Intent intent;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkValue));
			// The intent starts only when some activity can handle it; otherwise the click does
			// nothing.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	private void showErrorMessage() {
		// A cancelled or failed download gets a download-failed title. Otherwise the text depends
		// on mError: a wrong PDF password gets its own message, and any other error asks the user
		// to download the latest version.
		if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.CANCELED || downloadableItem.getDownloadStatus() == DownloadProgressStatus.ERROR) {
			mSavoMessageView.showMessage(getResources().getString(R.string.download_failed_title_text), getResources()
					.getString(R.string.download_for_previews_message), R.drawable.download_custdoc_feedback_icon);
		} else {
			String feedbackMessage;
			if (mError == SavoError.PDF_PASSWORD_INCORRECT_ERROR) {
				feedbackMessage = getResources().getString(R.string.invalid_password_message);
			} else {
				feedbackMessage = getResources().getString(R.string.download_latest_for_previews_message);
			}
			mSavoMessageView.showMessage(null, feedbackMessage, R.drawable.download_custdoc_feedback_icon);
		}
		mViewFlipper.setDisplayedChild(MESSAGE_VIEW_INDEX);
	}

	private void setupDownloadedPdf() {

		// Later calls only open the PDF once the decrypted copy exists and has not already been
		// opened; until then the progress view set by update stays visible.
		if (mIsCalledForDecryption) {

			boolean isDecryptedAvailable = false;

			if (downloadableItem.assetKitId==null) {
				isDecryptedAvailable =	DecryptionManager.getInstance().isItemDecrypted(downloadableItem.getId());
			} else {
				isDecryptedAvailable =	DecryptionManager.getInstance().isItemDecrypted(downloadableItem.getId(),downloadableItem.assetKitId);

			}
			if (isDecryptedAvailable) {
				if (!mIsPdfOpened) {
					loadPdf();
				}
			}
		} else {
			mViewFlipper.setDisplayedChild(PROGRESS_VIEW_INDEX);
			// The flag is set before openItem, so the request is made only once for this fragment.
			mIsCalledForDecryption = true;
			if (downloadableItem.assetKitId==null) {

				// Without a kit, a CustomizedDocument is decrypted from its displayed cached path,
				// and other documents from cachedFileLocation; items in a kit use the kit
				// overload.
				if (downloadableItem instanceof CustomizedDocument) {
					DecryptionManager.getInstance().openItem(((CustomizedDocument) downloadableItem).getId(),
							( downloadableItem).getCryptId(), ((CustomizedDocument) downloadableItem).getDisplayedCachedFilePath(), this);
				} else {
					DecryptionManager.getInstance().openItem(downloadableItem.getId(),downloadableItem.getCryptId(), downloadableItem.cachedFileLocation, this);
				}

			} else {

				DecryptionManager.getInstance().openItem(downloadableItem.getId(),downloadableItem.assetKitId,downloadableItem.getCryptId(), downloadableItem.cachedFileLocation, this);
			}
		}
	}

	private void loadPdf() {
		mViewFlipper.setDisplayedChild(PDF_VIEW_INDEX);
		StringBuilder filename;

		if (downloadableItem.assetKitId == null) {
			// The decrypted file's path is built with the "pdf" extension, in the kit-specific
			// location when assetKitId is set.
			filename = new StringBuilder(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(getActivity(),
					downloadableItem.getId(), "pdf"));

		}else {
			filename = new StringBuilder(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAssetInKit(getActivity(), downloadableItem.assetKitId,downloadableItem.getId(), "pdf"));

		}
		// Marked as opened before openPdfFile, so update and setupDownloadedPdf do not start a
		// second load.
		mIsPdfOpened = true;
		mPdfViewer.openPdfFile(filename.toString(), IPdfViewer.PdfViewMode.VIEW_MODE_PAGE, false);
	}

	@Override
	protected Bundle getBundleToSyncViewMode() {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CURRENT_PAGE, mPdfViewer.getCurrentPageNumber());
		return bundle;
	}

	@Override
	protected void syncViewModeUsingBundle(Bundle bundle) {
		if (bundle != null) {
			// A missing key gives page 0. The page is applied at once if a viewer exists, and
			// again in onPdfLoaded.
			mCurrentPageNumber = bundle.getInt(KEY_CURRENT_PAGE, 0);
			if (mPdfViewer != null) {
				mPdfViewer.setCurrentPageNumber(mCurrentPageNumber);
			}
		}
	}
	
	protected void sendNewRelicViewedEvent() {
		HashMap<String, Object> defaultAttributes = NewRelicManager.getDefaultAttributes(getActivity());
		defaultAttributes.put("assetId", downloadableItem.Id);
		if (downloadableItem.Library != null) {
			defaultAttributes.put("libraryId", downloadableItem.Library.Id);
		}
		defaultAttributes.put("mimeType", downloadableItem.getMimeType());
		// pagesViewed is the last page number passed in through syncViewModeUsingBundle, not a
		// count of the pages read.
		defaultAttributes.put("pagesViewed", mCurrentPageNumber);
		NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, defaultAttributes);
	}
}
