/*
 * Shadows and helpers shared by recording tests, switched per test through static state. setUp
 * must run before a test and tearDown after it: setUp reinstalls the Rx scheduler hooks and clears
 * the flags and the cached consent, and tearDown cancels the singleton recorder and removes the
 * hooks. A test grants or answers permissions with allowedBefore, grant and answer, then moves
 * time with idle or countDown, which advance the main looper and the Rx clock together so timers
 * and posted UI work stay in step.
 */
package you.rec.screen.recorder.video.capture.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.AudioRecord;
import android.media.Image;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import com.daltedex.business.bbase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;

import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

/**
 * Test stand-ins for the device parts Robolectric lacks (screen-capture consent redeemed into a
 * projection whose virtual display mirrors a frame, the recorder's output file, a microphone that
 * records only with RECORD_AUDIO granted), and the user's answers to the permission screens.
 */
public class RecordDevice {
    /** The recorder reads the clock that the tests advance. */
    public static final String CLOCK = "you.rec.screen.recorder.video.capture.gameplayer.record.recorder";
    /**
     * When true, MicShadow refuses to start even with RECORD_AUDIO granted; setUp resets it.
     */
    public static boolean micBroken;
    /**
     * When true, a virtual display is created without drawing into its surface; setUp resets it.
     */
    public static boolean noFrame;
    /**
     * Installed as the computation scheduler in setUp, so Rx timers fire only when idle advances
     * it.
     */
    public static final TestScheduler clock = new TestScheduler();

    @Implements(MediaProjectionManager.class)
    public static class ProjectionManagerShadow {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // A projection only for RESULT_OK with non-null data; a cancelled consent
            // (RESULT_CANCELED, null) yields null.
            return resultCode == Activity.RESULT_OK && data != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class ProjectionShadow {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Paints a single blue fill into the given surface once, at creation, so a consumer of
            // that surface receives one posted frame; nothing is drawn for a null surface or when
            // noFrame is set.
            if (surface != null && !noFrame) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLUE);
                surface.unlockCanvasAndPost(canvas);
            }
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        @Implementation
        protected void stop() {
        }
    }

    /** The mirrored frame as the device hands it to an ImageReader: one RGBA plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class FrameShadow extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = getWidth();
            // A new direct buffer on each call, four bytes per pixel: a 720 by 1280 image gives
            // 3,686,400 bytes, and each row is packed with no padding, 2880 bytes at width 720.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * getHeight() * 4);
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }

    @Implements(MediaRecorder.class)
    public static class RecorderShadow extends ShadowMediaRecorder {
        /**
         * Encoder set on the recorder, read when it stops so tests can check it after the
         * recording ends.
         */
        public static int audioEncoder;
        public static RecorderShadow started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = this;
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            audioEncoder = getAudioEncoder();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // Leaves a 16-byte file at the output path so code after stop finds a non-empty
                // file; an IOException is rethrown unchecked because stop declares none.
                out.write(new byte[16]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(AudioRecord.class)
    public static class MicShadow {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A fixed positive size, so buffer sizing never gets an error code.
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Reads the live permission state, so a grant made mid-test changes the outcome; 0
            // starts the microphone, -1 reports failure.
            boolean granted = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            return granted && !micBroken ? 0 : -1;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Overlay allowed, io work in line, Rx timers on the test clock, no consent cached yet. */
    public static void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // Io work runs at once on the calling thread, so its results exist when the call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RecordConfig.getInstance().setProjectionIntent(null);
        micBroken = false;
        noFrame = false;
    }

    public static void tearDown() {
        // Cancels any recording left running while the test schedulers are still installed, then
        // restores the audio default a test may have turned off.
        ScreenRecorder.getInstance().cancel();
        RecordConfig.getInstance().setWithAudio(true);
        RxJavaPlugins.reset();
    }

    /** The user's earlier answers: policy agreed, storage and microphone allowed, screen capture consented. */
    public static void allowedBefore() {
        bbase.gdprV2().agreePolicy();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Any non-null intent counts as consent here, since ProjectionManagerShadow only tests the
        // data for null alongside RESULT_OK.
        RecordConfig.getInstance().setProjectionIntent(new Intent());
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Runs main-looper tasks due within ms, advances the Rx clock by the same ms, then drains the
     * main looper again so work the timers posted back runs in the same call; idle(100) moves both
     * clocks by 100 ms.
     */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        clock.advanceTimeBy(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** The screen PermissionDelegate opened, answered as the user would. */
    public static void answer(boolean allow) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails unless the next started activity is the PermissionDelegate screen.
        assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // KEY_TYPE picks the branch; a missing type reads as -1 and is handled as a runtime
        // permission request.
        if (intent.getIntExtra(PermissionDelegate.KEY_TYPE, -1) == PermissionDelegate.TYPE_SCREEN_CAPTURE) {
            ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
            // The consent screen is taken from the activity's for-result list; the next entry of
            // the app's started list is also popped so a later getNextStartedActivity does not
            // return it.
            shadowOf(app()).getNextStartedActivity();
            // RESULT_OK with an empty Intent or RESULT_CANCELED with null, the two cases
            // ProjectionManagerShadow tells apart.
            shadow.receiveResult(consent.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    allow ? new Intent() : null);
        } else {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (allow) {
                // Granted before the result arrives, so a permission check made in response sees
                // the new state.
                grant(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        // Lets work the callback posted finish before the test continues.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the recorder's countdown out, up to the recording's start. */
    public static void countDown() {
        // At most 100 steps of 100 ms, ten seconds of test time, stopping as soon as recording
        // starts; it returns without failing if recording never starts.
        for (int i = 0; i < 100 && !ScreenRecorder.getInstance().isRecording(); i++) {
            idle(100);
        }
    }
}
