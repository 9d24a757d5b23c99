package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.screen.floatball.floatwindow.FloatWindowConfig;

/**
 * Content of the floating camera window: the preview with its close and switch buttons.
 */
public class LivePreview extends FrameLayout {

    public LivePreview(Context context) {
        super(context);
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void setConfig(FloatWindowConfig config) {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void setEditMode(boolean editMode) {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void setOnViewClickListener(int id, View.OnClickListener listener) {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void setOnLifeCycleCallback(LifeCycleCallback callback) {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void unregisterSurfaceListener() {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void startCamera() {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void stopCamera() {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void resumeCamera() {
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public interface LifeCycleCallback {
        void onScreenOff();

        void onScreenOn();

        void onStarted(boolean result);

        void onStopped(boolean result);
    }
}
