/*
 * Mutable record for one media file whose identity is its File. Two instances are equal when they
 * hold equal non-null files, whatever their thumbnail, size, dimensions or selection. The
 * selection flag can be cleared inline through deselect, which hands back the same object.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Describes one media file: thumbnail, duration in seconds, file size, dimensions and a selection
 * flag.
 */
public class MediaInfo {
    private Bitmap thumbnail;
    private long durationSeconds;
    private File file;
    private int width;
    private int height;
    private long fileSize;
    private boolean selected;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Returns this instance, so clearing the flag can be chained with other calls.
     */
    public MediaInfo deselect() {
        setSelected(false);
        return this;
    }

    public String getFileName() {
        // Gives an empty string rather than null when no file is set.
        return file != null ? file.getName() : "";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The same object is always equal. Between two MediaInfo objects, equality needs this file
        // to be non-null and equal to the other's, so two instances without files are equal only
        // if identical. Any other type falls back to Object.equals, which is identity and so false
        // here.
        return obj == this || (obj instanceof MediaInfo ? getFile() != null && getFile().equals(((MediaInfo) obj).getFile()) : super.equals(obj));
    }

    @Override
    public int hashCode() {
        // Matches equals: the file's hash, or the object's own with no file.
        return getFile() != null ? getFile().hashCode() : super.hashCode();
    }
}
