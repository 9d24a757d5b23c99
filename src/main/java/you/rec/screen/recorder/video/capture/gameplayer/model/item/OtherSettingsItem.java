package you.rec.screen.recorder.video.capture.gameplayer.model.item;

/**
 * Settings row type 5: another setting or a link, shown like a recording setting in its own layout;
 * the value may be empty.
 */
public class OtherSettingsItem extends VideoSettingsItem {

    public OtherSettingsItem(String title, String value) {
        super(title, value);
    }

    @Override
    public int getItemType() {
        return 5;
    }
}
