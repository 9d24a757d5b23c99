/*
 * Turns a File into a Uri other apps can open: on Android N and later a content Uri from this
 * provider's authority, since file Uris can't be handed to other apps there, and a plain file Uri
 * on older releases.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class SRFileProvider extends FileProvider {

    public static Uri toShareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.you.rec.screen.recorder.video.capture.gameplayer.fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
