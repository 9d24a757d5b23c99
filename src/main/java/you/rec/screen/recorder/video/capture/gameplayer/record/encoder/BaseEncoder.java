package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * A MediaCodec encoder of one track.
 */
abstract class BaseEncoder {

    BaseEncoder(String codecName) {
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    protected abstract MediaFormat createFormat();

    protected void onCodecCreated(MediaCodec codec) {
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    public void release() {
        throw new UnsupportedOperationException("not yet: issue 14");
    }
}
