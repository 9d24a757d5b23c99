/*
 * Records one named usage event for each floating-window callback: the window showing, and clicks
 * on close, resize and camera switch.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.floatwindow.FloatWindowCallback;

public class PortraitUsageReporter implements FloatWindowCallback {
    @Override
    public void onShow() {
        bbase.usage().record("portrait_show");
    }

    @Override
    public void onCloseClick() {
        bbase.usage().record("portrait_close_click");
    }

    @Override
    public void onResizeClick() {
        bbase.usage().record("portrait_size_click");
    }

    @Override
    public void onSwitchClick() {
        bbase.usage().record("portrait_switch_click");
    }
}
