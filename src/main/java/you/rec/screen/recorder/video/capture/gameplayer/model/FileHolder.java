/*
 * Mutable wrapper around one File, set at construction and replaceable through setFile.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model;

import java.io.File;

public class FileHolder {

    private File file;

    public FileHolder(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

}
