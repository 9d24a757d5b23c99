/*
 * A settings list row that keeps a fixed title and value and, when the adapter binds it, writes
 * them into the row's tv_title and tv_value views; it reports item type 3.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;

/**
 * Settings row type 3: a recording setting with its current value; tapping it opens the picker.
 */
public class VideoSettingsItem implements ConvertibleItem {

    private final String title;
    private final String value;

    public VideoSettingsItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        holder.setText(R.id.tv_title, title);
        holder.setText(R.id.tv_value, value);
    }
}
