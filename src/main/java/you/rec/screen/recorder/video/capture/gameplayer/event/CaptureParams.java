package you.rec.screen.recorder.video.capture.gameplayer.event;

import java.io.File;

/**
 * Recording progress posted on EventBus: type 1 started, 2 stopped (file ready, shown when
 * enabled), 3 tick (size = elapsed seconds), 4 paused, 5 resumed.
 */
public class CaptureParams {
    public int type;
    public boolean enabled;
    public File file;
    public long size;
    public int code;

    public static CaptureParams createWithType(int type) {
        CaptureParams params = new CaptureParams();
        params.type = type;
        return params;
    }

    public static CaptureParams createSizeParams(long size) {
        CaptureParams params = createWithType(3);
        params.size = size;
        return params;
    }

    public static CaptureParams createFileParams(boolean enabled, File file, int code) {
        CaptureParams params = createWithType(2);
        params.enabled = enabled;
        params.file = file;
        params.code = code;
        return params;
    }
}
