/*
 * Declares the two sides of the player screen. The view side is what the presenter calls to render
 * state; the presenter side is what the view calls on user input and lifecycle events.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import android.content.Intent;

import you.rec.screen.recorder.video.capture.gameplayer.callback.Callback;
import you.rec.screen.recorder.video.capture.gameplayer.callback.CallbackData;

/**
 * Pairs the player screen with its presenter. PlayerView receives the presenter through
 * setPresenter from Callback.
 */
public interface VideoPlayerContract {

    /**
     * In VideoPlayerActivity, duration and progress are milliseconds, and the seek bar's max is
     * the duration.
     */
    interface PlayerView extends Callback<Presenter> {

        void showPlayIcon();

        void showToast(String message);

        void setDuration(int duration);

        void updateProgress(int progress, boolean updateBar);

        void showTitle(String title);

        void onPlaybackStopped();

        void hideControlsDelayed(long delay);

        void setControlsVisible(boolean visible);

        void scheduleHideControls();

        void onPlayFinished();

        void showPauseIcon();

    }

    /**
     * VideoPlayerActivity calls openPlayer once its surface exists, calls releasePlayer on a new
     * intent and in onDestroy, and calls seekTo with updateBar false while the user drags.
     */
    public interface Presenter extends CallbackData {

        void openPlayer();

        void seekTo(int progress, boolean updateBar);

        void loadIntent(Intent intent);

        void startPlayback();

        void pausePlayback();

        void resumePlayback();

        void stopPlayback();

        void releasePlayer();

        void togglePlayback();

        void restartPlayback();

        void deleteVideo();

        void shareVideo();

        void refreshTransform();

    }
}
