/*
 * Keeps the platform flipper but guards two calls: a request for the child already displayed and
 * visible returns before the parent runs, and a detach whose parent call throws
 * IllegalArgumentException still ends in stopFlipping.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used to switch between the content, loading and message views of a screen. Showing
 * the child that is already shown does nothing, so repeated state updates do not replay the in
 * animation, and a flipper taken off the window stops flipping even if the framework fails to
 * unregister its receiver.
 */
public class SavoViewFlipper extends ViewFlipper {

    public SavoViewFlipper(Context context) {
        super(context);
    }

    public SavoViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // The count check keeps getChildAt from returning null on an empty flipper, and a hidden
        // displayed child still passes through to super so it can be shown again.
        if (whichChild == getDisplayedChild() && getChildCount() > 0
                && getChildAt(whichChild).getVisibility() == VISIBLE) {
            return;
        }
        super.setDisplayedChild(whichChild);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // Some platform versions throw here when the screen-state receiver was already
            // unregistered; flipping must still stop.
            stopFlipping();
        }
    }
}
