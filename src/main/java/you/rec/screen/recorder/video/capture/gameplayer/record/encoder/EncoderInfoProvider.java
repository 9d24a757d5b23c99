package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodecInfo;

/**
 * The encoders of the device.
 */
public class EncoderInfoProvider {

    public static MediaCodecInfo[] findEncoders(String mimeType) {
        throw new UnsupportedOperationException("not yet: issue 14");
    }
}
