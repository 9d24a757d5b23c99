/*
 * Plays recordings in VideoPlayerActivity on ShadowMediaPlayer: each file is registered with a
 * duration under its share Uri, the test hands the activity a surface, and moving the main
 * looper's clock moves playback time. Every player created is kept in creation order, so player()
 * is the one made for the latest video. recording is public and static because the result dialog
 * test builds its file with it too.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.SRFileProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<VideoFile> deleted = new ArrayList<>();
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;

    @Before
    public void setUp() {
        // Calls the device refuses in the player's current state report errors, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            // Kept so tests can query the state of the player the activity made.
            players.add(player);
        });
        // Registered for the whole test so a delete's VideoFile event lands in deleted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDeleted(VideoFile event) {
        deleted.add(event);
    }

    /**
     * An empty file in the recordings folder. The host keeps the public folders apart from external
     * storage and the share Uri roots cached from an earlier test: join the one, drop the other.
     */
    public static File recording(String name) throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Making the DCIM parent the external storage root puts the recordings folder inside
        // external storage.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // FileProvider keeps its path roots in this static cache; clearing it makes the next share
        // Uri use the root set above.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File file = new File(dcim, "SR/video/" + name);
        file.getParentFile().mkdirs();
        // Creates the file with zero length.
        new FileOutputStream(file).close();
        return file;
    }

    /** A recording of the given length, registered with the media shadow under its content Uri. */
    private File video(String name, int durationMs) throws IOException {
        File file = recording(name);
        // MediaInfo takes the duration and a preparation delay; a zero delay lets prepare finish
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SRFileProvider.toShareUri(app, file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /** Starts the player as MediaUtils.playVideo does; the test stands in for the device's surface. */
    private void play(File file) {
        MediaUtils.playVideo(app, file);
        // Builds the player from the intent playVideo started, so that intent is tested too.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        SurfaceTexture surface = new SurfaceTexture(0);
        activity.textureView.setSurfaceTexture(surface);
        // The availability callback is invoked by hand at 1080 by 1920 once the texture is set,
        // then posted work runs.
        activity.onSurfaceTextureAvailable(surface, 1080, 1920);
        idle(0);
    }

    private static void idle(long ms) {
        // Runs tasks due within ms and advances the looper clock, which also moves the shadow
        // player's playback position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void preparesPlaysPausesAndResumes() throws IOException {
        play(video("2026-01-02-10-00-00.mp4", 65_000));
        assertEquals("2026-01-02-10-00-00", activity.tvTitle.getText().toString());
        // 65000 ms is 1 minute 5 seconds.
        assertEquals("01:05", activity.tvLength.getText().toString());
        assertTrue(player().isPlaying());
        idle(2_500);
        // After 2.5 s the text shows whole seconds, 00:02, and the bar is checked within 250 of
        // 2250.
        assertEquals("00:02", activity.tvProgress.getText().toString());
        assertEquals(2_250, activity.sbProgress.getProgress(), 250);

        click(R.id.iv_play_controller);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_video_play, shadowOf(activity.ivPlayController.getDrawable()).getCreatedFromResId());
        click(R.id.iv_play_controller);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_video_pause, shadowOf(activity.ivPlayController.getDrawable()).getCreatedFromResId());
        // Pausing the activity pauses the player; resuming restarts it.
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void seekBarMovesPlayerAndTimeText() throws IOException {
        play(video("a.mp4", 60_000));
        activity.onStartTrackingTouch(activity.sbProgress);
        activity.sbProgress.setProgress(30_000);
        // fromUser true marks the change as a drag; the time text follows at once, and the player
        // position is checked only after tracking stops and the looper runs.
        activity.onProgressChanged(activity.sbProgress, 30_000, true);
        assertEquals("00:30", activity.tvProgress.getText().toString());
        activity.onStopTrackingTouch(activity.sbProgress);
        idle(0);
        // Within 100 ms of the 30 s target.
        assertEquals(30_000, player().getCurrentPosition(), 100);
    }

    @Test
    public void completionShowsStoppedState() throws IOException {
        play(video("a.mp4", 5_000));
        // Ten seconds of playback runs past the 5 s end, so completion has fired.
        idle(10_000);
        assertFalse(player().isPlaying());
        assertEquals("00:05", activity.tvProgress.getText().toString());
        assertEquals(View.VISIBLE, activity.clBottom.getVisibility());
        assertEquals(R.drawable.ic_video_play, shadowOf(activity.ivPlayController.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newIntentPlaysTheNewVideo() throws IOException {
        play(video("a.mp4", 60_000));
        MediaPlayer first = player();
        MediaUtils.playVideo(app, video("b.mp4", 5_000));
        // The second video reaches the same activity through onNewIntent.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        idle(0);
        assertEquals("b", activity.tvTitle.getText().toString());
        assertEquals("00:05", activity.tvLength.getText().toString());
        // A new player was made for the new file, and it is playing.
        assertTrue(player() != first && player().isPlaying());
    }

    @Test
    public void deleteAsksThenDeletesAndTellsTheList() throws IOException {
        File file = video("a.mp4", 60_000);
        play(file);
        // Delete opens a confirmation; its negative button cancels, so the file stays and the
        // player stays open.
        click(R.id.tv_video_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(file.exists() && !activity.isFinishing());

        // This time the positive button deletes the file, posts its VideoFile and finishes the
        // player.
        click(R.id.tv_video_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(file.exists());
        assertEquals(file, deleted.get(0).file);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensChooserWithContentUri() throws IOException {
        play(video("a.mp4", 60_000));
        click(R.id.tv_video_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is the content Uri the player was opened with.
        assertEquals(activity.getIntent().getData(), chooser.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backOpensTheHomeScreen() throws IOException {
        play(video("a.mp4", 60_000));
        click(R.id.iv_back);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), home.getComponent().getClassName());
        // Back opens the home screen with key:show_record_alert set and finishes the player.
        assertTrue(home.getBooleanExtra("key:show_record_alert", false));
        assertTrue(activity.isFinishing());
    }
}
