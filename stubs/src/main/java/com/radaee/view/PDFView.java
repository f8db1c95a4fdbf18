/*
 * Stand-in for the Radaee PDF SDK's PDFView, written from this app's callers
 * (ui/view/pdf/radee/PdfThumbnailView): the base of PDFViewThumb, scrolling and drawing laid-out
 * pages for a host View that forwards its draw, size, scroll and touch calls.
 */
package com.radaee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import com.radaee.pdf.Document;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pages are laid out by the subclass; this base scrolls them, draws the rendered ones and renders
 * the missing ones on a background thread. The listener is called on the thread that causes the
 * call: OnPDFInvalidate and OnPDFPageRendered come from the render thread after a page is ready.
 */
public abstract class PDFView {

    /**
     * Of these callbacks, OnPDFFound, OnPDFZoomStart, OnPDFZoomEnd, OnPDFSelecting and
     * OnPDFSelectEnd are never called here, because there is no search, zoom or text selection;
     * the SDK's view raises them around those actions.
     */
    public interface PDFViewListener {
        void OnPDFFound(boolean found);

        void OnPDFPageRendered(int pageno);

        void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage);

        void OnPDFInvalidate(boolean post);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFPageChanged(int pageno);

        void OnPDFSelecting(Canvas canvas, int[] rect1, int[] rect2);

        void OnPDFSelectEnd();

        boolean OnPDFSingleTapped(float x, float y);

        boolean OnPDFDoubleTapped(float x, float y);

        void OnPDFLongPressed(float x, float y);

