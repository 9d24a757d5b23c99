package you.rec.screen.recorder.video.capture.gameplayer.model.item;

import com.chad.library.adapter.base.BaseViewHolder;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;

/**
 * A row of the settings list.
 */
public class MenuItem2 implements ConvertibleItem {

    @Override
    public int getItemType() {
        throw new UnsupportedOperationException("not yet: issue 12");
    }

    @Override
    public void convert(BaseViewHolder holder) {
        throw new UnsupportedOperationException("not yet: issue 12");
    }
}
