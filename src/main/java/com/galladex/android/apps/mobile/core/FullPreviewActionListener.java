/*
 * Callback contract for handling touches on a full preview and for updating its overlay, each call
 * carrying a reason.
 */
package com.galladex.android.apps.mobile.core;

import android.view.MotionEvent;
import android.view.View;

public interface FullPreviewActionListener {
    public boolean onPreviewTouch(View view, MotionEvent event, String reason);

    public void updateOverlay(String reason);
}
