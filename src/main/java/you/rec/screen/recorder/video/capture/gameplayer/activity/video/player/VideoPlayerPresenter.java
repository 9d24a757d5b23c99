/*
 * Drives playback for one video screen. It reads the video Uri and an optional File from the
 * launching Intent, plays the video through a MediaPlayer that renders onto the TextureView's
 * surface, and pushes the title, duration, progress and icon changes to the PlayerView. loadIntent
 * must run before openPlayer, because preparePlayer does nothing while videoUri is null. Once the
 * player is prepared it is fitted to the screen, optionally seeked and started; a main-looper
 * Handler then reports progress every 100 ms until pause, stop or release cancels it. The same
 * File or Uri is used to delete or share the video, and deletions are announced on the default
 * EventBus.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;

public class VideoPlayerPresenter implements VideoPlayerContract.Presenter {
    private static final String TAG = VideoPlayerPresenter.class.getSimpleName();
    /**
     * Message code for progress ticks; both scheduling and cancelling use it, so removeMessages
     * drops only pending ticks.
     */
    private static final int MSG_PROGRESS = 0x123;
    /**
     * Intent extra key for a serialized File; the Uri itself comes from the Intent's data field.
     */
    public static final String VIDEO_FILE_KEY = "key:video_file";

    @NonNull private final Activity activity;
    @NonNull private VideoPlayerContract.PlayerView view;
    @NonNull private final TextureView textureView;

    private Uri videoUri;
    private File videoFile;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Handler progressHandler;
    /**
     * Set true when playback is started or resumed here, false when it is paused or stopped.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    VideoPlayerPresenter(@NonNull Activity activity, @NonNull TextureView textureView, @NonNull VideoPlayerContract.PlayerView view) {
        this.activity = activity;
        this.textureView = textureView;
        this.view = view;
        // Hands the view this presenter so the view's calls reach it.
        this.view.setPresenter(this);

        initProgressHandler();
    }

    private void initProgressHandler() {
        // Reports the playback position every 100 ms while the video is playing
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each tick posts the next one only while the player exists, is playing and has
                // not passed its duration; once any check fails the loop ends until startPlayback
                // or resumePlayback schedules a new tick.
                if (mediaPlayer != null
                        && mediaPlayer.isPlaying()
                        && view != null
                        && mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration()) {
                    view.updateProgress(mediaPlayer.getCurrentPosition(), true);
                    scheduleProgressUpdate(100);
                }
            }
        };
    }

    private void scheduleProgressUpdate(long delay) {
        // Delayed rather than immediate, so the first report arrives 100 ms after playback starts.
        progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, delay);
    }

    private void cancelProgressUpdate() {
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public void loadIntent(Intent intent) {
        Uri uri = intent.getData();
        // Both inputs are optional: without the File extra no title is shown, and without data the
        // Uri keeps its earlier value and the view shows a toast instead.
        videoFile = (File) intent.getSerializableExtra(VIDEO_FILE_KEY);

        if (videoFile != null) {
            showFileName(videoFile);
        }

        if (uri != null) {
            videoUri = uri;
        } else {
            view.showToast("Uri is empty");
        }
    }

    /**
     * The two guide file names map to string resources; any other name loses only its last
     * extension, so clip.v2.mp4 becomes clip.v2, and a name with no dot is shown as is.
     */
    private void showFileName(File file) {
        String name = file.getName();
        if ("guide_usages2.mp4".equals(name)) {
            name = activity.getString(R.string.str_app_guides);
        } else if ("guide_usages1.mp4".equals(name)) {
            name = activity.getString(R.string.str_app_float_guides);
        } else if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        view.showTitle(name);
    }

    @Override
    public void openPlayer() {
        preparePlayer(0);
    }

    /**
     * seek is the resume position in milliseconds, and 0 plays from the start. prepareAsync
     * returns at once, so preparation finishes later and fires the prepared listener set below.
     */
    private void preparePlayer(int seek) {
        try {
            if (videoUri != null) {
                mediaPlayer = new MediaPlayer();

                // From Android N the Uri is resolved with the Activity as Context; earlier
                // versions pass only the Uri's path string to the player.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaPlayer.setDataSource(activity, videoUri);
                } else {
                    mediaPlayer.setDataSource(videoUri.getPath());
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setScreenOnWhilePlaying(true);

                // Order matters here: size the texture to the video, give the view the duration,
                // seek to the resume position once prepared, then start.
                mediaPlayer.setOnPreparedListener(mp -> {
                    adjustVideoTransform();
                    view.setDuration(mediaPlayer.getDuration());
                    // The seek is done before start so that playback resumes at the saved
                    // position; restartPlayback passes the old position through here.
                    if (seek > 0) {
                        mediaPlayer.seekTo(seek);
                    }
                    startPlayback();
                });

                mediaPlayer.setOnCompletionListener(mp -> {
                    // The bar is pinned to the full duration because the progress loop stops once
                    // isPlaying turns false, and its last tick can fall short of the end.
                    view.onPlaybackStopped();
                    view.updateProgress(mp.getDuration(), true);
                });

                mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                });

                // Needs the TextureView surface to exist already. If it does not, building the
                // Surface throws and the catch below reports the error to the view. The Surface of
                // an earlier preparation is released.
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(textureView.getSurfaceTexture());
                mediaPlayer.setSurface(surface);

            }
        } catch (Exception e) {
            // Any failure during setup, including setDataSource, is shown to the user as the
            // exception's text and is not rethrown.
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    // Scales the texture so the video fits the screen with its aspect ratio kept, centered
    private void adjustVideoTransform() {
        if (mediaPlayer != null) {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();

            Point point = MediaUtils.getDisplaySize(activity);
            int deviceWidth = point.x;
            int deviceHeight = point.y;

            double r = (double) videoHeight / videoWidth;
            int realWidth, realHeight;

            // Example: a 1920x1080 video on a 1080x2340 display gives r = 0.5625 and (int)(1080 *
            // 0.5625) = 607, which is less than 2340, so the video fills the width at 1080x607 and
            // offsetY = (2340 - 607) / 2 = 866 centers it vertically.
            if (deviceHeight > (int) (deviceWidth * r)) {
                realHeight = (int) (deviceWidth * r);
                realWidth = deviceWidth;
            } else {
                realWidth = (int) (deviceHeight / r);
                realHeight = deviceHeight;
            }
            int offsetX = (deviceWidth - realWidth) / 2;
            int offsetY = (deviceHeight - realHeight) / 2;

            Matrix matrix = new Matrix();
            textureView.getTransform(matrix);
            // Scaling comes first and the translation after it, so the offsets are in view pixels.
            // The ratios are taken against the display size, which treats the view as covering the
            // display.
            matrix.setScale((float) realWidth / deviceWidth, (float) realHeight / deviceHeight);
            matrix.postTranslate(offsetX, offsetY);
            textureView.setTransform(matrix);
        }
    }

    @Override
    public void startPlayback() {
        try {
            // Playback starts only when the TextureView's surface is available; otherwise it
            // returns silently and no progress tick is scheduled.
            if (textureView != null && textureView.isAvailable()){
                mediaPlayer.start();
                playing.set(true);
                scheduleProgressUpdate(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void pausePlayback() {
        try {
            // Does nothing unless the player is playing, so repeated pauses leave the icons and
            // ticks untouched.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                view.showPlayIcon();
                playing.set(false);
                cancelProgressUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void resumePlayback() {
        try {
            // Resumes only a player that is paused and has an available surface, then shows the
            // pause icon, queues the controls to hide and restarts the ticks.
            if (mediaPlayer != null
                    && !mediaPlayer.isPlaying()
                    && textureView != null
                    && textureView.isAvailable()) {
                mediaPlayer.start();
                view.showPauseIcon();
                view.scheduleHideControls();
                playing.set(true);
                scheduleProgressUpdate(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void stopPlayback() {
        try {
            // stop, reset and release run in that order. A released MediaPlayer cannot be used
            // again, so playing again needs a new player from preparePlayer.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            playing.set(false);
            view.onPlaybackStopped();
            cancelProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void releasePlayer() {
        try {
            // Ticks are cancelled first so that no pending message queries the player after it is
            // released; stop is called only while the player is playing.
            cancelProgressUpdate();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            if (surface != null) {
                surface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void seekTo(int progress, boolean updateBar) {
        try {
            if (mediaPlayer != null) {
                // progress is in milliseconds; updateBar is passed on unchanged to the view.
                mediaPlayer.seekTo(progress);
                view.updateProgress(progress, updateBar);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void togglePlayback() {
        // Picks pause or resume from the player's own isPlaying state; before a player exists it
        // does nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    @Override
    public void restartPlayback() {
        if (mediaPlayer != null) {
            // The position is read before the player is released, and a new player seeks back to
            // it once prepared. A paused player is released directly, without stop or
            // onPlaybackStopped.
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                stopPlayback();
            } else {
                mediaPlayer.release();
            }
            preparePlayer(currentPosition);
        }
    }

    @Override
    public void deleteVideo() {
        try {
            // A File takes precedence: it is deleted through MediaUtils, and the event, which
            // carries the File, is posted only if the delete succeeded. Only when there is no File
            // is the Uri deleted through the ContentResolver, followed by an event that carries
            // null.
            if (videoFile != null) {
                boolean deleted = MediaUtils.deleteFile(videoFile);
                if (deleted) {
                    // Deleting either guide file records a preference flag, and each guide name
                    // sets its own key.
                    if (TextUtils.equals("guide_usages2.mp4", videoFile.getName())) {
                        SharedPreferencesHelper.putPreference(activity, "key:delete_guide1", true);
                    }
                    if (TextUtils.equals("guide_usages1.mp4", videoFile.getName())) {
                        SharedPreferencesHelper.putPreference(activity, "key:delete_guide2", true);
                    }
                    EventBus.getDefault().post(new VideoFile(videoFile));
                }
            } else if (videoUri != null) {
                activity.getContentResolver().delete(videoUri, null, null);
                EventBus.getDefault().post(new VideoFile(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showToast(String.valueOf(e));
        }
    }

    @Override
    public void shareVideo() {
        // Does nothing when loadIntent found no Uri.
        if (videoUri != null) {
            MediaUtils.shareVideo(activity, videoUri);
        }
    }

    @Override
    public void refreshTransform() {
        // Recomputes the fit from the current video and display sizes; it does nothing before a
        // player exists.
        adjustVideoTransform();
    }
}
