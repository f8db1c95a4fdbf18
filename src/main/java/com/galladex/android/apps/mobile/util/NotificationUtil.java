/*
 * Posts system notifications about how a media upload turned out, using the application instance
 * for resources, the notification service and intents. The four public methods build the same kind
 * of high-priority, auto-cancelling notification: the app icon, a title from a string resource
 * that depends on the result, and the item's title as the text. They differ only in the title and
 * in where a tap leads. The success, processing-failed and processing-timeout notices open
 * AuxiliaryFullScreenActivity on the related document, while the upload-failed notice opens the
 * launcher activity. No state is kept between calls.
 */
package com.galladex.android.apps.mobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IUploadableItem;
import com.galladex.android.apps.mobile.ui.AppLoaderActivity;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;

public class NotificationUtil {

    /**
     * savoItem must not be null, since its title is read on every call; relatedDocument travels
     * into the tap intent.
     */
    public static void showUploadedCompleteNotification(IUploadableItem savoItem, Document relatedDocument) {

        // The large icon is decoded from resources again on each call; nothing is cached.
        Bitmap largeNotificationIconBitmap = BitmapFactory.decodeResource(SavoApplication.getInstance()
                .getResources(), R.drawable.app_icon_android);

        NotificationCompat.Builder uploadNotificationBuilder = new NotificationCompat.Builder(SavoApplication.getInstance());
        String notificationTitle = SavoApplication.getInstance().getResources()
                .getString(R.string.media_upload_success_message);
        String notificationText = savoItem.getTitle();

        // DEFAULT_ALL turns on the default sound, vibration and lights, and setAutoCancel removes
        // the notice once it is tapped.
        uploadNotificationBuilder.setContentTitle(notificationTitle).setContentText(notificationText)
                .setAutoCancel(true).setLargeIcon(largeNotificationIconBitmap)
                .setContentIntent(getPendingIntentForUploadMediaNotificationClicked(relatedDocument))
                .setSmallIcon(R.drawable.ic_notification_upload).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) SavoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = uploadNotificationBuilder.build();
        // The ID is the current time in milliseconds narrowed to int, so notices posted in
        // different milliseconds get different IDs and stack rather than replace one another;
        // notify with an equal ID would update the earlier notice instead.
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }

    /**
     * Same build as the success notice; only the title resource differs.
     */
    public static void showUploadedProcessingFailedNotification(IUploadableItem savoItem, Document relatedDocument) {

        Bitmap largeNotificationIconBitmap = BitmapFactory.decodeResource(SavoApplication.getInstance()
                .getResources(), R.drawable.app_icon_android);

        NotificationCompat.Builder uploadNotificationBuilder = new NotificationCompat.Builder(SavoApplication.getInstance());
        String notificationTitle = SavoApplication.getInstance().getResources()
                .getString(R.string.media_upload_processing_failed_message);
        String notificationText = savoItem.getTitle();

        uploadNotificationBuilder.setContentTitle(notificationTitle).setContentText(notificationText)
                .setAutoCancel(true).setLargeIcon(largeNotificationIconBitmap)
                .setContentIntent(getPendingIntentForUploadMediaNotificationClicked(relatedDocument))
                .setSmallIcon(R.drawable.ic_notification_upload).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) SavoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = uploadNotificationBuilder.build();
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }

    /**
     * Same build again with the timeout title; a tap still opens the related document.
     */
    public static void showUploadedProcessingTimeoutNotification(IUploadableItem savoItem, Document relatedDocument) {

        Bitmap largeNotificationIconBitmap = BitmapFactory.decodeResource(SavoApplication.getInstance()
                .getResources(), R.drawable.app_icon_android);

        NotificationCompat.Builder uploadNotificationBuilder = new NotificationCompat.Builder(SavoApplication.getInstance());
        String notificationTitle = SavoApplication.getInstance().getResources()
                .getString(R.string.media_upload_processing_timeout_message);
        String notificationText = savoItem.getTitle();

        uploadNotificationBuilder.setContentTitle(notificationTitle).setContentText(notificationText)
                .setAutoCancel(true).setLargeIcon(largeNotificationIconBitmap)
                .setContentIntent(getPendingIntentForUploadMediaNotificationClicked(relatedDocument))
                .setSmallIcon(R.drawable.ic_notification_upload).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) SavoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = uploadNotificationBuilder.build();
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }

    /**
     * Takes no document because a tap leads to the app's launcher screen, not to a document view.
     */
    public static void showUploadedFailedNotification(IUploadableItem savoItem) {

        Bitmap largeNotificationIconBitmap = BitmapFactory.decodeResource(SavoApplication.getInstance()
                .getResources(), R.drawable.app_icon_android);

        NotificationCompat.Builder uploadNotificationBuilder = new NotificationCompat.Builder(SavoApplication.getInstance());
        String notificationTitle = SavoApplication.getInstance().getResources()
                .getString(R.string.media_upload_failed_message);
        String notificationText = savoItem.getTitle();

        uploadNotificationBuilder.setContentTitle(notificationTitle).setContentText(notificationText)
                .setAutoCancel(true).setLargeIcon(largeNotificationIconBitmap)
                .setContentIntent(getPendingIntentForUploadMediaFailedNotificationClicked())
                .setSmallIcon(R.drawable.ic_notification_upload).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) SavoApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = uploadNotificationBuilder.build();
        notificationManager.notify((int) System.currentTimeMillis(), notification);

    }

    /**
     * Wraps an intent for AuxiliaryFullScreenActivity that carries the document inside a bundle
     * extra.
     */
    private static PendingIntent getPendingIntentForUploadMediaNotificationClicked(Document relatedDocument) {

        Intent detailsPageIntent = new Intent(SavoApplication.getInstance(), AuxiliaryFullScreenActivity.class);
        Bundle savoItemBundle = new Bundle();
        // The document is nested: the receiver finds it under "savoItem" inside the bundle stored
        // as "fullScreenActivityBundle".
        savoItemBundle.putSerializable("savoItem", relatedDocument);
        detailsPageIntent.putExtra("fullScreenActivityBundle", savoItemBundle);

        // A request code taken from the clock gives each notification its own PendingIntent, so
        // tapping an older notification opens its own document.
        PendingIntent uploadMediaNotificationPendingIntent = PendingIntent.getActivity(
                SavoApplication.getInstance(), (int) System.currentTimeMillis(), detailsPageIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return uploadMediaNotificationPendingIntent;

    }

    /**
     * Builds the tap target for the upload-failed notice.
     */
    private static PendingIntent getPendingIntentForUploadMediaFailedNotificationClicked() {

        Intent feedPageIntent = new Intent(SavoApplication.getInstance(), AppLoaderActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent that starts the app from the home
        // screen, and FLAG_ACTIVITY_NEW_TASK lets the activity start outside an existing task.
        feedPageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        feedPageIntent.setAction(Intent.ACTION_MAIN);
        feedPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 is fixed, so all upload-failed notices share one PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes it in place, and since the intent has no extras the
        // refresh changes nothing they depend on.
        PendingIntent uploadMediaNotificationPendingIntent = PendingIntent.getActivity(
                SavoApplication.getInstance(), 0, feedPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return uploadMediaNotificationPendingIntent;

    }

}
