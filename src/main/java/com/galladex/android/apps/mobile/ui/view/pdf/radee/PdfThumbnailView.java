/*
 * Custom View that hosts a Radaee PDFViewThumb thumbnail strip and forwards scrolling, drawing,
 * resizing and touch to it. It registers itself as the strip's view listener and thumb listener.
 * Page clicks update mCurrentPage and go on to the listener given to thumbOpen. Each page the
 * strip displays is checked so that the current one gets a rounded selection border. thumbOpen
 * attaches a document, thumbGotoPage, thumbUpdatePage and thumbSetBmpFormat act on the opened
 * strip, and thumbClose releases it.
 */
package com.galladex.android.apps.mobile.ui.view.pdf.radee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewThumb;
import com.galladex.android.apps.mobile.R;

public class PdfThumbnailView extends View implements PDFView.PDFViewListener, PDFViewThumb.PDFThumbListener {

    /**
     * Created once in init and never reassigned; thumbOpen attaches a document to it.
     */
    private PDFViewThumb mThumbnailView;
    /**
     * Page whose thumbnail gets the border; set by clicks and by thumbGotoPage.
     */
    private int mCurrentPage;
    private PDFViewThumb.PDFThumbListener mPdfThumbListener;
    private float mSize2Dp;
    private Paint mPaint;
    private float mDensity;

    public PdfThumbnailView(Context context) {
        super(context);
        init();
    }

    public PdfThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mThumbnailView = new PDFViewThumb(getContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDensity = dm.density;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.selected_color));
        mPaint.setStyle(Paint.Style.STROKE);
        // Sizes are given in dp and converted to pixels: at density 2.0 the stroke is 6 px, and
        // the outset and corner radius are 4 px.
        mPaint.setStrokeWidth(3.0f * mDensity);
        mSize2Dp = 2.0f * mDensity;
    }

    @Override
    public void OnPageClicked(int pageNumber) {
        // Recorded before forwarding, so the next redraw borders the clicked page.
        mCurrentPage = pageNumber;

        if (mPdfThumbListener != null)
            mPdfThumbListener.OnPageClicked(pageNumber);

    }

    @Override
    public void OnPDFFound(boolean found) {

    }

    @Override
    public void OnPDFPageRendered(int pageno) {

    }

    @Override
    public void OnPDFPageDisplayed(Canvas canvas, PDFVPage vPage) {
        // Builds the page's bounds from the strip's current scroll offsets, then draws a border
        // only for the current page, pushed out by mSize2Dp on each side; at density 2, a page at
        // left 10, top 20, 100 by 140 px gets a rect from (6,16) to (114,164).
        int pageTop = vPage.GetVY(mThumbnailView.vGetY());
        int pageBottom = pageTop + vPage.GetHeight();
        int pageLeft = vPage.GetVX(mThumbnailView.vGetX());
        int pageRight = pageLeft + vPage.GetWidth();
        if(mCurrentPage == vPage.GetPageNo()) {
            RectF rect = new RectF(pageLeft - mSize2Dp, pageTop - mSize2Dp, pageRight + mSize2Dp, pageBottom + mSize2Dp);
            canvas.drawRoundRect(rect, mSize2Dp, mSize2Dp, mPaint);
        }
    }

    @Override
    public void OnPDFInvalidate(boolean param) {
        // Uses postInvalidate rather than invalidate, so the redraw can be requested from a thread
        // other than the UI thread.
        postInvalidate();
    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void OnPDFPageChanged(int pageno) {

    }

    @Override
    public void OnPDFSelecting(Canvas canvas, int[] rect1, int[] rect2) {

    }

    @Override
    public void OnPDFSelectEnd() {

    }


    @Override
    public boolean OnPDFSingleTapped(float x, float y) {
        return false;
    }

    @Override
    public boolean OnPDFDoubleTapped(float x, float y) {
        return false;
    }

    @Override
    public void OnPDFLongPressed(float x, float y) {

    }

    @Override
    public void OnPDFShowPressed(float x, float y) {

    }

    @Override
    public void computeScroll() {
        if( mThumbnailView != null )
            mThumbnailView.vComputeScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( mThumbnailView != null )
            mThumbnailView.vDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if( mThumbnailView != null )
            mThumbnailView.vResize(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( mThumbnailView == null )
            return false;
        return mThumbnailView.vTouchEvent(event);
    }

    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener)
    {
        mPdfThumbListener = listener;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 12 dp converted to pixels (24 at density 2.0) is the size value handed to vOpen.
        int size = (int) (dm.density * 12);
        mThumbnailView.vOpen(doc, size, 0, this);
        mThumbnailView.vSetThumbListener(this);
        // Applies the current bounds right away, since onSizeChanged may already have fired before
        // any document was open.
        mThumbnailView.vResize(getWidth(), getHeight());
    }

    public void thumbClose()
    {
        mThumbnailView.vClose();
    }

    public void thumbGotoPage(int pageNo)
    {
        mCurrentPage = pageNo;
        // Updates the local border target and the strip's own selection together, so the two
        // agree.
        mThumbnailView.vSetSel(pageNo);
    }

    //re render page_no after modification
    public void thumbUpdatePage(int page_no)
    {
        mThumbnailView.vRenderAsync(mThumbnailView.vGetPage(page_no));
    }

    //sets the bitmap format used for thumbnail rendering
    public void thumbSetBmpFormat(Bitmap.Config fmt)
    {
        mThumbnailView.vSetBmpFormat(fmt);
    }

}
