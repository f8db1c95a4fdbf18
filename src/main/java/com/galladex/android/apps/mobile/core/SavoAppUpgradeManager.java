/*
 * Runs at most one data upgrade per process. A lazily created singleton holds the application
 * context and an in-memory guard. performUpgrade compares versions on the caller's thread and
 * hands the steps to a named worker thread. A Handler on the main looper then finishes the work,
 * so the stored version code, the preference flag and the guard only change on the main thread.
 * The steps and the completion always run in that order and never overlap with a second upgrade
 * from the same process.
 */
package com.galladex.android.apps.mobile.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galladex.android.apps.mobile.util.SLog;

/**
 * Brings the stored application data up to date after the app has been installed or upgraded.
 *
 * performUpgrade compares the version code kept in SavoPreferences with the installed package. When
 * they differ it sets the application-upgrading flag before returning, runs the upgrade steps on a
 * background thread, then on the main thread stores the new version code, clears the flag and
 * sends the APP_UPGRADE_COMPLETE_BROADCAST local broadcast that AppLoaderActivity waits for.
 */
public class SavoAppUpgradeManager {

    public static final String APP_UPGRADE_COMPLETE_BROADCAST = "AppUpgradeComplete";
    private static final String TAG = "SAVO::SavoAppUpgradeManager";

    /**
     * Created under the class lock by getInstance and never reset, so the first caller's context
     * decides the context kept for the whole process.
     */
    private static SavoAppUpgradeManager sharedInstance;

    private final Context mContext;
    // Set only on the main thread, while an upgrade started by this process is running.
    private boolean mUpgradeInProgress;

    private SavoAppUpgradeManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the single shared instance, creating it on first use. The application context is
     * kept, so an activity passed in is not held after it is destroyed.
     */
    public static synchronized SavoAppUpgradeManager getInstance(Context context) {
        if (sharedInstance == null) {
            // A null application context falls back to the context that was passed in.
            Context appContext = context.getApplicationContext();
            sharedInstance = new SavoAppUpgradeManager(appContext != null ? appContext : context);
        }
        return sharedInstance;
    }

    /**
     * Starts the upgrade when the stored version code differs from the installed one, including a
     * first run, where no version code is stored yet. Call it from the main thread; it returns at
     * once, with the upgrading flag already set when work is pending.
     */
    public void performUpgrade() {
        // A second call while the upgrade runs, such as from a recreated activity, only waits for
        // the broadcast of the running one.
        if (mUpgradeInProgress) {
            return;
        }

        final int installedVersionCode = getInstalledVersionCode();
        // A negative value means the package info could not be read; no upgrade starts and any
        // stored flag is left as it is.
        if (installedVersionCode < 0) {
            return;
        }

        final SavoPreferences savoPreferences = new SavoPreferences(mContext);
        // A stored code of 300 against an installed 301 goes on to the upgrade, while 301 against
        // 301 returns here.
        if (savoPreferences.getVersionCode() == installedVersionCode) {
            // Nothing to upgrade. A flag still set here was left by a process that died between
            // storing the version code and clearing the flag, and would keep the loader waiting.
            if (savoPreferences.getApplicationUpgradingFlag()) {
                savoPreferences.setApplicationUpgradingFlag(false);
            }
            return;
        }

        // The guard is set before the worker starts, so any further call before upgradeCompleted
        // runs returns at the first check.
        mUpgradeInProgress = true;
        // Written before this method returns, so code that reads the flag right after the call
        // already sees true.
        savoPreferences.setApplicationUpgradingFlag(true);

        // Bound to the main looper explicitly, so the completion runs on the main thread while the
        // steps themselves run on the worker.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upgradeApplicationData();
                } catch (Exception ex) {
                    // A failed step must not keep the app waiting; the steps are safe to repeat,
                    // but the version code is still stored so a broken step does not run on every
                    // start.
                    SLog.log(Log.ERROR, TAG, "Application upgrade failed: " + ex);
                }
                // Posted whether the steps returned or threw an Exception, so the flag is cleared
                // and the broadcast sent in both cases.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        upgradeCompleted(installedVersionCode);
                    }
                });
            }
        }, "SavoAppUpgrade").start();
    }

    /**
     * The upgrade steps; each one must be harmless when there is nothing for it to do. Runs on a
     * background thread with its own preferences wrapper, since the wrapper's editor is not
     * thread safe.
     */
    private void upgradeApplicationData() {
        SavoPreferences savoPreferences = new SavoPreferences(mContext);
        // The single step. It must also be harmless on a first install, since a missing stored
        // version code leads here too.
        savoPreferences.removeUnusedSharedPrefsInV301();
    }

    /**
     * Runs on the main thread: the version code is stored before the flag is cleared, so a crash in
     * between leaves a stale flag that the next performUpgrade clears, not a repeated upgrade.
     */
    private void upgradeCompleted(int installedVersionCode) {
        SavoPreferences savoPreferences = new SavoPreferences(mContext);
        savoPreferences.setVersionCode(installedVersionCode);
        savoPreferences.setApplicationUpgradingFlag(false);
        // The guard is cleared before the broadcast, so a receiver that calls performUpgrade again
        // gets a fresh version check instead of an early return.
        mUpgradeInProgress = false;
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(APP_UPGRADE_COMPLETE_BROADCAST));
    }

    /**
     * @return The versionCode of the installed package, or -1 if it cannot be read
     */
    private int getInstalledVersionCode() {
        try {
            // Flag 0 asks for no extra package details; only versionCode is read.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            SLog.log(Log.ERROR, TAG, "Cannot read the package version: " + ex);
            // -1 makes performUpgrade stop before it stores a version code that was never read.
            return -1;
        }
    }
}
