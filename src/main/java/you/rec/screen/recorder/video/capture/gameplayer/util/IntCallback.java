/*
 * A single-method callback that hands back one int result.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

public interface IntCallback
{
    void onResult(final int value);
}
