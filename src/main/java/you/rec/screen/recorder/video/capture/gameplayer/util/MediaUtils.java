/*
 * Static helpers for the recorder: screen geometry from the window manager, running code on the
 * main thread, reading a video's size and duration, opening or sharing a file through a
 * FileProvider Uri, and probing whether the microphone can be opened. SRApp supplies the context
 * for metadata reads, and SRFileProvider turns files into Uris that other components can open.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.player.VideoPlayerActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.player.VideoPlayerPresenter;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;

public class MediaUtils {

    /**
     * Full physical size including system bars, via getRealMetrics. Resource metrics are used
     * only when there is no window manager.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            {
                DisplayMetrics metrics = getRealMetrics(context);
                point.x = metrics.widthPixels;
                point.y = metrics.heightPixels;
            }
        } else {
            // Fallback to resource metrics, which may leave out the system bars.
            point.x = context.getResources().getDisplayMetrics().widthPixels;
            point.y =context.getResources().getDisplayMetrics().heightPixels;
        }
        return point;
    }

    /**
     * Unlike getScreenSize, uses getMetrics, the area available to the app, which can leave out
     * system bars, so on a screen with a navigation bar the height may come out smaller.
     */
    public static Point getDisplaySize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            point.x = metrics.widthPixels;
            point.y = metrics.heightPixels;
        } else {
            point.x = context.getResources().getDisplayMetrics().widthPixels;
            point.y =context.getResources().getDisplayMetrics().heightPixels;
        }
        return point;
    }

    public static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A new instance on every call, so callers may change it freely.
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

    /**
     * 在主线程串行执行runnable
     */
    public static void runOnMain(Runnable runnable) {
        // Null is ignored. On the main thread the runnable runs at once, before this method
        // returns; from other threads it is queued and runs later.
        if (runnable != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /**
     * 在主线程串行延迟执行runnable
     */
    public static void runOnMainDelayed(long delayMilliseconds, Runnable runnable) {
        // Only a call from the main thread with a delay of zero or less runs inline; from other
        // threads the runnable is always posted, even with no delay.
        if (runnable != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (delayMilliseconds <= 0) {
                    runnable.run();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMilliseconds);
                }
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMilliseconds);
            }
        }
    }

    /**
     * 读取媒体文件的详细信息
     *
     * @param filePath 文件路径
     * @return 文件的详细信息
     * @throws IOException 读取信息时可能被抛出的错误
     */
    public static MediaInfo readVideoInfo(String filePath) throws IOException {
        // Any Exception in the body, including missing metadata, is swallowed and yields a
        // MediaInfo with nothing or only part of it set.
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(SRApp.getInstance(), SRFileProvider.toShareUri(SRApp.getInstance(), new File(filePath)));
            String hasVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            //只需要关注包含视频的媒体文件
            if (!"yes".equals(hasVideo)) {
                return info;
            }
            String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Width and height are parsed before anything is set, so a missing value leaves info
            // empty; a missing duration, parsed after setFile, leaves only the file set.
            int width = Integer.valueOf(strWidth);
            int height = Integer.valueOf(strHeight);
            info.setFile(new File(filePath));
            // Milliseconds to whole seconds, truncated: 2999 ms gives 2.
            info.setDurationSeconds(Long.parseLong(strDuration) / 1000);
            info.setWidth(width);
            info.setHeight(height);
        } catch (Exception ex) {
            //do nothing.
        } finally {
            // Released in finally so the retriever is freed on every path.
            if (mmr != null) {
                mmr.release();
            }
        }
        return info;
    }

    /**
     * 播放本地保存的视频
     */
    public static void playVideo(Context context, File file) {
        // Opens the in-app player with the file as an extra and its share Uri as data; NEW_TASK
        // lets a non-Activity context start it, and failures are only logged.
        try {
            //调用应用内的播放器播放视频
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra(VideoPlayerPresenter.VIDEO_FILE_KEY, file);

            intent.setDataAndType(SRFileProvider.toShareUri(context, file), "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分享视频(调用第三方应用)
     *
     * @param context 上下文
     * @param file    视频文件
     */
    public static void shareVideoFile(Context context, File file) {
        if (file != null && context != null) {
            shareVideo(context, SRFileProvider.toShareUri(context, file));
        }
    }

    /**
     * 分享视频(调用第三方应用)
     *
     * @param context 上下文
     * @param uri     视频文件的Uri信息
     */
    public static void shareVideo(Context context, Uri uri) {
        // The stream Uri is put on both the send Intent and the chooser, and read and write grants
        // go on the chooser so the chosen app can open a content Uri; the package list is handed
        // to ShareUtils.createChooser.
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

            Intent chooser = ShareUtils.createChooser(
                    context.getPackageManager(),
                    sharingIntent,
                    context.getResources().getText(R.string.str_share_to),
                    new ArrayList<>(Arrays.asList(
                            "com.tencent.weworklocal",
                            "com.tencent.mm"
                    ))
            );

            chooser.putExtra(Intent.EXTRA_STREAM, uri);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            context.startActivity(chooser);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除文件
     *
     * @param file 删除文件对象
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // False for null, for a file that doesn't exist, or when deletion fails.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Probes the microphone by opening a 16-bit stereo AudioRecord and trying to start it; the
     * sample rate comes from the QUALITY_HIGH profile when one exists, else 44100 Hz. Returns true
     * only when the record state becomes RECORDING.
     */
    public static boolean canRecordAudio() {
        int audioSource = MediaRecorder.AudioSource.MIC;
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int encodingFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize;
        AudioRecord recorder;
        try {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                sampleRate = profile.audioSampleRate;
            }
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);
            // An invalid rate or buffer size, such as an error code from getMinBufferSize, makes
            // construction throw, which yields false.
            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, encodingFormat, minBufferSize);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            // A failure to start is only logged; the state check below decides the result, and
            // both outcomes release the recorder.
            recorder.startRecording();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.release();
            return false;
        } else {
            try {
                recorder.stop();
                recorder.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    }

    public static boolean needsRecorderWorkaround() {
        // True only on API 26 devices for which DeviceUtils.isSpecialDevice returns true.
        return DeviceUtils.isSpecialDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }
}
