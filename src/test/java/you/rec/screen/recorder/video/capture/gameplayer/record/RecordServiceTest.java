/*
 * Drives RecordService under Robolectric through its notification buttons and checks the recording
 * flow: permission and consent prompts, the count-down, the recorder's state, the CaptureParams
 * events posted and the screens opened afterwards. Each test runs RecordDevice.setUp, subscribes
 * to the default EventBus so every posted CaptureParams lands in events, and creates the service;
 * tearDown undoes these three steps in reverse order. The tap helper renders the current
 * notification's expanded view, clicks one button and replays the activity and service intents
 * that the click produced, so the service receives the command as it would on a device. Some tests
 * instead reach the recorder through ScreenRecorder's shared instance or drive a CountDownView on
 * its own.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static you.rec.screen.recorder.video.capture.gameplayer.RecordDevice.allowedBefore;
import static you.rec.screen.recorder.video.capture.gameplayer.RecordDevice.answer;
import static you.rec.screen.recorder.video.capture.gameplayer.RecordDevice.app;
import static you.rec.screen.recorder.video.capture.gameplayer.RecordDevice.countDown;
import static you.rec.screen.recorder.video.capture.gameplayer.RecordDevice.idle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.FrameLayout;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;

import you.rec.screen.recorder.video.capture.gameplayer.RecordDevice;
import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.AudioCheckDialog;
import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.RecordResultDialogActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.main.TemporaryActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.settings.SettingsActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.event.CaptureParams;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.floatwindow.FloatWindowManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.widget.CountDownView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordDevice.ProjectionManagerShadow.class, RecordDevice.ProjectionShadow.class,
        RecordDevice.RecorderShadow.class, RecordDevice.MicShadow.class}, instrumentedPackages = RecordDevice.CLOCK)
public class RecordServiceTest {
    // Every CaptureParams posted while this test is registered, in posting order; last() reads the
    // newest one.
    private final List<CaptureParams> events = new ArrayList<>();
    // Built once per test in setUp; tap and some tests send start commands to the same service
    // through it.
    private ServiceController<RecordService> controller;

    // With no thread mode named, EventBus calls this on the posting thread, so the event is in the
    // list as soon as the post returns.
    @Subscribe
    public void onEvent(CaptureParams params) {
        events.add(params);
    }

    @Before
    public void setUp() {
        RecordDevice.setUp();
        EventBus.getDefault().register(this);
        // create() runs only onCreate; each command arrives later through
        // withIntent(...).startCommand.
        controller = Robolectric.buildService(RecordService.class).create();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
        RecordDevice.tearDown();
    }

    private View notificationView() {
        // Looks the notification up by its id first; if it was never posted there, falls back to
        // the one last given to startForeground.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(RecordService.NOTIFICATION_ID);
        if (notification == null) {
            notification = shadowOf(controller.get()).getLastForegroundNotification();
        }
        // Inflates the expanded RemoteViews into a fresh parent so its buttons can be found and
        // clicked like ordinary views.
        return notification.bigContentView.apply(app(), new FrameLayout(app()));
    }

    /**
     * Taps a notification button. TemporaryActivity and RecordService run what it sends, as
     * Android would; any other screen it opens is returned.
     */
    private Intent tap(int id) {
        notificationView().findViewById(id).performClick();
        // The click sends the button's pending intent, and Robolectric only records what it
        // starts, so the test has to run it.
        Intent started = shadowOf(app()).getNextStartedActivity();
        // A TemporaryActivity is launched for real and must finish at once; it is consumed here
        // and null is returned in its place.
        if (started != null && TemporaryActivity.class.getName().equals(started.getComponent().getClassName())) {
            assertTrue(Robolectric.buildActivity(TemporaryActivity.class, started).setup().get().isFinishing());
            started = null;
        }
        // A started service intent is delivered to this service as a new command, always with
        // start id 1.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            controller.withIntent(service).startCommand(0, 1);
        }
        return started;
    }

    private CaptureParams last() {
        // Throws IndexOutOfBoundsException if nothing has been posted yet.
        return events.get(events.size() - 1);
    }

    @Test
    public void recordFromTheNotificationThenStop() {
        // The close button is visible while idle; the test checks that it hides during recording
        // and comes back after stopping.
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.iv_close).getVisibility());
        tap(R.id.iv_record);
        answer(true);   // storage
        answer(true);   // microphone
        answer(true);   // screen capture consent
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());
        assertEquals(View.GONE, notificationView().findViewById(R.id.iv_close).getVisibility());
        idle(1500);
        assertEquals(3, last().type);

        // A second tap on the same button stops; the final event carries the written file, which
        // must not be empty, and the result dialog opens for that same file.
        tap(R.id.iv_record);
        assertFalse(ScreenRecorder.getInstance().isRecording());
        assertEquals(2, last().type);
        assertTrue(last().file.length() > 0);
        // With the microphone allowed, audio is recorded with the AAC encoder.
        assertEquals(MediaRecorder.AudioEncoder.AAC, RecordDevice.RecorderShadow.audioEncoder);
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.iv_close).getVisibility());
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(last().file, result.getSerializableExtra("file"));
    }

    @Test
    public void secondRecordIsRefusedAndAShortStopIgnored() {
        // Both permissions are granted up front, so screen capture consent is the only prompt
        // left.
        RecordDevice.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        tap(R.id.iv_record);
        // A second tap while the first start is still pending must not open another consent
        // screen, which the assertNull after answering checks.
        tap(R.id.iv_record);
        answer(true);   // the one consent screen
        assertNull(shadowOf(app()).getNextStartedActivity());
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());

        // A stop tap right after the count-down is ignored: recording goes on, the newest event
        // keeps type 1 and no result screen opens.
        tap(R.id.iv_record);
        assertTrue(ScreenRecorder.getInstance().isRecording());
        assertEquals(1, last().type);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // After 1300 ms the same tap does stop the recording.
        idle(1300);
        tap(R.id.iv_record);
        assertFalse(ScreenRecorder.getInstance().isRecording());
    }

    @Test
    public void aRecordingTheRecorderEndedAllowsTheNext() {
        allowedBefore();
        tap(R.id.iv_record);
        countDown();
        // Fakes the recorder reporting its maximum duration, which ends the recording as a stop
        // would; a fresh record tap must then start a new one.
        RecordDevice.RecorderShadow.started.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(2, last().type);
        assertFalse(ScreenRecorder.getInstance().isRecording());
        tap(R.id.iv_record);
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());
    }

    /** Started as the float ball and the home screen start it, here with a limit in seconds. */
    @Test
    public void aRecordingStartedElsewhereKeepsItsLimitAndStopsFromTheNotificationWithItsFile() {
        allowedBefore();
        File file = RecordConfig.getInstance().getVideoFile();
        // The limit is given in seconds: 5 here becomes 5000 ms on the recorder.
        ScreenRecorder.getInstance().startRecording(app(), file.getAbsolutePath(), 5);
        countDown();
        assertEquals(5000, RecordDevice.RecorderShadow.started.getMaxDuration());
        idle(1300);
        tap(R.id.iv_record);
        // Stopping from the notification opens the result screen with the very file passed to
        // startRecording.
        assertEquals(file, shadowOf(app()).getNextStartedActivity().getSerializableExtra("file"));
    }

    @Test
    public void cancelEndsALiveRecording() {
        allowedBefore();
        tap(R.id.iv_record);
        countDown();
        ScreenRecorder.getInstance().cancel();
        // Cancel must post nothing more: the count taken right after it stays the same over 2000
        // ms, and the recorder ends released.
        int posted = events.size();
        idle(2000);
        assertEquals(posted, events.size());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, RecordDevice.RecorderShadow.started.getState());
    }

    @Test
    public void aCountDownTakenOffTheScreenTicksNoMore() {
        List<Integer> ticks = new ArrayList<>();
        CountDownView view = new CountDownView(app());
        view.setOnCountDownListener(new CountDownView.CountDownListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onTick(int tick) {
                ticks.add(tick);
            }

            @Override
            public void onFinish() {
                ticks.add(-1);
            }
        });
        FrameLayout screen = new FrameLayout(app());
        // The layout needs a real activity window so that addView attaches the view.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(screen);
        screen.addView(view);
        // Detached right after attaching, the view reports only its first tick, 3; over 5000 ms no
        // later tick arrives and no onFinish, which would add -1.
        screen.removeView(view);
        idle(5000);
        assertEquals(Arrays.asList(3), ticks);
    }

    @Test
    public void audioOffRecordsWithoutTheMicrophone() {
        // Only storage is granted and the microphone is set to fail; with audio off neither one
        // may stop the recording.
        RecordDevice.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordDevice.micBroken = true;
        RecordConfig.getInstance().setWithAudio(false);
        tap(R.id.iv_record);
        answer(true);   // screen capture consent, nothing asked of the microphone
        countDown();
        idle(1300);
        tap(R.id.iv_record);
        assertEquals(2, last().type);
        // 0 is MediaRecorder.AudioEncoder.DEFAULT, not the AAC seen when audio is on.
        assertEquals(0, RecordDevice.RecorderShadow.audioEncoder);
    }

    @Test
    public void aMicrophoneThatCannotRecordAsksCancelAbortsContinueRecords() {
        allowedBefore();
        RecordDevice.micBroken = true;
        tap(R.id.iv_record);
        // The failing microphone opens AudioCheckDialog instead of the consent screen; cancelling
        // finishes it and leaves the recorder not starting.
        Intent ask = shadowOf(app()).getNextStartedActivity();
        AudioCheckDialog dialog = Robolectric.buildActivity(AudioCheckDialog.class, ask).setup().get();
        dialog.findViewById(R.id.tv_cancel).performClick();
        // idle(0) runs what the click posted to the main looper before the checks.
        idle(0);
        assertTrue(dialog.isFinishing());
        assertFalse(ScreenRecorder.getInstance().isStarting());

        tap(R.id.iv_record);
        ask = shadowOf(app()).getNextStartedActivity();
        // Confirming the same dialog records anyway, and without audio.
        Robolectric.buildActivity(AudioCheckDialog.class, ask).setup().get().findViewById(R.id.tv_confirm).performClick();
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());
        idle(1300);
        tap(R.id.iv_record);
        assertEquals(0, RecordDevice.RecorderShadow.audioEncoder);
    }

    @Test
    public void closeNotificationStopsTheService() {
        tap(R.id.iv_close);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void closeServiceRemovesBallAndActivities() {
        // startFloatBall only queues a service intent; delivering it here is what shows the ball.
        RecordIntents.startFloatBall(app());
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 1);
        assertTrue(FloatBallManager.getInstance().isShowing());
        AudioCheckDialog screen = Robolectric.buildActivity(AudioCheckDialog.class).setup().get();

        // The close action, sent with start id 2, must hide the ball, finish the open dialog and
        // stop the service.
        controller.withIntent(new Intent(app(), RecordService.class).putExtra(RecordIntents.KEY_ACTION, RecordIntents.ACTION_CLOSE))
                .startCommand(0, 2);
        assertFalse(FloatBallManager.getInstance().isShowing());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void homeSettingsAndCameraButtons() {
        Intent home = tap(R.id.iv_goto_home);
        assertEquals(VideoActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("key:show_record_alert", false));
        Intent settings = tap(R.id.iv_goto_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        tap(R.id.iv_camera);
        answer(true);   // camera
        // The camera button asks for the camera and then shows the float window; the shared
        // FloatWindowManager is hidden at the end so later tests start without it.
        assertTrue(FloatWindowManager.getInstance().isShowing());
        FloatWindowManager.getInstance().hide();
    }
}
