package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen into an MP4 file: a virtual display of the projection draws into the input
 * surface of a video encoder, and the encoded frames go to a MediaMuxer. The work runs on a thread
 * of its own; the listener is called on the main thread.
 */
public class RecordEncoder {
    private static final String TAG = "RecordEncoder";
    private static final long DEQUEUE_TIMEOUT_US = 10_000;

    private final EncoderConfig video;
    private final int dpi;
    private final MediaProjection projection;
    private final String dstPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean stopRequested = new AtomicBoolean();
    private volatile RecordListener listener;

    /**
     * audio is not recorded on this path; callers pass null.
     */
    public RecordEncoder(EncoderConfig video, EncoderConfig audio, int dpi, MediaProjection projection,
                         String dstPath) {
        this.video = video;
        this.dpi = dpi;
        this.projection = projection;
        this.dstPath = dstPath;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::record, TAG).start();
    }

    /**
     * Ends the recording: the encoder is drained, the file finished and the listener told.
     */
    public void stop() {
        stopRequested.set(true);
    }

    private void record() {
        SurfaceEncoder encoder = new SurfaceEncoder(video);
        MediaMuxer muxer = null;
        VirtualDisplay display = null;
        Throwable error = null;
        try {
            encoder.prepare();
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            display = projection.createVirtualDisplay(TAG, video.width, video.height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, encoder.getInputSurface(), null, null);
            drain(encoder.getEncoder(), muxer);
        } catch (Exception e) {
            error = e;
        } finally {
            if (display != null) {
                display.release();
            }
            encoder.release();
            if (muxer != null) {
                muxer.release();
            }
        }
        Throwable result = error;
        mainHandler.post(() -> {
            RecordListener current = listener;
            if (current != null) {
                current.onStopped();
                current.onFinished(result);
            }
        });
    }

    /**
     * Writes the encoder's output until it ends the stream, which it does after stop(). A stop
     * before any frame leaves the muxer unstarted, and its stop() then fails the recording.
     */
    private void drain(MediaCodec codec, MediaMuxer muxer) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean endSignalled = false;
        int track = -1;
        long firstUs = -1;
        while (true) {
            if (!endSignalled && stopRequested.get()) {
                codec.signalEndOfInputStream();
                endSignalled = true;
            }
            int index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec config data reached the muxer with the output format already.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    if (firstUs < 0) {
                        firstUs = info.presentationTimeUs;
                    }
                    long elapsedUs = info.presentationTimeUs - firstUs;
                    mainHandler.post(() -> {
                        RecordListener current = listener;
                        if (current != null) {
                            current.onProgress(elapsedUs);
                        }
                    });
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        muxer.stop();
    }

    public interface RecordListener {
        /**
         * e is null when the file was written in full.
         */
        void onFinished(Throwable e);

        /**
         * The recording has ended and the display, encoder and muxer are released.
         */
        void onStopped();

        /**
         * timeUs: microseconds recorded so far, counted from the first frame.
         */
        void onProgress(long timeUs);
    }
}
