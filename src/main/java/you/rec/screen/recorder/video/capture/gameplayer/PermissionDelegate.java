/*
 * Each public request first checks the current state and calls back synchronously if nothing needs
 * to be asked. Otherwise, request registers the callback under a request code built from its type
 * and key. It then starts the activity with the type, key and code as extras, which the activity
 * reads back with the same KEY_ constants.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionRequestRegistry;

/**
 * Asks the system for a permission, the overlay, notifications or the screen-capture consent from
 * any context. A request that is already granted answers at once; otherwise the transparent
 * {@link PermissionRequestActivity} asks and hands the answer back through
 * PermissionRequestRegistry: a Boolean, or the consent Intent for the screen capture.
 */
public class PermissionDelegate {
    static final String KEY_TYPE = "key:type";
    static final String KEY_PERMISSION = "key:permission";
    static final String KEY_CODE = "key:code";

    /**
     * Request kinds: the activity picks the system screen by this value, and each value is part of
     * its request key.
     */
    static final int TYPE_PERMISSION = 0;
    static final int TYPE_OVERLAY = 1;
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_SCREEN_CAPTURE = 3;

    public interface PermissionCallback {
        void onSuccess(Object result);

        void onError(Throwable t);
    }

    public static void requestPermission(Context context, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(true);
        } else {
            request(context, TYPE_PERMISSION, permission, callback);
        }
    }

    public static void requestOverlay(Context context, PermissionCallback callback) {
        if (PermissionChecker.hasOverlayPermission(context)) {
            callback.onSuccess(true);
        } else {
            request(context, TYPE_OVERLAY, Manifest.permission.SYSTEM_ALERT_WINDOW, callback);
        }
    }

    public static void requestNotification(Context context, PermissionCallback callback) {
        if (PermissionChecker.areNotificationsEnabled(context)) {
            callback.onSuccess(true);
        } else if (Build.VERSION.SDK_INT >= 33) {
            request(context, TYPE_NOTIFICATION, Manifest.permission.POST_NOTIFICATIONS, callback);
        } else {
            callback.onSuccess(false);
        }
    }

    public static void requestScreenCapture(Context context, PermissionCallback callback) {
        // There is no prior check, so the capture consent is asked for every time;
        // MEDIA_PROJECTION_SERVICE serves only as the second part of the key.
        request(context, TYPE_SCREEN_CAPTURE, Context.MEDIA_PROJECTION_SERVICE, callback);
    }

    /**
     * For example, TYPE_OVERLAY gives "1:android.permission.SYSTEM_ALERT_WINDOW". The activity
     * rebuilds the same key to match the code of the answer.
     */
    static String requestKey(int type, String permission) {
        return type + ":" + permission;
    }

    private static void request(Context context, int type, String permission, PermissionCallback callback) {
        PermissionRequestRegistry registry = PermissionRequestRegistry.getInstance();
        int code = registry.getRequestCode(type, requestKey(type, permission));
        // The callback is registered before the activity starts, so it is in place when the answer
        // comes.
        registry.register(code, callback);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application,
        // start the screen.
        Intent intent = new Intent(context, PermissionRequestActivity.class)
                .putExtra(KEY_TYPE, type)
                .putExtra(KEY_PERMISSION, permission)
                .putExtra(KEY_CODE, code)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
