package you.rec.screen.recorder.video.capture.gameplayer.event;

/**
 * EventBus event: a screenshot was saved; the screenshot list reloads.
 */
public class EmptyModel {
}
