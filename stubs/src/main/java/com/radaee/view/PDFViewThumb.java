/*
 * Stand-in for the Radaee PDF SDK's PDFViewThumb, written from this app's callers
 * (ui/view/pdf/radee/PdfThumbnailView, RadaeePdfViewer): page thumbnails side by side in one
 * scrolling row.
 */
package com.radaee.view;

import android.content.Context;

/**
 * Thumbnails fill the view's height less a gap above and below, keep each page's aspect and sit
 * one gap apart. A tap selects the page under it and tells the thumb listener.
 */
public class PDFViewThumb extends PDFView {

    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }

    private PDFThumbListener mThumbListener;
    private int mSelected = -1;

    public PDFViewThumb(Context context) {
        super(context);
    }

    public void vSetThumbListener(PDFThumbListener listener) {
        mThumbListener = listener;
    }

    /**
     * Selects the page and scrolls it to the middle of the view.
     */
    public void vSetSel(int pageno) {
        PDFVPage page = vGetPage(pageno);
        if (page == null) {
            return;
        }
        boolean changed = pageno != mSelected;
        mSelected = pageno;
        smoothScrollTo(page.getX() + page.GetWidth() / 2f - mWidth / 2f, 0);
        if (changed && mListener != null) {
            mListener.OnPDFPageChanged(pageno);
        }
    }

    @Override
    protected void vLayout() {
        int thumbHeight = Math.max(1, mHeight - 2 * mPageGap);
        int x = mPageGap;
        for (PDFVPage page : mPages) {
            float pageWidth = mDoc.GetPageWidth(page.GetPageNo());
            float pageHeight = mDoc.GetPageHeight(page.GetPageNo());
            int thumbWidth = pageHeight > 0
                    ? Math.max(1, (int) (thumbHeight * pageWidth / pageHeight)) : thumbHeight;
            page.layout(x, mPageGap, thumbWidth, thumbHeight);
            x += thumbWidth + mPageGap;
        }
        mContentWidth = x;
        mContentHeight = mHeight;
    }

    @Override
    protected boolean onSingleTap(float x, float y) {
        int pageno = pageAt(x, y);
        if (pageno < 0) {
            return false;
        }
        vSetSel(pageno);
        if (mThumbListener != null) {
            mThumbListener.OnPageClicked(pageno);
        }
        return true;
    }
}
