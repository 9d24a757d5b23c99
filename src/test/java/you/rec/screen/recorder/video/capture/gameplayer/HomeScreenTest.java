/*
 * Drives the launcher screen, VideoActivity, through the Home helpers under Robolectric. Each test
 * gets storage from Home.prepare in setUp, seeds video files with fake metadata, starts the
 * launcher intent, then clicks views, posts EventBus events or hands new intents, and checks the
 * started activities and services, shown dialogs and list contents. list and laidOut force a fixed
 * 1080x1920 layout so that the RecyclerViews have child rows to click. The recording test runs
 * with the RecordDevice shadows and must call RecordDevice.tearDown however it ends.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.RecordResultDialogActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.guide.GuideActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.player.VideoPlayerActivity;
import you.rec.screen.recorder.video.capture.gameplayer.adapter.VideoAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.fragment.ShotFragment;
import you.rec.screen.recorder.video.capture.gameplayer.fragment.VideoFragment;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.RecordItem;
import you.rec.screen.recorder.video.capture.gameplayer.event.EmptyModel;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.event.ImageFile;
import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordService;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.widget.CommonDialogView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The application from Home.prepare; its shadow records the activities and services started
     * during a test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the FileProvider root cache, runs Rx io work on the calling thread, grants
        // storage and points the recording directories at external storage before any screen
        // starts.
        app = Home.prepare();
    }

    @After
    public void tearDown() {
        // Destroys every screen a test started that is still alive, and resets the Rx scheduler
        // hook set in setUp.
        Home.finish();
    }

    private static RecyclerView list(VideoActivity home) {
        // Returns the video list only after a forced layout pass, so its rows exist as child
        // views.
        return laidOut(home.findViewById(R.id.rv_videos));
    }

    /**
     * Measures exactly 1080x1920 and lays out at that size; without a layout pass a RecyclerView
     * has no children, and getChildAt would return null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> names(VideoActivity home) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than the rows, so off-screen entries are included and
        // the order is the adapter's.
        for (MediaInfo info : ((VideoAdapter) list(home).getAdapter()).getData()) {
            names.add(info.getFileName());
        }
        return names;
    }

    /**
     * Answers the latest dialog, which must be showing, then runs the main looper so the work the
     * click posts has happened before the caller checks it.
     */
    private static void answerPolicy(int button) {
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.getButton(button).performClick();
        Home.idle();
    }

    @Test
    public void firstStartAsksForThePolicyThenShowsTheGuideOnceAndItsEnableAsksForTheOverlay() throws Exception {
        // The first launch shows the policy dialog; declining finishes the screen and starts no
        // other activity.
        VideoActivity refused = Home.start(Home.launcherIntent());
        answerPolicy(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The launcher start shows the float ball; its Record sends the user to the policy first.
        ShadowSettings.setCanDrawOverlays(true);
        Home.start(Home.launcherIntent());
        assertTrue(FloatBallManager.getInstance().isShowing());
        // The float ball's Record action is run directly; the expectation below is that it opens
        // VideoActivity and does not start the recorder while the policy is still unanswered.
        new RecordItem(app, FloatBallManager.getInstance().getFloatBall()).action();
        // Stops the ball and withdraws overlay permission so the following launches do not show
        // the ball again.
        FloatBallManager.getInstance().stop();
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ScreenRecorder.getInstance().isStarting());
        answerPolicy(DialogInterface.BUTTON_POSITIVE);
        // Accepting the policy starts the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A third launch starts nothing, so the guide is shown once only.
        Home.start(Home.launcherIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two dialogs in all, from the first two launches, so the third launch did not ask for the
        // policy again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        GuideActivity guide = Home.start(new Intent(app, GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        guide.findViewById(R.id.cl_first_alert).performClick();
        // Tapping the first alert moves the pager to the second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        Home.idle();
        TextView enable = guide.findViewById(R.id.tv_enable);
        assertEquals(guide.getString(R.string.str_enable_capital), enable.getText().toString());
        enable.performClick();
        // Enable asks for the overlay permission through PermissionRequestActivity, typed by the
        // TYPE_OVERLAY extra, and finishes the guide.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(PermissionDelegate.TYPE_OVERLAY, request.getIntExtra(PermissionDelegate.KEY_TYPE, -1));
        assertTrue(guide.isFinishing());

        // Rebuilt from its saved state, as after a rotation, the guide's pages still answer.
        Home.start(new Intent(app, GuideActivity.class));
        // recreate acts on the last started controller, which is this second guide.
        guide = Home.recreate();
        guide.findViewById(R.id.cl_first_alert).performClick();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.vp_guide)).getCurrentItem());
    }

    @Test
    public void listShowsEachRecordingNewestFirstWithTheGuideVideoThenFollowsEvents() throws Exception {
        // Newest first: 20240102 comes before 20240101, and the guide video, given metadata only
        // without a written file, leads the list.
        Home.video("20240101-100000.mp4", 65_000);
        Home.video("20240102-100000.mp4", 5_000);
        Home.metadata(new File(RecordConfig.getInstance().getVideoDir(), "guide_usages1.mp4"), 9_000);
        VideoActivity home = Home.start(Home.launcherIntent());
        assertEquals(Arrays.asList("guide_usages1.mp4", "20240102-100000.mp4", "20240101-100000.mp4"), names(home));
        // Index 1 is the 20240102 row, just after the guide video: 5_000 ms shows as "00:05", and
        // the 2048 bytes that Home.video writes show as "2K".
        View row = list(home).getChildAt(1);
        assertEquals("20240102-100000", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("00:05", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("2K", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());

        File added = Home.video("20240103-100000.mp4", 1_000);
        // Posting an ImageFile for the new video is expected to bring it to the top of the list.
        EventBus.getDefault().post(new ImageFile(added));
        Home.idle();
        assertEquals("20240103-100000.mp4", names(home).get(0));

        added.delete();
        // After the file is deleted, a VideoFile event for it is expected to drop it from the
        // list.
        EventBus.getDefault().post(new VideoFile(added));
        Home.idle();
        assertFalse(names(home).contains("20240103-100000.mp4"));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyStateAlsoAfterTheLastDeletion() throws Exception {
        // With this preference set, the list holds only recorded files, as the empty list checked
        // after the deletion shows.
        SharedPreferencesHelper.putPreference(app, "key:delete_guide2", true);
        File only = Home.video("20240101-100000.mp4", 3_000);
        VideoActivity home = Home.start(Home.launcherIntent());
        // The empty state is hidden while the one recording is listed.
        assertEquals(View.GONE, home.findViewById(R.id.tv_empty_videos).getVisibility());

        only.delete();
        EventBus.getDefault().post(new VideoFile(only));
        Home.idle();
        assertTrue(names(home).isEmpty());
        // Removing the last entry through an event shows the empty state again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty_videos).getVisibility());
    }

    @Test
    public void tapPlaysShareChoosesLongPressSelectsAndDeleteAsks() throws Exception {
        SharedPreferencesHelper.putPreference(app, "key:delete_guide2", true);
        File kept = Home.video("20240101-100000.mp4", 3_000);
        File gone = Home.video("20240102-100000.mp4", 3_000);
        VideoActivity home = Home.start(Home.launcherIntent());
        // Clears the activities started by the launch, so the next started activity is the one
        // this test's click caused.
        shadowOf(app).clearNextStartedActivities();
        RecyclerView list = list(home);

        // Row 0 is the newer file, gone: a tap opens the player with that File under
        // "key:video_file".
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(gone, play.getSerializableExtra("key:video_file"));

        list.getChildAt(0).findViewById(R.id.iv_video_shared).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing opens a chooser whose stream is a content URI, not a file path.
        assertEquals("content", ((Uri) chooser.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // A long press enters selection mode, which shows the selection bar.
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_select).getVisibility());
        home.findViewById(R.id.tv_delete).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Cancel in the delete popup leaves the selected file on disk.
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertTrue(gone.exists());

        home.findViewById(R.id.tv_delete).performClick();
        // Confirm deletes only the selected file, relists the rest and leaves selection mode.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("20240101-100000.mp4"), names(home));
        assertEquals(View.GONE, home.findViewById(R.id.ll_select).getVisibility());
    }

    @Test
    public void intentsShowTheRatePromptTheRecordResultAndStartTheRecordService() throws Exception {
        VideoActivity home = Home.start(Home.launcherIntent());
        // The launch itself starts RecordService.
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();

        VideoActivity.startWithRate(home);
        Intent rate = shadowOf(app).getNextStartedActivity();
        // The intent startWithRate produced is handed back to the running screen, which is
        // expected to show the rate dialog.
        Home.newIntent(rate);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        File recorded = Home.video("20240101-100000.mp4", 3_000);
        Home.newIntent(new Intent(app, VideoActivity.class)
                .putExtra("key:show_record_result", true).putExtra("key:show_record_PATH", recorded));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordResultDialogActivity.class.getName(), result.getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        VideoActivity.startWithRecordAlert(home);
        // With overlay permission, the record-alert intent shows the float ball and starts
        // RecordService once more.
        Home.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(FloatBallManager.getInstance().isShowing());
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FloatBallManager.getInstance().stop();
    }

    /** A recording started and stopped on the home screen: listed, and one result screen. */
    @Test
    @Config(shadows = {RecordDevice.ProjectionManagerShadow.class, RecordDevice.ProjectionShadow.class,
            RecordDevice.RecorderShadow.class, RecordDevice.MicShadow.class}, instrumentedPackages = RecordDevice.CLOCK)
    public void aRecordingFromTheHomeScreenIsListedWithOneResultWithOrWithoutTheBall() throws Exception {
        // Prepares the shadowed recording device, and allowedBefore is called before the screen
        // starts; tearDown in the finally block runs even if an assertion fails.
        RecordDevice.setUp();
        RecordDevice.allowedBefore();
        SharedPreferencesHelper.putPreference(app, "key:delete_guide2", true);
        VideoActivity home = Home.start(Home.launcherIntent());
        try {
            // Each recording must give exactly one result screen and one more list entry: first
            // without the float ball, then with it running.
            assertEquals(1, recordOnTheHomeScreen(home));
            assertEquals(1, names(home).size());
            FloatBallManager.getInstance().start();
            assertEquals(1, recordOnTheHomeScreen(home));
            assertEquals(2, names(home).size());
        } finally {
            FloatBallManager.getInstance().stop();
            RecordDevice.tearDown();
        }
    }

    /**
     * Finds the CommonDialogView among the views added through the window manager and returns its
     * layout params, or null while none is shown.
     */
    private WindowManager.LayoutParams countDownWindow() {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof CommonDialogView) return (WindowManager.LayoutParams) window.getLayoutParams();
        }
        return null;
    }

    private int recordOnTheHomeScreen(VideoActivity home) {
        home.findViewById(R.id.iv_record).performClick();
        // Runs main-looper tasks one at a time until the countdown window appears, for at most 100
        // tasks, so a missing window fails the assertion below instead of looping forever.
        for (int i = 0; i < 100 && countDownWindow() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Gravity.CENTER, countDownWindow().gravity);
        RecordDevice.countDown();
        // Gives the recorder's output file 2_000 ms of video metadata so that the finished
        // recording can be listed.
        Home.metadata(ScreenRecorder.getInstance().getOutputFile(), 2_000);
        RecordDevice.idle(1300);
        // Clears earlier starts so the loop below counts only what the stop caused.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.iv_stop).performClick();
        RecordDevice.idle(0);
        int results = 0;
        // Drains every started activity and counts those that are RecordResultDialogActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (RecordResultDialogActivity.class.getName().equals(started.getComponent().getClassName())) results++;
        }
        return results;
    }

    @Test
    public void pagerListsScreenshotsAndVideosReloadsOnEventsAndTapsShareOrPlay() throws Exception {
        File shots = RecordConfig.getInstance().getShotDir();
        // Seeds one 16-byte screenshot in the shot folder before the launch.
        Files.write(new File(shots, "Screen_Shot_20240101100000.png").toPath(), new byte[16]);
        SharedPreferencesHelper.putPreference(app, "key:delete_guide2", true);
        File video = Home.video("20240101-100000.mp4", 3_000);
        VideoActivity home = Home.start(Home.launcherIntent());
        RecyclerView grid = null;
        RecyclerView videos = null;
        // The screenshot and video fragments both hold their list under rv_shot_images, so each is
        // found through its own fragment view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShotFragment) {
                grid = fragment.getView().findViewById(R.id.rv_shot_images);
            } else if (fragment instanceof VideoFragment) {
                videos = fragment.getView().findViewById(R.id.rv_shot_images);
            }
        }
        shadowOf(app).clearNextStartedActivities();
        laidOut(videos).getChildAt(0).performClick();
        // Tapping the first video in the pager's video list opens the player with that file.
        assertEquals(video, shadowOf(app).getNextStartedActivity().getSerializableExtra("key:video_file"));
        videos.getChildAt(0).findViewById(R.id.iv_video_shared).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // One screenshot file gives one grid item.
        assertEquals(1, grid.getAdapter().getItemCount());

        Files.write(new File(shots, "Screen_Shot_20240102100000.png").toPath(), new byte[16]);
        // An EmptyModel event is expected to reload the grid, which then finds the second
        // screenshot written above.
        EventBus.getDefault().post(new EmptyModel());
        Home.idle();
        assertEquals(2, grid.getAdapter().getItemCount());

        shadowOf(app).clearNextStartedActivities();
        laidOut(grid).getChildAt(0).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
