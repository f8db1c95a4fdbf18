/*
 * Shows a document either as preview images or as its decrypted PDF, depending on whether the
 * download has completed. For a completed download it asks DecryptionManager to open the cached
 * file and listens for status callbacks. When decryption finishes it opens the decrypted copy in a
 * freshly created viewer. It also reacts to the viewer's load, error and link callbacks, and
 * closes the decrypted item when the fragment is destroyed. Entering or leaving full screen hides
 * or shows the thumbnails of whichever view is currently present, and the view also decides which
 * page counts as first or last.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.DecryptionManager;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.WebpageDisplayHelper;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.masterdetail.DetailFragment;
import com.galladex.android.apps.mobile.ui.view.DocumentPreviewView;
import com.galladex.android.apps.mobile.ui.view.pdf.AbstractPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewer;
import com.galladex.android.apps.mobile.ui.view.pdf.IPdfViewerListener;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.util.HashMap;

/**
 * Used to show the PDF file, its pages and follow the user
 * URL clicks.
 *
 */
public class PdfDocumentDetailFragment extends DocumentDetailFragment implements DecryptionManager.IDecryptionStatusListener, IPdfViewerListener {
    private static final long serialVersionUID = 693738758025466128L;
    private RelativeLayout mPdfContainerView;
    private AbstractPdfViewer mPdfViewer;
    private DocumentPreviewView mDocumentPreviewView;
    /**
     * Becomes true once openItem has been requested. After that, setupDownloadedPdf only checks
     * the decryption state instead of opening again, and onDestroy knows it must close the item.
     */
    private boolean mIsCalledForDecryption;
    /**
     * Cleared whenever updateViews builds a new viewer and set by loadPdf once a file path has
     * been handed to the viewer.
     */
    private boolean mIsPdfOpened;


    /**
     * @param document The document whose PDF is to be rendered
     * @return A new instance of fragment PdfDocumentDetailFragment
     */
    public static PdfDocumentDetailFragment newInstance(Document document) {
        // The document goes into the arguments bundle under the "Document" key, which the
        // framework keeps when it recreates the fragment.
        PdfDocumentDetailFragment documentDetailFragment = new PdfDocumentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Document", document);
        documentDetailFragment.setArguments(args);
        return documentDetailFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The container is kept so that updateViews can swap its child between the preview view
        // and the PDF viewer.
        mPdfContainerView = (RelativeLayout) inflater.inflate(R.layout.fragment_pdf_detail, container, false);

        return mPdfContainerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a preview view that already exists is updated here; thumbnails stay hidden while in
        // full screen.
        if (mDocumentPreviewView != null) {
            mDocumentPreviewView.setThumbnailViewVisibility(!isInFullscreen);
        }
    }

    @Override
    protected void updateViews() {
        super.updateViews();

        // A COMPLETED download gets the PDF viewer. Any other status, such as in progress,
        // canceled or error, falls to the preview images in the else branch.
        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            mPdfContainerView.removeView(mDocumentPreviewView);
            mDocumentPreviewView = null;

            // Any earlier viewer is closed and detached, so each pass on a completed download
            // starts from a new viewer with this fragment as its listener.
            if (mPdfViewer != null) {
                mPdfViewer.close();
                mPdfContainerView.removeView(mPdfViewer);
            }
            mPdfViewer = AbstractPdfViewer.getPdfViewer(getLayoutInflater(null), null);
            mPdfViewer.setPdfViewerListener(this);
            mIsPdfOpened = false;

            mPdfViewer.setThumbnailViewVisibility(!isInFullscreen);
            mPdfContainerView.addView(mPdfViewer);

           setupDownloadedPdf();
        } else {
            // The PDF viewer and the preview view are never kept side by side; switching to
            // previews drops the viewer reference as well.
            mPdfContainerView.removeView(mPdfViewer);
            mPdfViewer = null;

            mDocumentPreviewView = new DocumentPreviewView(getActiveContext());

            mDocumentPreviewView.setThumbnailViewVisibility(!isInFullscreen);
            mPdfContainerView.addView(mDocumentPreviewView);

            mDocumentPreviewView.loadPreviews(document);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPdfViewer != null) {
            mPdfViewer.close();
        }

