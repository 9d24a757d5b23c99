package you.rec.screen.recorder.video.capture.gameplayer.callback;

/**
 * Marker for data passed to a {@link Callback}.
 */
public interface CallbackData {
}
