/*
 * Builds the RxJava flow that turns a recording request into a MediaRecorder wired to the screen.
 * start runs the steps in order: checkPermissions asks for storage, then audio if needed, then
 * camera where the device needs it; requestProjectionIntent reuses or requests screen-capture
 * consent; configureRecorder builds the recorder from a CamcorderProfile or from screen-size
 * defaults; createVirtualDisplay opens the MediaProjection, prepares the recorder and mirrors the
 * screen into its surface; withCountDown then holds the result back behind an overlay countdown.
 * State is shared through the RecordConfig singleton and the caller's isRecording flag, and the
 * emitted recorder is prepared but never started here.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;

import com.daltedex.privacywrapper.R;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.AudioCheckDialog;
import you.rec.screen.recorder.video.capture.gameplayer.util.DeviceUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.NoPermissionsException;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.PreferenceKeys;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.widget.CountDownView;
import you.rec.screen.recorder.video.capture.gameplayer.widget.FloatDialog;

/**
 * 视频录制过程Session
 * 1. 权限检查
 * 2. 录制准备及录制过程进行中(包括MediaRecorder，VirtualDisplay初始化等)
 */
public class RecordSession {

    /**
     * The session's own context, used for system services, permission prompts, the
     * overlay-permission check and the audio error dialog; the countdown view uses the context
     * passed to start instead.
     */
    private Context context;
    /**
     * Flag owned by the caller; only createVirtualDisplay writes it, setting it true once the
     * screen is mirrored into the recorder, and nothing in this class resets it.
     */
    private AtomicBoolean isRecording;

    private MediaProjectionManager projectionManager;
    /**
     * Read once in the constructor from the real, system-bar-inclusive metrics and never
     * refreshed, so a rotation after construction is not reflected in the virtual display or in
     * the fallback video size.
     */
    private int screenWidth, screenHeight, screenDensity;

    /**
     * Display values are read eagerly so every later step of the flow works with the same size and
     * density.
     */
    public RecordSession(@NonNull Context context, AtomicBoolean isRecording) {
        this.context = context;
        this.isRecording = isRecording;
        initDisplay();
    }

    /**
     * Real metrics include the system bars. Without a window manager, getRealMetrics returns
     * all-zero metrics, so density would be 0.
     */
    private void initDisplay() {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        Point size = MediaUtils.getScreenSize(context);
        screenWidth = size.x;
        screenHeight = size.y;

        DisplayMetrics metrics = MediaUtils.getRealMetrics(context);
        screenDensity = metrics.densityDpi;
    }

    //region 检查申请权限

