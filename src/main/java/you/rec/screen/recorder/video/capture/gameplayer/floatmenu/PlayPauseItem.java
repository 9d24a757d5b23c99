/*
 * Floating-menu entry that flips the shared recorder's paused state on each tap and refreshes its
 * own icon through the float ball. The starting icon comes from the isPlaying flag. Later icons
 * come from the state the recorder reports.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;

/**
 * Menu entry that toggles pause. ic_play shows while paused and ic_pause while running.
 */
public class PlayPauseItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public PlayPauseItem(Context context, boolean isPlaying, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, isPlaying ? R.drawable.ic_pause : R.drawable.ic_play));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        // With no recorder instance the tap does nothing and the icon stays as it was.
        if (recorder != null) {
            recorder.setPaused(!recorder.isPaused());
            // The state is read back after setting it, so the icon follows what the recorder
            // reports rather than the value requested.
            boolean paused = recorder.isPaused();
            setIcon(ContextCompat.getDrawable(context, paused ? R.drawable.ic_play : R.drawable.ic_pause));
            floatBall.refreshMenuItem(this);
        }
    }
}
