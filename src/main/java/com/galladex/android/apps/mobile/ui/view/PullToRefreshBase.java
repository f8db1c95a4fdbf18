/*
 * Adds pull-to-refresh to a vertical LinearLayout: a header (LoadingView) sits above a scrollable
 * ViewGroup that a subclass supplies, and negative top padding keeps the header just out of sight.
 * onInterceptTouchEvent takes over a downward drag once isReadyForPull reports the content is at
 * its top. onTouchEvent then feeds each move to pullEvent, which scrolls the layout and switches
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH around a size threshold. Releasing past it enters
 * REFRESHING: the header stays shown, the content shrinks by the header's height and the refresh
 * listener runs. onRefreshComplete returns to RESET, which restores the height and scrolls back
 * through SmoothScrollRunnable.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public abstract class PullToRefreshBase extends LinearLayout {

    /**
     * The finger distance is divided by this to get the scroll offset, so a 100 px drag scrolls 50
     * px.
     */
    private static final float FRACTION = 2f;
    /**
     * Given in dp and converted by getExtraPaddingInDP; it is added to the header content size to
     * form the release threshold.
     */
    private static final int LOADING_VIEW_EXTRA_PADDING = 25;
    /**
     * Used both for smooth scrolling and for the arrow rotation in LoadingView.
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Only one scroll animation runs at a time; starting a new one stops this one.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    /**
     * How much the refreshable view's height was cut while refreshing. onReset adds it back and
     * zeroes it, so it must equal the cut actually applied.
     */
    private float mDiffRefreshableViewSize;

    /**
     * Y of the touch-down; pullEvent measures the whole drag from this point, not from the last
     * move.
     */
    private float mInitialMotionY;

    private boolean mIsPullToRefreshEnabled = true;
    /**
     * Set by onInterceptTouchEvent when a downward drag starts; from then on onTouchEvent handles
     * the moves.
     */
    private boolean mIsViewBeingDragged;

    private float mLastMotionX;
    private float mLastMotionY;

    private LoadingView mLoadingView;

    private OnPullEventListener mOnPullEventListener;

    private OnRefreshListener mOnRefreshListener;

    private ViewGroup mRefreshableView;

    private State mState = State.RESET;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable parcelable) {
        // Only REFRESHING is brought back; a partial pull is dropped. The restore jumps the scroll
        // without animation and calls the refresh listener again.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;

            super.onRestoreInstanceState(bundle.getParcelable("STATE_SUPER"));

            // Unknown values map to RESET through State.getState.
            State state = State.getState(bundle.getInt("STATE_STATE", 0));
            if (state == State.REFRESHING) {
                setState(state, true, false);
            }
        } else {
            super.onRestoreInstanceState(parcelable);
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // The keys must match the ones read in onRestoreInstanceState.
        bundle.putInt("STATE_STATE", mState.getValue());
        bundle.putParcelable("STATE_SUPER", super.onSaveInstanceState());

        return bundle;
    }

    private int getLoadingViewSize() {
        return mLoadingView.getContentSize();
    }

    public ViewGroup getRefreshableViewGroup() {
        return mRefreshableView;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isPullToRefreshEnabled() {
        return mIsPullToRefreshEnabled;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener listener) {
        mOnPullEventListener = listener;
    }

    public final void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public final void setPullToRefreshEnabled(boolean enabled) {
        mIsPullToRefreshEnabled = enabled;
    }

    public final void setRefreshing() {
        setRefreshing(true, true);
    }

    public final void setRefreshing(boolean scroll, boolean smoothScroll) {
        // No-op while already refreshing, so the refresh listener is not called twice.
        if (!isRefreshing()) {
            setState(State.REFRESHING, scroll, smoothScroll);
        }
    }

    /**
     * The flags are read only for REFRESHING, as flags[0] = scroll and flags[1] = smoothScroll, so
     * callers passing REFRESHING must supply both.
     */
    final void setState(PullToRefreshBase.State newState, boolean... flags) {
        // Assigned before the hook runs, so hooks and listeners that call isRefreshing or getState
        // see the new state.
        mState = newState;
        switch (mState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing(flags[0], flags[1]);
                break;
        }
        // Fired after the hook on every call, even when the state is unchanged.
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState);
        }
    }

    public final void onRefreshComplete() {
        // Ignored unless refreshing, so a stray call does not scroll or reset the header.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsPullToRefreshEnabled) {
            return false;
        }

        int action = event.getAction();

        // 3 and 1 are ACTION_CANCEL and ACTION_UP. The gesture is over, so the drag flag is
        // cleared and the child keeps the event.
        if (action == 3 || action == 1) {
            mIsViewBeingDragged = false;
            return false;
        }

        // 0 is ACTION_DOWN. Once a drag has started, every later event is taken from the child so
        // that the list stops scrolling itself.
        if (action != 0 && mIsViewBeingDragged) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isRefreshing()) {
                    return false;
                }

                if (isReadyForPull()) {

                    float y = event.getY();
                    float x = event.getX();
                    float dy = y - mLastMotionY;
                    float dx = x - mLastMotionX;
                    float absDy = Math.abs(dy);
                    float absDx = Math.abs(dx);

                    // Only a mostly vertical downward move of at least 1 px starts a pull. For
                    // example, dy=12 with dx=5 starts one, while dy=-12 does not. mInitialMotionY
                    // is left alone, so the pull distance still counts from the touch-down.
                    if (absDy > absDx && dy >= 1) {
                        mLastMotionY = y;
                        mLastMotionX = x;
                        mIsViewBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:

                if (isReadyForPull()) {
                    // Initial and last Y are set together, so the first pullEvent measures from
                    // the touch-down point.
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsViewBeingDragged = false;
                }
                break;
        }

        return mIsViewBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mIsPullToRefreshEnabled) {
            return false;
        }

        // While refreshing, touches are ignored and the header stays in place.
        if (isRefreshing()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsViewBeingDragged) {
                    // pullEvent reads mLastMotionY, so it must be updated first.
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Claims the DOWN when at the top so that later events reach this view. A move
                // only pulls once the intercept has set mIsViewBeingDragged.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsViewBeingDragged) {
                    mIsViewBeingDragged = false;
                    // A refresh starts only when past the threshold and a listener is set;
                    // otherwise the header scrolls back through RESET.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING, true, true);
                        return true;
                    } else {
                        setState(State.RESET);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // While refreshing, the content is kept shorter by the header size so it fits below the
        // visible header.
        if (isRefreshing()) {
            mDiffRefreshableViewSize = getLoadingViewSize();
            h -= mDiffRefreshableViewSize;
        }

        updateRefreshableViewSize(w, h);

        // Posted so the new layout is requested after the current layout pass finishes.
        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    protected void onPullToRefresh() {
        mLoadingView.pullToRefresh();
    }

    /**
     * Shrinks the content by the header content size, then scrolls to minus that size so the
     * header shows. With smoothScroll the listener runs when the scroll finishes; otherwise it
     * runs at once.
     */
    protected void onRefreshing(boolean scroll, boolean smoothScroll) {
        mLoadingView.refreshing();

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefreshableView.getLayoutParams();
        int refreshableViewSize = params.height;

        mDiffRefreshableViewSize = getLoadingViewSize();
        refreshableViewSize -= mDiffRefreshableViewSize;

        updateRefreshableViewSize(params.width, refreshableViewSize);

        if (scroll) {
            if (smoothScroll) {
                OnSmoothScrollFinishedListener listener = new OnSmoothScrollFinishedListener() {
                    @Override
                    public void onSmoothScrollFinished() {
                        callRefreshListener();
                    }
                };
                smoothScrollTo(-getLoadingViewSize(), listener);
            } else {
                scrollTo(0, -getLoadingViewSize());
                callRefreshListener();
            }
        } else {
            callRefreshListener();
        }
    }

    protected void onReleaseToRefresh() {
        mLoadingView.releaseToRefresh();
    }

    /**
     * Restores the refreshable view height first, then scrolls back to 0. The header is reset only
     * when the scroll finishes, or at once when already at 0, so its text and icon don't change
     * while still visible.
     */
    protected void onReset() {
        mIsViewBeingDragged = false;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefreshableView.getLayoutParams();
        int refreshableViewSize = params.height;
        // Undoes the cut made in onRefreshing. For example, 1000 px content with a 120 px header
        // is 880 px while refreshing and 1000 px after reset.
        refreshableViewSize += mDiffRefreshableViewSize;
        mDiffRefreshableViewSize = 0;

        updateRefreshableViewSize(params.width, refreshableViewSize);


        smoothScrollTo(0, new OnSmoothScrollFinishedListener() {
            @Override
            public void onSmoothScrollFinished() {
                mLoadingView.reset();
            }
        });
        if (getScrollY() == 0) {
            mLoadingView.reset();
        }
    }

    protected final void updateLoadingViewSize() {
        // The header is made the full maximum pull length and hidden by equal negative top
        // padding, so a negative scroll reveals it from the bottom up.
        int scrollLength = getMaximumPullScroll();
        ((LinearLayout.LayoutParams) mLoadingView.getLayoutParams()).height = scrollLength;
        setPadding(0, -scrollLength, 0, 0);
        mLoadingView.requestLayout();
    }

    /**
     * Requests a layout only when the width or height actually changed.
     */
    protected final void updateRefreshableViewSize(int width, int height) {
        boolean isLayoutRequired = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefreshableView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            isLayoutRequired = true;
        }
        if (params.width != width) {
            params.width = width;
            isLayoutRequired = true;
        }
        if (isLayoutRequired) {
            mRefreshableView.requestLayout();
        }
    }

    protected final void updateViewScroll(int value) {
        // Clamped to [-max, 0]. With max 300, a value of -450 gives -300 and a value of 20 gives
        // 0. The header is hidden whenever nothing is pulled.
        int newValue = Math.min(0, Math.max(-getMaximumPullScroll(), value));
        if (newValue < 0) {
            mLoadingView.setVisibility(VISIBLE);
        } else {
            mLoadingView.setVisibility(INVISIBLE);
        }
        scrollTo(0, newValue);
    }

    protected final void smoothScrollTo(int y) {
        smoothScrollTo(y, getPullToRefreshScrollDuration());
    }

    /**
     * Nothing is posted when already at y, so the listener is not called then; onReset checks
     * getScrollY for that case.
     */
    protected final void smoothScrollTo(int y, OnSmoothScrollFinishedListener listener) {
        smoothScrollTo(y, getPullToRefreshScrollDuration(), 0L, listener);
    }

    /**
     * Called once from init during the base constructor, so the subclass's own instance fields are
     * not yet initialised here.
     */
    protected abstract ViewGroup createRefreshableViewGroup(Context context, AttributeSet attrs);

    /**
     * Must report whether the content is at its top; it is checked on ACTION_DOWN and ACTION_MOVE.
     */
    protected abstract boolean isReadyForPull();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        // The header is added first so it is the top child above the content. setState(RESET) runs
        // last because onReset uses both views.
        mLoadingView = new LoadingView(getContext());
        mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getMaximumPullScroll()));
        addView(mLoadingView);
        updateLoadingViewSize();

        mRefreshableView = createRefreshableViewGroup(context, attrs);
        addView(mRefreshableView);

        setState(State.RESET);
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void pullEvent() {
        // A finger moving down makes the difference negative, and min drops upward motion. For
        // example, down at 100 and now at 340 gives -240 / 2 = -120.
        int newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRACTION);
        // The release threshold. With a 120 px header and density 2, it is 120 + 50 = 170.
        int itemDimension = getLoadingViewSize() + getExtraPaddingInDP();

        updateViewScroll(newScrollValue);

        // With no pull there is no state change.
        if (newScrollValue == 0) {
            return;
        }

        if (!isRefreshing()) {
            // Within the threshold the state is PULL_TO_REFRESH, which also covers moving back
            // from RELEASE. Beyond it, the state switches to RELEASE only from PULL. With a
            // threshold of 170, -120 gives PULL and -200 gives RELEASE. The state checks avoid
            // calling setState on every move.
            if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
                setState(State.RELEASE_TO_REFRESH);
            }

        }
    }

    private int getExtraPaddingInDP() {
        // Truncated to whole pixels; at density 2 this gives 50.
        return (int) (LOADING_VIEW_EXTRA_PADDING * getContext().getResources().getDisplayMetrics().density);
    }

    private int getMaximumPullScroll() {
        return (int) getResources().getDimension(R.dimen.max_pull_length);
    }

    private void smoothScrollTo(int y, long duration) {
        smoothScrollTo(y, duration, 0L, null);
    }

    /**
     * Stops any running animation before starting the new one, so two runnables never scroll at
     * once.
     */
    private void smoothScrollTo(int y, long duration, long delayMillis, OnSmoothScrollFinishedListener listener) {
        if (mCurrentSmoothScrollRunnable != null) {
            mCurrentSmoothScrollRunnable.stop();
        }

        int oldScrollY = getScrollY();
        if (oldScrollY != y) {
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollY, y, duration, listener);

            if (delayMillis > 0) {
                postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
            } else {
                post(mCurrentSmoothScrollRunnable);
            }
        }
    }

    private int getPullToRefreshScrollDuration() {
        return SMOOTH_SCROLL_DURATION_MS;
    }

    interface OnSmoothScrollFinishedListener {

        void onSmoothScrollFinished();
    }

    /**
     * The numeric values are what onSaveInstanceState stores.
     */
    public enum State {
        RESET(0x0),
        PULL_TO_REFRESH(0x1),
        RELEASE_TO_REFRESH(0x2),
        REFRESHING(0x3);

        private int mValue;

        State(int value) {
            this.mValue = value;
        }

        /**
         * Any value that matches no constant falls back to RESET.
         */
        static State getState(int value) {
            for (State state : values()) {
                if (value == state.getValue()) {
                    return state;
                }
            }
            return RESET;
        }

        int getValue() {
            return mValue;
        }
    }

    public interface OnPullEventListener {

        void onPullEvent(PullToRefreshBase view, State state);
    }

    public interface OnRefreshListener {

        void onRefresh(PullToRefreshBase view);
    }

    /**
     * The pull header. Its inner layout's height, taken from the inflated layout, is the content
     * size used for thresholds and for the refreshing offset.
     */
    private class LoadingView extends LinearLayout {

        protected ImageView mImageViewPullToRefresh;
        private RelativeLayout mLayoutInner;
        protected ProgressBar mProgressBarLoading;
        private Animation mResetRotateAnimation;
        private Animation mRotateAnimation;
        private TextView mTextViewMessage;

        public LoadingView(Context context) {
            super(context);
            init();
        }

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public final int getContentSize() {
            return mLayoutInner.getLayoutParams().height;
        }

        public final void pullToRefresh() {
            mTextViewMessage.setText(getPullText());
            // Rotates back only if the arrow was last flipped by mRotateAnimation, because
            // fillAfter keeps the flipped angle.
            if (mImageViewPullToRefresh.getAnimation() == mRotateAnimation) {
                mImageViewPullToRefresh.startAnimation(mResetRotateAnimation);
            }
        }

        public final void refreshing() {
            mTextViewMessage.setText(getRefreshingText());
            // The arrow is hidden and the spinner shown while refreshing.
            mImageViewPullToRefresh.clearAnimation();
            mImageViewPullToRefresh.setVisibility(INVISIBLE);
            mProgressBarLoading.setVisibility(VISIBLE);
        }

        public final void releaseToRefresh() {
            mTextViewMessage.setText(getReleaseText());
            mImageViewPullToRefresh.startAnimation(mRotateAnimation);
        }

        public final void reset() {
            mTextViewMessage.setText(getPullText());
            mImageViewPullToRefresh.setVisibility(VISIBLE);
            mImageViewPullToRefresh.clearAnimation();
            mProgressBarLoading.setVisibility(INVISIBLE);
        }

        /**
         * Views are looked up inside the inner layout; reset sets the initial text and icon.
         */
        private void init() {
            inflate(getContext(), R.layout.view_pull_to_refresh_loading, this);

            mLayoutInner = (RelativeLayout) findViewById(R.id.layoutPullToRefresh);

            mTextViewMessage = (TextView) mLayoutInner.findViewById(R.id.textViewPullToRefreshMessage);
            mProgressBarLoading = (ProgressBar) mLayoutInner.findViewById(R.id.profressBarPullToRefresh);
            mImageViewPullToRefresh = (ImageView) mLayoutInner.findViewById(R.id.imageViewPullToRefresh);

            mRotateAnimation = getRotateAnimation(0f, 180f);
            mResetRotateAnimation = getRotateAnimation(180f, 0f);

            reset();
        }

        private String getPullText() {
            return getResources().getString(R.string.pull_down_to_update_text);
        }

        private String getReleaseText() {
            return getResources().getString(R.string.release_to_update_text);
        }

        private String getRefreshingText() {
            return getResources().getString(R.string.updating_text);
        }

        private Interpolator getAnimationInterpolator() {
            return new LinearInterpolator();
        }

        /**
         * Rotates about the view's centre; fillAfter keeps the end angle after the animation.
         */
        private RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
            RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(getAnimationInterpolator());
            animation.setDuration(getAnimationDuration());
            animation.setFillAfter(true);
            return animation;
        }

        private int getAnimationDuration() {
            return SMOOTH_SCROLL_DURATION_MS;
        }
    }

    /**
     * Moves the scroll from one Y to another, one step per frame, with deceleration, and calls the
     * listener when done.
     */
    private final class SmoothScrollRunnable implements Runnable {

        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = -1;
        private final long mDuration;
        private OnSmoothScrollFinishedListener mListener;
        private final int mScrollFromY;
        private final int mScrollToY;
        private final Interpolator mInterpolator;

        public SmoothScrollRunnable(int fromY, int toY, long duration,
                                    OnSmoothScrollFinishedListener listener) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mInterpolator = new DecelerateInterpolator();
            mDuration = duration;
            mListener = listener;
        }

        @Override
        public void run() {
            // The first run only records the start time and moves nothing.
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Progress in thousandths, clamped to 0..1000. With 200 ms and 100 ms elapsed it
                // is 500. The decelerate curve gives 0.75, so a scroll from 0 to -120 reaches
                // round(120*0.75)=90, that is Y = -90.
                long normalizedTime = (System.currentTimeMillis() - mStartTime) * 1000 / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                updateViewScroll(mCurrentY);
            }

            // Reschedules until the target is reached or stop was called, then notifies the
            // listener.
            if ((mContinueRunning) && (mScrollToY != mCurrentY)) {
                // postOnAnimation syncs with the next frame from API 16; older versions use about
                // a 16 ms delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postOnAnimation(this);
                } else {
                    postDelayed(this, 16L);
                }
            } else if (mListener != null) {
                mListener.onSmoothScrollFinished();
            }
        }

        public void stop() {
            // Clears the flag and drops any pending post of this runnable.
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }
}
