/*
 * Records through RecordManager end to end on the JVM. prepare asks for capture consent through
 * PermissionRequestActivity and emits a RecordEncoder once consent arrives and an AVC encoder
 * exists; the test then feeds frames into the encoder and reads the muxed file back. SurfaceCodec
 * links each codec to the input surface it creates, and Projection notes whose surface the virtual
 * display received, so draw can hand bytes to that codec as screen frames. The second test covers
 * a cancelled consent and a missing encoder.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionRequestActivity;
import you.rec.screen.recorder.video.capture.gameplayer.record.encoder.RecordEncoder;
import you.rec.screen.recorder.video.capture.gameplayer.util.NoPermissionsException;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

/**
 * The MediaCodec recording path as a caller of RecordManager drives it. Robolectric's codec, codec
 * list and muxer shadows stand in for the device; the two shadows below stand in for the parts it
 * lacks: the encoder's input surface (a frame drawn on the screen reaches the codec as an input
 * buffer) and the projection's virtual display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordManagerTest.SurfaceCodec.class, RecordManagerTest.Projection.class})
public class RecordManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Output path handed to prepare; the first test reads its bytes back.
    private final File file = new File(app.getCacheDir(), "record.mp4");

    @Test
    public void recordsTheScreenIntoTheFileUntilStopped() throws Exception {
        // Without this the codec list has no AVC encoder and prepare fails with Not support, as
        // the second test shows.
        addAvcEncoder();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // test() subscribes at once; the encoder is only emitted after the consent answer below.
        TestObserver<RecordEncoder> prepared = RecordManager.getInstance().prepare(app, file).test();
        Bundle grant = new Bundle();
        // The consent result carries a bare Binder as the projection token; the shadowed
        // MediaProjection constructor does nothing with it.
        grant.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        answerConsent(Activity.RESULT_OK, new Intent().putExtras(grant));
        RecordEncoder encoder = prepared.assertValueCount(1).values().get(0);

        List<Long> progress = new ArrayList<>();
        List<Throwable> finished = new ArrayList<>();
        // The listener is attached after start; nothing is reported before the first frame drawn
        // below, so no callback is lost.
        encoder.start();
        encoder.setRecordListener(new RecordEncoder.RecordListener() {
            @Override
            public void onFinished(Throwable e) {
                finished.add(e);
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onProgress(long timeUs) {
                progress.add(timeUs);
            }
        });
        // Waits up to 500 × 10 ms = 5 s for the recorder to create its virtual display, which sets
        // Projection.screen.
        for (int i = 0; i < 500 && Projection.screen == null; i++) {
            Thread.sleep(10);
        }
        // Frames at 7.0 s and 7.5 s are reported as progress 0 and 500000 µs: progress counts from
        // the first frame, 7_500_000 − 7_000_000 = 500_000.
        SurfaceCodec.draw(Projection.screen, 7_000_000, "frame1", 0);
        SurfaceCodec.draw(Projection.screen, 7_500_000, "frame2", 0);
        encoder.stop();
        // Waits up to 5 s for onFinished, idling the main looper between sleeps so callbacks
        // posted there can run.
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(0L, 500_000L), progress);
        assertEquals(1, finished.size());
        assertNull(finished.get(0));
        // The file is expected to hold exactly the two frames' ASCII text, with nothing from the
        // empty end-of-stream buffer.
        assertEquals("frame1frame2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void reportsARefusedConsentOrNoEncoder() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the stored projection intent forces prepare to ask for consent again.
        RecordConfig.getInstance().setProjectionIntent(null);
        addAvcEncoder();
        TestObserver<RecordEncoder> refused = RecordManager.getInstance().prepare(app, file).test();
        answerConsent(Activity.RESULT_CANCELED, null);
        refused.assertError(NoPermissionsException.class);

        // With the codec list reset there is no AVC encoder, and prepare fails with Not support
        // without any consent being answered.
        ShadowMediaCodecList.reset();
        RecordManager.getInstance().prepare(app, file).test().assertErrorMessage("Not support");
    }

    private static void addAvcEncoder() {
        // A 320x480 AVC encoder taking surface input, with no profile levels.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
    }

    /** The user answers the system's consent dialog that PermissionRequestActivity opened. */
    private void answerConsent(int resultCode, Intent consent) {
        // Builds the activity from the intent prepare started, takes the request it made with
        // startActivityForResult and returns resultCode and data to it.
        Activity activity = Robolectric.buildActivity(PermissionRequestActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(dialog.intent, resultCode, consent);
    }

    /** The codec's input surface: what the screen shows reaches the codec as input buffers. */
    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;

        @Implementation
        public Surface createInputSurface() {
            // Registers the surface under this codec so createVirtualDisplay can tell which codec
            // the display feeds.
            Surface surface = new Surface();
            Projection.codecs.put(surface, codec);
            return surface;
        }

        @Implementation
        public void signalEndOfInputStream() {
            // An empty buffer flagged end of stream stands for the surface's end signal, so the
            // encoder can drain and finish.
            draw(codec, 0, "", MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        static void draw(MediaCodec codec, long timeUs, String frame, int flags) {
            // A timeout of -1 waits until an input buffer is free; the length is the character
            // count, which equals the ASCII byte count.
            int index = codec.dequeueInputBuffer(-1);
            codec.getInputBuffer(index).put(frame.getBytes(StandardCharsets.US_ASCII));
            codec.queueInputBuffer(index, 0, frame.length(), timeUs, flags);
        }
    }

    /** The projection's virtual display shows the screen on the surface it is given. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Written when an encoder creates its surface and read in createVirtualDisplay, possibly
         * on different threads.
         */
        static final Map<Surface, MediaCodec> codecs = new ConcurrentHashMap<>();
        /**
         * volatile so the test thread polling for it sees the assignment.
         */
        static volatile MediaCodec screen;

        /**
         * Doing nothing here means no real IMediaProjection is needed.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
        }

        @Implementation
        public VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                   Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Stays null for a surface that createInputSurface did not make; the VirtualDisplay is
            // built with null manager, display and callback, keeping only the surface.
            screen = codecs.get(surface);
            return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                    ClassParameter.from(DisplayManagerGlobal.class, null), ClassParameter.from(Display.class, null),
                    ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
        }

        @Implementation
        public void stop() {
        }
    }
}
