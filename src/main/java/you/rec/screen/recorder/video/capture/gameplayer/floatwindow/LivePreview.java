/*
 * Set the LifeCycleCallback before startCamera, or the start result is dropped, since every report
 * first checks for a null callback. The preview hands its texture to the shared Camera2Controller
 * instance. Opening starts from surfaceTextureListener once the texture is ready, and a switch
 * reopens through that same listener. stopCamera reports its result, and releaseCamera reports
 * nothing.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltedex.screen.floatball.floatwindow.FloatWindowConfig;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.util.ScreenStateMonitor;

/**
 * Content of the floating camera window: the preview with its close and switch buttons, shown only
 * in edit mode. It drives the camera through Camera2Controller and reports starts, stops and
 * screen on/off (while attached) to its LifeCycleCallback.
 */
public class LivePreview extends FrameLayout {

    private final AutoFitTextureView textureView;
    private final View closeView;
    private final View switchView;
    private LifeCycleCallback lifeCycleCallback;

    /**
     * With no callback set, screen changes are ignored.
     */
    private final ScreenStateMonitor.ScreenStateListener screenStateListener = screenOn -> {
        if (lifeCycleCallback == null)
            return;
        if (screenOn)
            lifeCycleCallback.onScreenOn();
        else
            lifeCycleCallback.onScreenOff();
    };

    // Opens the camera once the texture can take frames; the controller sets it on the view while
    // it is not yet available.
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                // The camera opens at the texture's current size; a thrown exception is reported
                // as a failed start.
                Camera2Controller.getInstance().openCamera(width, height);
            } catch (Exception e) {
                e.printStackTrace();
                notifyStarted(false);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Size changes only recompute the preview transform; the camera is not reopened.
            Camera2Controller.getInstance().configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public LivePreview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.live_preview, this);
        textureView = findViewById(R.id.texture_view);
        closeView = findViewById(R.id.iv_close);
        switchView = findViewById(R.id.iv_camera_exchange);
    }

    /**
     * The buttons take the window's close zone size.
     */
    public void setConfig(FloatWindowConfig config) {
        // Both buttons become squares of closeZoneSize; for example, 48 gives 48x48. Their layout
        // params exist because inflate attached them to this FrameLayout.
        for (View button : new View[]{closeView, switchView}) {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.width = config.closeZoneSize;
            params.height = config.closeZoneSize;
            button.setLayoutParams(params);
        }
    }

    public void setEditMode(boolean editMode) {
        // GONE rather than INVISIBLE, so hidden buttons take no space or touches.
        int visibility = editMode ? VISIBLE : GONE;
        closeView.setVisibility(visibility);
        switchView.setVisibility(visibility);
    }

    public void setOnViewClickListener(@IdRes int id, View.OnClickListener listener) {
        // The id must belong to the inflated live_preview layout, for example R.id.iv_close, or
        // findViewById returns null.
        findViewById(id).setOnClickListener(listener);
    }

    public void setOnLifeCycleCallback(LifeCycleCallback callback) {
        this.lifeCycleCallback = callback;
    }

    public void startCamera() {
        Camera2Controller controller = Camera2Controller.getInstance();
        // Handed in on every start, since release clears the controller's view and context.
        controller.init(getContext(), textureView);
        try {
            controller.openWhenReady(surfaceTextureListener);
            // Reports success once the open request is in. If opening later throws inside
            // onSurfaceTextureAvailable, onStarted(false) follows this onStarted(true).
            notifyStarted(true);
        } catch (Exception e) {
            e.printStackTrace();
            notifyStarted(false);
        }
    }

    public void stopCamera() {
        // onStopped(false) only when stopCamera throws; otherwise onStopped(true).
        boolean result = true;
        try {
            Camera2Controller.getInstance().stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (lifeCycleCallback != null)
            lifeCycleCallback.onStopped(result);
    }

    public void switchCamera() throws Exception {
        // Any exception goes to the caller, not to the LifeCycleCallback.
        Camera2Controller.getInstance().switchCamera(surfaceTextureListener);
    }

    public void releaseCamera() {
        Camera2Controller.getInstance().release();
    }

    private void notifyStarted(boolean result) {
        if (lifeCycleCallback != null)
            lifeCycleCallback.onStarted(result);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ScreenStateMonitor.getInstance().addListener(screenStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so no screen event reaches a detached preview.
        ScreenStateMonitor.getInstance().removeListener(screenStateListener);
        super.onDetachedFromWindow();
    }

    public interface LifeCycleCallback {
        void onScreenOff();

        void onScreenOn();

        void onStarted(boolean result);

        void onStopped(boolean result);
    }
}
