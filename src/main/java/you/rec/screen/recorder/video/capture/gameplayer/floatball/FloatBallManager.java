/*
 * Owns the single floating ball. init builds it once, with ball, menu and delete-area configs,
 * four menu items, an overlay-permission handler, a click interceptor and FloatBallCallbacks, and
 * it also primes ScreenCapture. start shows the ball and subscribes to screen on/off events. stop
 * removes the ball, clears the initialized flag so the next start rebuilds it, and unsubscribes. A
 * screen turning off cancels a recording that is still starting, or passes an active one to
 * discardIfShort after 3 s.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatball;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.floatball.FloatBallCfg;
import com.daltedex.screen.floatball.menu.MenuCfg;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.capture.ScreenCapture;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.CameraItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.HomeItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.RecordItem;
import you.rec.screen.recorder.video.capture.gameplayer.floatmenu.SettingsItem;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.RecordStatusController;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.ScreenStateMonitor;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public class FloatBallManager implements ScreenStateMonitor.ScreenStateListener {
    private ScreenInfo floatBall;
    private Disposable timerDisposable;
    /**
     * Guards init against rebuilding the ball. It is reset only by stop, and only when a ball
     * exists.
     */
    private boolean initialized = false;

    private FloatBallManager() {
    }

    private static final class InstanceHolder {
        private static final FloatBallManager INSTANCE = new FloatBallManager();
    }

    public void start() {
        // init is a no-op once initialized, so repeated starts only show the ball again and
        // re-register the monitor and listener.
        getInstance().init(SRApp.getInstance());
        if (floatBall != null) {
            floatBall.show();
        }
        // A ball deleted before unregistered the monitor, so it is registered again here.
        ScreenStateMonitor.getInstance().register(SRApp.getInstance());
        ScreenStateMonitor.getInstance().addListener(this);
    }

    public void stop() {
        if (floatBall != null) {
            floatBall.remove();
            initialized = false;
        }
        RecordStatusController.getInstance().unregister();
        ScreenStateMonitor.getInstance().removeListener(this);
    }

    public boolean isShowing() {
        return floatBall != null && floatBall.isShowing();
    }

    public void hide() {
        // Needs init to have run first, because floatBall is only assigned there.
        floatBall.hide();
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        // Each screen event disposes the previous timer, so turning the screen back on within the
        // wait cancels the pending action.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // The delay is chosen when the event arrives: 3000 ms if recording, else 0. Screen-on
        // events are filtered out, so they only cancel. Example: screen off while recording leads
        // to discardIfShort after 3 s if recording is still active. Screen off during startup
        // leads to cancel at once.
        timerDisposable = Observable.timer(ScreenRecorder.getInstance().isRecording() ? 3000 : 0, TimeUnit.MILLISECONDS)
                .filter(aLong -> !screenOn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (ScreenRecorder.getInstance().isStarting()) {
                        ScreenRecorder.getInstance().cancel();
                    } else if (ScreenRecorder.getInstance().isRecording()) {
                        ScreenRecorder.getInstance().discardIfShort();
                    }
                }, Throwable::printStackTrace);
    }

    public static FloatBallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ScreenInfo getFloatBall() {
        return floatBall;
    }

    /**
     * Sizes are given in dp and converted to pixels for this context, for example a 44 dp ball and
     * a 72 dp delete area.
     */
    public void init(Context context) {
        if (!initialized) {
            int size = DensityUtil.dp2px(context, 44.0F);
            Drawable ballIcon = ContextCompat.getDrawable(context, R.drawable.ic_rec_record_new);
            FloatBallCfg ballCfg =
                    new FloatBallCfg(
                            size, ballIcon, FloatBallCfg.Gravity.RIGHT_CENTER, 0,
                            DensityUtil.dp2px(context, 10.0F));

            int menuItemSize = DensityUtil.dp2px(context, 180.0F);
            int padding = DensityUtil.dp2px(context, 36.0F);
            int menuItemPadding = DensityUtil.dp2px(context, 6.0F);
            MenuCfg menuCfg = new MenuCfg(menuItemSize, padding, 10, menuItemPadding);

            com.daltedex.screen.floatball.floatball.DeleteAreaCfg panelCfg = new com.daltedex.screen.floatball.floatball.DeleteAreaCfg();
            panelCfg.offsetRatio = -0.24F;
            panelCfg.size = DensityUtil.dp2px(context, 72.0F);
            panelCfg.iconRes = R.drawable.ic_rec_float_delete;
            ballCfg.deleteAreaCfg = panelCfg;

            floatBall = new ScreenInfo(context, ballCfg, menuCfg);

            // Menu items and callbacks need floatBall, so they are added only after it is
            // constructed.
            addMenus(context);

            bindCallbacks(context);

            // Creates the screen capture reader early; capture() runs init again itself before
            // each shot.
            ScreenCapture.getInstance().init(context);

            initialized = true;

            // a click while recording ends the recording instead of opening the menu
            floatBall.setOnClickInterceptor(() -> {
                if (ScreenRecorder.getInstance().isRecording()) {
                    bbase.usage().record("float_end_record_click");
                    ScreenRecorder.getInstance().discardIfShort();
                    return true;
                }

                return false;
            });

            // The listener is set last, so show callbacks see a fully configured ball.
            floatBall.setFloatBallListener(new FloatBallCallbacks());
        }
    }

    private void addMenus(Context context) {
        floatBall.setMenu(false, createMenuItems(context));
    }

    public void dismiss(Context context) {
        floatBall.closeMenu();
    }

    /**
     * Closes any open menu before replacing its items with fresh instances bound to the current
     * ball.
     */
    public void refreshMenus(Context context) {
        floatBall.closeMenu();
        floatBall.setMenu(false, createMenuItems(context));
    }


    /**
     * Builds new item objects on each call, all sharing the current floatBall.
     */
    private MenuItem[] createMenuItems(Context context) {
        return new MenuItem[]{
                new RecordItem(context, floatBall),
                new CameraItem(context, floatBall),
                new HomeItem(context, floatBall),
                new SettingsItem(context, floatBall)
        };
    }

    private void bindCallbacks(Context context) {
        // onNoPermission starts the overlay-permission request and returns true. hasPermission
        // delegates to PermissionChecker, and the request's result is subscribed to but not used
        // here.
        floatBall.setPermissionHandler(new com.daltedex.screen.floatball.callback.PermissionHandler() {
            @Override
            public boolean onNoPermission() {
                requestPermission(context);
                return true;
            }

            @Override
            public boolean hasPermission(Context context) {
                return PermissionChecker.hasOverlayPermission(context);
            }

            @Override
            public void requestPermission(Context context) {
                PermissionChecker.requestOverlayPermission(context).subscribe(new SimpleObserver());
            }
        });
    }
}
