/*
 * Stand-in for the Radaee PDF SDK's Matrix, written from this app's callers
 * (ui/view/pdf/radee/RadaeePdfViewer).
 */
package com.radaee.pdf;

/**
 * Maps PDF page coordinates (points, origin at the bottom left, y upward) to bitmap pixels:
 * x' = sx * x + x0, y' = sy * y + y0. A negative sy turns the page the right way up.
 */
public class Matrix {

    final float sx;
    final float sy;
    final float x0;
    final float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * The same mapping for a page of this height in points measured from its top left, as
     * android.graphics.pdf.PdfRenderer.Page.render takes it: y(bottom up) = height - y(top down).
     */
    android.graphics.Matrix toTopLeftMatrix(float pageHeight) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(sx, -sy);
        matrix.postTranslate(x0, sy * pageHeight + y0);
        return matrix;
    }

    /**
     * Releases the matrix. The stand-in holds only its four numbers, so there is nothing to free.
     */
    public void Destroy() {
    }
}
