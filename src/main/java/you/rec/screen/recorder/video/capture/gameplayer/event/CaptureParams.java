package you.rec.screen.recorder.video.capture.gameplayer.event;

import java.io.File;

/**
 * Recording progress posted on EventBus: type 1 started, 2 stopped (file ready, shown when
 * showResult is set), 3 tick (elapsed seconds), 4 paused, 5 resumed.
 */
public class CaptureParams {
    public int type;
    public boolean showResult;
    public File file;
    public long seconds;
    public int code;

    public static CaptureParams createWithType(int type) {
        CaptureParams params = new CaptureParams();
        params.type = type;
        return params;
    }

    public static CaptureParams createTickParams(long seconds) {
        CaptureParams params = createWithType(3);
        params.seconds = seconds;
        return params;
    }

    public static CaptureParams createFileParams(boolean showResult, File file, int code) {
        CaptureParams params = createWithType(2);
        params.showResult = showResult;
        params.file = file;
        params.code = code;
        return params;
    }
}
