/*
 * Prepares one RecordEncoder for screen capture from a MediaProjection and the first AVC encoder
 * found. prepare reads the screen size and density once, asks for WRITE_EXTERNAL_STORAGE, then
 * zips a projection grant with an encoder config and builds the recorder from both. The
 * process-wide instance keeps the last recorder for getRecorder, and it shares the projection
 * intent and the MediaProjection through RecordConfig.
 */
package you.rec.screen.recorder.video.capture.gameplayer.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import io.reactivex.Observable;

import java.io.File;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.record.encoder.EncoderConfig;
import you.rec.screen.recorder.video.capture.gameplayer.record.encoder.EncoderInfoProvider;
import you.rec.screen.recorder.video.capture.gameplayer.record.encoder.RecordEncoder;
import you.rec.screen.recorder.video.capture.gameplayer.util.PermissionChecker;
import you.rec.screen.recorder.video.capture.gameplayer.util.RecordConfig;

public class RecordManager {
    /**
     * Null until the first prepare succeeds; each later prepare replaces it.
     */
    private RecordEncoder recorder;

    private MediaProjectionManager projectionManager;

    /**
     * Filled by initDisplay. createEncoderConfig reads width and height, so it has to run after
     * initDisplay, and prepare keeps that order.
     */
    private int width, height, densityDpi;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initDisplay(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        width = screenSize.x;
        height = screenSize.y;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private Observable<Intent> requestProjectionIntent(Context context) {
        // A projection intent kept from an earlier grant is used once.
        // RecordConfig.releaseProjection is called and the intent is emitted without prompting the
        // user again.
        Intent intent = RecordConfig.getInstance().getProjectionIntent();
        if (intent != null) {
            RecordConfig.getInstance().releaseProjection();
            return Observable.just(intent);
        }
        // Otherwise the screen-capture request is shown, and the result Intent is stored in
        // RecordConfig so the next prepare can skip the prompt. An onError from the delegate, or a
        // result that is not an Intent, ends the stream with an error.
        return Observable.create(emitter -> PermissionDelegate
                .requestScreenCapture(context, new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj instanceof Intent) {
                            Intent intent = (Intent) obj;
                            RecordConfig.getInstance().setProjectionIntent(intent);
                            emitter.onNext(intent);
                            emitter.onComplete();
                        } else
                            emitter.onError(new ClassCastException("Obj can't cast Intent"));
                    }

                    @Override
                    public void onError(Throwable t) {
                        emitter.onError(t);
                    }
                }));
    }

    private Observable<EncoderConfig> createEncoderConfig() {
        // Takes the first encoder reported for video/avc. A null or empty array ends the stream
        // with a "Not support" error, which zip passes on to the subscriber of prepare.
        return Observable.just(EncoderInfoProvider.findEncoders("video/avc"))
                .flatMap(encoders -> encoders != null && encoders.length > 0
                        ? Observable.just(encoders[0])
                        : Observable.error(new Throwable("Not support")))
                .map(info -> {
                    return new EncoderConfig(width, height, 12000 * 1000, 60, 1,
                            info.getName(), "video/avc", null);
                });
    }

    private RecordEncoder buildRecorder(EncoderConfig encoderConfig, Intent projectIntent, File endFile) {
        //Create Media Projection
        MediaProjection mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectIntent);
        // Each call replaces the recorder field and also stores the new MediaProjection in
        // RecordConfig, so both refer to the most recent prepare.
        recorder = new RecordEncoder(encoderConfig, null, densityDpi, mediaProjection, endFile.getAbsolutePath());
        RecordConfig.getInstance().setMediaProjection(mediaProjection);
        return recorder;
    }

    public Observable<RecordEncoder> prepare(Context context, File endFile) {
        // projectionManager doubles as the initialized flag: display metrics are read on the first
        // prepare and reused by every later one.
        if (projectionManager == null) {
            initDisplay(context);
        }
        // The emitted permission value is not inspected; any emission triggers both requests. zip
        // builds the recorder only once both the projection intent and the encoder config have
        // arrived.
        return PermissionChecker
                .requestNamedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .flatMap(granted -> Observable.zip(
                        requestProjectionIntent(context),
                        createEncoderConfig(),
                        (projectIntent, encoderConfig) -> buildRecorder(encoderConfig, projectIntent, endFile)
                ));
    }

    public RecordEncoder getRecorder() {
        return recorder;
    }

    /**
     * Instance holder for singleton
     */
    private static final class InstanceHolder {
        private static final RecordManager INSTANCE = new RecordManager();
    }
}
