package you.rec.screen.recorder.video.capture.gameplayer.model;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * List entry that binds its own data into a view holder and takes its view type from
 * MultiItemEntity.
 */
public interface ConvertibleItem extends MultiItemEntity {

    /**
     * writes content into BaseViewHolder
     * @param holder BaseViewHolder instance
     */
    void convert(BaseViewHolder holder);

}
