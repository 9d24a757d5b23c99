/*
 * Turns recording events into floating-widget UI updates. register stores the context and
 * ScreenInfo once and subscribes this singleton to the default EventBus. Each CaptureParams is
 * then handled on the main thread by its type: type 1 shows the recording state, type 2 can show
 * the result file and then returns to idle, type 3 updates the elapsed time, and any other type is
 * ignored. unregister unsubscribes and allows a later register with new arguments.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record.recorder;

import android.content.Context;

import com.daltedex.screen.floatball.ScreenInfo;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import you.rec.screen.recorder.video.capture.gameplayer.event.CaptureParams;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordResultHelper;

public class RecordStatusController {

    private ScreenInfo ui;

    private Disposable subscription;
    private boolean registered;

    private Context context;

    private static final class ControllerInstanceHolder {
        private static final RecordStatusController INSTANCE = new RecordStatusController();
    }

    private RecordStatusController() {
    }

    public static RecordStatusController getInstance() {
        return ControllerInstanceHolder.INSTANCE;
    }

    public void register(Context context, ScreenInfo ui) {
        // Later calls are ignored until unregister, so the context and ui from the first call stay
        // in use.
        if (!registered) {
            registered = true;
            this.context = context;
            this.ui = ui;
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoProgress(CaptureParams params) {
        dispatchProgress(context, ui, params);
    }

    private void dispatchProgress(Context context, ScreenInfo ui, CaptureParams params) {
        switch (params.type) {
            case 1:
                //录屏开始
                showRecordingState(ui);
                break;
            case 2:
                //录屏结束
                if (params.showResult) {
                    //显示录制结果
                    RecordResultHelper.showRecordResult(context, params.file);
                }
                ui.showIdleState();
                break;
            case 3:
                //录屏计时
                showElapsedTime(ui, params.seconds);
                break;
            default:
                break;
        }
    }

    private void showRecordingState(ScreenInfo ui) {
        //更新UI显示
        ui.resetTimer();
        ui.showRecordingIndicator();
        ui.startRecordingAnimation();
    }

    /**
     * When hours are above zero the text switches to hours:minutes and drops the seconds. For
     * example, 3725 s gives hour 1 and minutes 2 and shows 01:02, while 125 s shows 02:05.
     */
    private void showElapsedTime(ScreenInfo ui, long seconds) {
        int hour = (int) (seconds / 3600);
        seconds -= hour * 3600;
        int minutes = (int) (seconds / 60);
        seconds -= minutes * 60;
        ui.setElapsedText(hour > 0
                ? String.format(Locale.US, "%02d:%02d", hour, minutes)
                : String.format(Locale.US, "%02d:%02d", minutes, (int) seconds));
    }

    /**
     * Unregisters from EventBus whatever the registered flag says, then clears the flag so
     * register works again.
     */
    public void unregister() {
        if (subscription != null) {
            subscription.dispose();
        }
        EventBus.getDefault().unregister(this);
        registered = false;
    }

}
