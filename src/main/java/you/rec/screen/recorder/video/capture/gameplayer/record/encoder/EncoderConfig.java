package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video settings for one recording and the name of the codec that encodes them.
 */
public class EncoderConfig {
    final String settings;

    public EncoderConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                         String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel profileLevel) {
        this.settings = codecName;
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    MediaFormat createFormat() {
        throw new UnsupportedOperationException("not yet: issue 14");
    }
}
