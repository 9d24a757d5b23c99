/*
 * Declares the two halves of the home-screen pairing. The view exposes UI operations and receives
 * its presenter through Callback<VideoPresenter>, and the presenter receives the activity's
 * lifecycle, intents, permission results and record clicks.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video;

import android.content.Intent;
import android.view.View;

import com.daltedex.tark.privacy.PrivacyPolicyInterface;

import java.io.File;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.callback.Callback;
import you.rec.screen.recorder.video.capture.gameplayer.callback.CallbackData;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;

/**
 * Pairs the home screen (the list of recordings) with VideoListPresenter.
 */
public interface VideoContract {

    interface VideoView extends Callback<VideoPresenter> {

        void showRecordingProgress(boolean show);

        void setRecordButtonVisible(boolean visible);

        void onRecordingFinished(File file);

        void resetRecordingTime();

        void showRecordingTime(long seconds);

        void addVideoItem(MediaInfo info);

        View getWindmillLeafView();

        void setLoadingVisible(boolean visible);

        void setVideoList(List<MediaInfo> list);

        /**
         * Implementations must call exactly one of onAccept or onCancel, either at once when no
         * dialog can be shown or after the user chooses.
         */
        void showPrivacyGuide(PrivacyPolicyInterface.OnPrivacyGuideListener listener);

        void ensureGuideShown();

        void showRateDialog();
    }

    interface VideoPresenter extends CallbackData {

        void onViewReady();

        void onResume();

        void onPause();

        void onDestroy();

        void onStoragePermissionGranted();

        void requestPrivacyConsent();

        /**
         * Called for the intent that created the screen and for each new intent after it, so
         * extras such as the rate flag arrive both ways.
         */
        void onNewIntent(Intent intent);

        void startRecording();
    }
}
