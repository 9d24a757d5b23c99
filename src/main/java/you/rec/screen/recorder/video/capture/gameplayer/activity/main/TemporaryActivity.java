package you.rec.screen.recorder.video.capture.gameplayer.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;

/**
 * Relays the notification's record, stop and camera buttons to RecordService.
 */
public class TemporaryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not yet: issue 9");
    }
}
