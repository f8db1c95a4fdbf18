/*
 * Shows an HTML5 document's slides in an embedded web view and keeps the selected slide index in
 * step with it. loadPreviews registers this view as the web view's callback and loads the
 * decrypted local file. The page then reports slide changes through slideChangedToIndex, which
 * updates currentIndex and forwards the index to pageChangeListener. selectPage drives the other
 * direction, and currentIndex survives state save and restore so a rebuilt view can return to its
 * slide.
 */
package com.galladex.android.apps.mobile.ui.document;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.ui.view.HTML5WebView;
import com.galladex.android.apps.mobile.util.FilePathUtil;

public class PreviewWebView extends PreviewView implements HTML5WebView.HTML5CallBackListener {

    // No initializer: initView sets it from the superclass constructor, and an initializer would
    // run afterwards and clear it.
    private HTML5WebView webView;
    /**
     * Last index the page reported, or 0 after a load; together with currentIndex it lets
     * slideChangedToIndex recognize a page that has started again at its first slide.
     */
    private int lastSlideChangedToIndex = 0;
    private int currentIndex = 0;

    //region Constructors

    public PreviewWebView(Context context) {
        super(context);
    }

    public PreviewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region View Life Cycle

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.view_document_preview_webview, this);
        webView = (HTML5WebView) findViewById(R.id.docDetailWebView);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with the slide index; onRestoreInstanceState reads
        // both back under the same two keys.
        Bundle result = new Bundle();
        result.putInt("CURRENT_PAGE_INDEX", currentIndex);
        result.putParcelable("SUPER_STATE", super.onSaveInstanceState());
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state leaves currentIndex as it is.
        if (state != null && state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            Parcelable superState = savedState.getParcelable("SUPER_STATE");
            super.onRestoreInstanceState(superState);
            currentIndex = savedState.getInt("CURRENT_PAGE_INDEX");
        }
    }

    //endregion

    //region PreviewView Overridden Methods

    @Override
    public void loadPreviews(Document document) {
        // Setup HTML5 Listener.
        webView.setHTML5CallBackListener(this);

        // Load Initial Slide at index-0.
        String filePath;
        // Documents with an assetKitId use the three-argument path lookup, and the rest are looked
        // up by document id alone.
        if (document.assetKitId == null) filePath = FilePathUtil.NewFilePathBuilder.getHtml5DecryptedFilePath(getContext(), document.getId());
        else filePath = FilePathUtil.NewFilePathBuilder.getHtml5DecryptedFilePath(getContext(), document.assetKitId, document.getId());
        // With no path nothing is loaded and lastSlideChangedToIndex keeps its old value.
        if (filePath != null) {
            String fileUrl = "file://" + filePath;
            webView.loadURL(fileUrl, false);
            lastSlideChangedToIndex = 0;
        }
    }

    //endregion

    //region HTML5WebView.HTML5CallBackListener Overridden Methods

    @Override
    public void slideChangedToIndex(int i) {
        // Example: currentIndex was restored to 3, loadPreviews set lastSlideChangedToIndex to 0,
        // and the page reports 0 as it loads; this branch reloads slide 3 and returns without
        // notifying, so the listener never sees the jump to 0.
        if (lastSlideChangedToIndex == i && i == 0 && currentIndex != i) {
            // The page reported index 0 while another page is selected, so move back to the selected page.
            webView.loadSlideAtIndex(currentIndex);
            return;
        }
        lastSlideChangedToIndex = i;
        currentIndex = i;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChange(i);
        }
    }

    //endregion

    //region PreviewView Overridden Methods

    @Override
    public void selectPage(int page) {
        // currentIndex is set before loading, so when the page then reports this index the guard
        // in slideChangedToIndex does not fire and the listener is notified; selecting the current
        // page loads nothing.
        if (currentIndex != page) {
            currentIndex = page;
            webView.loadSlideAtIndex(page);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentIndex;
    }

    //endregion

    //region WebView Lifecycle Methods

    public void pausePreviewWebView() {
        webView.pauseWebView();
    }

    public void resumePreviewWebView() {
        webView.resumeWebView();
    }

    public void resetPreviewWebView() {
        // Detaching the callback and pageChangeListener keeps the web view from reaching this view
        // or its listener after the reset.
        webView.setHTML5CallBackListener(null);
        webView.resetWebView();
        pageChangeListener = null;
    }

    //endregion

}
