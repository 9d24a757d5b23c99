/*
 * Below API 26 the channel id is only handed to the builder. From API 26 a channel with lights,
 * vibration and sound turned off is first registered through NotificationManager. The builder is
 * returned even when that manager is unavailable.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Returns a builder bound to channel channelId. On API 26+ it first registers a silent channel with
 * that id.
 */
public class NotificationHelper
{
    public NotificationCompat.Builder createNotificationBuilder(final Context context, final String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, channelId);
        }
        // Id and user-visible name are both channelId.
        final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setVibrationPattern(new long[] { 0L });
        notificationChannel.setSound(null, null);
        if (notificationManager != null) {
            // For an id that already has a channel, the platform keeps that channel's sound and
            // vibration settings, so changing the options above does not affect channels already
            // created.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return new NotificationCompat.Builder(context, channelId);
    }
}
