/*
 * Floating-menu entry that closes the menu, opens SettingsActivity in a new task using the stored
 * context, and logs the usage event float_settings_click.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.daltedex.business.bbase;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.activity.settings.SettingsActivity;

public class SettingsItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public SettingsItem(Context context, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, R.drawable.ic_rec_settings));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        floatBall.closeMenu();
        Intent intent = new Intent(context, SettingsActivity.class);
        // NEW_TASK lets startActivity succeed when context is not an Activity, as with a context
        // held by a floating window.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        bbase.usage().record("float_settings_click");
    }
}
