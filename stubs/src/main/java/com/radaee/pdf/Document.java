/*
 * Stand-in for the Radaee PDF SDK's Document, written from this app's callers
 * (ui/view/pdf/radee/RadaeePdfViewer, PdfThumbnailView): android.graphics.pdf.PdfRenderer does
 * the reading and rendering. Where PdfRenderer can't run (no native PDF support, as under
 * Robolectric), the file itself gives the page count and each page's size (its page objects and
 * their /MediaBox, as in the stand-in server's simple PDFs), and each page is drawn plain white.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final String NUMBER = "\\s*(-?(?:\\d+\\.?\\d*|\\.\\d+))\\s*";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\]");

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
        } catch (IOException | RuntimeException e) {
            closeQuietly(fd);
            return ERROR_DAMAGED;
        } catch (LinkageError e) {
            // No native PDF support in this runtime: the page sizes come from the file.
            closeQuietly(fd);
            return readPageSizes(new File(path)) ? 0 : ERROR_DAMAGED;
        }
        descriptor = fd;
        int count = renderer.getPageCount();
        pageWidths = new float[count];
        pageHeights = new float[count];
        return 0;
    }

    public synchronized boolean IsOpened() {
        return pageWidths != null;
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
        return pageWidths != null ? pageWidths.length : 0;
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
        if (pageWidths == null || pageno < 0 || pageno >= pageWidths.length) {
            return null;
        }
        return new Page(this, pageno);
    }

    /**
     * Draws the page into the bitmap through the transform (page points from the top left to
     * pixels). PdfRenderer draws only into ARGB_8888 bitmaps, so other formats get the page drawn
     * over them from an ARGB_8888 copy. Without PdfRenderer the page is drawn plain white.
     * Returns false when the document is closed.
     */
    synchronized boolean renderPage(int pageno, Bitmap bitmap, Matrix matrix) {
        if (pageWidths == null || bitmap == null || pageno < 0 || pageno >= pageWidths.length) {
            return false;
        }
        if (renderer == null) {
            RectF page = new RectF(0, 0, pageWidths[pageno], pageHeights[pageno]);
            matrix.toTopLeftMatrix(pageHeights[pageno]).mapRect(page);
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            // Only the page's area, mapped through the matrix, is painted; Radaee would draw the
            // page's content there.
            new Canvas(bitmap).drawRect(page, white);
            return true;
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
        if (pageWidths == null || pageno < 0 || pageno >= pageWidths.length) {
            return false;
        }
        if (renderer != null && pageWidths[pageno] == 0) {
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

    /**
     * Reads the page count and each page's size from a PDF's page objects, each with its own
     * /MediaBox. False when the file can't be read, isn't a PDF or has a page without one.
     */
    private boolean readPageSizes(File file) {
        String pdf;
        try {
            pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return false;
        }
        if (!pdf.startsWith("%PDF-")) {
            return false;
        }
        List<float[]> sizes = new ArrayList<>();
        // Page objects kept inside compressed object streams, which the PDF standard allows, are
        // not seen here, though Radaee reads them.
        for (String object : pdf.split("endobj")) {
            if (PAGE.matcher(object).find()) {
                Matcher box = MEDIA_BOX.matcher(object);
                // A page may inherit its /MediaBox from its /Pages parent under the PDF standard;
                // that is not looked up here, so such a file counts as damaged, though Radaee
                // opens it.
                if (!box.find()) {
                    return false;
                }
                sizes.add(new float[]{Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                        Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
            }
        }
        if (sizes.isEmpty()) {
            return false;
        }
        pageWidths = new float[sizes.size()];
        pageHeights = new float[sizes.size()];
        for (int i = 0; i < sizes.size(); i++) {
            pageWidths[i] = sizes.get(i)[0];
            pageHeights[i] = sizes.get(i)[1];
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
