/*
 * Mutable pair of a text label and an enabled flag with plain accessors; the label is null and the
 * flag false until set.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model;

public class ConfigHolder {
    private String label;
    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
