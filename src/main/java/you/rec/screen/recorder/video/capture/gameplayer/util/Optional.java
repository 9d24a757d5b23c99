/*
 * Minimal holder for a value that may be null; hasValue reports whether it is non-null, and get
 * returns it as stored.
 */
package you.rec.screen.recorder.video.capture.gameplayer.util;

public class Optional<T> {

    private T value;

    public Optional(T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }

    public boolean hasValue() {
        return this.value != null;
    }
}
