package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import android.content.Context;
import android.view.TextureView;

/**
 * Texture view of the camera preview that keeps the preview's aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
        throw new UnsupportedOperationException("not yet: issue 11");
    }

    public void setAspectRatio(int width, int height) {
        throw new UnsupportedOperationException("not yet: issue 11");
    }
}