    /**
     * 申请 存储权限
     * @return 返回存储权限结果
     */
    private Observable<Boolean> requestStoragePermission() {
        // Wraps the callback-based permission request in an Observable, so nothing is asked until
        // subscription. A grant emits true without completing, a refusal becomes a
        // NoPermissionsException error, and a non-Boolean result becomes a ClassCastException.
        return Observable.create(emitter -> {
            PermissionDelegate.requestPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new PermissionDelegate.PermissionCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The unbraced if covers the whole if/else, so no event of any kind
                            // reaches a subscriber that has already disposed.
                            if (!emitter.isDisposed())
                                if (obj instanceof Boolean) {
                                    boolean success = (boolean) obj;
                                    if (success) {
                                        emitter.onNext(true);
                                    } else {
                                        emitter.onError(new NoPermissionsException(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                                    }
                                } else {
                                    emitter.onError(new ClassCastException("Obj can't cast Boolean"));
                                }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (!emitter.isDisposed()) emitter.onError(error);
                        }
                    });
        });
    }

    /**
     * Same pattern as requestStoragePermission for RECORD_AUDIO; a refusal errors with a
     * NoPermissionsException naming that permission.
     */
    private Observable<Boolean> requestAudioPermission() {
        return Observable.create(emitter -> PermissionDelegate.requestPermission(
                context,
                Manifest.permission.RECORD_AUDIO,
                new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (!emitter.isDisposed())
                            if (obj instanceof Boolean) {
                                boolean success = (boolean) obj;
                                if (success) {
                                    emitter.onNext(true);
                                } else {
                                    emitter.onError(new NoPermissionsException(Manifest.permission.RECORD_AUDIO));
                                }
                            } else {
                                emitter.onError(new ClassCastException("Obj can't cast Boolean"));
                            }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (!emitter.isDisposed()) emitter.onError(error);
                    }
                }));
    }

    /**
     * Same pattern for CAMERA; checkPermissions subscribes to it only when
     * DeviceUtils.needsCameraPermission returns true.
     */
    private Observable<Boolean> requestCameraPermission() {
        return Observable.create(emitter -> PermissionDelegate.requestPermission(
                context,
                Manifest.permission.CAMERA,
                new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (!emitter.isDisposed())
                            if (obj instanceof Boolean) {
                                boolean success = (boolean) obj;
                                if (success) {
                                    emitter.onNext(true);
                                } else {
                                    emitter.onError(new NoPermissionsException(Manifest.permission.CAMERA));
                                }
                            } else {
                                emitter.onError(new ClassCastException("Obj can't cast Boolean"));
                            }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (!emitter.isDisposed()) emitter.onError(error);
                    }
                }));
    }

    /**
     * 申请MediaProjection权限
     *
     * @return 返回录制Intent资源，用于后续Recorder发起录制请求
     */
    private ObservableTransformer<Boolean, Intent> requestProjectionIntent() {
        return permissionSrc -> permissionSrc.flatMap(granted -> {
            // A false value from upstream, which checkPermissions emits when the user cancels the
            // audio error dialog, ends the whole flow with an error here.
            if (!granted) {
                return Observable.error(new Throwable("Can't get MediaProjection data."));
            } else {
                // With a cached consent Intent, RecordConfig.releaseProjection is called first and
                // the same Intent is reused, so createVirtualDisplay builds a new MediaProjection
                // from it without asking the user again.
                if (RecordConfig.getInstance().getProjectionIntent() != null) {
                    RecordConfig.getInstance().releaseProjection();
                    return Observable.just(RecordConfig.getInstance().getProjectionIntent()); //若已经获取到有效的Intent，则继续使用该Intent
                } else {
                    // Otherwise the system consent prompt is shown; the Intent is emitted, the
                    // stream completed, and only then is the Intent cached in RecordConfig for
                    // later sessions.
                    return Observable.create(emitter -> {
                        PermissionDelegate.requestScreenCapture(
                                context,
                                new PermissionDelegate.PermissionCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        if (!emitter.isDisposed())
                                            if (obj instanceof Intent) {
                                                Intent intent = (Intent) obj;
                                                emitter.onNext(intent);
                                                emitter.onComplete();
                                                RecordConfig.getInstance().setProjectionIntent(intent);
                                            } else {
                                                emitter.onError(new ClassCastException("Obj can't cast Intent"));
                                            }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        if (!emitter.isDisposed()) emitter.onError(error);
                                    }
                                }
                        );
                    });
                }
            }
        });
    }

    //endregion

    //region 设置MediaRecorder

    /**
     * 设置MediaRecorder参数
     *
     * @return 录屏参数
     */
    private ObservableTransformer<Intent, Pair<Intent, MediaRecorder>> configureRecorder(
            String filePath,
            boolean needAudio,
            int recordTimeSeconds) {
        // Pairs each consent Intent with a new recorder. Setters follow MediaRecorder's required
        // order: sources first, then output format, then encoders, size, rates and output file,
        // all before prepare is called in createVirtualDisplay.
        return srcObservable -> srcObservable.map(intent -> {
            // The microphone is probed here, after RECORD_AUDIO has been asked for.
            boolean withAudio = needAudio && MediaUtils.canRecordAudio();
            MediaRecorder recorder = new MediaRecorder();
            CamcorderProfile profile = selectProfile();
            // The profile's frame size is replaced by the full screen size, so a 1080P profile on
            // a 1440x3040 screen records at 1440x3040 while keeping the profile's bitrate, codecs
            // and frame rate.
            if (profile != null) {
                //录制尺寸使用屏幕实际尺寸
                Point point = MediaUtils.getScreenSize(context);
                profile.videoFrameWidth = point.x;
                profile.videoFrameHeight = point.y;
                // Audio is added only when it was requested and the microphone probe passed;
                // otherwise the file gets a video track only.
                if (withAudio) {
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    recorder.setOutputFormat(profile.fileFormat);
                    recorder.setVideoFrameRate(profile.videoFrameRate);
                    recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                    recorder.setVideoEncodingBitRate(profile.videoBitRate);
                    recorder.setVideoEncoder(profile.videoCodec);
                    recorder.setOutputFile(filePath);
                    recorder.setAudioEncodingBitRate(profile.audioBitRate);
                    recorder.setAudioChannels(profile.audioChannels);
                    recorder.setAudioSamplingRate(profile.audioSampleRate);
                    recorder.setAudioEncoder(profile.audioCodec);
                } else {
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setOutputFormat(profile.fileFormat);
                    recorder.setVideoFrameRate(profile.videoFrameRate);
                    recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                    recorder.setVideoEncodingBitRate(profile.videoBitRate);
                    recorder.setVideoEncoder(profile.videoCodec);
                    recorder.setOutputFile(filePath);
                }
            } else {
                // Without a profile, bitrate scales with pixel count: a 1080x1920 screen gives
                // 1080*10*1920 = 20,736,000 bit/s with audio and 10,368,000 without, both at 60
                // frames per second.
                if (withAudio) {
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setOutputFile(filePath);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    recorder.setVideoSize(screenWidth, screenHeight);
                    recorder.setVideoEncodingBitRate(screenWidth * 10 * screenHeight);//码率大小
                    recorder.setVideoFrameRate(60);
                } else {
                    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setOutputFile(filePath);
                    recorder.setVideoSize(screenWidth, screenHeight);
                    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    recorder.setVideoEncodingBitRate(screenWidth * 5 * screenHeight);//码率大小
                    recorder.setVideoFrameRate(60);
                }
            }
            // Zero or a negative value means no limit. The limit is in milliseconds, so 30 seconds
            // becomes 30000; the int product leaves its range above 2,147,483 seconds.
            if (recordTimeSeconds > 0) {
                recorder.setMaxDuration(recordTimeSeconds * 1000);
            }
            return Pair.create(intent, recorder);
        });
    }

    /**
     * 根据用户保存的清晰度选项选择录制配置
     */
    private CamcorderProfile selectProfile() {
        // Preference 0, also used when unset, prefers 1080P then HIGH; 1 prefers 720P then LOW;
        // any other value, or no matching level, returns the QUALITY_HIGH profile read first.
        CamcorderProfile profile;
        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        int defaultSolution = SharedPreferencesHelper.getPreference(context, PreferenceKeys.solutionSelection, 0).intValue();
        if (defaultSolution == 0) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
        } else if (defaultSolution == 1) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }
        return profile;
    }

    //endregion


    /**
     * 录制[倒计时Action]：倒计时完成后继续发射上游数据
     * @param <T> 倒计时完成后,后续操作继续需要的数据
     */
    public <T> ObservableTransformer<T, T> withCountDown(Context context) {
        // The upstream value passes through unchanged. The countdown is skipped when its length is
        // zero or less, or when the session context lacks overlay permission and the given context
        // is not an Activity, so the dialog is shown only with one of the two.
        return obj -> obj.flatMap(t -> {
            if (RecordConfig.getInstance().getCountDownSeconds() <= 0) {
                return Observable.just(t);
            } else if(!PermissionChecker.hasOverlayPermission(this.context)
                    && !(context instanceof Activity)) {
                return Observable.just(t);
            } else {
                // subscribeOn moves creation of the view and dialog to the main thread, since the
                // rest of start is subscribed on an io thread.
                return showCountDown(context, t).subscribeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    private <T> Observable<T> showCountDown(Context context, T t) {
        // The value is emitted only in onFinish, so downstream waits the full countdown; the
        // dialog is dimmed at 0.3 and built not focusable and not touchable.
        return Observable.create(emitter -> {
            CountDownView countDownView = new CountDownView(context);
            countDownView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            countDownView.setGravity(Gravity.CENTER);
            countDownView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            countDownView.setInterval(RecordConfig.getInstance().getCountDownSeconds());
            FloatDialog dialog = FloatDialog.newBuilder()
                    .setContext(context)
                    .setDimAmount(0.3f)
                    .setContentView(countDownView)
                    .setNotFocusable()
                    .setNotTouchable()
                    .build();
            dialog.show();
            countDownView.setOnCountDownListener(new CountDownView.CountDownListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Dismissed before emitting so the overlay is gone before the next step
                    // receives the value.
                    dialog.dismiss();
                    if (!emitter.isDisposed()) {
                        emitter.onNext(t);
                        emitter.onComplete();
                    }
                }

                // Disposal is noticed only on a tick: the countdown is stopped and the dialog
                // dismissed, and if onFinish still runs it emits nothing because it checks
                // disposal too.
                @Override
                public void onTick(int current) {
                    if (emitter.isDisposed()) {
                        countDownView.stop();
                        dialog.dismiss();
                    }
                }
            });
        });
    }

    //region 初始化VirtualDisplay和并建立mediaRecorder.surface至虚拟display

    private ObservableTransformer<Pair<Intent, MediaRecorder>, MediaRecorder> createVirtualDisplay() {
        // The consent Intent becomes a MediaProjection with RESULT_OK and is stored in
        // RecordConfig; the recorder is prepared before getSurface, which for a SURFACE video
        // source is only valid after prepare.
        return srcObservable -> srcObservable.map(pair -> {
            MediaProjection projection = projectionManager.getMediaProjection(Activity.RESULT_OK, pair.first);
            RecordConfig.getInstance().setMediaProjection(projection);
            MediaRecorder recorder = pair.second;
            recorder.prepare();
            // The virtual display uses the constructor's size and density with AUTO_MIRROR, so it
            // copies the default display into the recorder's input surface.
            projection.createVirtualDisplay(
                    "screen_recorder",
                    screenWidth,
                    screenHeight,
                    screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(),
                    null,
                    null);
            // Set before the countdown step runs, so the flag is already true while the countdown
            // is on screen.
            isRecording.set(true);
            return recorder;
        });
    }

    //endregion

    /**
     * @param context 倒计时显示所用的上下文
     * @param filePath 录制文件的输出路径
     * @param needAudio 是否需要获取音频权限(若true-则一定要获取，若失败，则全流程失败)
     * @param recordTimeSeconds 最长录制时长，大于0时生效
     * @return 返回录屏工作流程
     */
    public Observable<MediaRecorder> start(Context context, String filePath, boolean needAudio, int recordTimeSeconds) {
        // Steps run in strict order: permissions, projection consent, recorder setup, virtual
        // display, countdown.
        return checkPermissions(needAudio).compose(requestProjectionIntent()) //检查权限 & 请求MediaProjection权限
                .compose(configureRecorder(filePath, needAudio, recordTimeSeconds))
                .compose(createVirtualDisplay())//初始化录屏参数
                .compose(this.withCountDown(context))//开启倒计时Action
                .subscribeOn(Schedulers.io());
    }

    /**
     * Each request is a lazy Observable, so the flatMaps ask for storage, then audio, then camera,
     * one at a time and only after the previous one emits true; any refusal ends the flow with an
     * error. Skipped steps are replaced by just(true).
     */
    private Observable<Boolean> checkPermissions(boolean needAudio) {
        Observable<Boolean> permissionCheckFlow = requestStoragePermission();
        Observable<Boolean> shouldAudio;
        Observable<Boolean> shouldCamera;

        if (needAudio) {
            shouldAudio = requestAudioPermission();
        } else {
            shouldAudio = Observable.just(true);
        }

        if (DeviceUtils.needsCameraPermission()) {
            shouldCamera = requestCameraPermission();
        } else {
            shouldCamera = Observable.just(true);
        }

        permissionCheckFlow = permissionCheckFlow.flatMap(result -> result ? shouldAudio : Observable.error(new Throwable("No permission to write external storage.")));
        permissionCheckFlow = permissionCheckFlow.flatMap(result -> result ? shouldCamera : Observable.error(new Throwable("No permission to record audio.")));
        permissionCheckFlow = permissionCheckFlow.flatMap(result -> {
            if (!result) {
                return Observable.error(new Throwable("No permission to use camera."));
            } else if (needAudio && !MediaUtils.canRecordAudio()) {
                return showAudioErrorDialog().subscribeOn(AndroidSchedulers.mainThread());//音频初始化错误，提醒用户
            } else {
                return Observable.just(true);
            }
        });
        return permissionCheckFlow;
    }

    /**
     * 弹出音频录制异常提示框
     */
    private Observable<Boolean> showAudioErrorDialog() {
        // Only the two buttons emit; each sends one value and then completes the stream.
        return Observable.create(emitter -> {
            new AudioCheckDialog.Builder(context)
                    .setTitle(com.you.rec.screen.recorder.video.capture.gameplayer.R.string.str_audio_error_alert_title)
                    .setDescription(com.you.rec.screen.recorder.video.capture.gameplayer.R.string.str_audio_error_alert_desc)
                    .setNegativeButton(com.you.rec.screen.recorder.video.capture.gameplayer.R.string.str_cancel, v -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    })
                    .setPositiveButton(com.you.rec.screen.recorder.video.capture.gameplayer.R.string.str_continue, v -> {
                        emitter.onNext(true);
                        emitter.onComplete();
                    })
                    .show();
        });
    }
}
