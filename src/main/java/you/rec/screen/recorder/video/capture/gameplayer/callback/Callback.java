/*
 * Lets an implementer receive a presenter object typed as a CallbackData subtype.
 */
package you.rec.screen.recorder.video.capture.gameplayer.callback;

public interface Callback<T extends CallbackData> {
    void setPresenter(T data);
}
