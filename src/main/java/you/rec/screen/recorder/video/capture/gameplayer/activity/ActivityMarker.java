package you.rec.screen.recorder.video.capture.gameplayer.activity;

/**
 * Marker interface for activities.
 */
public interface ActivityMarker {
}
