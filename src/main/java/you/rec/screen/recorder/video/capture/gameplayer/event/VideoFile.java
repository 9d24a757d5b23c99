package you.rec.screen.recorder.video.capture.gameplayer.event;

import java.io.File;

/**
 * EventBus event: a deleted recording; the list reloads.
 */
public class VideoFile {
    public File file;

    public VideoFile(File file) {
        this.file = file;
    }
}
