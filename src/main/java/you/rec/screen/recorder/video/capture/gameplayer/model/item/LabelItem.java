/*
 * Shows a section label as a settings row of item type 2.
 */
package you.rec.screen.recorder.video.capture.gameplayer.model.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;

/**
 * Settings row type 2: the label of a section.
 */
public class LabelItem implements ConvertibleItem {

    private final String label;

    public LabelItem(String label) {
        this.label = label;
    }

    @Override
    public int getItemType() {
        // The adapter uses this number to pick the row layout that holds R.id.tv_label.
        return 2;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        holder.setText(R.id.tv_label, label);
    }
}
