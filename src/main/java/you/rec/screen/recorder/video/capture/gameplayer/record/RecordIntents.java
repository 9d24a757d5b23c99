/*
 * Builds the Intents and PendingIntents that start, stop and drive RecordService, and the ones
 * that open app screens from the recording notification. Each service intent carries an ACTION_*
 * code under KEY_ACTION, which RecordService.onStartCommand switches on. Notification buttons wrap
 * their intents in PendingIntents whose request code depends on whether they serve the big or the
 * normal layout. The REQUEST_* constants, together with the ACTION_* values reused as request
 * codes, keep these PendingIntents apart.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import you.rec.screen.recorder.video.capture.gameplayer.activity.main.TemporaryActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.settings.SettingsActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;

public class RecordIntents {
    /**
     * RecordService.onStartCommand reads these values back from the KEY_ACTION extra; it also uses
     * 0 when the extra is absent.
     */
    static final int ACTION_START = 0;
    static final int ACTION_SHOW_FLOAT_BALL = 1;
    public static final int ACTION_RECORD = 2;
    public static final int ACTION_STOP = 3;
    static final int ACTION_CLOSE = 6;
    static final int ACTION_CLOSE_NOTIFICATION = 7;
    static final int ACTION_CAMERA = 8;

    public static final String KEY_ACTION = "key:action";

    /**
     * These are request codes for PendingIntents. The big and normal variants of a button build
     * identical intents, and Android tells PendingIntents apart by intent and request code, so
     * only the distinct codes keep each pair separate.
     */
    public static final int REQUEST_RECORD = 9;
    public static final int REQUEST_STOP = 10;
    static final int REQUEST_HOME = 13;
    static final int REQUEST_CLOSE = 14;
    static final int REQUEST_CAMERA = 16;

    public static final String KEY_CHANNEL = "key:channel";
    public static final int CHANNEL_RECORD = 2;

    private static final int REQUEST_VIDEO = 4;
    private static final int REQUEST_SETTINGS = 5;
    private static final int REQUEST_VIDEO_ALT = 11;
    private static final int REQUEST_SETTINGS_ALT = 12;

    public static void startRecordService(@NonNull Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_START);
        context.startService(intent);
    }

    public static void stopRecordService(@NonNull Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_CLOSE);
        context.stopService(intent);
    }

    public static PendingIntent closeNotificationIntent(Context context, boolean big) {
        Intent intent = new Intent(context, RecordService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_CLOSE_NOTIFICATION);
        // For example, the big layout gets service request code 7 and the normal one gets 14.
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches before it creates the
        // new one.
        return PendingIntent.getService(context, big ? ACTION_CLOSE_NOTIFICATION : REQUEST_CLOSE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void startFloatBall(@NonNull Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_SHOW_FLOAT_BALL);
        context.startService(intent);
    }

    public static PendingIntent closeServiceIntent(@NonNull Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_CLOSE);
        // Request code 6 reuses ACTION_CLOSE. The other service PendingIntents in this class use 7
        // and 14, so this one stays separate from them.
        return PendingIntent.getService(context, ACTION_CLOSE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent recordIntent(@NonNull Context context, boolean big) {
        Intent intent = new Intent(context, TemporaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_RECORD);
        intent.putExtra(KEY_CHANNEL, CHANNEL_RECORD);
        // Targets TemporaryActivity rather than the service, with ACTION_RECORD and the
        // CHANNEL_RECORD extra. The big variant uses activity request code 2 and the normal one
        // uses 9.
        return PendingIntent.getActivity(context, big ? ACTION_RECORD : REQUEST_RECORD, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent stopIntent(@NonNull Context context, boolean big) {
        Intent intent = new Intent(context, TemporaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_STOP);
        intent.putExtra(KEY_CHANNEL, CHANNEL_RECORD);
        // Same shape as recordIntent but with ACTION_STOP, using request codes 3 (big) and 10
        // (normal).
        return PendingIntent.getActivity(context, big ? ACTION_STOP : REQUEST_STOP, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent videoIntent(@NonNull Context context, boolean big) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key:show_record_alert", true);
        intent.putExtra(KEY_CHANNEL, CHANNEL_RECORD);
        // FLAG_UPDATE_CURRENT keeps any existing PendingIntent and replaces its extras, whereas
        // the record and stop buttons are cancelled and recreated. CLEAR_TOP brings a running
        // VideoActivity forward and finishes the activities above it.
        return PendingIntent.getActivity(context, big ? REQUEST_VIDEO : REQUEST_VIDEO_ALT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent settingsIntent(@NonNull Context context, boolean big) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_CHANNEL, CHANNEL_RECORD);
        return PendingIntent.getActivity(context, big ? REQUEST_SETTINGS : REQUEST_SETTINGS_ALT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent cameraIntent(@NonNull Context context, boolean big) {
        Intent intent = new Intent(context, TemporaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ACTION, ACTION_CAMERA);
        // Unlike the other TemporaryActivity intents this one has no KEY_CHANNEL extra; it uses
        // request codes 8 (big) and 16 (normal).
        return PendingIntent.getActivity(context, big ? ACTION_CAMERA : REQUEST_CAMERA, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
