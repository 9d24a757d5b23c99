/*
 * Floating-menu entry that closes the menu, has FloatBallManager refresh the menus for the stored
 * context, and then calls discardIfShort on the shared ScreenRecorder.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;

public class StopItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public StopItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_stop));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        // Unlike RecordItem and AudioToggleItem, this tap does not check isRecording before
        // acting.
        floatBall.closeMenu();
        FloatBallManager.getInstance().refreshMenus(context);
        ScreenRecorder.getInstance().discardIfShort();
    }
}
