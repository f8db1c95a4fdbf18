/*
 * Shows a PDF Document as one horizontal row of pages, with swipe paging and a zoom layer of its
 * own drawn over the row. PDFOpen builds a ReaderView, and layoutRow sizes it whenever the
 * document or the view size changes. Touches go to the scale detector first. While zoom is above 1
 * they then go to the zoomed gesture detector; otherwise they go to the row, shifted by
 * mRowOffsetY. When the finger lifts, settleOnPage picks the page to rest on. The row reports its
 * selected page through ReaderViewListener, which updates mCurrentPage. Zoom and pan are applied
 * as a canvas transform, and jumping to another page or resizing drops them.
 */
package com.galladex.android.apps.mobile.ui.view.pdf.radee;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewThumb;

/**
 * Reading view of an open Radaee Document: the pages side by side in one row, each fitted inside
 * the view, turned by swiping or by PDFGotoPage. Pinch or double tap zooms in to read closer;
 * while zoomed a drag moves around the page and a double tap zooms back out.
 * <p/>
 * It is built on the Radaee stand-in's PDFViewThumb, which lays the pages out in a row, renders
 * them off the UI thread and scrolls them; like PdfThumbnailView, this view forwards its size,
 * draw, scroll and touch calls to it. The row is made low enough for the first page to fit the
 * view's width and is centred vertically.
 * <p/>
 * Global.def_view is read when a document is opened: 2 (curl) and 3 (single page) turn exactly
 * one page per swipe, 0 (vertical) and 1 (horizontal) let a fling run over several pages. Either
 * way the row comes to rest with one page in the middle. The stand-in lays pages out only in a
 * row from left to right, so the vertical and right-to-left orders are shown left to right as
 * well.
 * <p/>
 * The listener is called on the UI thread. The stand-in's pages carry no annotations, links,
 * text or media (PdfRenderer exposes none of them), so OnAnnotClicked, the OnOpen... calls,
 * OnSelectEnd and OnPageModified are never made.
 */
public class PdfReader extends View {

    /**
     * Callbacks of the reader. Page numbers start at 0.
     */
    public interface PDFReaderListener {

        /**
         * The page was changed by an annotation edit and has to be drawn again elsewhere, e.g. in
         * a thumbnail.
         */
        void OnPageModified(int pageno);

        /**
         * Another page became the current one.
         */
        void OnPageChanged(int pageno);

        /**
         * The page was tapped.
         */
        void OnPageClicked(int pageno);

        /**
         * An annotation of the page was tapped; PDFPerformAnnot carries it out.
         */
        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnOpenURI(String uri);

        void OnOpenJS(String script);

        void OnOpen3D(String file);

        void OnOpenAttachment(String file);

        void OnOpenMovie(String file);

        void OnOpenSound(int[] params, String file);

        /**
         * The page was just drawn on the canvas, for drawing over it.
         */
        void OnPageDisplayed(Canvas canvas, PDFVPage vpage);

        /**
         * The page's image is ready.
         */
        void OnPageRendered(int pageno);

        void OnSelectEnd(String text);

        void OnZoomEnd();

        /**
         * Called as a pair with OnZoomEnd around pinches and double taps. Dropping the zoom on a
         * page jump, a resize or a close makes neither call.
         */
        void OnZoomStart();
    }

    /**
     * The largest zoom factor; zoomTo clamps every zoom to the range 1 to MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * The factor a double tap sets while the view is not zoomed. The tapped point stays where it
     * is on screen.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;
    /**
     * The gap around each page, in dp; PDFOpen converts it to pixels with the display density.
     */
    private static final int PAGE_GAP_DP = 8;
    private static final int BACKGROUND_COLOR = 0xFFCCCCCC;

    /**
     * Null whenever no document is shown; drawing, scrolling, touch handling and PDFGotoPage check
     * it first.
     */
    private ReaderView mView;
    private Document mDoc;
    private PDFReaderListener mListener;

    /**
     * True in the curl and single page modes, where a swipe turns exactly one page.
     */
    private boolean mTurnsSinglePages;

    /**
     * The page to show once the view has a size, -1 for none.
     */
    private int mPendingPage = -1;
    /**
     * The last page the row reported as selected, or -1 before any. Only notifyPageChanged sets
     * it, and PDFClose clears it.
     */
    private int mCurrentPage = -1;
    /**
     * The page that was current when the last touch began. A single-page fling turns from this
     * page, not from wherever the drag has moved the row.
     */
    private int mTouchDownPage = -1;

