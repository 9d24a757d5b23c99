/*
 * Floating-menu entry that takes a screenshot. It closes the menu, hides the float ball, and then
 * asks ScreenCapture to write the image to the file RecordConfig supplies. The capture is
 * subscribed on an I/O thread, and its result comes back on the main thread. The float ball is
 * shown again on every outcome. A false result or an error shows a failure toast, while a true
 * result posts an EmptyModel event on the default EventBus.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.daltedex.screen.floatball.util.ToastUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import you.rec.screen.recorder.video.capture.gameplayer.capture.ScreenCapture;
import you.rec.screen.recorder.video.capture.gameplayer.event.EmptyModel;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public class ScreenshotItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public ScreenshotItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_screen_cut));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        // Both menu and ball are hidden before capture starts; each result path below shows the
        // ball again.
        floatBall.closeMenu();
        floatBall.hideFloatBall();
        captureScreen(context);
    }

    private void captureScreen(Context context) {
        File file = RecordConfig.getInstance().getShotFile();
        ScreenCapture.getInstance().capture(context, file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The emitted value is taken as a Boolean success flag; false means the
                        // capture failed without throwing.
                        onCaptured((Boolean) o);
                    }

                    public void onCaptured(Boolean result) {
                        super.onNext(result);
                        // The ball is restored before the result is checked, so it returns whether
                        // the capture worked or not.
                        floatBall.showFloatBall();
                        if (!result) {
                            ToastUtil.show("截屏失败");
                        } else {
                            onCaptureSaved(context, file);
                            // EmptyModel carries no data; it serves only as a signal posted after
                            // a true result.
                            EventBus.getDefault().post(new EmptyModel());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors thrown during capture come here instead of onNext, so the ball is
                        // restored here too and the same failure toast is shown.
                        super.onError(e);
                        floatBall.showFloatBall();
                        ToastUtil.show("截屏失败");
                    }
                });
    }

    private void onCaptureSaved(Context context, File file) {
    }
}
