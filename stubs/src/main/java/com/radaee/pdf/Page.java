/*
 * Stand-in for the Radaee PDF SDK's Page, written from this app's callers
 * (ui/view/pdf/radee/RadaeePdfViewer): rendering goes through the Document.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;

/**
 * One page of an open {@link Document}.
 */
public class Page {

    /**
     * An annotation of the page. PdfRenderer does not expose annotations, so this stand-in finds
     * none; the type exists for the reader's listener.
     */
    public class Annotation {
    }

    private final Document document;
    private final int pageno;

    Page(Document document, int pageno) {
        this.document = document;
        this.pageno = pageno;
    }

    /**
     * Draws the page into the bitmap, over what it holds, through the matrix. Returns false when
     * the document was closed.
     */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        return document.renderPage(pageno, bmp, mat);
    }

    /**
     * Releases the page. The stand-in holds nothing of its own; rendering stays with the Document.
     */
    public void Close() {
    }
}
