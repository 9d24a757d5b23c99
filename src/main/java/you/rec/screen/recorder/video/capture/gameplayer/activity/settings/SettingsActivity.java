package you.rec.screen.recorder.video.capture.gameplayer.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet: issue 12");
    }
}
