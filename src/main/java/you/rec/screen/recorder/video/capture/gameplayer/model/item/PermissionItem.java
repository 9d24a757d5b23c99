package you.rec.screen.recorder.video.capture.gameplayer.model.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;

/**
 * Settings row type 1: a permission that is not granted yet, with a line that tells what tapping
 * it does. It is the first row when shown, so SettingsAdapter gives its card a top margin.
 * SettingsActivity shows it for the microphone permission.
 */
public class PermissionItem implements ConvertibleItem {

    private final String title;
    private final String desc;

    public PermissionItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        holder.setText(R.id.tv_title, title);
        holder.setText(R.id.tv_desc, desc);
    }
}
