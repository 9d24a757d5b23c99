package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import android.content.Intent;

import you.rec.screen.recorder.video.capture.gameplayer.callback.Callback;
import you.rec.screen.recorder.video.capture.gameplayer.callback.CallbackData;

/**
 * Pairs the player screen with its presenter. View2 receives the presenter through setPresenter
 * from Callback.
 */
public interface VideoPlayerContract {

    interface View2 extends Callback<Presenter> {

        void showPlayIcon();

        void showToast(String string);

        /**
         * Duration is in milliseconds and is also the seek bar maximum.
         */
        void setDuration2(int duration);

        void updateProgress(int progress, boolean updateBar);

        void showTitle(String title);

        void onPlaybackStopped();

        void hideControlsDelayed(long delay);

        void setControlsVisible(boolean visible);

        void scheduleHideControls();

        void onPlayFinished();

        void showPauseIcon();

    }

    public interface Presenter extends CallbackData {

        void openPlayer();

        /**
         * Progress is in milliseconds. With updateBar false, the seek bar is left to the user.
         */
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
