/*
 * Call setUp before startForeground, because the notification built there names the lamech_push
 * channel, and that channel must already exist for the notification to post on API 26 and later.
 * The app's label serves as both the channel name and the notification title, and IMPORTANCE_LOW
 * makes the notification silent.
 */
package com.daltedex.lamech.push.client;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Keeps a service in the foreground from API 26, under a notification channel named after the app.
 */
@TargetApi(Build.VERSION_CODES.O)
public class OreoServiceHelper {

    private static final String CHANNEL_ID = "lamech_push";
    private static final int NOTIFICATION_ID = 0x1a3ec;

    public static void setUp(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so calling setUp
        // repeatedly leaves a single channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName(service),
                NotificationManager.IMPORTANCE_LOW));
    }

    public static void startForeground(Service service) {
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(appName(service))
                .build();
        // Every call uses the same fixed id, so a later call replaces the notification rather than
        // adding another.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    private static CharSequence appName(Service service) {
        return service.getApplicationInfo().loadLabel(service.getPackageManager());
    }
}
