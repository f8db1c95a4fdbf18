/*
 * Builds an intent for the system's app details screen of the running package and starts it, so
 * that permission changes happen outside the app.
 */
package com.galladex.android.apps.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Static helpers that take the user to screens outside the app.
 */
public class NavigationUtil {

    private static final String PACKAGE_SCHEME = "package";

    /**
     * Opens the system's details screen for this app, where the user can grant the permissions
     * they denied earlier. Does nothing for a null context, such as a detached fragment's.
     */
    public static void openAppSettingsToModifyPermissions(Context context) {
        if (context == null) {
            return;
        }
        // The data URI has the scheme package, this app's package name as its scheme-specific part
        // and no fragment, which is how the details screen knows which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts(PACKAGE_SCHEME, context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