    /**
     * The row of pages is centred vertically by this many pixels.
     */
    private float mRowOffsetY;

    /**
     * The zoom factor of the reader, 1 when not zoomed. mPanX and mPanY are pixel offsets into the
     * zoomed image, and clampPan keeps them between 0 and the view size times (mZoom - 1).
     */
    private float mZoom = 1f;
    private float mPanX;
    private float mPanY;
    /**
     * True between onScaleBegin and onScaleEnd. While it is set, touches go neither to the row nor
     * to the zoomed detector.
     */
    private boolean mIsZooming;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mZoomedGestureDetector;
    private VelocityTracker mVelocityTracker;
    /**
     * Used only to work out where a fling would stop, never to animate anything; settleOnPage
     * stops it at once.
     */
    private OverScroller mFlingProjector;
    private int mMinFlingVelocity;

    public PdfReader(Context context) {
        super(context);
        init();
    }

    public PdfReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A release slower than the system's minimum fling speed counts as a plain release in
        // settleOnPage.
        mMinFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());
        mZoomedGestureDetector = new GestureDetector(getContext(), new ZoomedGestureListener());
        mFlingProjector = new OverScroller(getContext());
    }

    /**
     * Shows the document, closing whatever was shown before. The document stays owned by the
     * caller, who closes it after PDFClose.
     *
     * @param doc      an opened document
     * @param rtol     asks for right-to-left page order; the stand-in's row is always left to
     *                 right, so it is not applied
     * @param listener told about page changes, taps and rendering
     */
    public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
        // Closing first releases any previous row and resets page and zoom state, so a reopened
        // document starts with no page and no zoom.
        PDFClose();
        mDoc = doc;
        mListener = listener;
        // def_view is read only here, so a change to it applies from the next PDFOpen.
        mTurnsSinglePages = Global.def_view == 2 || Global.def_view == 3;

        // Example: 8 dp at density 2.0 gives a gap of 16 pixels.
        int pageGap = (int) (PAGE_GAP_DP * getResources().getDisplayMetrics().density);
        mView = new ReaderView(getContext());
        mView.vOpen(doc, pageGap, BACKGROUND_COLOR, new ReaderViewListener());
        mView.vSetThumbListener(new PageClickListener());
        // This does nothing before the view has a size; onSizeChanged runs it again once the view
        // has one.
        layoutRow();

        // The first page is reported as current unless the caller asks for another page right
        // after opening; that is why it is not selected here, where a listener would hear page 0
        // before the caller's own choice.
        post(new Runnable() {
            @Override
            public void run() {
                // If the view still has no size when this runs, PDFGotoPage(0) only records page 0
                // as pending, and layoutRow shows it later.
                if (mView != null && mCurrentPage < 0 && mPendingPage < 0) {
                    PDFGotoPage(0);
                }
            }
        });
        invalidate();
    }

    /**
     * Makes the page the current one, at once. Out of range numbers go to the first or last page.
     * Before the view has a size the page is remembered and shown once it has one.
     */
    public void PDFGotoPage(int pageno) {
        // With nothing open or an empty document the call is ignored, and no page is remembered.
        if (mView == null || mDoc == null || mView.getPageCount() == 0) {
            return;
        }
        // Example: with 10 pages, -3 becomes 0 and 25 becomes 9.
        int page = Math.max(0, Math.min(pageno, mView.getPageCount() - 1));
        // Before layout only the latest request is kept, and layoutRow uses it up.
        if (!mView.isLaidOut()) {
            mPendingPage = page;
            return;
        }
        // Moving to another page drops the zoom without listener calls; a jump to the current page
        // keeps the zoom and pan.
        if (page != mCurrentPage) {
            resetZoom(false);
        }
        // mCurrentPage is not set here. It changes when the row reports the selection through
        // OnPDFPageChanged.
        mView.jumpTo(page);
    }

    /**
     * Stops showing the document and rendering its pages. The document itself is left open.
     */
    public void PDFClose() {
        if (mView != null) {
            mView.vClose();
            mView = null;
        }
        mDoc = null;
        mListener = null;
        mCurrentPage = -1;
        mPendingPage = -1;
        mTouchDownPage = -1;
        // No zoom callbacks are made, since the listener has just been cleared.
        resetZoom(false);
        invalidate();
    }

    /**
     * Carries out the annotation last reported through OnAnnotClicked. The stand-in's pages have
     * no annotations, so none is ever reported and there is nothing to carry out.
     */
    public void PDFPerformAnnot() {
        // Page.Annotation of the stand-in has no action to perform.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On first layout or rotation the row is resized and the current or pending page is shown
        // again.
        layoutRow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mView == null) {
            return;
        }
        // Canvas transforms apply in reverse order: the row is moved down by mRowOffsetY, then
        // scaled from the top-left corner, then shifted by the pan. Example: at zoom 2 with pan
        // (100, 0), a row point at x 150 is drawn at 2 * 150 - 100 = 200.
        canvas.save();
        canvas.translate(-mPanX, -mPanY);
        canvas.scale(mZoom, mZoom);
        canvas.translate(0, mRowOffsetY);
        mView.vDraw(canvas);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        if (mView != null) {
            // Lets the row advance its own scroll animation on each frame.
            mView.vComputeScroll();
        }
    }

    /**
     * A pager around the reader asks this before it takes a horizontal drag: the reader keeps the
     * drag while there is more of the zoomed page, or another page, that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mView == null) {
            return false;
        }
        if (mZoom > 1f) {
            // Example: a width of 1000 at zoom 2 allows a pan of up to 1000, so rightward drags
            // stay here while mPanX < 999.5. The half pixel absorbs rounding.
            return direction > 0 ? mPanX < getWidth() * (mZoom - 1f) - 0.5f : mPanX > 0.5f;
        }
        // When not zoomed, this depends only on whether the row can still scroll that way.
        return mView.canScroll(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mView == null) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // If no page has been reported yet, the page nearest to the row's scroll position is
            // used instead.
            mTouchDownPage = mCurrentPage >= 0 ? mCurrentPage : mView.getNearestPage(mView.vGetX());
            // One tracker serves each gesture: it is obtained on down and recycled on up or
            // cancel.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }

        // The scale detector sees every event, so a pinch can begin at any point in a gesture.
        mScaleDetector.onTouchEvent(event);

        // This happens only when not zoomed, because only then was the first finger's drag sent to
        // the row.
        if (action == MotionEvent.ACTION_POINTER_DOWN && mZoom <= 1f) {
            // A pinch starts: the page drag the first finger began is called off.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mView.vTouchEvent(cancel);
            cancel.recycle();
        }

        if (mIsZooming || event.getPointerCount() > 1) {
            // The pinch is handled by the scale detector alone.
        } else if (mZoom > 1f) {
            mZoomedGestureDetector.onTouchEvent(event);
        } else {
            MotionEvent rowEvent = MotionEvent.obtain(event);
            // The row is drawn mRowOffsetY below the view's top, so touches are moved up by the
            // same amount to reach row coordinates.
            rowEvent.offsetLocation(0, -mRowOffsetY);
            mView.vTouchEvent(rowEvent);
            rowEvent.recycle();
        }

        // The velocity is read before the tracker is recycled; the unit 1000 gives pixels per
        // second.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float velocityX = 0;
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(1000);
                velocityX = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            // When zoomed, lifting the finger leaves the row where it is.
            if (mZoom <= 1f) {
                settleOnPage(velocityX);
            }
        }
        return true;
    }

    /**
     * Brings the row to rest with one page in the middle after the finger is lifted. In the
     * single page modes a fling turns one page from the page shown when the touch began; in the
     * other modes the page nearest to where the fling would end is chosen.
     */
    private void settleOnPage(float velocityX) {
        int count = mView.getPageCount();
        // There is nothing to settle on with no pages or before layout.
        if (count == 0 || !mView.isLaidOut()) {
            return;
        }

        int target;
        if (mTurnsSinglePages) {
            // A fast fling turns from the page where the touch began. Otherwise the page nearest
            // to where the drag left the row is chosen.
            if (Math.abs(velocityX) > mMinFlingVelocity && mTouchDownPage >= 0) {
                // Moving the finger to the left brings the next page in.
                target = mTouchDownPage + (velocityX < 0 ? 1 : -1);
            } else {
                target = mView.getNearestPage(mView.vGetX());
            }
        } else {
            float restingX = mView.vGetX();
            if (Math.abs(velocityX) > mMinFlingVelocity) {
                int startX = Math.round(mView.vGetX());
                // The velocity is negated because a leftward finger motion, which is negative,
                // scrolls the row towards larger x. The bounds 0 and getMaxScrollX keep the
                // projected end inside the row.
                mFlingProjector.fling(startX, 0, Math.round(-velocityX), 0, 0, mView.getMaxScrollX(), 0, 0);
                // Only the final position is needed, so the projector is stopped right after it is
                // read.
                restingX = mFlingProjector.getFinalX();
                mFlingProjector.forceFinished(true);
            }
            target = mView.getNearestPage(restingX);
        }
        // Example: turning forward from the last of 5 pages gives 5, which is clamped back to 4.
        target = Math.max(0, Math.min(target, count - 1));
        // The target page is only selected here; there is no scrollTo as in jumpTo.
        mView.vSetSel(target);
    }

    /**
     * Sizes the row for the view and shows the page that is current (or asked for) again, so a
     * rotation keeps the reader on its page.
     */
    private void layoutRow() {
        int width = getWidth();
        int height = getHeight();
        if (mView == null || mDoc == null || width <= 0 || height <= 0) {
            return;
        }

        int pageGap = mView.getPageGap();
        int rowHeight = height;
        float pageWidth = mDoc.GetPageWidth(0);
        float pageHeight = mDoc.GetPageHeight(0);
        if (pageWidth > 0 && pageHeight > 0) {
            // PDFViewThumb fits each page to the row's height; a row of this height makes the
            // first page exactly as wide as the view less the gaps.
            int fitWidthRowHeight = (int) ((width - 2 * pageGap) * pageHeight / pageWidth) + 2 * pageGap;
            // The row is never taller than the view and never below 1 pixel. Wide pages give a low
            // row; tall pages fill the height.
            rowHeight = Math.max(1, Math.min(height, fitWidthRowHeight));
        }
        mRowOffsetY = (height - rowHeight) / 2f;
        mView.vResize(width, rowHeight);
        // A new size changes the allowed pan range, so the zoom is dropped.
        resetZoom(false);

        // A pending request takes priority over the current page and is used up here.
        int page = mPendingPage >= 0 ? mPendingPage : mCurrentPage;
        mPendingPage = -1;
        if (page >= 0 && mView.isLaidOut()) {
            mView.jumpTo(page);
        }
        invalidate();
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        // The point of the page under the focus stays under it.
        float contentX = (focusX + mPanX) / mZoom;
        float contentY = (focusY + mPanY) / mZoom;
        mZoom = newZoom;
        // Example: zooming from 1 to 2 with the focus at x 300 and no pan gives contentX 300 and a
        // new pan of 600 - 300 = 300, so the point stays at 300 on screen.
        mPanX = contentX * newZoom - focusX;
        mPanY = contentY * newZoom - focusY;
        clampPan();
        invalidate();
    }

    private void panBy(float dx, float dy) {
        mPanX += dx;
        mPanY += dy;
        clampPan();
        invalidate();
    }

    private void clampPan() {
        // The pan can reach the size times (zoom - 1), which is the zoomed size less the view
        // size; at zoom 1 both limits are 0.
        mPanX = Math.max(0, Math.min(mPanX, getWidth() * (mZoom - 1f)));
        mPanY = Math.max(0, Math.min(mPanY, getHeight() * (mZoom - 1f)));
    }

    /**
     * With notify set, OnZoomStart and OnZoomEnd are called only if there was zoom to undo.
     */
    private void resetZoom(boolean notify) {
        boolean wasZoomed = mZoom != 1f;
        if (notify && wasZoomed && mListener != null) {
            mListener.OnZoomStart();
        }
        mZoom = 1f;
        mPanX = 0;
        mPanY = 0;
        invalidate();
        if (notify && wasZoomed && mListener != null) {
            mListener.OnZoomEnd();
        }
    }

    private void notifyPageChanged(int pageno) {
        // Repeated reports of the same page are dropped, so the listener hears each change once.
        if (pageno != mCurrentPage) {
            mCurrentPage = pageno;
            if (mListener != null) {
                mListener.OnPageChanged(pageno);
            }
        }
    }

    /**
     * The row of pages. Page placement, rendering and scrolling are PDFViewThumb's; this adds
     * what the reader needs to find and move to pages.
     */
    private static class ReaderView extends PDFViewThumb {

        ReaderView(Context context) {
            super(context);
        }

        /**
         * These accessors read PDFViewThumb's own fields directly.
         */
        int getPageGap() {
            return mPageGap;
        }

        int getPageCount() {
            return mPages.length;
        }

        boolean isLaidOut() {
            // Layout needs both a size and content width, which vResize provides. Until then
            // PdfReader keeps page jumps pending.
            return mWidth > 0 && mHeight > 0 && mContentWidth > 0;
        }

        int getMaxScrollX() {
            return Math.max(0, mContentWidth - mWidth);
        }

        boolean canScroll(int direction) {
            // Half a pixel of slack lets a fractional scroll at either end count as being at that
            // end.
            return direction > 0 ? mScrollX < getMaxScrollX() - 0.5f : mScrollX > 0.5f;
        }

        /**
         * Puts the page in the middle at once and selects it.
         */
        void jumpTo(int pageno) {
            PDFVPage page = vGetPage(pageno);
            if (page == null) {
                return;
            }
            // Scrolls so that the middle of the page lines up with the middle of the view; y stays
            // 0 because the row is a single line.
            scrollTo(page.GetVX(0) + page.GetWidth() / 2f - mWidth / 2f, 0);
            vSetSel(pageno);
        }

        /**
         * The page whose middle is nearest to the middle of the view when scrolled to scrollX.
         */
        int getNearestPage(float scrollX) {
            // Stays -1 only when there are no pages.
            int nearest = -1;
            float nearestDistance = Float.MAX_VALUE;
            float middle = scrollX + mWidth / 2f;
            for (PDFVPage page : mPages) {
                float distance = Math.abs(page.GetVX(0) + page.GetWidth() / 2f - middle);
                // The strict comparison keeps the earlier page on a tie.
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = page.GetPageNo();
                }
            }
            return nearest;
        }
    }

    /**
     * Hears the row and passes on what the reader's listener wants to know, on the UI thread.
     */
    private class ReaderViewListener implements PDFView.PDFViewListener {

        @Override
        public void OnPDFFound(boolean found) {
            // Text search is not offered.
        }

        @Override
        public void OnPDFPageRendered(final int pageno) {
            // Comes from the render thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.OnPageRendered(pageno);
                    }
                }
            });
        }

        @Override
        public void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage) {
            if (mListener != null) {
                mListener.OnPageDisplayed(canvas, vpage);
            }
        }

        @Override
        public void OnPDFInvalidate(boolean post) {
            // May come from the render thread.
            postInvalidate();
        }

        @Override
        public void OnPDFZoomStart() {
            // The row does not zoom; the reader zooms over it.
        }

        @Override
        public void OnPDFZoomEnd() {
            // The row does not zoom; the reader zooms over it.
        }

        @Override
        public void OnPDFPageChanged(int pageno) {
            // The row reports a change of its selected page, which is the page in the middle.
            notifyPageChanged(pageno);
        }

        @Override
        public void OnPDFSelecting(Canvas canvas, int[] rect1, int[] rect2) {
            // Text selection is not offered.
        }

        @Override
        public void OnPDFSelectEnd() {
            // Text selection is not offered.
        }

        @Override
        public boolean OnPDFSingleTapped(float x, float y) {
            // performClick lets click listeners and accessibility hear the tap before the row
            // handles it.
            performClick();
            // Left to the row, which selects the tapped page and reports it as clicked.
            return false;
        }

        @Override
        public boolean OnPDFDoubleTapped(float x, float y) {
            if (mListener != null) {
                mListener.OnZoomStart();
            }
            // The row reports x and y in its own coordinates, so the row offset is added back to
            // get view coordinates. Double taps reach the row only while not zoomed, when the pan
            // is 0.
            zoomTo(DOUBLE_TAP_ZOOM, x, y + mRowOffsetY);
            if (mListener != null) {
                mListener.OnZoomEnd();
            }
            return true;
        }

        @Override
        public void OnPDFLongPressed(float x, float y) {
            // Text selection is not offered.
        }

        @Override
        public void OnPDFShowPressed(float x, float y) {
            // No pressed state is drawn.
        }
    }

    private class PageClickListener implements PDFViewThumb.PDFThumbListener {

        @Override
        public void OnPageClicked(int pageno) {
            if (mListener != null) {
                mListener.OnPageClicked(pageno);
            }
        }
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsZooming = true;
            if (mListener != null) {
                mListener.OnZoomStart();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous event, so it multiplies the current
            // zoom.
            zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsZooming = false;
            // Barely zoomed in counts as not zoomed, so swiping turns pages again.
            if (mZoom < 1.05f) {
                // Example: a pinch that ends at 1.03 snaps back to 1.
                resetZoom(false);
            }
            if (mListener != null) {
                mListener.OnZoomEnd();
            }
        }
    }

    private class ZoomedGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so adding it to the pan
            // makes the content follow the finger.
            panBy(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Unlike a small pinch snapping back, zooming out by double tap tells the listener.
            resetZoom(true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // While zoomed, the row gets no events, so a single tap only performs a click and
            // reports no page as clicked.
            return performClick();
        }
    }
}
