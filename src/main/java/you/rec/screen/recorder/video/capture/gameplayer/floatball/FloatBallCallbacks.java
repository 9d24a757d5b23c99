/*
 * Reacts to floating-ball events by logging usage events and by setting up or tearing down
 * recording state. Showing the ball registers RecordStatusController with the ball held by
 * FloatBallManager. Deleting it stops the manager, finishes tracked activities, stops
 * RecordService, hides the float window and unregisters the screen monitor. Touch, hide, menu and
 * sub-float-hide events do nothing.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatball;

import android.content.Intent;
import android.os.Build;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.callback.FloatBallListener;

import java.util.HashMap;
import java.util.Map;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.floatwindow.FloatWindowManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordService;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.RecordStatusController;
import you.rec.screen.recorder.video.capture.gameplayer.util.ActivityStack;
import you.rec.screen.recorder.video.capture.gameplayer.util.ScreenStateMonitor;

public class FloatBallCallbacks implements FloatBallListener {
    @Override
    public void onTouchDown() {
    }

    @Override
    public void onTouchUp() {
    }

    @Override
    public void onClick() {
        bbase.usage().record("float_click");
    }

    @Override
    public void onShow() {
        //tracker
        Map map = new HashMap<>();
        // The device manufacturer goes with the show event under the key "mobile".
        map.put("mobile", Build.MANUFACTURER);
        bbase.usage().record("float_show", map);

        RecordStatusController.getInstance().register(SRApp.getInstance(), FloatBallManager.getInstance().getFloatBall());

    }

    @Override
    public void onHide() {
    }

    @Override
    public void onMenuStateChanged(boolean open) {
    }

    @Override
    public void onSubFloatShow() {
        bbase.usage().record("subfloat_show");
    }

    @Override
    public void onSubFloatHide() {
    }

    @Override
    public void onDelete() {
        // stop runs first: it removes the ball, unregisters the status controller and drops the
        // manager's screen listener before the monitor itself is unregistered below.
        FloatBallManager.getInstance().stop();

        ActivityStack.getInstance().finishAll();

        Intent intent = new Intent(SRApp.getInstance(), RecordService.class);
        SRApp.getInstance().stopService(intent);

        FloatWindowManager.getInstance().hide();

        // FloatBallManager.start registers the monitor again, so a later start restores
        // screen-state events.
        ScreenStateMonitor.getInstance().unregister(SRApp.getInstance());

        bbase.usage().record("float_delete_times");
    }

}
