/*
 * Stand-in for the Radaee PDF SDK's Document, written from this app's callers
 * (ui/view/pdf/radee/RadaeePdfViewer, PdfThumbnailView): android.graphics.pdf.PdfRenderer does
 * the reading and rendering.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * A PDF file opened read-only. All calls may come from any thread; rendering is serialised on
 * the document, because PdfRenderer opens one page at a time.
 */
public class Document {

    /** {@link #Open(String, String)}: the file needs a password (none can be given here). */
    private static final int ERROR_PASSWORD = -1;
    /** {@link #Open(String, String)}: the file is damaged or not a PDF. */
    private static final int ERROR_DAMAGED = -3;
    /** {@link #Open(String, String)}: the file can't be read. */
    private static final int ERROR_ACCESS = -10;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private float[] pageWidths;
    private float[] pageHeights;

    public Document() {
        super();
    }

    /**
     * Opens the file, closing any file this document held. Returns 0 when it opened,
     * {@link #ERROR_PASSWORD} when it is protected by a password, {@link #ERROR_DAMAGED} when it
     * can't be read as a PDF, {@link #ERROR_ACCESS} when the file can't be opened. PdfRenderer
     * takes no password, so a protected file gives {@link #ERROR_PASSWORD} whatever the password.
     */
    public synchronized int Open(String path, String password) {
        Close();
        if (path == null) {
            return ERROR_ACCESS;
        }
        ParcelFileDescriptor fd;
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException | RuntimeException e) {
            return ERROR_ACCESS;
        }
        try {
            renderer = new PdfRenderer(fd);
        } catch (SecurityException e) {
            closeQuietly(fd);
            return ERROR_PASSWORD;
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: no native PDF support in this runtime.
            closeQuietly(fd);
            return ERROR_DAMAGED;
        }
        descriptor = fd;
        int count = renderer.getPageCount();
        pageWidths = new float[count];
        pageHeights = new float[count];
        return 0;
    }

    public synchronized boolean IsOpened() {
        return renderer != null;
    }

    public synchronized void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            closeQuietly(descriptor);
            descriptor = null;
        }
        pageWidths = null;
        pageHeights = null;
    }

    /**
     * Number of pages, 0 when not open.
     */
    public synchronized int GetPageCount() {
        return renderer != null ? renderer.getPageCount() : 0;
    }

    /**
     * Width of the page in points, 0 when not open or out of range.
     */
    public synchronized float GetPageWidth(int pageno) {
        return loadPageSize(pageno) ? pageWidths[pageno] : 0;
    }

    /**
     * Height of the page in points, 0 when not open or out of range.
     */
    public synchronized float GetPageHeight(int pageno) {
        return loadPageSize(pageno) ? pageHeights[pageno] : 0;
    }

    /**
     * The page, or null when not open or out of range.
     */
    public synchronized Page GetPage(int pageno) {
        if (renderer == null || pageno < 0 || pageno >= renderer.getPageCount()) {
            return null;
        }
        return new Page(this, pageno);
    }

    /**
     * Draws the page into the bitmap through the transform (page points from the top left to
     * pixels). PdfRenderer draws only into ARGB_8888 bitmaps, so other formats get the page drawn
     * over them from an ARGB_8888 copy. Returns false when the document is closed.
     */
    synchronized boolean renderPage(int pageno, Bitmap bitmap, Matrix matrix) {
        if (renderer == null || bitmap == null || pageno < 0 || pageno >= renderer.getPageCount()) {
            return false;
        }
        PdfRenderer.Page page = renderer.openPage(pageno);
        try {
            android.graphics.Matrix transform = matrix.toTopLeftMatrix(page.getHeight());
            if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable()) {
                page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } else {
                Bitmap argb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                page.render(argb, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                new Canvas(bitmap).drawBitmap(argb, 0, 0, null);
                argb.recycle();
            }
        } finally {
            page.close();
        }
        return true;
    }

    private boolean loadPageSize(int pageno) {
        if (renderer == null || pageno < 0 || pageno >= pageWidths.length) {
            return false;
        }
        if (pageWidths[pageno] == 0) {
            PdfRenderer.Page page = renderer.openPage(pageno);
            try {
                pageWidths[pageno] = page.getWidth();
                pageHeights[pageno] = page.getHeight();
            } finally {
                page.close();
            }
        }
        return true;
    }

    private static void closeQuietly(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException | RuntimeException e) {
            // Nothing more to release.
        }
    }
}
