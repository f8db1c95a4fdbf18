package com.galladex.android.apps.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * Facts about the device: its identifier, whether it is rooted and how much storage is free.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * Kept in a file of its own so that clearing the app's other preferences leaves the identifier
     * as it is.
     */
    private static final String DEVICE_PREFS = "com.galladex.android.apps.mobile.device";
    private static final String KEY_DEVICE_IDENTIFIER = "DeviceIdentifier";

    /**
     * The ANDROID_ID shared by many devices of a buggy Android 2.2 build, so it identifies nothing.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su"
    };

    private static String sDeviceIdentifier;

    /**
     * Returns an identifier that stays the same for this installation: the device's ANDROID_ID,
     * or, when it has none or a known broken one, a random UUID generated once and kept in
     * preferences. It is sent in the activation header, where it is a single comma-free value.
     */
    public static synchronized String getDeviceIdentifier(Context context) {
        if (sDeviceIdentifier != null) {
            return sDeviceIdentifier;
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            sDeviceIdentifier = androidId;
            return sDeviceIdentifier;
        }

        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String storedId = prefs.getString(KEY_DEVICE_IDENTIFIER, null);
        if (storedId == null) {
            storedId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_IDENTIFIER, storedId).commit();
        }
        sDeviceIdentifier = storedId;
        return sDeviceIdentifier;
    }

    /**
     * True when the system was built with test keys or an su binary is found in one of the usual
     * places. A heuristic: a well hidden root is not detected.
     */
    public static boolean isDeviceRooted(Context context) {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the volume holding path has at least bytes free for the app. The path may name a
     * file or folder that does not exist yet; the nearest existing parent is measured. False when
     * no part of the path exists or the volume cannot be read.
     */
    public static boolean isSpaceAvailable(String path, long bytes) {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return false;
        }

        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            return statFs.getAvailableBytes() >= bytes;
        } catch (IllegalArgumentException e) {
            SLog.log(Log.WARN, TAG, "Cannot read free space of " + file.getAbsolutePath() + ": " + e);
            return false;
        }
    }
}
