/*
 * Drives a single MediaRecorder screen recording and reports its life cycle as CaptureParams
 * events on the default EventBus. startRecording runs a RecordSession on an io thread and receives
 * the prepared recorder on the main thread. There onRecorderReady starts it and begins one-second
 * ticks. Pause, a recorder info event, discardIfShort or cancel later stop the ticks, and the stop
 * paths go through releaseRecorder. The starting and recording flags keep a second session from
 * starting while one is pending or live.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import you.rec.screen.recorder.video.capture.gameplayer.event.CaptureParams;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public class ScreenRecorder {

    private ScreenRecorder() {

    }

    private static final class RecorderInstanceHolder {
        private static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }

    public static ScreenRecorder getInstance() {
        return RecorderInstanceHolder.INSTANCE;
    }

    private static final int TICK_INTERVAL_MS = 1000;
    public static final long MIN_DURATION_MS = 1200;
    private static final int MSG_TICK = 291;

    private boolean paused;
    private MediaRecorder mediaRecorder;
    private File outputFile;

    private int tickCount;
    private Disposable disposable;

    private long startTimeMillis;

    private AtomicBoolean recording = new AtomicBoolean(false);
    private AtomicBoolean starting = new AtomicBoolean(false);

    /**
     * Each tick posts the incremented count and schedules the next tick, so the count advances
     * once per second of unpaused time. Removing the pending MSG_TICK messages is what ends the
     * chain.
     */
    private Handler tickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    EventBus.getDefault().post(CaptureParams.createTickParams(
                            ++tickCount));
                    tickHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
                    break;
            }
        }
    };

    public void startRecording(Context context, String path, int delays) {
        if (recording.get() || starting.get()) {
            return;
        }
        // Set before the permission and consent prompts, so a second start is refused while
        // they are open too.
        starting.set(true);
        // The disposable captured on subscribe lets cancel abandon a session that has not yet
        // delivered its recorder.
        new RecordSession(context.getApplicationContext(), starting)
                .start(context, path, RecordConfig.getInstance().isWithAudio(), delays)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> this.disposable = disposable)
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleRecorder((MediaRecorder) o);
                    }

                    public void handleRecorder(MediaRecorder media) {
                        super.onNext(media);
                        onRecorderReady(media, path);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing both flags on failure lets a later startRecording go ahead.
                        super.onError(e);
                        starting.set(false);
                        recording.set(false);
                    }
                });
    }

    /**
     * 录屏准备工作完成
     */
    private void onRecorderReady(MediaRecorder media, String path) {
        if (recording.get()) {
            return;
        }
        try {
            tickCount = 0;
            paused = false;
            mediaRecorder = media;
            mediaRecorder.start();
            // startTimeMillis is set only here, so getElapsedMillis and the 1200 ms check in
            // discardIfShort measure from the start and include paused time.
            startTimeMillis = System.currentTimeMillis();
            recording.set(true);
            outputFile = new File(path);
            beginTicks();
        } catch (Exception e) {
            e.printStackTrace();
            recording.set(false);
            // stop() throws on a recorder that did not start, so the release posts the failure.
            releaseRecorder();
        } finally {
            // Runs after both success and failure, so the starting flag is cleared once the
            // delivered recorder has been handled.
            starting.set(false);
        }
    }

    private void beginTicks() {
        //录屏状态开启
        EventBus.getDefault().post(CaptureParams.createWithType(1));
        tickHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
        // Any info event ends the recording, not only the limits. The result is shown only when
        // the max duration or max file size is reached, and the info code travels with the stop
        // event.
        mediaRecorder.setOnInfoListener((mediaRecorder, what, extra) -> {
            boolean maxLength = false;
            // see {@link android.media.MediaRecorder$OnInfoListener}
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                maxLength = true;
            }
            recording.set(false);
            if (releaseRecorder()) {
                notifyStopped(maxLength, what);
            }
        });
    }

    public void setPaused(boolean paused) {
        if (mediaRecorder == null) {
            return;
        }
        // Below Android N only the flag, the events and the ticks change, while the recorder
        // itself keeps recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (paused) {
                mediaRecorder.pause();
            } else {
                mediaRecorder.resume();
            }
        }
        this.paused = paused;
        if (paused) {
            //录屏暂停
            EventBus.getDefault().post(CaptureParams.createWithType(4));
            tickHandler.removeMessages(MSG_TICK);
        } else {
            //录屏恢复
            EventBus.getDefault().post(CaptureParams.createWithType(5));
            // Ticks resume after a full interval, so the part of a second that ran before the
            // pause is not counted.
            tickHandler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
        }
    }

    public boolean isPaused() {
        // Reports false whenever no recorder is held, even if the flag is still set.
        return mediaRecorder != null && paused;
    }

    /**
     * 结束录屏; 录屏时间太短时直接忽略.
     */
    public void discardIfShort() {
        // Less than 1200 ms after start this does nothing and the recording keeps running; with
        // no recording live it does nothing either.
        if (recording.get() && (Math.abs(System.currentTimeMillis() - startTimeMillis) >= MIN_DURATION_MS)) {
            // The flag is cleared before the release, so isRecording is already false when the
            // stop event is posted.
            recording.set(false);
            if (releaseRecorder()) {
                notifyStopped(true, 0);
            }
        }
    }

    /**
     * 在未结束录屏前取消录屏
     */
    public void cancel() {
        // Posts no stop event unless stop() fails inside releaseRecorder, and it copes with having
        // no session or no recorder.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        starting.set(false);
        recording.set(false);
        releaseRecorder();
        tickHandler.removeMessages(MSG_TICK);
    }

    /**
     * Returns true when there was no recorder or when it stopped normally.
     */
    private boolean releaseRecorder() {
        boolean released = true;
        if (mediaRecorder != null) {
            // If stop() throws, the recorder is still released, a stop event with code -1 is
            // posted and false is returned, so the caller posts no second one.
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                mediaRecorder.release();
                notifyStopped(false, -1);
                released = false;
            }
            mediaRecorder = null;
        }
        return released;
    }

    private void notifyStopped(boolean showResult, int code) {
        // Removing the pending ticks first means no tick event follows the stop event.
        tickHandler.removeMessages(MSG_TICK);
        EventBus.getDefault().post(CaptureParams.createFileParams(showResult, outputFile, code));
    }

    public File getOutputFile() {
        return outputFile;
    }

    public boolean isRecording() {
        return recording.get();
    }

    public boolean isStarting() {
        return starting.get();
    }

    public long getElapsedMillis() {
        // Uses wall-clock time since the start, so paused time is included.
        return Math.abs(System.currentTimeMillis() - startTimeMillis);
    }

}
