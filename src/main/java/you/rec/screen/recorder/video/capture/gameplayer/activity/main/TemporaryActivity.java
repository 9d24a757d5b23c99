package you.rec.screen.recorder.video.capture.gameplayer.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordService;

/**
 * Relays the notification's record, stop and camera buttons to RecordService.
 */
public class TemporaryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button's extras (RecordIntents.KEY_ACTION, KEY_CHANNEL) go to the service as they
        // came; nothing is shown.
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtras(getIntent());
        startService(intent);
        finish();
    }
}
