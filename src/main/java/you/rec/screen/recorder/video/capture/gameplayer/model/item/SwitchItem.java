package you.rec.screen.recorder.video.capture.gameplayer.model.item;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.model.ConvertibleItem;

/**
 * Settings row type 4: a setting turned on or off with a switch; each change goes to the listener.
 */
public class SwitchItem implements ConvertibleItem {

    private final String title;
    private boolean checked;
    private final CompoundButton.OnCheckedChangeListener listener;

    public SwitchItem(String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.title = title;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        holder.setText(R.id.tv_title, title);
        CompoundButton button = holder.getView(R.id.sw_switch);
        // A recycled holder still carries the last row's listener: drop it before setting the state.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener((view, isChecked) -> {
            checked = isChecked;
            listener.onCheckedChanged(view, isChecked);
        });
    }
}
