/*
 * Keeps the last configured user id, tenant id and tenant name in a lazily created singleton and
 * logs them each time they are set. configureUserTenantInfo is synchronized, so concurrent calls
 * never leave fields from two different users mixed. The fields are only written and logged;
 * nothing here reads them back.
 */
package com.galladex.android.apps.mobile.core;

import android.content.Context;
import android.util.Log;

import com.galladex.android.apps.mobile.model.User;

/**
 * Hook for crash reporting. No crash service is linked into this build, so it only keeps the
 * identifiers of the signed-in user and tenant and writes them to the log, where a crash report
 * can be matched to them.
 */
public class SavoCrashlytics {

    private static final String TAG = "SavoCrashlytics";

    private static SavoCrashlytics sharedInstance;

    private int mUserId;
    private int mTenantId;
    private String mTenantName;

    /**
     * Returns the single shared instance, creating it on first use. The context is not needed
     * while no crash service is linked in.
     */
    public static synchronized SavoCrashlytics getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SavoCrashlytics();
        }
        return sharedInstance;
    }

    private SavoCrashlytics() {
    }

    /**
     * Keeps the ids of the user and the user's tenant, and the tenant's name. The user's names and
     * e-mail are left out, so nothing personal reaches the log. A null user, or one without a
     * tenant, clears what it does not carry.
     */
    public synchronized void configureUserTenantInfo(User user) {
        // 0 stands for no user, and it is the value that is logged when null is passed.
        mUserId = user != null ? user.Id : 0;
        if (user != null && user.Tenant != null) {
            mTenantId = user.Tenant.Id;
            mTenantName = user.Tenant.Name;
        } else {
            mTenantId = 0;
            mTenantName = null;
        }

        // A null tenant name is printed as the text null by the string concatenation.
        Log.i(TAG, "User " + mUserId + ", tenant " + mTenantId + " (" + mTenantName + ")");
    }
}
