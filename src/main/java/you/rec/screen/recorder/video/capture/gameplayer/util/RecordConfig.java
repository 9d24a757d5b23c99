/*
 * Holds process-wide recording settings and output locations in one lazily created instance. The
 * countdown and audio flags are loaded from preferences on first read and then kept only in
 * memory; the setters change the cached value without writing preferences. Output folders sit
 * under a root folder, and each file getter creates its folder if needed and names a new file from
 * the current time. The projection intent and the MediaProjection are kept here between setup and
 * release.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;

public class RecordConfig
{
    /**
     * -1 means not loaded yet, and getCountDownSeconds then reads the preference. Setting -1 makes
     * the next read reload it.
     */
    private int countDownSeconds;
    private long delayMs;
    private MediaProjection mediaProjection;
    /**
     * null means not loaded yet, the same role -1 plays for the countdown.
     */
    private Boolean withAudioEnabled;
    private String rootPath;
    private Intent projectionIntent;
    private File shotDir;
    private File videoDir;
    
    private RecordConfig() {
        this.countDownSeconds = -1;
        this.delayMs = 150L;
        this.withAudioEnabled = null;
    }
    
    public static RecordConfig getInstance() {
        return SingletonHolder.instance;
    }
    
    public boolean initDirectories(final String rootPath) {
        if (rootPath == null) {
            // With no root given, the root is an SR folder under the public DCIM directory.
            this.rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SR").getAbsolutePath();
        }
        else {
            this.rootPath = rootPath;
        }
        this.shotDir = new File(this.rootPath, "shot");
        boolean mkdirs = true;
        if (!this.shotDir.exists()) {
            mkdirs = this.shotDir.mkdirs();
        }
        this.videoDir = new File(this.rootPath, "video");
        // If the shot folder could not be made, the video folder is still attempted, because &
        // evaluates both sides. The result is true only if both folders existed or were made.
        if (!(mkdirs && this.videoDir.exists())) {
            mkdirs = (mkdirs & this.videoDir.mkdirs());
        }
        return mkdirs;
    }
    
    public File getVideoFile() {
        if (this.rootPath == null) {
            this.initDirectories(null);
        }
        this.videoDir = new File(this.rootPath, "video");
        // If the folder cannot be created, the folder itself is returned instead of a file inside
        // it.
        if (!this.videoDir.exists() && !this.videoDir.mkdirs()) {
            return this.videoDir;
        }
        // Names have second resolution, so two calls within the same second return the same path.
        return new File(this.videoDir, String.format(Locale.US, "%s.mp4", new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date())));
    }
    
    public File getShotFile() {
        if (this.rootPath == null) {
            this.initDirectories(null);
        }
        this.shotDir = new File(this.rootPath, "shot");
        if (!this.shotDir.exists() && !this.shotDir.mkdirs()) {
            return this.shotDir;
        }
        return new File(this.shotDir, String.format(Locale.US, "Screen_Shot_%s.png", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
    }
    
    public File getShotDir() {
        if (this.shotDir == null) {
            this.initDirectories(null);
        }
        return this.shotDir;
    }
    
    public File getVideoDir() {
        if (this.videoDir == null) {
            this.initDirectories(null);
        }
        return this.videoDir;
    }
    
    public long getDelayMs() {
        return this.delayMs;
    }
    
    public void setDelayMs(final long delayMs) {
        this.delayMs = delayMs;
    }
    
    public Intent getProjectionIntent() {
        if (this.projectionIntent != null) {
            // A clone is handed out so that callers cannot change the stored intent's extras or
            // flags.
            return (Intent)this.projectionIntent.clone();
        }
        return null;
    }
    
    public void setProjectionIntent(final Intent projectionIntent) {
        this.projectionIntent = projectionIntent;
    }
    
    public void releaseProjection() {
        if (this.mediaProjection != null) {
            // This stops the projection and forgets it; calling again with nothing stored does
            // nothing.
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }
    
    public void setMediaProjection(final MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }
    
    public int getCountDownSeconds() {
        if (this.countDownSeconds == -1) {
            this.countDownSeconds = SharedPreferencesHelper.getPreference(SRApp.getInstance(), PreferenceKeys.countDown, 3);
        }
        return this.countDownSeconds;
    }
    
    public void setCountDownSeconds(final int countDownSeconds) {
        this.countDownSeconds = countDownSeconds;
    }
    
    public boolean isWithAudio() {
        if (this.withAudioEnabled == null) {
            this.withAudioEnabled = SharedPreferencesHelper.getPreference(SRApp.getInstance(), PreferenceKeys.withAudio, true);
        }
        return this.withAudioEnabled;
    }
    
    public void setWithAudio(final boolean withAudio) {
        this.withAudioEnabled = withAudio;
    }
    
    public String getAvailableStorage(final Context context) {
        final StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available bytes are block size times available blocks, for example 4096 × 250000 =
        // 1,024,000,000, returned as a localized size string.
        return Formatter.formatFileSize(context, statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong());
    }
    
    public String getTotalStorage(final Context context) {
        final StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getBlockSizeLong() * statFs.getBlockCountLong());
    }
    
    private static final class SingletonHolder
    {
        private static final RecordConfig instance;
        
        static {
            instance = new RecordConfig();
        }
    }
}
