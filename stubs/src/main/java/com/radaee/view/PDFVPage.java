/*
 * Stand-in for the Radaee PDF SDK's PDFVPage, written from this app's callers
 * (ui/view/pdf/radee/PdfThumbnailView, RadaeePdfViewer).
 */
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

/**
 * A page as a view lays it out: its place and size in the view's content, in pixels, and the
 * bitmap it was last rendered to.
 */
public class PDFVPage {

    private final Document document;
    private final int pageno;
    private int x;
    private int y;
    private int width;
    private int height;
    private volatile Bitmap bitmap;

    public PDFVPage(Document document, int pageno) {
        this.document = document;
        this.pageno = pageno;
    }

    public int GetPageNo() {
        return pageno;
    }

    /**
     * Left edge in view coordinates when the view is scrolled to scrollX.
     */
    public int GetVX(float scrollX) {
        return (int) (x - scrollX);
    }

    /**
     * Top edge in view coordinates when the view is scrolled to scrollY.
     */
    public int GetVY(float scrollY) {
        return (int) (y - scrollY);
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }

    void layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    int getX() {
        return x;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void dropBitmap() {
        bitmap = null;
    }

    /**
     * Renders the page to a new bitmap of its laid-out size, on white, and keeps it. Returns
     * false when there is nothing to render.
     */
    boolean render(Bitmap.Config config) {
        int w = width;
        int h = height;
        Page page = document.GetPage(pageno);
        float pageWidth = document.GetPageWidth(pageno);
        float pageHeight = document.GetPageHeight(pageno);
        if (page == null || w <= 0 || h <= 0 || pageWidth <= 0 || pageHeight <= 0) {
            return false;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, config);
        bmp.eraseColor(Color.WHITE);
        float scaleX = w / pageWidth;
        float scaleY = h / pageHeight;
        // The page's top (y = pageHeight in PDF space) lands on row 0.
        if (!page.RenderToBmp(bmp, new Matrix(scaleX, -scaleY, 0, pageHeight * scaleY))) {
            return false;
        }
        if (w != width || h != height) {
            // Laid out again while rendering: this bitmap has the old size.
            return false;
        }
        bitmap = bmp;
        return true;
    }
}
