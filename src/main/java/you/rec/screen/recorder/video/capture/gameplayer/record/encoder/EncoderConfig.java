package you.rec.screen.recorder.video.capture.gameplayer.record.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video settings for one recording and the name of the codec that encodes them.
 */
public class EncoderConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    /**
     * Name of the codec, as MediaCodecInfo.getName() gives it.
     */
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel profileLevel;

    public EncoderConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                         String codecName, String mimeType, MediaCodecInfo.CodecProfileLevel profileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.profileLevel = profileLevel;
    }

    /**
     * The encoder takes its frames from an input surface. A null profileLevel leaves the choice to
     * the codec.
     */
    MediaFormat createFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        if (profileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
        }
        return format;
    }
}
