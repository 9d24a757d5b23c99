package you.rec.screen.recorder.video.capture.gameplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;
import you.rec.screen.recorder.video.capture.gameplayer.util.SRFileProvider;

/** Test support: the app as a launcher starts it, with storage granted and a fresh video folder. */
final class Home {
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    static Application prepare() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first test's storage for the process; each test has
        // its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device DCIM lies in the external storage that FileProvider's paths name; the host
        // keeps them apart.
        RecordConfig.getInstance().initDirectories(new File(Environment.getExternalStorageDirectory(), "DCIM/SR").getAbsolutePath());
        return app;
    }

    /** The MAIN/LAUNCHER intent resolved from the manifest, started as a launcher does. */
    static Intent launcherIntent() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Rebuilds the last started screen from its saved state, as Android does after a rotation. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate() {
        ActivityController<?> controller = controllers.get(controllers.size() - 1).recreate();
        idle();
        return (T) controller.get();
    }

    /** Hands an intent to the last started screen, as Android does for a single-task screen. */
    static void newIntent(Intent intent) {
        controllers.get(controllers.size() - 1).newIntent(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File video(String name, long durationMs) throws IOException {
        File file = new File(RecordConfig.getInstance().getVideoDir(), name);
        Files.write(file.toPath(), new byte[2048]);
        metadata(file, durationMs);
        return file;
    }

    static void metadata(File file, long durationMs) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                SRFileProvider.toShareUri(RuntimeEnvironment.getApplication(), file));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    static void finish() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        controllers.clear();
        RxJavaPlugins.reset();
    }
}
