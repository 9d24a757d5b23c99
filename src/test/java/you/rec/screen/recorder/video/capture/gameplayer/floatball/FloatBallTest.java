/*
 * Drives the recording service's floating ball end to end under Robolectric. setUp starts
 * RecordService with the float-ball intent, and the tests then find the ball among the window
 * manager's views, feed it synthetic touches and click its menu items. Menu taps start recording,
 * open the camera preview, the home screen or settings. Screen on/off broadcasts and menu items
 * built by the caller exercise the recorder's starting, recording, paused and stopped states. The
 * recorder, the float managers and the event bus are singletons that outlive a test, so tearDown
 * hides, stops and unregisters them before destroying the service.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatball;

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

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.floatball.FloatBall;
import com.daltedex.screen.floatball.floatball.ProgressView;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import you.rec.screen.recorder.video.capture.gameplayer.RecordDevice;
import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.AudioCheckDialog;
import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.RecordResultDialogActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.settings.SettingsActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.event.EmptyModel;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.AudioToggleItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.PlayPauseItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.ScreenshotItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.StopItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatwindow.FloatWindowManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordIntents;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordService;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

/**
 * The RecordDevice shadows replace projection, recorder and microphone, and instrumentedPackages
 * lets Robolectric shadow classes in the package named by RecordDevice.CLOCK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordDevice.ProjectionManagerShadow.class, RecordDevice.ProjectionShadow.class,
        RecordDevice.RecorderShadow.class, RecordDevice.MicShadow.class}, instrumentedPackages = RecordDevice.CLOCK)
public class FloatBallTest {
    // Its shadow lists every view added as a window, which is how the ball and its menu are found.
    private final WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
    // Collects each EmptyModel posted on the bus; the screenshot test counts these to tell a
    // successful shot from a failed one.
    private final List<Object> events = new ArrayList<>();
    private ServiceController<RecordService> service;
    // Event time for synthetic touches; each touch adds 500, so no two events share a timestamp.
    private long time;

    // Runs on the bus only while this test is registered, between setUp and tearDown.
    @Subscribe
    public void onEvent(EmptyModel shot) {
        events.add(shot);
    }

    @Before
    public void setUp() {
        // RecordDevice is set up and allowedBefore applied before the service exists, and the bus
        // registration comes before the start so no event posted during it is missed.
        RecordDevice.setUp();
        allowedBefore();
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(RecordService.class).create();
        // startFloatBall only queues an intent on the shadow application; the service acts on it
        // only once that intent is read back and handed to startCommand.
        RecordIntents.startFloatBall(app());
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 1);
        // Lets the ball attach its window before any test looks for it.
        idle(100);
    }

    @After
    public void tearDown() {
        // Unregisters first so teardown events are not recorded, then hides both float windows
        // before the service is destroyed.
        EventBus.getDefault().unregister(this);
        FloatWindowManager.getInstance().hide();
        FloatBallManager.getInstance().stop();
        service.destroy();
        RecordDevice.tearDown();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private FloatBall ball() {
        // Returns null once the ball's window is removed; the delete-area test relies on that.
        for (View v : windows()) if (v instanceof FloatBall) return (FloatBall) v;
        return null;
    }

    private WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        time += 500;
        // Dispatched straight to the ball view; the idle afterwards lets anything the ball posted
        // run before the next event.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        ball().dispatchTouchEvent(e);
        e.recycle();
        idle(20);
    }

    private void tapBall() {
        // 22 pixels in from the ball window's top-left lands inside the ball, and DOWN then UP at
        // one point reads as a tap, not a drag.
        int x = params(ball()).x + 22, y = params(ball()).y + 22;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the menu and taps its item at the index: Record, Camera, Home, Settings. */
    private void menu(int index) {
        tapBall();
        // The menu is the most recently added window, so this lookup only works right after the
        // tap that opens it.
        ViewGroup menu = (ViewGroup) windows().get(windows().size() - 1);
        assertEquals(4, menu.getChildCount());
        menu.getChildAt(index).performClick();
    }

    private String face() {
        // The ball's second child is the ProgressView whose text shows the recording time; this
        // throws if the ball is gone.
        return ((ProgressView) ball().getChildAt(1)).getContentView().getText().toString();
    }

    private ScreenInfo info() {
        return FloatBallManager.getInstance().getFloatBall();
    }

    private void screen(String action) {
        // Sent through the application so receivers the service registered for screen on/off get
        // it; idle(0) runs the delivery.
        app().sendBroadcast(new Intent(action));
        idle(0);
    }

    @Test
    public void menuRecordShowsTheTimeAndATapStops() {
        assertTrue(FloatBallManager.getInstance().isShowing());
        menu(0);
        // Menu item 0 only starts recording once countDown has run.
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());
        idle(1500);
        // After idle(1500) the face reads 00:01, so elapsed time is shown in whole seconds: 1.5 s
        // shows as 1.
        assertEquals("00:01", face());
        // Tapping the ball while recording stops it, hides the time view and opens the result
        // dialog with the written file.
        tapBall();
        assertFalse(ScreenRecorder.getInstance().isRecording());
        assertEquals(View.GONE, ball().getChildAt(1).getVisibility());
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(((File) result.getSerializableExtra("file")).exists());
    }

    @Test
    public void menuCameraHomeAndSettings() {
        menu(1);
        answer(true);   // camera
        assertTrue(FloatWindowManager.getInstance().isShowing());
        menu(2);
        // Each getNextStartedActivity call consumes one queued intent, so the checks must follow
        // the order of the menu taps.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("key:show_record_alert", false));
        menu(3);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragOntoTheDeleteAreaTearsDown() {
        menu(1);
        answer(true);
        // The dialog is opened here so the teardown on drop can be seen finishing it.
        AudioCheckDialog screen = Robolectric.buildActivity(AudioCheckDialog.class).setup().get();
        int x = params(ball()).x + 22, y = params(ball()).y + 22;
        // The drop point is the horizontal centre at 76% of screen height, e.g. 1080 by 2000 gives
        // (540, 2000 + (int)(-480.0)) = (540, 1520); the drag passes the midpoint first so the
        // ball sees two MOVE events.
        int targetX = info().screenWidth / 2, targetY = info().screenHeight + (int) (info().screenHeight * -0.24f);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + targetX) / 2, (y + targetY) / 2);
        touch(MotionEvent.ACTION_MOVE, targetX, targetY);
        touch(MotionEvent.ACTION_UP, targetX, targetY);
        // Dropping there hides the ball, removes its window, finishes the dialog, stops the
        // service and hides the camera window.
        assertFalse(FloatBallManager.getInstance().isShowing());
        assertNull(ball());
        assertTrue(screen.isFinishing());
        assertEquals(RecordService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(FloatWindowManager.getInstance().isShowing());

        // The ball restarts directly after that; a start from its menu interrupted by screen off
        // before any countDown is cancelled.
        FloatBallManager.getInstance().start();
        menu(0);
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(ScreenRecorder.getInstance().isStarting());
    }

    @Test
    public void screenOffStopsARecordingAfterThreeSecondsUnlessItComesBack() {
        menu(0);
        countDown();
        // Off for 2000 then back on cancels the pending stop; the second screen off held for 3000
        // does stop recording.
        screen(Intent.ACTION_SCREEN_OFF);
        idle(2000);
        screen(Intent.ACTION_SCREEN_ON);
        idle(2000);
        assertTrue(ScreenRecorder.getInstance().isRecording());
        screen(Intent.ACTION_SCREEN_OFF);
        idle(3000);
        assertFalse(ScreenRecorder.getInstance().isRecording());
    }

    @Test
    public void screenOffWhileStartingCancelsTheStart() {
        // With no stored projection intent menu(0) must ask for consent and stays starting; screen
        // off cancels it, and the consent answered afterwards does not begin a recording.
        RecordConfig.getInstance().setProjectionIntent(null);
        menu(0);
        assertTrue(ScreenRecorder.getInstance().isStarting());
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(ScreenRecorder.getInstance().isStarting());
        answer(true);   // screen capture consent, too late
        countDown();
        assertFalse(ScreenRecorder.getInstance().isRecording());
    }

    @Test
    public void stopPlayPauseAndAudioItemsAddedByACaller() {
        // Items are built directly on the manager's ScreenInfo. Toggling audio before recording
        // turns it off, and toggling again mid-recording leaves it off.
        MenuItem audio = new AudioToggleItem(app(), true, info());
        audio.action();
        assertFalse(RecordConfig.getInstance().isWithAudio());
        menu(0);
        countDown();
        MenuItem pause = new PlayPauseItem(app(), true, info());
        // The play/pause icon follows the paused state: ic_pause while recording, ic_play while
        // paused.
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getIcon()).getCreatedFromResId());
        pause.action();
        assertTrue(ScreenRecorder.getInstance().isPaused());
        assertEquals(R.drawable.ic_play, shadowOf(pause.getIcon()).getCreatedFromResId());
        pause.action();
        assertFalse(ScreenRecorder.getInstance().isPaused());
        assertEquals(R.drawable.ic_pause, shadowOf(pause.getIcon()).getCreatedFromResId());
        audio.action();
        assertFalse(RecordConfig.getInstance().isWithAudio());

        // Pauses, waits, then stops through StopItem; the recorder shadow's audioEncoder is then
        // expected to be 0.
        pause.action();
        idle(1300);
        new StopItem(app(), info()).action();
        assertFalse(ScreenRecorder.getInstance().isRecording());
        assertEquals(0, RecordDevice.RecorderShadow.audioEncoder);
        // Stopped while paused: the next recording starts unpaused.
        menu(0);
        countDown();
        assertTrue(ScreenRecorder.getInstance().isRecording());
        assertFalse(ScreenRecorder.getInstance().isPaused());
    }

    @Test
    @Config(shadows = RecordDevice.FrameShadow.class)
    public void screenshotItemWritesAPngOrSaysItFailed() {
        // With FrameShadow supplying a frame, one shot posts one EmptyModel, writes one non-empty
        // .png into the shot directory and leaves the ball visible.
        new ScreenshotItem(app(), info()).action();
        idle(0);
        assertEquals(1, events.size());
        File[] shots = RecordConfig.getInstance().getShotDir().listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        assertEquals(View.VISIBLE, ball().getVisibility());

        // Without a frame the shot fails: no further event is posted and the failure toast text is
        // shown.
        RecordDevice.noFrame = true;
        new ScreenshotItem(app(), info()).action();
        idle(0);
        assertEquals(1, events.size());
        assertEquals("截屏失败", ShadowToast.getTextOfLatestToast());
    }
}
