/*
 * Contract for a PDF viewer view: open a document from a path or from bytes in one of four
 * layouts, navigate pages, toggle annotations and the thumbnail strip, register a listener, fetch
 * page images and release everything with close.
 */
package com.galladex.android.apps.mobile.ui.view.pdf;

import android.graphics.Bitmap;

public interface IPdfViewer {

    /**
     * Page layout chosen at open time; implementations map it to their engine's own mode.
     */
    public enum PdfViewMode {
        VIEW_MODE_HORZ,
        VIEW_MODE_VER,
        VIEW_MODE_CURL,
        VIEW_MODE_PAGE
    }

    public boolean openPdfData(byte[] pdfData, PdfViewMode viewMode, boolean isThumbnailEnabled);
    public boolean openPdfFile(String filepath, PdfViewMode viewMode, boolean isThumbnailEnabled);
    public void setPdfViewerListener(IPdfViewerListener pdfReaderController);
    public int getCurrentPageNumber();
    public void setCurrentPageNumber(int pageNumber);
    public void close();
    public void setAnnotationEnabled(boolean isAnnotationEnabled);
    public void setThumbnailViewVisibility(boolean isVisible);

    public Bitmap getThumbnailForPageNumber(int pageNumber);
    public Bitmap getFullScreenImageForPageNumber(int pageNumber);
}
