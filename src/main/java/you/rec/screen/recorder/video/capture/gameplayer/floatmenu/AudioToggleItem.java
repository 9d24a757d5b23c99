/*
 * Floating-menu entry that flips the shared record-with-audio setting in RecordConfig and swaps
 * its own icon to match. The first icon comes from the constructor's flag. After that, each tap
 * reads the stored setting, writes its opposite, and refreshes the item through the float ball.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

public class AudioToggleItem extends MenuItem {

    private Context context;
    private ScreenInfo floatBall;

    public AudioToggleItem(Context context, boolean withAudio, ScreenInfo floatBall) {
        super(ContextCompat.getDrawable(context, withAudio ? R.drawable.ic_audio_enable : R.drawable.ic_rec_audio_disable));
        this.context = context;
        this.floatBall = floatBall;
    }

    @Override
    public void action() {
        // Taps during a recording are ignored, so neither the audio setting nor the icon can
        // change while a capture runs.
        if (!ScreenRecorder.getInstance().isRecording()) {
            boolean withAudio = RecordConfig.getInstance().isWithAudio();
            RecordConfig.getInstance().setWithAudio(!withAudio);
            // The icon is chosen from !withAudio, the value just stored, not from the old reading.
            setIcon(ContextCompat.getDrawable(context, !withAudio ? R.drawable.ic_audio_enable : R.drawable.ic_rec_audio_disable));
            floatBall.refreshMenuItem(this);
        }
    }
}
