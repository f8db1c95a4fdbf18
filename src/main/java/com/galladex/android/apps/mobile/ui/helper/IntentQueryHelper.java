/*
 * Asks the PackageManager which installed activities can receive an intent, in general and within
 * one fixed e-mail client package. The client lookup narrows a probe intent to that package, tries
 * ACTION_SEND with any MIME type before mailto: ACTION_SENDTO, and returns the first match's class
 * name. Nothing is cached, so each call sees the apps installed at that moment.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Static checks, through the PackageManager, for which installed activities can handle an intent.
 */
public class IntentQueryHelper {

    /**
     * Package of the Good for Enterprise secure e-mail client that GoodForEnterprise tenants send
     * their mail through.
     */
    public static final String GOOD_EMAIL_CLIENT_PACKAGE = "com.good.android.gfe";

    private static final String MAILTO_SCHEME = "mailto:";
    /**
     * Wildcard type, so the ACTION_SEND probe matches an activity whatever MIME types its filter
     * declares.
     */
    private static final String ANY_MIME_TYPE = "*/*";

    /**
     * True when at least one activity can be started with the intent, so startActivity will not
     * throw ActivityNotFoundException.
     */
    public static boolean isIntentHandlerAvailable(Context context, Intent intent) {
        // Null input answers false instead of throwing.
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT, which
        // is what startActivity needs for an implicit intent.
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return handlers != null && !handlers.isEmpty();
    }

    /**
     * True when some app handles a mailto: ACTION_SENDTO, that is, an e-mail client is installed.
     */
    public static boolean isEmailIntentHandlerAvailable(Context context) {
        // A bare mailto: with no address, since it only has to match a filter on the scheme.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(MAILTO_SCHEME));
        return isIntentHandlerAvailable(context, emailIntent);
    }

    /**
     * Returns the class name of the Good client's activity that accepts shared content
     * (ACTION_SEND), or, failing that, mailto: links, so callers can target it with
     * setClassName(GOOD_EMAIL_CLIENT_PACKAGE, name). Null when the client is not installed or
     * offers no such activity.
     */
    public static String getGoodClientActivityName(Context context) {
        if (context == null) {
            return null;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(ANY_MIME_TYPE);
        String activityName = findActivityNameInPackage(context, sendIntent, GOOD_EMAIL_CLIENT_PACKAGE);
        if (activityName != null) {
            return activityName;
        }

        // Fallback for a client that registers only for mailto: links.
        Intent sendToIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(MAILTO_SCHEME));
        return findActivityNameInPackage(context, sendToIntent, GOOD_EMAIL_CLIENT_PACKAGE);
    }

    private static String findActivityNameInPackage(Context context, Intent intent, String packageName) {
        // setPackage changes the intent it is given; both callers build a new intent for each
        // probe.
        intent.setPackage(packageName);
        // Flags 0, unlike the availability check, also return activities without CATEGORY_DEFAULT;
        // the caller targets the class explicitly, so the category does not matter.
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 0);
        if (handlers == null) {
            return null;
        }
        for (ResolveInfo handler : handlers) {
            // Entries without activityInfo are skipped, and the first activity of the package in
            // resolver order wins.
            if (handler.activityInfo != null && packageName.equals(handler.activityInfo.packageName)) {
                return handler.activityInfo.name;
            }
        }
        return null;
    }
}
