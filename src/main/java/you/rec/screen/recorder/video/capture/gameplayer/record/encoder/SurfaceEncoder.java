/*
 * Configures a MediaCodec encoder that takes its input through a Surface rather than through
 * buffers. The codec name goes to BaseEncoder, the format comes from the stored EncoderConfig, and
 * the onCodecCreated hook creates the input surface. getInputSurface fails until that hook has
 * run, and release frees the surface before the base encoder.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

class SurfaceEncoder extends BaseEncoder {
    private static final boolean DEBUG = false;
    private EncoderConfig config;
    private Surface inputSurface;

    SurfaceEncoder(EncoderConfig config) {
        super(config.codecName);
        this.config = config;
    }

    @Override
    protected void onCodecCreated(MediaCodec codec) {
        inputSurface = codec.createInputSurface();
    }

    @Override
    protected MediaFormat createFormat() {
        return config.createFormat();
    }

    Surface getInputSurface() {
        // Throws NullPointerException with this message if the hook has not set the surface yet,
        // or if release has cleared it.
        return Objects.requireNonNull(inputSurface, "doesn't prepare()");
    }

    @Override
    public void release() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }
}
