/*
 * Previews paged documents in a ViewSwitcher: child 0 is a page pager and child 1 a message view,
 * and update picks one depending on whether previews exist. The current page index goes out and
 * comes back through a bundle so the page survives orientation and full-screen switches. Each page
 * change updates the "current of total" text and bumps a counter, which is reported with the
 * document's ids to New Relic when the fragment is destroyed.
 */
package com.galladex.android.apps.mobile.ui.document.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.document.PreviewPagerView;
import com.galladex.android.apps.mobile.ui.document.PreviewView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.util.HashMap;

/**
 * Savo fragment for previewing .doc, .xls, .ppt, .txt and .rtf (not pdf) documents.
 * <p/>
 */
public class DocumentPreviewFragment extends FullScreenSupportPhoneFragment<Document> implements PreviewView.PageChangeListener {

    private static final String KEY_CURRENT_PAGE_INDEX = "DPF::CurrentPageIndex";
    /**
     * These indexes must match the order of the ViewSwitcher's children in the layout.
     */
    private static final int MESSAGE_VIEW_INDEX = 1;
    private static final int PREVIEW_VIEW_INDEX = 0;

    private int currentPageIndex;

    private PreviewPagerView documentPagerView;
    private SavoMessageView mSavoMessageView;
    private ViewSwitcher mViewSwitcher;

    /* Pages viewed, reported to New Relic */
    private int pagesViewed;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewSwitcher = (ViewSwitcher) inflater.inflate(R.layout.fragment_document_preview, null);
        mSavoMessageView = (SavoMessageView) mViewSwitcher.findViewById(R.id.savo_message_view);

        documentPagerView = (PreviewPagerView) mViewSwitcher.findViewById(R.id.viewPager);

        documentPagerView.setPageChangeListener(this);
        return mViewSwitcher;
    }

    @Override
    protected void initialize() {
        super.initialize();
        textViewCurrentPage.setVisibility(View.VISIBLE);
        // Before any page change this shows the restored currentPageIndex, which is 0 on a fresh
        // instance.
        textViewCurrentPage.setText(getCurrentPageText(currentPageIndex));
    }

    @Override
    protected void update() {
        // With previews, the saved page is selected and the page overlay shown. Without them the
        // overlay is hidden, and a COMPLETED download gives the file-not-found message while any
        // other status gives preview-unavailable.
        if (downloadableItem.isPreviewPresent()) {
            documentPagerView.loadPreviews(downloadableItem);
            documentPagerView.selectPage(currentPageIndex);
            mViewSwitcher.setDisplayedChild(PREVIEW_VIEW_INDEX);
            layoutOverlay.setVisibility(View.VISIBLE);
        } else {
            layoutOverlay.setVisibility(View.GONE);
            if (downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                mSavoMessageView.showMessage(getResources().getString(R.string.asset_file_not_found_error), null, R.drawable.no_preview_blank);
            } else {
                mSavoMessageView.showMessage(getResources().getString(R.string.document_preview_unavailable), null, R.drawable.no_preview_blank);
            }
            mViewSwitcher.setDisplayedChild(MESSAGE_VIEW_INDEX);
        }
    }

    /* --------------------- Save & Restore Page index to handover Orientation & fullscreen Mode --------------- */

    @Override
    protected Bundle getBundleToSyncViewMode() {
        Bundle bundle = new Bundle();
        // This reads the pager's live page rather than the currentPageIndex field, which only
        // changes on restore.
        bundle.putInt(KEY_CURRENT_PAGE_INDEX, documentPagerView.getCurrentPage());
        return bundle;
    }

    @Override
    protected void syncViewModeUsingBundle(Bundle bundle) {
        /* Restore the current page from the bundle */
        if (bundle != null) {
            // The restore can arrive before the view exists; the index is then kept and applied by
            // update through selectPage.
            currentPageIndex = bundle.getInt(KEY_CURRENT_PAGE_INDEX);
            if (documentPagerView != null) {
                documentPagerView.selectPage(currentPageIndex);
            }
        }

    }

    @Override
    public void onPageChange(int page) {
        pagesViewed++;
        textViewCurrentPage.setText(getCurrentPageText(page));
    }

    /**
     * Sends the New Relic viewed event when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sendNewRelicViewedEvent();
    }

    /* -------------- Title Bar Update to show current vs total pages ----------------- */

    private String getCurrentPageText(int pageIndex) {
        // The zero-based index is shown one-based, e.g. index 2 of 10 previews reads as 3 of 10;
        // with no previews it stays 0, giving 0 of 0.
        int previewCount = downloadableItem.getPreviewsCount();
        if (previewCount != 0) {
            pageIndex++;
        }

        return String.format(getResources().getString(
                R.string.current_page_text), pageIndex, previewCount);
    }


    /**
     * @return true if the document is completely downloaded and the encrypted html5
     * representation is found locally, false if not
     */
    private boolean isHTML5PresentForDocument() {
        return (this.downloadableItem.getDownloadStatus() == DownloadProgressStatus.COMPLETED
                && FilePathUtil.RelativePathResolver.getHtml5EncryptedFilePath(downloadableItem.getCachedFileLocation()) != null);

    }

    /**
     * Send NewRelic event telling us a document has been viewed
     */
    protected void sendNewRelicViewedEvent() {
        HashMap<String, Object> debugAttr = NewRelicManager.getDefaultAttributes(getActivity());
        debugAttr.put("assetId", downloadableItem.Id);
        // The library id is added only when the document has a library; pagesViewed is the count
        // gathered so far.
        if (downloadableItem.Library != null)
        {
            debugAttr.put("libraryId", downloadableItem.Library.Id);
        }
        debugAttr.put("mimeType", downloadableItem.getMimeType());
        debugAttr.put("pagesViewed", pagesViewed);
        NewRelicManager.trackEvent(NewRelicEvent.DOCUMENT_VIEWED, debugAttr);
    }

}
