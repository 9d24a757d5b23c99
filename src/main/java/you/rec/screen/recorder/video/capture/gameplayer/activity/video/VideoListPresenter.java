/*
 * Drives the video list screen: it loads the recordings from the configured video folder, reacts
 * to recording events delivered over EventBus, and handles launch intents. onViewReady registers
 * the presenter on the default EventBus and asks for privacy consent. onDestroy unregisters it and
 * disposes every Rx subscription kept in the shared CompositeDisposable. Loading runs on the io
 * scheduler in two stages: first a bundled guide video is copied into the folder, then media info
 * is read for each mp4 there. The result reaches the view on the main thread. A deletion event
 * reloads the whole list, while an added file is read and appended on its own.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.daltedex.business.bbase;
import com.daltedex.matrix.tracer.OriginTracker;
import com.daltedex.matrix.tracer.data.Origin;
import com.daltedex.tark.privacy.PrivacyPolicyInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;
import you.rec.screen.recorder.video.capture.gameplayer.event.CaptureParams;
import you.rec.screen.recorder.video.capture.gameplayer.event.ImageFile;
import you.rec.screen.recorder.video.capture.gameplayer.event.VideoFile;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordIntents;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.Optional;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.util.StreamFileCopier;

public class VideoListPresenter implements VideoContract.VideoPresenter {

    /**
     * Name the guide copy gets in the video folder. Its presence on disk is what stops the copy
     * from running again on later loads.
     */
    public static final String GUIDE_USAGES1_FILE = "guide_usages1.mp4";
    public static final String GUIDE_USAGES2_FILE = "guide_usages2.mp4";

    private final Activity activity;
    private final VideoContract.VideoView view;
    /**
     * Collects the subscriptions started by onVideoAdd and onStoragePermissionGranted so onDestroy
     * can cancel them together. Once disposed, a CompositeDisposable disposes anything added to it
     * straight away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Hands itself to the view at construction, so the view can call the presenter without a
     * separate wiring step.
     */
    public VideoListPresenter(Activity activity, VideoContract.VideoView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * EventBus calls this on the main thread, so the view can be touched directly. Events arrive
     * only after onViewReady has registered the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgress(CaptureParams params) {
        // The branches act on params.type. Type 1 hides the record button while recording runs.
        // Type 2 restores it and reports the file only when params.showResult is set. Type 3 shows
        // params.seconds as the elapsed time. Any other type is ignored.
        switch (params.type) {
            case 1:
                view.showRecordingProgress(true);
                view.setRecordButtonVisible(false);
                break;
            case 2:
                if (params.showResult) {
                    view.onRecordingFinished(params.file);
                }
                view.resetRecordingTime();
                view.setRecordButtonVisible(true);
                break;
            case 3:
                view.showRecordingTime(params.seconds);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the media info of a new file off the main thread and appends one item instead of
     * reloading everything. A null or missing file is filtered out, so nothing is emitted and the
     * view stays as it is. A failure while reading is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoAdd(ImageFile file) {
        disposables.add(Observable.just(file)
                .filter(imageFile -> imageFile.file != null && imageFile.file.exists())
                .map(imageFile -> MediaUtils.readVideoInfo(imageFile.file.getAbsolutePath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaInfo -> {
                    if (view != null) {
                        view.addVideoItem(mediaInfo);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * A deletion triggers a full rescan of the folder instead of removing one item, so the deleted
     * file simply drops out of the reloaded list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDelete(VideoFile file) {
        onStoragePermissionGranted();
    }

    /**
     * Registration must happen before recording events can reach this presenter. EventBus throws
     * if the same subscriber is registered twice without an unregister in between, so this expects
     * one call per onDestroy.
     */
    @Override
    public void onViewReady() {
        EventBus.getDefault().register(this);
        requestPrivacyConsent();
    }

    /**
     * Restarts the spinning leaf each time the screen resumes. onPause clears it, so it does not
     * run while the screen is hidden.
     */
    @Override
    public void onResume() {
        startRotateAnimation(view.getWindmillLeafView());
    }

    @Override
    public void onPause() {
        stopRotateAnimation(view.getWindmillLeafView());
    }

    private void startRotateAnimation(View view) {
        // Turns 0 to 180 degrees about the view's centre (0.5 of its own width and height). Each
        // turn takes 1600 ms at constant speed and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1600);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotateAnimation);
    }

    private void stopRotateAnimation(View view) {
        // Dropping the infinite animation returns the view to its untransformed pose.
        view.clearAnimation();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposing cancels any list load or file read still in flight, so its callbacks never
        // reach a destroyed view.
        disposables.dispose();
    }

    /**
     * Reloads the full list. The video folder is wrapped in an Optional and dropped if absent,
     * then passes through the guide copy and the folder listing before returning to the main
     * thread. The loading indicator is shown first and hidden on both success and error. If the
     * Optional has no value, the stream completes empty and neither callback runs, so the
     * indicator stays as set here.
     */
    @Override
    public void onStoragePermissionGranted() {
        if (view == null) {
            return;
        }
        view.setLoadingVisible(true);
        Disposable disposable = Observable.just(new Optional<>(RecordConfig.getInstance().getVideoDir()))
                .filter(Optional::hasValue)
                .map(Optional::get)
                .compose(createGuideCopyTransformer())
                .compose(createVideoListTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileList -> {
                    // An empty folder empties the shown list too. The usage event still fires,
                    // with num "0".
                    view.setVideoList(fileList);
                    // num is the number of listed videos. mobile is none when the recorder
                    // workaround applies, and otherwise on or off by overlay permission. For
                    // example, a device without the workaround but with overlay permission sends
                    // on.
                    Map<String, String> map = new HashMap<>();
                    map.put("num", String.valueOf(fileList != null ? fileList.size() : 0));
                    map.put("mobile", MediaUtils.needsRecorderWorkaround() ? "none" : PermissionChecker.hasOverlayPermission(activity) ? "on" : "off");
                    bbase.usage().record("videos_list_show", map);
                    view.setLoadingVisible(false);
                }, throwable -> {
                    // If the folder cannot be listed, listFiles yields null and RxJava rejects
                    // null as a map result. The stream then ends here with an error, and the
                    // previously shown list is left unchanged.
                    throwable.printStackTrace();
                    view.setLoadingVisible(false);
                });
        disposables.add(disposable);
    }

    // Copies the bundled guide video into the video folder unless it was deleted before.
    private <T> ObservableTransformer<T, T> createGuideCopyTransformer() {
        return upstream -> upstream
                .map(file -> {
                    // The incoming value is passed through untouched. The target folder is read
                    // again from RecordConfig rather than taken from the stream.
                    File dir = RecordConfig.getInstance().getVideoDir();
                    try {
                        File target = new File(dir, GUIDE_USAGES1_FILE);
                        // The copy is skipped in three cases: the guide already exists, the
                        // key:delete_guide2 preference is set, or the device needs the recorder
                        // workaround.
                        boolean guide2Deleted = SharedPreferencesHelper.getPreference(activity, "key:delete_guide2", false);
                        boolean incompatibleToRecorder = MediaUtils.needsRecorderWorkaround();
                        if (!target.exists() && !guide2Deleted && !incompatibleToRecorder) {
                            // The asset guide_float.mp4 is stored under the name
                            // GUIDE_USAGES1_FILE.
                            StreamFileCopier.copyStreamToFile(this.activity.getAssets().open("guide_float.mp4"), target);
                        }
                    } catch (IOException e) {
                        // A failed copy is only logged, and the list still loads without the
                        // guide.
                        e.printStackTrace();
                    }
                    return file;
                })
                .subscribeOn(Schedulers.io());
    }

    // Lists the mp4 files of the folder, newest name first, and reads their video info.
    private ObservableTransformer<File, List<MediaInfo>> createVideoListTransformer() {
        return upstream -> upstream
                .map(folder -> folder.listFiles(file -> file.getName().endsWith(".mp4")))
                .map(files -> {
                    ArrayList<File> list = new ArrayList<>(Arrays.asList(files));
                    // Sorts descending by name with dashes removed. For example, v1-10.mp4 and
                    // v19.mp4 compare as v110.mp4 and v19.mp4; v19 is larger at the third
                    // character, so v19.mp4 comes first.
                    Collections.sort(list, (o1, o2) -> -o1.getName().replace("-", "")
                            .compareTo(o2.getName().replace("-", "")));
                    return list;
                })
                .flatMap(files -> Observable.fromIterable(files)
                        .map(file -> MediaUtils.readVideoInfo(file.getAbsolutePath()))
                        .filter(mediaInfo -> mediaInfo.getFile() != null && mediaInfo.getFile().exists())
                        .toList()
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(Observable::fromIterable)
                .filter(mediaInfo -> mediaInfo.getFile() != null && mediaInfo.getFile().exists())
                .toList()
                .toObservable();
    }


    /**
     * Accepting continues to the guide, while cancelling finishes the activity, so the list cannot
     * be used without consent. Tapping the link does nothing here.
     */
    @Override
    public void requestPrivacyConsent() {
        view.showPrivacyGuide(new PrivacyPolicyInterface.OnPrivacyGuideListener() {
            @Override
            public void onAccept() {
                view.ensureGuideShown();
            }

            @Override
            public void onCancel() {
                activity.finish();
            }

            @Override
            public void onClickLink() {}
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Each extra is checked on its own, so one intent can open the rate dialog, report a
        // finished recording and start the record service together.
        if (intent.getBooleanExtra("key:show_rate", false)) {
            view.showRateDialog();
        }
        boolean showRecordResult = intent.getBooleanExtra("key:show_record_result", false);
        // The result is shown only when the flag is set and the passed file still exists on disk.
        File recordFile = (File) intent.getSerializableExtra("key:show_record_PATH");
        if (showRecordResult && recordFile != null && recordFile.exists()) {
            view.onRecordingFinished(recordFile);
        }
        // -1 is the fallback when the intent carries no channel, so only an explicit
        // CHANNEL_RECORD is counted and tagged as a notification launch.
        int channel = intent.getIntExtra(RecordIntents.KEY_CHANNEL, -1);
        if (channel == RecordIntents.CHANNEL_RECORD) {
            bbase.usage().record("notification_home_click");
            OriginTracker.getInstance().setOrigin(Origin.NOTIFICATION_LAUNCH);
        }


        // A launcher start (ACTION_MAIN) or the alert flag starts the record service. The floating
        // ball also starts, but only with overlay permission and without the recorder workaround.
        if (intent.getBooleanExtra("key:show_record_alert", false) || Intent.ACTION_MAIN.equals(intent.getAction())) {
            if (PermissionChecker.hasOverlayPermission(activity) && !MediaUtils.needsRecorderWorkaround()) {
                FloatBallManager.getInstance().start();
            }
            RecordIntents.startRecordService(activity);
        }
    }


    @Override
    public void startRecording() {
        // Takes the output file from RecordConfig on each call and hands its absolute path, with
        // the activity, to the recorder singleton.
        File videoFile = RecordConfig.getInstance().getVideoFile();
        ScreenRecorder.getInstance().startRecording(activity, videoFile.getAbsolutePath(), -1);
    }

}
