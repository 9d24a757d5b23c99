/*
 * Floating-menu entry that starts a screen recording when none is running. A tap logs
 * float_record_click. If the policy guide dialog can be shown, it closes the menu and opens
 * VideoActivity instead of recording. Otherwise it switches the float ball into recording mode and
 * starts ScreenRecorder on the file from RecordConfig. A second, Rx-based path prepares a
 * RecordEncoder through RecordManager and starts it. That encoder's callbacks then update the
 * elapsed-time label, dismiss the float ball and show the saved result.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordResultHelper;
import you.rec.screen.recorder.video.capture.gameplayer.record.encoder.RecordEncoder;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public class RecordItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public RecordItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_rec_recorder));
        this.floatBall = floatBall;
        this.context = context;
    }

    @Override
    public void action() {
        // Taps while already recording do nothing, not even the usage log.
        if (!ScreenRecorder.getInstance().isRecording()) {
            bbase.usage().record("float_record_click");
            // When the policy guide dialog can be shown, no recording starts from this tap;
            // VideoActivity is opened instead.
            if (bbase.gdprV2().canShowPolicyGuideDialog()) {
                floatBall.closeMenu();
                Intent intent = new Intent(context, VideoActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed when context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The float-ball mode change goes through MediaUtils.runOnMain because it changes
                // views.
                MediaUtils.runOnMain(() -> {
                    floatBall.enterRecordingMode();
                });
                startRecording();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    private void startRecording() {
        // The recording target is the absolute path of whatever file RecordConfig supplies for
        // this call.
        File videoFile = RecordConfig.getInstance().getVideoFile();
        ScreenRecorder.getInstance().startRecording(context, videoFile.getAbsolutePath(), Activity.RESULT_OK);
    }

    private void recordWithRx() {
        File videoFile = RecordConfig.getInstance().getVideoFile();
        // subscribeOn(io) runs the prepare work on an I/O thread, and observeOn(mainThread)
        // delivers onNext and onError on the main thread.
        RecordManager.getInstance().prepare(context, videoFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The emitted item is cast to RecordEncoder; an item of any other type
                        // throws ClassCastException here.
                        onEncoderReady((RecordEncoder) o);
                    }

                    public void onEncoderReady(RecordEncoder recordEncoder) {
                        super.onNext(recordEncoder);
                        recordEncoder.start();
                        // The listener routes the encoder's finish, stop and progress callbacks
                        // back to the float ball and the result screen.
                        recordEncoder.setRecordListener(new RecordEncoder.RecordListener() {
                            @Override
                            public void onFinished(Throwable e) {
                                // A null throwable means the recording finished normally, and the
                                // result for videoFile is shown on the main thread. Otherwise the
                                // stack trace is printed and a short failure toast appears.
                                if (e == null) {
                                    MediaUtils.runOnMain(() -> openFile(context, videoFile));
                                } else {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.str_record_failed, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStopped() {
                                // Closing the menu and dismissing the float ball both touch views,
                                // so they run together via runOnMain.
                                MediaUtils.runOnMain(() -> {
                                    floatBall.closeMenu();
                                    FloatBallManager.getInstance().dismiss(context);
                                });
                            }

                            @Override
                            public void onProgress(long timeUs) {
                                // timeUs is in microseconds; integer division truncates to whole
                                // seconds, e.g. 2,500,000 becomes 2.
                                long seconds = timeUs / (1000_000);
                                showDuration(seconds);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void openFile(Context context, File file) {
        RecordResultHelper.showRecordResult(context, file);
    }

    /**
     * Splits seconds into hours, minutes and seconds. Under an hour the label is minutes:seconds,
     * e.g. 125 gives 02:05. From an hour on it is hours:minutes, e.g. 3725 gives hours 1,
     * remainder 125, minutes 2, label 01:02. Locale.US keeps the zero-padded digits ASCII.
     */
    private void showDuration(long seconds) {
        int hours = (int) (seconds / 3600);
        long remainder = seconds - hours * 3600;
        int minutes = (int) (remainder / 60);
        int secs = (int) (remainder - minutes * 60);
        String label = hours > 0 ? String.format(Locale.US, "%02d:%02d", hours, minutes) : String.format(Locale.US, "%02d:%02d", minutes, secs);
        floatBall.setTimeText(label);
    }
}
