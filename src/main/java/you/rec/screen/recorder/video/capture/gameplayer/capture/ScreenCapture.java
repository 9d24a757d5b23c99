/*
 * Takes one screenshot of the default display and writes it to a file as a PNG. capture() first
 * re-runs init, which sizes an RGBA ImageReader to the screen. It then chains storage permission,
 * a projection Intent (reused from RecordConfig or requested through PermissionDelegate), a
 * MediaProjection virtual display that mirrors into the reader's surface, a short delay, and a
 * step that turns the latest frame into a Bitmap and saves it. The singleton keeps the reader,
 * projection manager, screen size and last virtual display as shared state. init must therefore
 * run before the transformers dereference them, and release clears them until the next init.
 */
package you.rec.screen.recorder.video.capture.gameplayer.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

public class ScreenCapture {
    private static final String TAG = "ScreenCap";
    /**
     * width, height and densityDpi are filled by readScreenSize and used both to size the reader
     * and to create the virtual display, so the two always match.
     */
    private int width;
    private int height;
    private int densityDpi;
    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;
    /**
     * Held only so release can free the display. It is assigned when a frame is saved, not when
     * the display is created.
     */
    private VirtualDisplay virtualDisplay;

    private ScreenCapture() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and exactly once by JVM class initialisation.
     */
    private static final class SingletonHolder {
        private static final ScreenCapture instance = new ScreenCapture();
    }

    public static ScreenCapture getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Re-reads the screen size, closes any earlier reader and creates a new one matching the
     * screen, holding at most 2 images. The projection manager comes from the given context.
     */
    public void init(Context context) {
        readScreenSize(context);
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Width and height are the size in pixels reported by Display.getSize; densityDpi comes from
     * the same display's metrics.
     */
    private void readScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        width = size.x;
        height = size.y;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
    }

    /**
     * A cached Intent in RecordConfig is used without asking the user, after releaseProjection is
     * called on RecordConfig. Otherwise PermissionDelegate asks, and a granted Intent is cached in
     * RecordConfig before it is emitted.
     */
    private Observable<Intent> requestProjectionIntent(Context context) {
        Intent resultIntent = RecordConfig.getInstance().getProjectionIntent();
        if (resultIntent != null) {
            RecordConfig.getInstance().releaseProjection();
            return Observable.just(resultIntent);
        } else {
            return Observable.create(emitter -> PermissionDelegate.requestScreenCapture(context, new PermissionDelegate.PermissionCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof Intent) {
                        Intent resultIntent = (Intent) object;
                        RecordConfig.getInstance().setProjectionIntent(resultIntent);
                        emitter.onNext(resultIntent);
                        emitter.onComplete();
                    } else {
                        // Any success result that is not an Intent ends the stream with a
                        // ClassCastException instead of emitting.
                        emitter.onError(new ClassCastException("Obj can't cast Intent"));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // Errors arriving after the subscriber has disposed are dropped.
                    if (!emitter.isDisposed()) {
                        emitter.onError(t);
                    }
                }
            }));
        }
    }

    /**
     * Returns a cold Observable, so nothing is requested or captured until it is subscribed. Its
     * single value is true only when a frame was available and PNG compression succeeded.
     */
    public Observable<Boolean> capture(Context context, File desFile) {
        // init runs on every call, so the size and density are re-read and a new ImageReader
        // replaces and closes the last one for each capture.
        init(context);
        if (imageReader == null) {
            return Observable.error(new Throwable("mImageReader is Empty"));
        } else {
            // The 100 ms delay gives the new virtual display time to render into the reader; with
            // no frame yet, acquireLatestImage returns null and no file is written. The chain
            // emits whether the PNG was saved.
            return PermissionChecker.requestNamedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .flatMap(permission -> requestProjectionIntent(context))
                    .compose(createVirtualDisplayObservable())
                    .delay(100, TimeUnit.MILLISECONDS, Schedulers.io())
                    .compose(saveLatestImage(desFile));
        }
    }

    private ObservableTransformer<Intent, VirtualDisplay> createVirtualDisplayObservable() {
        return upstream -> upstream.flatMap(resultIntent -> {
            // Each Intent yields a new MediaProjection with RESULT_OK, and a display sized to the
            // stored screen fields that mirrors into the reader's surface.
            MediaProjection mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultIntent);
            VirtualDisplay virtualDisplay = mediaProjection
                    .createVirtualDisplay("capture_screen", width, height, densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                            imageReader.getSurface(), null, null);
            // The projection is stored in RecordConfig before the null check, so it is stored even
            // when display creation fails.
            RecordConfig.getInstance().setMediaProjection(mediaProjection);
            if (virtualDisplay != null) {
                return Observable.just(virtualDisplay);
            } else {
                return Observable.error(new Throwable("VirtualDisplay is Empty"));
            }
        });
    }

    /**
     * Runs on the io scheduler after the delay, reading whatever frame is newest in the reader at
     * that moment.
     */
    private ObservableTransformer<VirtualDisplay, Boolean> saveLatestImage(File desFile) {
        return upstream -> upstream.map(display -> {
            virtualDisplay = display;
            // Both helpers pass a null image through, so no frame ready gives false.
            return saveBitmap(imageToBitmap(imageReader.acquireLatestImage()), desFile);
        });
    }

    /**
     * Returns false for a null bitmap, or when opening the file throws (a missing directory gives
     * a FileNotFoundException, which is an IOException). Otherwise it returns compress's own
     * result. A failure on close is only logged and does not change the result; the quality value
     * is ignored for PNG.
     */
    private boolean saveBitmap(Bitmap bitmap, File desFile) {
        FileOutputStream fileOutputStream = null;
        boolean success = false;
        if (bitmap != null) {
            try {
                fileOutputStream = new FileOutputStream(desFile);
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Only plane 0 is read, because RGBA_8888 images have a single plane, and ARGB_8888 bitmaps
     * keep the same RGBA byte order, so the buffer is copied unchanged.
     */
    private Bitmap imageToBitmap(Image image) {
        Bitmap bitmap = null;
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // rows may be padded past the visible width; crop after copying
            int rowPadding = rowStride - pixelStride * width;
            // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 32, so the
            // padded bitmap is 1088 wide; the crop below keeps the left 1080 columns.
            Bitmap paddedBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            paddedBitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(paddedBitmap, 0, 0, width, height);
            // Closing the image returns its slot to the reader, which holds at most 2.
            image.close();
        }
        return bitmap;
    }

    /**
     * The virtual display and the image reader are released; capture() calls init again, so the
     * cleared fields are rebuilt before use.
     */
    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        projectionManager = null;
        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = null;
    }
}
