package com.galladex.android.apps.mobile.util;

import android.util.Log;

/**
 * Custom Logger Class for Debugging
 * 
 */
public class SLog {

    // Do not forget to set it to false BEFORE PACKAGE FOR RELEASE!!!
    private static final boolean isLoggingEnabled = false;

    /**
     * Returns the number of bytes written by the android Log call, or 0 whenever logging is
     * disabled.
     */
    public static int log(int type, String tag, String msg) {
        int i = 0;

        if (isLoggingEnabled) {
            if (type == Log.INFO) {
                i = Log.i(tag, msg);
            } else if (type == Log.DEBUG) {
                i = Log.d(tag, msg);
            } else if (type == Log.WARN) {
                i = Log.w(tag, msg);
            } else if (type == Log.ERROR) {
                i = Log.e(tag, msg);
            } else {
                // Any type other than INFO, DEBUG, WARN or ERROR is logged as verbose.
                i = Log.v(tag, msg);
            }
        }
        return i;

    }

}
