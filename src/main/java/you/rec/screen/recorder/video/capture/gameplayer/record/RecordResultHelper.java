/*
 * Announces a finished recording by posting an ImageFile event, which makes VideoFragment reload,
 * and then opening the result dialog. This happens only when overlay permission is held or the
 * caller is an Activity; otherwise the method does nothing.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import you.rec.screen.recorder.video.capture.gameplayer.activity.dialog.RecordResultDialogActivity;
import you.rec.screen.recorder.video.capture.gameplayer.event.ImageFile;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;

public class RecordResultHelper {
    public static void showRecordResult(Context context, File file) {
        if (PermissionChecker.hasOverlayPermission(context) || (context instanceof Activity)) {
            EventBus.getDefault().post(new ImageFile(file));
            RecordResultDialogActivity.start(context, file);
        }
    }

}