        // If user was viewing document then close the file at DecryptionManager.
        if (mIsCalledForDecryption) {
            // Kit documents are closed with the same id and assetKitId pair they were opened with
            // in setupDownloadedPdf; others are closed by id alone.
            if (document.assetKitId != null) {
                DecryptionManager.getInstance().closeItem(document.getId(), document.assetKitId, this);
            } else {
                DecryptionManager.getInstance().closeItem(document.getId(), this);
            }
        }
    }

    @Override
    public void onDecryptionStatusChanged(DecryptionManager.DecryptionStatus status, SavoError decryptionError) {
        // The loading view stays up between DECRYPTION_STARTED and DECRYPTION_COMPLETED.
        if (status == DecryptionManager.DecryptionStatus.DECRYPTION_STARTED) {
            showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);
        } else if (status == DecryptionManager.DecryptionStatus.DECRYPTION_COMPLETED) {
            // A decryption failure is recorded as DECRYPTION_ERROR so that showErrorMessage can
            // choose its text from it.
            if (decryptionError != null) {
                error = SavoError.DECRYPTION_ERROR;
                showErrorMessage();
            }
            loadPdf();
        }
    }

    @Override
    protected void showFullScreen() {
        // Full screen hides the thumbnails in whichever of the two views exists; hideFullScreen
        // below restores them.
        super.showFullScreen();

        if (mPdfViewer != null) {
            mPdfViewer.setThumbnailViewVisibility(false);
        }

        if (mDocumentPreviewView != null) {
            mDocumentPreviewView.setThumbnailViewVisibility(false);
        }
    }

    @Override
    protected void hideFullScreen() {
        super.hideFullScreen();

        if (mPdfViewer != null) {
            mPdfViewer.setThumbnailViewVisibility(true);
        }

        if (mDocumentPreviewView != null) {
            mDocumentPreviewView.setThumbnailViewVisibility(true);
        }
    }

    @Override
    protected boolean isItemAtFirstPage() {
        // When documentApiDataSource is set, the page position is not consulted and the item
        // always counts as being at its first page. Otherwise it must be at page index 0.
        return documentApiDataSource != null || getCurrentPageNumber() == 0;
    }

    @Override
    protected boolean isItemAtLastPage() {
        // The last page is taken from the preview count, even when the PDF viewer supplies the
        // page number. With 10 previews, the last index is 9.
        return documentApiDataSource != null || getCurrentPageNumber() == document.getPreviewsCount() - 1;
    }

    private void setupDownloadedPdf() {
        // On the first call decryption is requested. On later calls, an already decrypted item is
        // loaded into the viewer.
        if (mIsCalledForDecryption) { // If called for decryption then load the document
            boolean isDocumentDecypted;
            if (document.assetKitId == null) {
                isDocumentDecypted = DecryptionManager.getInstance().isItemDecrypted(document.getId());
            } else {
                isDocumentDecypted = DecryptionManager.getInstance().isItemDecrypted(document.getId(), document.assetKitId);
            }

            if (isDocumentDecypted && !mIsPdfOpened) {
                loadPdf();
            }
        } else { // else call for decryption
            // The loading view is shown right away; onDecryptionStatusChanged switches away from
            // it later.
            showView(DetailFragment.DetailViewType.DETAIL_LOADING_VIEW);
            // The flag is set together with the request, so onDestroy closes the item and later
            // updateViews passes do not open it again.
            mIsCalledForDecryption = true;

            if (document.assetKitId == null) {
                // A CustomizedDocument is opened from its displayed cached path rather than
                // cachedFileLocation. Kit documents use the overload that also takes assetKitId.
                if (document instanceof CustomizedDocument) {
                    DecryptionManager.getInstance().openItem(document.getId(), document.getCryptId(), ((CustomizedDocument) document).getDisplayedCachedFilePath(), this);
                } else {
                    DecryptionManager.getInstance().openItem(document.getId(), document.getCryptId(), document.cachedFileLocation, this);
                }
            } else {
                DecryptionManager.getInstance().openItem(document.getId(), document.assetKitId, document.getCryptId(), document.cachedFileLocation, this);
            }
        }
    }

    private void loadPdf() {
        // The decrypted copy's path is built by FilePathUtil from the document id, plus the kit id
        // when there is one, with the extension "pdf".
        showView(DetailFragment.DetailViewType.DETAIL_CONTENT_VIEW);

        StringBuilder filePath;
        if (document.assetKitId == null) {
            filePath = new StringBuilder(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(getActivity(), document.getId(), "pdf"));
        } else {
            filePath = new StringBuilder(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAssetInKit(getActivity(), document.assetKitId, document.getId(), "pdf"));
        }
        mIsPdfOpened = true;
        mPdfViewer.openPdfFile(filePath.toString(), IPdfViewer.PdfViewMode.VIEW_MODE_PAGE, true);
    }

    @Override
    public void onPdfLoaded() {
        // The jump uses the preview count, so a document with 12 previews is set to page index 11.
        if (shouldLoadFromLastPage) {
            //Now that the PdfViewer has been loaded due to decryption
            //we can force the page to be the last page now.
            mPdfViewer.setCurrentPageNumber(document.getPreviewsCount() - 1);
        }
    }

    @Override
    public void onPdfError(SavoError error) {
        // Viewer errors go into the shared error field, which showErrorMessage reads to pick its
        // message.
        this.error = error;
        showErrorMessage();
    }

    @Override
    public void onLinkClicked(String url) {
        // Whitelisted URLs are handled inside the app. Other URLs go to an external app through
        // ACTION_VIEW, and only if some activity resolves the intent; otherwise the click is
        // ignored, since startActivity would throw when nothing can handle it.
        if (ActivityMapper.getSharedInstance().isURLWhiteListed(url) != null) {
            WebpageDisplayHelper.handleUrl(url, getActivity());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    private void showErrorMessage() {
        showView(DetailFragment.DetailViewType.DETAIL_MESSAGE_VIEW);

        // A canceled or failed download gets the download-failed title and body. Otherwise a wrong
        // PDF password gets its own message, and every other error gets the download-latest
        // message.
        if (document.getDownloadStatus() == DownloadProgressStatus.CANCELED || document.getDownloadStatus() == DownloadProgressStatus.ERROR) {
            savoMessageView.showMessage(getResources().getString(R.string.download_failed_title_text),
                    getResources().getString(R.string.download_for_previews_message),
                    R.drawable.download_custdoc_feedback_icon);
        } else {
            String errorMessage;
            if (error == SavoError.PDF_PASSWORD_INCORRECT_ERROR) {
                errorMessage = getResources().getString(R.string.invalid_password_message);
            } else {
                errorMessage = getResources().getString(R.string.download_latest_for_previews_message);
            }
            savoMessageView.showMessage(errorMessage, null, R.drawable.download_custdoc_feedback_icon);
        }
    }

    /**
     * The page number comes from the viewer when one exists, then from the preview view, and is 0
     * when neither exists.
     */
    private int getCurrentPageNumber() {
        int pageNumber;
        if (mPdfViewer != null) {
            pageNumber = mPdfViewer.getCurrentPageNumber();
        } else if (mDocumentPreviewView != null) {
            pageNumber = mDocumentPreviewView.getCurrentPageNumber();
        } else {
            pageNumber = 0;
        }
        return pageNumber;
    }


    @Override
    protected void sendNewRelicViewedEvent() {
        // The event always carries the default attributes, the asset id and the MIME type;
        // libraryId is added only when the document has a library.
        HashMap<String, Object> eventAttributes = NewRelicManager.getDefaultAttributes(getActivity());
        eventAttributes.put("assetId", document.Id);
        if(document.Library != null) {
            eventAttributes.put("libraryId", document.Library.Id);
        }
        eventAttributes.put("mimeType", document.getMimeType());
        //The current page number is only reported when the full document view is displayed.
        if(mPdfViewer != null) {
            eventAttributes.put("pagesViewed", mPdfViewer.getCurrentPageNumber());
        }

        NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, eventAttributes);
    }
}
