/*
 * Runs a single shared Camera2 preview inside an AutoFitTextureView. `init` stores the context and
 * view, and `openWhenReady` starts a background HandlerThread. It then opens the camera at once if
 * the surface exists, or leaves that to the caller's surface listener. `openCamera` picks a camera
 * by lens facing, chooses a preview size, sets the view's aspect ratio and transform, and requests
 * the device. `stateCallback` then builds a capture session whose configuration starts a repeating
 * preview request. A one-permit semaphore keeps an open and a close from overlapping, and
 * `stopCamera`/`release` tear everything down.
 */
package you.rec.screen.recorder.video.capture.gameplayer.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Camera2Controller {

    private static final String TAG = "Camera2Manager";
    private CameraDevice cameraDevice;
    private Size previewSize;
    private AutoFitTextureView textureView;
    private CaptureRequest.Builder previewRequestBuilder;
    private CameraCaptureSession captureSession;
    private String cameraId;
    private MediaRecorder mediaRecorder;
    private boolean isRecording;
    private Integer sensorOrientation;
    private Size outputSize;
    /**
     * Starts true, so the first open looks for a front-facing lens; `switchCamera` flips it before
     * reopening.
     */
    private AtomicBoolean useFrontCamera = new AtomicBoolean(true);
    /**
     * One permit, taken in `openCamera` and held until a `stateCallback` method runs, and taken
     * for the whole of `closeCamera`, so a close blocks until a pending open has reported back.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    private HandlerThread backgroundThread;
    /**
     * Handler on `backgroundThread`, passed to `createCaptureSession` and `setRepeatingRequest`;
     * it is null again after `stopBackgroundThread`.
     */
    private Handler backgroundHandler;
    private Context context;

    private Camera2Controller() {
    }

    /**
     * The instance is created once, when `InstanceHolder` is first loaded by this call, relying on
     * the JVM's class initialization.
     */
    public static Camera2Controller getInstance() {
        return Camera2Controller.InstanceHolder.INSTANCE;
    }

    /**
     * Returns the first square size in array order, or the last entry if none is square; an empty
     * array throws `ArrayIndexOutOfBoundsException`.
     */
    private static Size chooseSquareSize(Size[] choices) {
        for (Size size : choices)
            if (size.getWidth() == size.getHeight())
                return size;
        return choices[choices.length - 1];
    }

    /**
     * Keeps sizes no larger than the bounds and returns the smallest-area square among them, else
     * the first kept size. Example: choices 1920x1080, 1080x1080, 720x720 with bounds 4000x3000
     * keep all three, the squares are 1080x1080 and 720x720, and 720x720 is returned.
     */
    private Size chooseOptimalSize(Size[] choices, int maxWidth, int maxHeight) {
        List<Size> withinBounds = new ArrayList<>();
        List<Size> result = new ArrayList<>();
        for (Size size : choices) {
            if (size.getWidth() <= maxWidth
                    && size.getHeight() <= maxHeight)
                withinBounds.add(size);
        }
        // When nothing fits, the bounds themselves become the only candidate, a size that may not
        // be among the camera's outputs.
        if (withinBounds.isEmpty())
            withinBounds.add(new Size(maxWidth, maxHeight));

        for (Size size : withinBounds) {
            if (size.getHeight() == size.getWidth()) {
                result.add(size);
            }
        }
        return result.size() > 0 ?
                Collections.min(result, new SizeAreaComparator()) :
                withinBounds.get(0);
    }

    /**
     * `init` must have run first. A new background thread is started on every call, and the
     * listener is expected to call `openCamera` once the surface becomes available.
     */
    void openWhenReady(TextureView.SurfaceTextureListener surfaceTextureListener) throws Exception {
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * The device is closed before the thread is joined, so `closeCamera` still waits on the lock
     * while the background looper is alive.
     */
    void stopCamera() throws Exception {
        closeCamera();
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * `quitSafely` lets already queued messages finish and `join` waits for the thread to end; the
     * null check makes a second stop do nothing.
     */
    private void stopBackgroundThread() throws InterruptedException {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * `width` and `height` are the view's current size and feed only `configureTransform`; the
     * preview size is bounded by the sensor's active array instead.
     */
    void openCamera(int width, int height) throws Exception {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Waits at most 2.5 s for an earlier open or close to finish. The permit is released in
        // stateCallback, or here when opening fails before the device is asked for.
        if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
            throw new RuntimeException("Time out waiting to lock camera opening.");
        }
        try {
            String cameraId = chooseCameraId(cameraManager);
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (streamConfigurationMap == null) {
                throw new RuntimeException("Cannot get available preview/video sizes");
            }

            Rect activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (activeArraySize == null)
                throw new RuntimeException("Active array cannot be null.");
            previewSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), activeArraySize.width(), activeArraySize.height());
            // In landscape the view gets the preview's width:height ratio, and in portrait the two
            // are swapped so the view's shape follows the display orientation.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            else
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            configureTransform(width, height);
            // With a null handler the device callbacks arrive on the calling thread's looper; the
            // lock permit stays held until one of them runs.
            cameraManager.openCamera(cameraId, stateCallback, null);
        } catch (Exception e) {
            cameraOpenCloseLock.release();
            throw e;
        }
    }

    /**
     * Returns null when no camera reports the wanted facing, and a camera with no reported facing
     * is skipped.
     */
    private String chooseCameraId(CameraManager cameraManager) throws CameraAccessException {
        String[] cameras = cameraManager.getCameraIdList();
        // the first camera facing front when the front camera is wanted, facing back otherwise
        int facing = useFrontCamera.get() ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String camera : cameras) {
            Integer lensFacing = cameraManager.getCameraCharacteristics(camera).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == facing)
                return camera;
        }
        return null;
    }

    /**
     * The flag is flipped before stopping so the reopen in `openWhenReady` selects the other lens;
     * stopping also joins the old thread before a new one starts.
     */
    void switchCamera(TextureView.SurfaceTextureListener surfaceTextureListener) throws Exception {
        useFrontCamera.set(!useFrontCamera.get());
        stopCamera();
        openWhenReady(surfaceTextureListener);
    }

    /**
     * `acquire` has no timeout, so this blocks until a pending open has reached `stateCallback`.
     * It also releases the media recorder, and the permit is returned in `finally`.
     */
    private void closeCamera() throws InterruptedException {
        try {
            cameraOpenCloseLock.acquire();
            closePreviewSession();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Returns silently if the device is not open or the surface is missing. Any earlier session is
     * closed first, and the buffer is sized to `previewSize` so the camera output matches the
     * chosen size.
     */
    private void createPreviewSession() {
        if (null == cameraDevice || !textureView.isAvailable())
            return;
        try {
            closePreviewSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            assert texture != null;
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            previewRequestBuilder.addTarget(previewSurface);
            // The session has a single output, the view's surface; its callbacks run on
            // `backgroundHandler`.
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface)
                    , new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            // The session is stored before `startPreview`, which reads
                            // `captureSession`.
                            captureSession = cameraCaptureSession;
                            startPreview();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from `onConfigured`. It applies auto control mode and makes the preview request repeat
     * on `backgroundHandler` until the session closes; exceptions are only printed.
     */
    private void startPreview() {
        if (null == cameraDevice)
            return;
        try {
            setAutoControlMode(previewRequestBuilder);
            HandlerThread thread = new HandlerThread("CameraPreview");
            thread.start();
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAutoControlMode(CaptureRequest.Builder requestBuilder) {
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /**
     * Only when the display is rotated 90 or 270 degrees does it build a mapping. It maps the view
     * rectangle onto a centred rectangle with the texture's width and height swapped, scales by
     * the larger view-to-texture ratio, and rotates by `90 * (rotation - 2)`. With `ROTATION_90`
     * (1) that gives -90 degrees, and with `ROTATION_270` (3) it gives +90.
     */
    void configureTransform(int viewWidth, int viewHeight) {
        if (textureView == null || context == null)
            return;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager)
            return;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, textureView.getHeight(), textureView.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / textureView.getHeight(),
                    (float) viewWidth / textureView.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        // For rotations 0 and 180 the matrix is still identity, so any earlier transform is
        // cleared.
        textureView.setTransform(matrix);
    }

    /**
     * Nulling the field makes repeated calls a no-op and lets `startPreview`'s callers see there
     * is no session.
     */
    private void closePreviewSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Every path returns the permit taken in `openCamera`. `onOpened` stores the device and starts
     * session creation before releasing it, so a waiting `closeCamera` sees the device. The other
     * two paths close the device and clear the field through `Camera2Controller.this`, because the
     * parameter shadows it.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice current) {
            cameraDevice = current;
            createPreviewSession();
            cameraOpenCloseLock.release();
            if (null != textureView)
                configureTransform(textureView.getWidth(), textureView.getHeight());
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2Controller.this.cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2Controller.this.cameraDevice = null;
        }
    };

    /**
     * Must run before `openWhenReady`, since `openCamera` uses `context` and `textureView` without
     * null checks.
     */
    public void init(Context context, AutoFitTextureView textureView) {
        this.context = context;
        this.textureView = textureView;
    }

    /**
     * The references are cleared even when stopping throws, so `init` must be called again before
     * the next open.
     */
    void release() {
        try {
            stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.context = null;
            this.textureView = null;
        }
    }

    /**
     * Orders sizes by pixel area, used by `chooseOptimalSize` to pick the smallest square.
     */
    static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size s1, Size s2) {
            return compareArea(s1, s2);
        }

        public int compareArea(Size s1, Size s2) {
            // The products are taken in `long` so large sizes cannot overflow `int`, and `signum`
            // maps the difference to -1, 0 or 1. Example: 720x720 = 518400 against 1080x1080 =
            // 1166400 gives -1.
            return Long.signum((long) s1.getWidth() * s1.getHeight() - (long) s2.getWidth() * s2.getHeight());
        }
    }

    private static final class InstanceHolder {
        private static final Camera2Controller INSTANCE = new Camera2Controller();
    }
}
