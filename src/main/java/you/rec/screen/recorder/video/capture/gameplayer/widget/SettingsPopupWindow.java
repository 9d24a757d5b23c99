/*
 * Presents a titled, single-choice list of text labels in a focusable PopupWindow with a white
 * background and 20dp elevation. The constructor inflates the list layout with an empty adapter
 * and sizes the popup. setItems swaps in one ConfigHolder per string, select marks one row, and
 * getItemText reads a label back by position. Every item click runs the caller's listener and then
 * dismisses the popup.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.adapter.SettingsPopupAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.model.ConfigHolder;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;

public class SettingsPopupWindow extends PopupWindow {

    /**
     * Fraction of the screen width given to the popup.
     */
    private static final float WIDTH_RATIO = 0.78f;
    private RecyclerView recyclerView;
    private SettingsPopupAdapter adapter;
    private TextView titleView;

    public SettingsPopupWindow(Context context, ViewGroup root) {
        super(context);
        View contentView = createView(context, root);
        setup(contentView);
    }

    private void setup(View view) {
        // The width is set on the popup itself, so it does not depend on the root passed in.
        // Example: a 1080-pixel screen gives (int)(1080 * 0.78) = 842 pixels.
        setWidth((int) (MediaUtils.getScreenSize(view.getContext()).x * WIDTH_RATIO));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Together with the background drawable, a touch outside the popup dismisses it.
        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setElevation(DensityUtil.dp2px(view.getContext(), 20));
        setFocusable(true);
    }

    private View createView(Context context, ViewGroup root) {
        // The root only supplies layout params; the content is not added to it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.simple_pop, root, false);
        recyclerView = contentView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<ConfigHolder> defaultData = new ArrayList<>();
        // Starts empty, so select and getItemText are usable before setItems, marking nothing and
        // returning an empty string.
        adapter = new SettingsPopupAdapter(defaultData);
        recyclerView.setAdapter(adapter);
        titleView = contentView.findViewById(R.id.tv_title);
        return contentView;
    }

    public void setItems(List<String> data) {
        // With no scheduler, mapping and applyItems run synchronously on the calling thread,
        // replacing the whole list.
        Observable.fromIterable(data)
                .map(s -> {
                    ConfigHolder holder = new ConfigHolder();
                    holder.setLabel(s);
                    return holder;
                })
                .toList()
                .subscribe(new SingleObserver<List<ConfigHolder>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<ConfigHolder> t) {
                        applyItems(t);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void applyItems(List<ConfigHolder> items) {
        adapter.setNewData(items);
    }

    public void select(int i) {
        List<ConfigHolder> data = adapter.getData();
        for (int k = 0; k < data.size(); k++) {
            ConfigHolder holder = data.get(k);
            // Exactly one row stays enabled when i is in range: five rows and select(4) enable
            // only the last; any other i disables all.
            holder.setEnabled(k == i);
        }
        adapter.notifyDataSetChanged();
    }

    public void showTitle(String label) {
        titleView.setText(label);
    }

    public void setItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener((adapter1, view, i) -> {
            if (listener != null) {
                listener.onItemClick(adapter1, view, i);
            }
            // The popup closes after each click, whether or not a listener was given.
            dismiss();
        });
    }

    public String getItemText(int position) {
        ConfigHolder item = adapter.getItem(position);
        // Positions with no adapter item give an empty string instead of null.
        return item != null ? item.getLabel() : "";
    }
}
