/*
 * Tracks user inactivity against a timeout, in minutes, that is stored in preferences, and
 * announces expiry with a local broadcast. getHandler creates a single shared instance and a
 * static Android Handler. Each recorded activity removes the pending sessionExpireRunnable and,
 * while timeout is enabled, posts it again for the full timeout. When the runnable fires, or a
 * caller checks the session, the time since the last activity is compared with the timeout. Below
 * it, the check counts as new activity; at or above it, the session stays marked expired until
 * resetSessionTimeout.
 */
package com.galladex.android.apps.mobile.sessiontimeout;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.model.SessionTimeoutOption;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SessionTimeoutHandler {
    public static final String SESSION_EXPIRED_BROADCAST = "SessionExpired";
    private static final int mDefaultTimeout = 30;
    private static SessionTimeoutHandler mHandler;
    private static Handler mSessionExpirationHandler;

    /**
     * Runs on the Handler's thread. Exceptions from validateSession, including those from a null
     * mHandler after releaseHandler, are printed rather than thrown.
     */
    private static Runnable sessionExpireRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.validateSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final int mMaxTimeInterval = mDefaultTimeout;
    private final int mTimeoutOffset = 5;
    private boolean mIsSessionExpired = false;
    private boolean mIsSessionTimeoutEnabled = true;
    private SessionTimeoutOption mPreviousSessionTimeoutValue = null;
    /**
     * Start of the countdown; while it is null, setPreviousUserActivityTime skips rescheduling.
     */
    private Date mPreviousUserActivityTime = null;

    public SessionTimeoutHandler() {
    }

    public final static SessionTimeoutHandler getHandler() {
        if (mHandler != null)
            return mHandler;

        mHandler = new SessionTimeoutHandler();

        int timeout = new SavoPreferences(SavoApplication.getInstance()).getSessionTimeoutOption();
        // A stored value of zero or less falls back to the 30-minute default.
        mHandler.mPreviousSessionTimeoutValue = new SessionTimeoutOption(timeout <= 0 ? mDefaultTimeout : timeout);

        // Handler() binds to the Looper of the thread that makes the first call. It must be
        // assigned before saveTimestamp, whose reschedule is skipped while it is null.
        mSessionExpirationHandler = new Handler();
        mSessionExpirationHandler.postDelayed(sessionExpireRunnable,
                mHandler.getMillis(mHandler.mPreviousSessionTimeoutValue.getValue()));
        mHandler.saveTimestamp();

        return mHandler;
    }

    /**
     * Only the instance is dropped: the static Handler and any posted runnable remain, and the
     * next getHandler builds a new instance and a new Handler.
     */
    public final static void releaseHandler() {
        if (mHandler != null)
            mHandler = null;
    }

    public final SessionTimeoutOption getPreviousSessionTimeoutValue() {
        return mPreviousSessionTimeoutValue;
    }

    /**
     * Also persists the option and restarts the countdown with the new value; a null option throws
     * at getValue.
     */
    public final void setPreviousSessionTimeoutValue(SessionTimeoutOption previousSessionTimeoutValue) {
        this.mPreviousSessionTimeoutValue = previousSessionTimeoutValue;
        new SavoPreferences(SavoApplication.getInstance()).setSessionTimeoutOption(mPreviousSessionTimeoutValue.getValue());
        resetSessionTimeout();
    }

    public final boolean isSessionExpired() {
        return mIsSessionExpired;
    }

    public final boolean isSessionTimeoutEnabled() {
        return mIsSessionTimeoutEnabled;
    }

    /**
     * Needs getHandler to have created the Handler. Posts a full timeout from now, not the time
     * left since the last activity.
     */
    public final void enableSessionTimeout() {
        mIsSessionTimeoutEnabled = true;
        mSessionExpirationHandler.postDelayed(sessionExpireRunnable, getMillis(mPreviousSessionTimeoutValue.getValue()));
    }

    /**
     * While disabled, activity still updates the timestamp without reposting, and explicit checks
     * still compare against the timeout.
     */
    public final void disableSessionTimeout() {
        mIsSessionTimeoutEnabled = false;
        mSessionExpirationHandler.removeCallbacks(sessionExpireRunnable);
    }

    public final void resetSessionTimeout() {
        mIsSessionExpired = false;
        saveTimestamp();
    }

    /**
     * Unlike validateSessionOnResume, this also sends SESSION_EXPIRED_BROADCAST on expiry.
     */
    public final boolean validateSession() {
        boolean isSessionExpired = checkSessionStatusForExpiration();
        if (isSessionExpired)
            broadcastSessionExpired();
        return isSessionExpired;
    }

    public final boolean validateSessionOnResume() {
        return checkSessionStatusForExpiration();
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it in this process.
     */
    public void broadcastSessionExpired() {
        Intent intent = new Intent(SESSION_EXPIRED_BROADCAST);
        LocalBroadcastManager.getInstance(SavoApplication.getInstance()).sendBroadcast(intent);
    }

    public final void saveTimestamp() {
        setPreviousUserActivityTime(Calendar.getInstance().getTime());
    }

    /**
     * The expired flag is never cleared here, so after one expiry every check returns true until
     * resetSessionTimeout. Example with a 30-minute option: a difference of 29 moves the timestamp
     * to now and reposts the timer, while 30 marks the session expired and leaves both timestamp
     * and timer untouched.
     */
    private boolean checkSessionStatusForExpiration() {
        Date currentTime = Calendar.getInstance().getTime();
        if (DateUtils.getDifferenceInMinutes(mPreviousUserActivityTime, currentTime) >= mPreviousSessionTimeoutValue.getValue()) {
            mIsSessionExpired = true;
        } else {
            setPreviousUserActivityTime(currentTime);
        }

        return mIsSessionExpired;
    }

    private void setPreviousUserActivityTime(Date previousUserActivityTime) {
        // Restart the expiration countdown from the new activity time
        this.mPreviousUserActivityTime = previousUserActivityTime;
        if (mSessionExpirationHandler != null && mPreviousUserActivityTime != null) {
            mSessionExpirationHandler.removeCallbacks(sessionExpireRunnable);
            if (mIsSessionTimeoutEnabled)
                mSessionExpirationHandler.postDelayed(sessionExpireRunnable, getMillis(mPreviousSessionTimeoutValue.getValue()));
        }
    }

    /**
     * The product is computed in int before widening to long: 30 gives 1,800,000, and values above
     * 35791 minutes overflow.
     */
    private long getMillis(int minutes) {
        return minutes * 60 * 1000;
    }

    /**
     * @return the mMaxTimeInterval
     */
    public final int getMaxTimeInterval() {
        // Returns the fixed 30-minute default, not the option chosen in preferences.
        return mMaxTimeInterval;
    }


    /**
     * @return the mTimeoutOffset
     */
    public final int getTimeoutOffset() {
        // Always returns 5, which is set once in the field's initializer.
        return mTimeoutOffset;
    }
}
