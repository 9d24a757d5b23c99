/*
 * Runs as a foreground service that owns the recording notification and turns notification,
 * float-ball and bus events into recorder actions. onCreate and ACTION_START post the notification
 * through startForeground, and onStartCommand dispatches the KEY_ACTION code built by
 * RecordIntents. CaptureParams events from the bus redraw the notification as recording or idle.
 * Each redraw rebuilds RemoteViews for a normal and a big layout whose buttons carry the matching
 * PendingIntents. The service registers on the EventBus in onCreate and unregisters in onDestroy.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.daltedex.business.bbase;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.RecordResultDialogActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.floatwindow.FloatWindowManager;
import you.rec.screen.recorder.video.capture.gameplayer.event.CaptureParams;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.ActivityStack;
import you.rec.screen.recorder.video.capture.gameplayer.util.AppLinks.AnalyticsEvents;
import you.rec.screen.recorder.video.capture.gameplayer.util.LocaleManager;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.NotificationHelper;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

public class RecordService extends Service {
    /**
     * startForeground and NotificationManager.notify share this id, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 0x1234;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
        bbase.usage().record(AnalyticsEvents.notificationShow);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped here, before onCreate, so every resource the service loads,
        // notification labels included, comes from the context that LocaleManager returns.
        super.attachBaseContext(LocaleManager.getInstance().wrapContext(base));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgress(CaptureParams params) {
        // Type 1 redraws the notification as recording with a 00:00 time, type 2 redraws it as
        // idle, and any other type leaves it unchanged.
        switch (params.type) {
            case 1:
                showProgress(0);
                onRecordStarted();
                break;
            case 2:
                updateNotification(false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing KEY_ACTION reads as ACTION_START, and an unknown code also lands in the
            // default branch, so both cases just re-post the foreground notification.
            switch (intent.getIntExtra(RecordIntents.KEY_ACTION, RecordIntents.ACTION_START)) {
                case RecordIntents.ACTION_START:
                default:
                    showNotification();
                    break;
                case RecordIntents.ACTION_SHOW_FLOAT_BALL:
                    showFloatBall();
                    break;
                case RecordIntents.ACTION_RECORD:
                    startRecord();
                    break;
                case RecordIntents.ACTION_STOP:
                    stopRecord();
                    break;
                case RecordIntents.ACTION_CLOSE:
                    close();
                    break;
                case RecordIntents.ACTION_CLOSE_NOTIFICATION:
                    closeNotification();
                    break;
                case RecordIntents.ACTION_CAMERA:
                    openLivePreview();
                    break;
            }
        }
        // A null intent, which the system passes when it restarts the service, skips the switch
        // and returns only the superclass result.
        return super.onStartCommand(intent, flags, startId);
    }

    private void openLivePreview() {
        FloatWindowManager.getInstance().showPreview(getApplicationContext());
        bbase.usage().record(AnalyticsEvents.notificationCameraClick);
    }

    private void closeNotification() {
        stopSelf();
        bbase.usage().record(AnalyticsEvents.notificationClose);
    }

    private void showFloatBall() {
        FloatBallManager.getInstance().start();
    }

    private void startRecord() {
        bbase.usage().record(AnalyticsEvents.notificationRecordClick);
        File file = RecordConfig.getInstance().getVideoFile();
        // Records into the file returned by RecordConfig.getVideoFile. The notification does not
        // change to the recording state here; it changes when a type-1 CaptureParams event
        // arrives.
        ScreenRecorder.getInstance().startRecording(getApplicationContext(), file.getAbsolutePath(), -1);
    }

    private void stopRecord() {
        bbase.usage().record(AnalyticsEvents.notificationStopClick);
        // Stop does nothing unless a recording is in progress, and a stop that discardIfShort
        // ignored opens nothing. The result dialog opens here only if the float ball is hidden and
        // no VideoActivity is in the ActivityStack.
        if (ScreenRecorder.getInstance().isRecording()) {
            ScreenRecorder.getInstance().discardIfShort();
            if (!ScreenRecorder.getInstance().isRecording()
                    && !FloatBallManager.getInstance().isShowing()
                    && !ActivityStack.getInstance().hasActivityOf(VideoActivity.class)) {
                RecordResultDialogActivity.start(this, ScreenRecorder.getInstance().getOutputFile());
            }
        }
    }

    private void close() {
        // closeNotification only stops the service, but this also removes the float ball and
        // finishes the activities tracked by ActivityStack.
        FloatBallManager.getInstance().stop();
        ActivityStack.getInstance().finishAll();
        stopSelf();
    }

    private Notification buildNotification(boolean progressing, String duration) {
        // Uses the DEFAULT_RECORD channel. VISIBILITY_SECRET hides the notification on a secure
        // lock screen, and it is ongoing without auto-cancel, so tapping its buttons leaves it in
        // place.
        return new NotificationHelper()
                .createNotificationBuilder(getApplicationContext(), "DEFAULT_RECORD")
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setSmallIcon(R.drawable.ic_rec_record_white)
                .setCustomContentView(getCustomView(progressing, duration, false))
                .setCustomBigContentView(getCustomView(progressing, duration, true))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
    }

    private void onRecordStarted() {
    }

    private RemoteViews getCustomView(boolean progressing, String duration, boolean big) {
        // The big flag chooses custom_notification over custom_notification_normal. The same flag
        // goes to each RecordIntents call, so the two layouts get separate PendingIntents.
        RemoteViews views = new RemoteViews(getPackageName(),
                big ? R.layout.custom_notification : R.layout.custom_notification_normal);
        // While recording, the close button is hidden, so the service cannot be stopped from it
        // mid-recording. The camera button is hidden when MediaUtils.needsRecorderWorkaround
        // returns true.
        views.setViewVisibility(R.id.iv_close, progressing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.iv_camera, MediaUtils.needsRecorderWorkaround() ? View.GONE : View.VISIBLE);
        views.setOnClickPendingIntent(R.id.iv_goto_home, RecordIntents.videoIntent(this, big));

        views.setOnClickPendingIntent(R.id.iv_goto_settings, RecordIntents.settingsIntent(this, big));
        views.setOnClickPendingIntent(R.id.iv_close, RecordIntents.closeNotificationIntent(this, big));
        views.setOnClickPendingIntent(R.id.iv_camera, RecordIntents.cameraIntent(this, big));

        // The record button flips with progressing. While recording it sends stopIntent and shows
        // the stop icon and recording label; otherwise it sends recordIntent with the record icon
        // and alert label.
        views.setOnClickPendingIntent(R.id.iv_record,
                progressing
                        ? RecordIntents.stopIntent(this, big)
                        : RecordIntents.recordIntent(this, big));

        views.setImageViewResource(R.id.iv_record, progressing ? R.drawable.ic_stop : R.drawable.ic_rec_recorder);
        views.setTextViewText(R.id.tv_title, getString(com.cynoza.R.string.app_name));
        views.setTextViewText(R.id.tv_record_label, getString(progressing ? R.string.str_recording : R.string.str_record_alert));
        return views;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showNotification() {
        // The recording flag comes from ScreenRecorder, so a re-post during a capture still shows
        // the stop button.
        startForeground(NOTIFICATION_ID, buildNotification(ScreenRecorder.getInstance().isRecording(), null));
    }

    private void updateNotification(boolean progressing, String duration) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(progressing, duration));
        }
    }

    private void showProgress(long seconds) {
        // Splits the seconds into hours, minutes and leftover seconds. For example, 125 gives hour
        // 0, minute 2, diff 5 and the text 02:05. 3725 gives hour 1, minute 2 and the text 01:02,
        // because once an hour has passed only hours and minutes are formatted.
        int hour = (int) (seconds / 3600);
        long diff = seconds - (hour * 3600);
        int minute = (int) (diff / 60);
        diff = diff - (minute * 60);
        updateNotification(true, hour > 0
                ? String.format(Locale.US, "%02d:%02d", hour, minute)
                : String.format(Locale.US, "%02d:%02d", minute, (int) diff));
    }
}
