package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * One MediaCodec encoder, created by codec name, configured with the format the subclass gives and
 * started by prepare().
 */
abstract class BaseEncoder {
    private final String codecName;
    private MediaCodec encoder;

    BaseEncoder(String codecName) {
        this.codecName = codecName;
    }

    protected abstract MediaFormat createFormat();

    /**
     * Runs after configure() and before start().
     */
    protected void onCodecCreated(MediaCodec codec) {
    }

    void prepare() throws IOException {
        encoder = MediaCodec.createByCodecName(codecName);
        encoder.configure(createFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        onCodecCreated(encoder);
        encoder.start();
    }

    /**
     * Null until prepare() and after release().
     */
    MediaCodec getEncoder() {
        return encoder;
    }

    public void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
