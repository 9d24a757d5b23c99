/*
 * Floating-menu entry that closes the menu, asks FloatWindowManager to show its preview window
 * using the stored context, and logs a usage event named float_camera_click.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.floatwindow.FloatWindowManager;

public class CameraItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public CameraItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_rec_camera));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        // The menu is closed before the preview window is requested, so the two are not shown
        // together.
        floatBall.closeMenu();
        FloatWindowManager.getInstance().showPreview(context);
        bbase.usage().record("float_camera_click");
    }
}
