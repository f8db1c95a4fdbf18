/*
 * Layout that watches touches on itself and its children and reports a tap, a slide left or a
 * slide right to a listener. onInterceptTouchEvent watches events on their way to children without
 * claiming them, and fires a slide as soon as a move passes the slide threshold. onTouchEvent
 * handles touches that reach the layout itself and decides a slide only on release. Both share the
 * start point and two flags, and nothing is tracked while no listener is set.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class GestureInterceptLayout extends RelativeLayout {

    /**
     * Pixel distances of event coordinates: more than 70 horizontally counts as a slide, and more
     * than 10 on either axis stops a touch from being a tap. Being static, both are shared by
     * every instance.
     */
    private static int mSlideThreshold = 70;
    private static int mTouchThreshold = 10;
    /**
     * mShouldReactOnEvent stays true while the current gesture has not yet fired a callback.
     * wasDownEventDetected stays true while the finger has not moved past the tap threshold.
     */
    private boolean mShouldReactOnEvent;
    private boolean wasDownEventDetected;

    private int mLastMotionX = 0;
    private int mLastMotionY = 0;

    private OnGestureInterceptListener onGestureInterceptListener = null;

    public interface OnGestureInterceptListener {
        public void onSingleTapDetected();
        public void onSlideToLeft();
        public void onSlideToRight();
    }

    public GestureInterceptLayout(Context context) {
        super(context);
    }

    public GestureInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureInterceptLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(onGestureInterceptListener != null){
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();

            // getAction is not masked, so pointer-down, pointer-up and cancel events fall into
            // default and end the gesture.
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mShouldReactOnEvent = true;
                    wasDownEventDetected = true;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    if (mShouldReactOnEvent) {
                        mShouldReactOnEvent = false;
                        if (wasDownEventDetected) {
                            wasDownEventDetected = false;
                            onGestureInterceptListener.onSingleTapDetected();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mShouldReactOnEvent) {
                        if (Math.abs(x - mLastMotionX) > mTouchThreshold
                                || Math.abs(y - mLastMotionY) > mTouchThreshold) {
                            wasDownEventDetected = false;

                        }
                       
                        // A slide fires during the move and clears mShouldReactOnEvent, so the
                        // later ACTION_UP reports nothing. Example: down at x 100 and a move to
                        // 180 is 80, more than 70, which fires a slide right.
                        if (Math.abs(x - mLastMotionX) > mSlideThreshold) {
                            mShouldReactOnEvent = false;
                            if (x > mLastMotionX) {
                                onGestureInterceptListener.onSlideToRight();
                            } else {
                                onGestureInterceptListener.onSlideToLeft();
                            }
                            
                        }
                    }
                    break;
                default:
                    mShouldReactOnEvent = false;
                    break;
            }
        }
        
        // Interception is left to the superclass, so children keep receiving the gesture while it
        // is watched here.
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if(onGestureInterceptListener != null){
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mShouldReactOnEvent = true;
                    wasDownEventDetected = true;
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // Consuming the down event is what makes the rest of this gesture reach
                    // onTouchEvent.
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mShouldReactOnEvent) {
                        mShouldReactOnEvent = false;
                        if (wasDownEventDetected) {
                            wasDownEventDetected = false;
                            onGestureInterceptListener.onSingleTapDetected();
                        } else {

                            //DETECTED FLING
                            if (Math.abs(x - mLastMotionX) > mSlideThreshold) {
                                // Here the slide is judged from the release point only. Down at
                                // 200 and up at 120 is 80 to the left and calls onSlideToLeft,
                                // while a release within 70 of the start fires nothing.
                                if (x > mLastMotionX) {
                                    onGestureInterceptListener.onSlideToRight();
                                } else {
                                    onGestureInterceptListener.onSlideToLeft();
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Unlike the intercept path, this movement check ignores mShouldReactOnEvent
                    // and only rules out a tap.
                    if (Math.abs(x - mLastMotionX) > mTouchThreshold
                            || Math.abs(y - mLastMotionY) > mTouchThreshold) {
                        wasDownEventDetected = false;

                    }
                    break;
                default:
                    mShouldReactOnEvent = false;
                    break;
            }
        }
        // Every event except down is reported as not consumed.
        return false;
    }

    public void setOnGestureInterceptListener(OnGestureInterceptListener onGestureInterceptListener) {
        this.onGestureInterceptListener = onGestureInterceptListener;
    }
}
