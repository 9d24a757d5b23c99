/*
 * onCreate reads the type, key and code from the intent and starts one system request with that
 * code: the overlay settings screen, the screen-capture consent, or a runtime permission dialog.
 * The matching result method checks the code against the rebuilt key, hands the answer to the
 * registry, and finishes in every case.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import you.rec.screen.recorder.video.capture.gameplayer.util.NoPermissionsException;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionRequestRegistry;

/**
 * Transparent screen that asks the system for what PermissionDelegate was given, hands the answer
 * to the waiting callback and finishes.
 */
public class PermissionRequestActivity extends Activity {
    private int type;
    private String permission;
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read on every creation, including a recreation, so the result methods can
        // rebuild the key. Missing extras give a runtime permission request with code 0.
        type = getIntent().getIntExtra(PermissionDelegate.KEY_TYPE, PermissionDelegate.TYPE_PERMISSION);
        permission = getIntent().getStringExtra(PermissionDelegate.KEY_PERMISSION);
        code = getIntent().getIntExtra(PermissionDelegate.KEY_CODE, 0);
        // A recreated screen already has its request under way, so asking again would start a
        // second request.
        if (savedInstanceState != null) {
            return;
        }
        if (type == PermissionDelegate.TYPE_OVERLAY) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), code);
        } else if (type == PermissionDelegate.TYPE_SCREEN_CAPTURE) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), code);
        } else {
            // The result of a runtime request arrives in onRequestPermissionsResult; the other two
            // kinds arrive in onActivityResult.
            requestPermissions(new String[]{permission}, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionRequestRegistry.getInstance().matchesRequestCode(requestCode, PermissionDelegate.requestKey(type, permission))) {
            // An empty result, as when the dialog was interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            PermissionRequestRegistry.getInstance().dispatchSuccess(requestCode, granted);
        }
        // The screen finishes even on a mismatched code, so the transparent screen does not stay
        // up.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionRequestRegistry registry = PermissionRequestRegistry.getInstance();
        if (registry.matchesRequestCode(requestCode, PermissionDelegate.requestKey(type, permission))) {
            if (type == PermissionDelegate.TYPE_OVERLAY) {
                // The settings screen's result code says nothing about the switch, so the
                // permission is checked again.
                registry.dispatchSuccess(requestCode, PermissionChecker.hasOverlayPermission(this));
            } else if (resultCode == RESULT_OK && data != null) {
                // The consent Intent itself is the success value, handed on for the caller to use.
                registry.dispatchSuccess(requestCode, data);
            } else {
                // A refusal or missing data ends the request with an error instead of a Boolean.
                registry.dispatchError(requestCode, new NoPermissionsException(permission));
            }
        }
        finish();
    }
}
