/*
 * Opens RecordResultDialogActivity for an empty recording whose metadata is stubbed, then checks
 * what each button starts, which usage event it logs last and whether the dialog finishes. The
 * test instance is registered on the default EventBus for its whole run, so VideoFile events
 * posted by a delete land in deleted. Each click is followed by draining the main looper so posted
 * work has run before the assertions.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.Request;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.usage.UsageManager;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.player.VideoPlayerActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.player.VideoPlayerActivityTest;
import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.SRFileProvider;

@RunWith(RobolectricTestRunner.class)
public class RecordResultDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onDeleted only while the instance is registered, between setUp and tearDown.
     */
    private final List<VideoFile> deleted = new ArrayList<>();
    private File file;
    private ActivityController<RecordResultDialogActivity> controller;
    private RecordResultDialogActivity activity;

    @Before
    public void setUp() throws IOException {
        EventBus.getDefault().register(this);
        // Reuses the player test's helper, which creates an empty file in the recordings folder
        // and resets the cached share roots.
        file = VideoPlayerActivityTest.recording("2026-01-02-10-00-00.mp4");
        // Metadata is keyed by the share Uri, so the retriever finds these values only when it is
        // opened with that same Uri.
        DataSource source = DataSource.toDataSource(app, SRFileProvider.toShareUri(app, file));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // 150000 ms is 2.5 minutes; the shown event expects the time value 2.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "150000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");

        RecordResultDialogActivity.start(app, file);
        // Builds the activity from the intent start() actually fired, so that intent is tested
        // too.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(RecordResultDialogActivity.class, intent).setup();
        activity = controller.get();
        // Drains the main looper so anything setup posted has run before a test looks.
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDeleted(VideoFile event) {
        deleted.add(event);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static UsageManager.Event lastEvent() {
        List<UsageManager.Event> events = bbase.usage().getEvents();
        // The most recent usage event; fails with an index error if none were logged.
        return events.get(events.size() - 1);
    }

    /** The delete prompt is a window of its own over the dialog. */
    private View prompt() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The last view added to the activity's window manager, which holds only while nothing
        // else adds a window after the prompt.
        return windows.get(windows.size() - 1);
    }

    @Test
    public void showsThumbnailAndRecordsDuration() {
        // Glide keeps its request as the view's tag, so a Request tag shows an image load was
        // started into it.
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.iv)).getTag() instanceof Request);
        UsageManager.Event shown = lastEvent();
        assertEquals("record_complete_pop_show", shown.name);
        assertEquals("2", shown.values.get("time"));
    }

    @Test
    public void playStartsThePlayer() {
        click(R.id.iv);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file, intent.getSerializableExtra("key:video_file"));
        assertEquals("record_complete_pop_play", lastEvent().name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensTheChooser() {
        click(R.id.iv_video_checked);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the recording's content Uri, not its file path.
        assertEquals(SRFileProvider.toShareUri(app, file), chooser.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("record_complete_pop_share", lastEvent().name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksAndOnConfirmDeletesAndTellsTheList() {
        click(R.id.iv_delete);
        assertEquals("record_complete_pop_delete", lastEvent().name);
        prompt().findViewById(R.id.tv_cancel).performClick();
        // Cancel leaves the file, posts no event and keeps the dialog open.
        assertTrue(file.exists() && deleted.isEmpty() && !activity.isFinishing());

        click(R.id.iv_delete);
        prompt().findViewById(R.id.tv_confirm).performClick();
        assertFalse(file.exists());
        // The posted event names the deleted file.
        assertEquals(file, deleted.get(0).file);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstCloseStartsTheRatePromptLaterOnesJustClose() {
        click(R.id.iv_close);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), home.getComponent().getClassName());
        // The first close opens the home screen with key:show_rate set.
        assertTrue(home.getBooleanExtra("key:show_rate", false));
        assertEquals("record_complete_pop_off", lastEvent().name);
        assertTrue(activity.isFinishing());

        // A second instance from the same intent: the first close is remembered beyond that
        // instance, so this close starts nothing.
        activity = Robolectric.buildActivity(RecordResultDialogActivity.class, activity.getIntent()).setup().get();
        click(R.id.iv_close);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void embeddedAdShownInItsContainerAndReleasedOnClose() {
        ViewGroup container = activity.findViewById(com.facebook.ads.R.id.ad_container);
        // The ad container, looked up by an id from the ad library's resources, has content once
        // setup finishes.
        assertTrue(container.getChildCount() > 0);
        click(R.id.iv_close);
        controller.destroy();
        // Destroying the activity empties the container.
        assertEquals(0, container.getChildCount());
    }
}
