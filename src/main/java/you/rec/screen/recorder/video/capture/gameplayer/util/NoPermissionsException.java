/*
 * Unchecked exception whose message names the denied permission; RecordSession raises it when a
 * runtime permission is refused.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

public class NoPermissionsException extends RuntimeException {

    private String permission;

    public NoPermissionsException(String permission) {
        super("Can't get the permission " + permission);
    }
}
