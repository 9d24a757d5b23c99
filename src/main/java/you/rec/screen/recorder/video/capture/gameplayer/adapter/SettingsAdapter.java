/*
 * Settings list adapter. It declares five row types, each with its own layout, and lets each item
 * bind its own row. It also adds a top margin when the first row is a permission item.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;
import you.rec.screen.recorder.video.capture.gameplayer.model.item.PermissionItem;

public class SettingsAdapter extends CommonSimpleAdapter<ConvertibleItem> {

    public SettingsAdapter(@Nullable List<ConvertibleItem> data) {
        super(data);
    }

    @Override
    @NonNull
    protected List<ItemType> getItemTypes() {
        // Each number is an item type matched against the items' types; the resource is the layout
        // inflated for it.
        return new ArrayList<>(
                Arrays.asList(new ItemType(1, R.layout.simple_permision_item),
                        new ItemType(2, R.layout.simple_label_item),
                        new ItemType(4, R.layout.simple_settings_switch_item),
                        new ItemType(3, R.layout.simple_video_settings_item),
                        new ItemType(5, R.layout.simple_video_other_settings_item)));
    }

    @Override
    protected void convertItem(BaseViewHolder helper, ConvertibleItem item) {
        // The item's own binding runs first, and the margin change is applied afterwards.
        super.convertItem(helper, item);

        // indexOf matches by equals, and the first match wins. Only the row at position 0 gets the
        // extra 8 dp top margin, and only when that row is a PermissionItem.
        int indexOf = getData().indexOf(item);
        if (indexOf == 0 && item instanceof PermissionItem) {
            View contentHolder = helper.getView(R.id.cv_content);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentHolder.getLayoutParams();
            // The margin is written straight into the view's existing LayoutParams, and dp2px
            // converts 8 dp to pixels using the application instance.
            params.topMargin = DensityUtil.dp2px(SRApp.getInstance(), 8.0F);
        }
    }
}
