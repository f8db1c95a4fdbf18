/*
 * One flag, true by default, gates both touch hooks: while it is false the pager neither takes a
 * gesture away from its pages nor starts a drag of its own.
 */
package com.galladex.android.apps.mobile.ui.landing.phone;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off, for pages that show a document with
 * its own horizontal swipe. Pages can still be changed with setCurrentItem, e.g. from the tabs.
 */
public class SavoViewPager extends ViewPager {

    private boolean isDocumentSwipable = true;

    public SavoViewPager(Context context) {
        super(context);
    }

    public SavoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, touches are neither intercepted nor handled by the pager, so they all reach the
     * page's own views.
     */
    public void setDocumentSwipable(boolean isDocumentSwipable) {
        this.isDocumentSwipable = isDocumentSwipable;
    }

    public boolean isDocumentSwipable() {
        return isDocumentSwipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super leaves every gesture with the child view under the
        // finger.
        if (!isDocumentSwipable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False tells the parent this view did not consume the event, so it goes back up the view
        // tree.
        if (!isDocumentSwipable) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
