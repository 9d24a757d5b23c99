/*
 * Shows and hides a single floating window holding a live camera preview. `showPreview` first
 * needs overlay permission, or the recorder workaround, before it builds a `FloatWindow` whose
 * content is a `LivePreview`. The window uses dp-based sizes and a position saved in shared
 * preferences. It then asks for camera permission and, on a grant, shows the window and starts the
 * camera. `hide` saves the window position, releases the camera and dismisses the window.
 * `previewShown` together with window attachment decides `isShowing`, and `PortraitUsageReporter`
 * receives the window's lifecycle and button events.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltedex.screen.floatball.Position;
import com.daltedex.screen.floatball.floatwindow.FloatWindow;
import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.util.SimpleObserver;

public class FloatWindowManager {

    private FloatWindow floatWindow;
    /**
     * Set only after the window has been shown with camera permission granted, and cleared in
     * `hide`.
     */
    private boolean previewShown;


    private FloatWindowManager() {

    }

    public static FloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call builds a new `FloatWindow` and replaces the field. The position is read under the
     * same preference key that `hide` writes.
     */
    private void createFloatWindow(Context context) {
        com.daltedex.screen.floatball.floatwindow.FloatWindowConfig config = new com.daltedex.screen.floatball.floatwindow.FloatWindowConfig();
        config.defaultSize = DensityUtil.dp2px(context, 150.0F);
        config.minSize = DensityUtil.dp2px(context, 80.0F);
        config.maxSize = DensityUtil.dp2px(context, 240.0F);
        config.closeZoneSize = DensityUtil.dp2px(context, 25.0F);
        Position position = SharedPreferencesHelper.getPreference(context, "key:live_float_position", new Position());
        config.position = position;

        floatWindow = new FloatWindow(context, config);
        PortraitUsageReporter floatWindowCallback = new PortraitUsageReporter();
        LivePreview livePreview = createLivePreview(context, config, floatWindowCallback);
        floatWindow.setContentView(livePreview);
        floatWindow.setOnFloatWindowLifeCycleListener(floatWindowCallback);
        // Tapping the window toggles edit mode on both the window and the preview so the two stay
        // in step.
        floatWindow.setOnFloatWindowClickListener(() -> {
                    boolean editMode = !floatWindow.isEditMode();
                    floatWindow.setEditMode(editMode);
                    livePreview.setEditMode(editMode);
                }
        );
    }

    /**
     * open float window and preview
     **/
    public void showPreview(Context context) {
        // Calling again while the preview is showing does nothing.
        if (isShowing()) return;
        // When overlay permission is missing and no workaround is needed, only the permission
        // request is made; nothing is shown after the grant unless `showPreview` is called again.
        if (!PermissionChecker.hasOverlayPermission(context) && !MediaUtils.needsRecorderWorkaround()) {
            PermissionChecker.requestOverlayPermission(context).subscribe(new SimpleObserver());
        } else {
            createFloatWindow(context);
            PermissionChecker.requestNamedPermission(context, Manifest.permission.CAMERA)
                    .subscribe(new SimpleObserver() {
                        @Override
                        public void onNext(Object o) {
                            // The emitted item is cast to `Boolean`.
                            onPermissionResult((Boolean) o);
                        }

                        public void onPermissionResult(Boolean requestResult) {
                            super.onNext(requestResult);
                            // Overlay permission is checked again here. When
                            // `needsRecorderWorkaround` is true, the window was created but is not
                            // shown by this branch.
                            if (requestResult && PermissionChecker.hasOverlayPermission(context) && !MediaUtils.needsRecorderWorkaround()) {
                                floatWindow.show();
                                View realContentView = floatWindow.getRealContentView();
                                if (realContentView instanceof LivePreview) {
                                    resumePreview((LivePreview) realContentView);
                                }
                                previewShown = true;

                            }
                        }
                    });
        }
    }

    /**
     * The preview is square, using the saved position size when it is positive and the default
     * size otherwise. For example, a saved size of 0 gives the 150 dp default.
     */
    @NonNull
    private LivePreview createLivePreview(Context context
            , com.daltedex.screen.floatball.floatwindow.FloatWindowConfig config, com.daltedex.screen.floatball.floatwindow.FloatWindowCallback floatWindowCallback) {

        LivePreview livePreview = new LivePreview(context);
        livePreview.setConfig(config);
        int size = config.defaultSize;
        if (config.position != null) {
            int positionSize = config.position.getSize();
            if (positionSize > 0)
                size = positionSize;
        }
        livePreview.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // The close button runs the same `hide` path as the public method, saving the position and
        // releasing the camera.
        livePreview.setOnViewClickListener(R.id.iv_close, v -> hide());
        livePreview.setOnViewClickListener(R.id.iv_camera_exchange, v -> {
            try {
                livePreview.switchCamera();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.str_switch_camera_error, Toast.LENGTH_SHORT).show();
            }
            // The switch is reported even when switching failed.
            if (floatWindowCallback != null)
                floatWindowCallback.onSwitchClick();
        });
        // The camera stops on screen off and restarts on screen on. A failed start hides the
        // window and shows a toast; a failed stop only shows a toast. The toasts use the
        // application context from `SRApp`.
        livePreview.setOnLifeCycleCallback(new LivePreview.LifeCycleCallback() {

            @Override
            public void onScreenOff() {
                pausePreview(livePreview);
            }

            @Override
            public void onScreenOn() {
                resumePreview(livePreview);
            }

            @Override
            public void onStarted(boolean result) {
                if (!result) {
                    hide();
                    Toast.makeText(SRApp.getInstance(), R.string.str_open_camera_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopped(boolean result) {
                if (!result)
                    Toast.makeText(SRApp.getInstance(), R.string.str_close_camera_error, Toast.LENGTH_SHORT).show();
            }
        });
        return livePreview;
    }

    /**
     * Exceptions are printed and swallowed, so `hide` still dismisses the window when releasing
     * fails.
     */
    private void releasePreview(LivePreview livePreview) {
        try {
            livePreview.releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hide float window and release resources
     **/
    public void hide() {
        // The position is saved and the camera released while the window is still attached, before
        // `dismiss`.
        if (isShowing()) {
            Position position = floatWindow.getCurrentPosition();
            SharedPreferencesHelper.putPreference(SRApp.getInstance(), "key:live_float_position", position);
            View realContentView = floatWindow.getRealContentView();
            if (realContentView instanceof LivePreview) {
                releasePreview((LivePreview) realContentView);
            }
            floatWindow.dismiss();
            previewShown = false;
        }
    }

    public boolean isShowing() {
        // All three checks must hold, so a window that was created but never shown does not count
        // as showing.
        return floatWindow != null && floatWindow.isAttachedToWindow() && previewShown;
    }

    private void resumePreview(LivePreview livePreview) {
        livePreview.startCamera();
    }


    private void pausePreview(LivePreview livePreview) {
        livePreview.stopCamera();
    }

    private static final class InstanceHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }
}
