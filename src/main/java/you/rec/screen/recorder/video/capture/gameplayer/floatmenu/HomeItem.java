/*
 * Floating-menu entry that closes the menu, opens VideoActivity through its startWithRecordAlert
 * helper with the stored context, and then logs the usage event float_home_click.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;

public class HomeItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public HomeItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_rec_home));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        // The menu is closed before navigation, so it is not left open over the activity.
        floatBall.closeMenu();
        VideoActivity.startWithRecordAlert(context);
        bbase.usage().record("float_home_click");
    }
}
