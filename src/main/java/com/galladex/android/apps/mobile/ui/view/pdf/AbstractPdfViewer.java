/*
 * Base type for every PDF viewer view: a LinearLayout that also carries the IPdfViewer contract.
 * Callers get a concrete viewer from the static factory, which hands back the Radaee-backed
 * implementation, so calling code can hold an AbstractPdfViewer without depending on the rendering
 * engine. The constructors only pass through to LinearLayout.
 */
package com.galladex.android.apps.mobile.ui.view.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galladex.android.apps.mobile.ui.view.pdf.radee.RadaeePdfViewer;

public abstract class AbstractPdfViewer extends LinearLayout implements IPdfViewer {

    /******************************************* FACTORY METHODS ********************************/

    public static AbstractPdfViewer getPdfViewer(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflates the Radaee viewer layout into viewGroup and casts the result, so that result
        // must be a RadaeePdfViewer or a ClassCastException follows.
        return RadaeePdfViewer.getRadaeePdfViewer(inflater, viewGroup);
    }


    /******************************************* CONSTRUCTORS ***********************************/
    public AbstractPdfViewer(Context context) {
        super(context);
    }

    public AbstractPdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPdfViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout's four-argument constructor needs API 21, so only call this one on Lollipop or
     * later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractPdfViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