        void OnPDFShowPressed(float x, float y);
    }

    protected Document mDoc;
    protected PDFVPage[] mPages = new PDFVPage[0];
    protected PDFViewListener mListener;
    protected int mPageGap;
    protected int mWidth;
    protected int mHeight;
    protected float mScrollX;
    protected float mScrollY;
    protected int mContentWidth;
    protected int mContentHeight;

    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mBlankPaint = new Paint();
    private final Set<PDFVPage> mPending = Collections.synchronizedSet(new HashSet<PDFVPage>());
    private int mBackColor;
    private Bitmap.Config mBmpFormat = Bitmap.Config.ARGB_8888;
    private ExecutorService mRenderer;

    public PDFView(Context context) {
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(mScrollX + dx, mScrollY + dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                mScroller.fling((int) mScrollX, (int) mScrollY, (int) -vx, (int) -vy,
                        0, getMaxScrollX(), 0, getMaxScrollY());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null && mListener.OnPDFSingleTapped(e.getX(), e.getY())) {
                    return true;
                }
                return onSingleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mListener != null && mListener.OnPDFDoubleTapped(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.OnPDFLongPressed(e.getX(), e.getY());
                }
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.OnPDFShowPressed(e.getX(), e.getY());
                }
            }
        });
        mBlankPaint.setColor(Color.WHITE);
    }

    /**
     * Shows the document with this gap between pages, in pixels, over this background colour
     * (0 leaves the host's background).
     */
    public void vOpen(Document doc, int pageGap, int backColor, PDFViewListener listener) {
        vClose();
        mDoc = doc;
        mPageGap = pageGap;
        mBackColor = backColor;
        mListener = listener;
        mRenderer = Executors.newSingleThreadExecutor();
        int count = doc != null ? doc.GetPageCount() : 0;
        mPages = new PDFVPage[count];
        for (int i = 0; i < count; i++) {
            mPages[i] = new PDFVPage(doc, i);
        }
        relayout();
    }

    /**
     * Stops rendering and lets go of the document; the document itself stays open.
     */
    public void vClose() {
        if (mRenderer != null) {
            mRenderer.shutdownNow();
            mRenderer = null;
        }
        mPending.clear();
        mPages = new PDFVPage[0];
        mDoc = null;
        mScrollX = 0;
        mScrollY = 0;
        mScroller.forceFinished(true);
    }

    public void vResize(int width, int height) {
        if (width == mWidth && height == mHeight) {
            return;
        }
        mWidth = width;
        mHeight = height;
        relayout();
    }

    /**
     * The laid-out page, or null when out of range.
     */
    public PDFVPage vGetPage(int pageno) {
        PDFVPage[] pages = mPages;
        return pageno >= 0 && pageno < pages.length ? pages[pageno] : null;
    }

    /**
     * Renders the page again on the render thread; the listener hears OnPDFPageRendered and
     * OnPDFInvalidate when it is ready.
     */
    public void vRenderAsync(final PDFVPage vpage) {
        final ExecutorService renderer = mRenderer;
        if (vpage == null || renderer == null || !mPending.add(vpage)) {
            return;
        }
        final Bitmap.Config format = mBmpFormat;
        renderer.execute(new Runnable() {
            @Override
            public void run() {
                boolean rendered;
                try {
                    rendered = vpage.render(format);
                } finally {
                    mPending.remove(vpage);
                }
                PDFViewListener listener = mListener;
                if (rendered && listener != null && renderer == mRenderer) {
                    listener.OnPDFPageRendered(vpage.GetPageNo());
                    listener.OnPDFInvalidate(false);
                }
            }
        });
    }

    /**
     * Bitmap format of pages rendered from now on; pages already rendered are rendered again.
     */
    public void vSetBmpFormat(Bitmap.Config format) {
        if (format == null || format == mBmpFormat) {
            return;
        }
        mBmpFormat = format;
        for (PDFVPage page : mPages) {
            page.dropBitmap();
        }
        invalidate();
    }

    /**
     * Moves a fling or a smooth scroll on; the host calls it from computeScroll.
     */
    public void vComputeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    /**
     * Draws the visible pages: rendered ones from their bitmaps, the others blank while they are
     * rendered. Bitmaps of pages a screen or more away are let go.
     */
    public void vDraw(Canvas canvas) {
        if (mBackColor != 0) {
            canvas.drawColor(mBackColor);
        }
        PDFVPage[] pages = mPages;
        for (PDFVPage page : pages) {
            int left = page.GetVX(mScrollX);
            int top = page.GetVY(mScrollY);
            int right = left + page.GetWidth();
            int bottom = top + page.GetHeight();
            boolean visible = right > 0 && left < mWidth && bottom > 0 && top < mHeight;
            if (!visible) {
                if (right < -mWidth || left > 2 * mWidth || bottom < -mHeight || top > 2 * mHeight) {
                    page.dropBitmap();
                }
                continue;
            }
            Bitmap bitmap = page.getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, left, top, null);
            } else {
                canvas.drawRect(left, top, right, bottom, mBlankPaint);
                vRenderAsync(page);
            }
            if (mListener != null) {
                mListener.OnPDFPageDisplayed(canvas, page);
            }
        }
    }

    public boolean vTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public float vGetX() {
        return mScrollX;
    }

    public float vGetY() {
        return mScrollY;
    }

    /**
     * Sets each page's place and size for the current view size and page gap, and
     * mContentWidth/mContentHeight.
     */
    protected abstract void vLayout();

    /**
     * A tap the listener did not take.
     */
    protected boolean onSingleTap(float x, float y) {
        return false;
    }

    /**
     * The page under this point of the view, or -1.
     */
    protected int pageAt(float x, float y) {
        for (PDFVPage page : mPages) {
            int left = page.GetVX(mScrollX);
            int top = page.GetVY(mScrollY);
            if (x >= left && x < left + page.GetWidth() && y >= top && y < top + page.GetHeight()) {
                return page.GetPageNo();
            }
        }
        return -1;
    }

    protected void smoothScrollTo(float x, float y) {
        int targetX = (int) clamp(x, getMaxScrollX());
        int targetY = (int) clamp(y, getMaxScrollY());
        mScroller.forceFinished(true);
        if (targetX == (int) mScrollX && targetY == (int) mScrollY) {
            // Already there: a scroll of no distance would only redraw for its whole duration.
            return;
        }
        mScroller.startScroll((int) mScrollX, (int) mScrollY, targetX - (int) mScrollX,
                targetY - (int) mScrollY);
        invalidate();
    }

    protected void scrollTo(float x, float y) {
        mScrollX = clamp(x, getMaxScrollX());
        mScrollY = clamp(y, getMaxScrollY());
        invalidate();
    }

    protected void invalidate() {
        if (mListener != null) {
            mListener.OnPDFInvalidate(false);
        }
    }

    private void relayout() {
        for (PDFVPage page : mPages) {
            page.dropBitmap();
        }
        if (mWidth > 0 && mHeight > 0) {
            vLayout();
        }
        scrollTo(mScrollX, mScrollY);
    }

    private int getMaxScrollX() {
        return Math.max(0, mContentWidth - mWidth);
    }

    private int getMaxScrollY() {
        return Math.max(0, mContentHeight - mHeight);
    }

    private static float clamp(float value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
