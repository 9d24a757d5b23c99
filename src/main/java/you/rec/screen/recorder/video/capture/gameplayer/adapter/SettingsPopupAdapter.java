/*
 * Binds each popup option row from a ConfigHolder: the label goes into the title, and the check
 * mark shows only while the option is enabled.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConfigHolder;

public class SettingsPopupAdapter extends BaseQuickAdapter<ConfigHolder, BaseViewHolder> {

    public SettingsPopupAdapter(@Nullable List<ConfigHolder> data) {
        super(R.layout.simple_settings_pop_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfigHolder item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, ConfigHolder configHolder) {
        helper.setText(R.id.tv_settings_title, configHolder.getLabel());
        // setVisible switches between visible and invisible, so the check mark keeps its space in
        // the layout.
        helper.setVisible(R.id.iv_settings_checked, configHolder.getEnabled());
    }
}
