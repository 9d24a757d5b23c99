package you.rec.screen.recorder.video.capture.gameplayer.event;

import java.io.File;

/**
 * EventBus event: a finished recording, added to the lists.
 */
public class ImageFile {
    public File file;

    public ImageFile(File file) {
        this.file = file;
    }
}
