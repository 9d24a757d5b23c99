package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.projection.MediaProjection;

/**
 * Records the screen through a virtual display into an MP4 file with MediaCodec.
 */
public class RecordEncoder {

    public RecordEncoder(EncoderConfig video, EncoderConfig audio, int dpi, MediaProjection projection, String dstPath) {
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    public void setRecordListener(RecordListener listener) {
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    public void start() {
        throw new UnsupportedOperationException("not yet: issue 14");
    }

    public interface RecordListener {
        void onFinished(Throwable e);

        void onStopped();

        void onProgress(long timeUs);
    }
}
