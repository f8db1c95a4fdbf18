package com.galladex.android.apps.mobile.util;

import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoUtil {
    /**
     * Check is {@link ImageView} has drawable
     *
     * @param imageView Source {@link ImageView}
     * @return true if contains drawable, false otherwise
     */
    public static boolean hasDrawable(ImageView imageView) {
        return imageView.getDrawable() != null;
    }

    /**
     * Check is it possible to zoom with the given scale type
     *
     * @param scaleType Source scale type
     * @return true if image could be zoomed, false otherwise
     */
    public static boolean isSupportedScaleType(final ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return false;
        }

        // MATRIX throws instead of returning false, so callers must either catch the exception or
        // avoid that scale type.
        switch (scaleType) {
            case MATRIX:
                throw new IllegalStateException("Matrix scale type is not supported");
        }

        return true;
    }

    /**
     * Get pointer index from {@link MotionEvent#getAction()}
     *
     * @param action {@link MotionEvent#getAction()}
     * @return Pointer index
     */
    public static int getPointerIndex(int action) {
        // For example, ACTION_POINTER_UP for the second pointer is 0x0106; masking with 0xff00 and
        // shifting right by 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

}
