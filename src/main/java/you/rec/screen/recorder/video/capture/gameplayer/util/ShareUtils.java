/*
 * Builds a share chooser offering only the activities that handle the target intent, leaving out
 * any in the excluded packages. Each remaining activity gets its own explicit copy of the target.
 * The first copy becomes the chooser's main intent and the rest are added as initial intents.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Share chooser that leaves out the targets of the given packages.
 */
public class ShareUtils {

    public static Intent createChooser(PackageManager pm, Intent target, CharSequence title, List<String> excluded) {
        List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(target, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!excluded.contains(packageName)) {
                targets.add(new Intent(target).setClassName(packageName, info.activityInfo.name));
            }
        }
        // When no handler exists or every one is excluded, it falls back to a plain chooser over
        // the unchanged target, which still lists the excluded apps.
        if (targets.isEmpty()) {
            return Intent.createChooser(target, title);
        }
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
        return chooser;
    }
}
