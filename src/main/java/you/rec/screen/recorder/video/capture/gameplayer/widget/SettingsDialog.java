/*
 * Presents a titled, single-choice list of text labels in an AlertDialog without a system title.
 * The constructor inflates the list layout, wires an empty adapter and sets the view. setItems
 * replaces the rows with one ConfigHolder per string, select marks one row, and every item click
 * runs the caller's listener and then dismisses.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.adapter.SettingsPopupAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.model.ConfigHolder;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;

public class SettingsDialog extends AlertDialog {

    private static final float WIDTH_RATIO = 0.78f;
    private RecyclerView recyclerView;
    private SettingsPopupAdapter adapter;
    private TextView titleView;

    public SettingsDialog(Context context, ViewGroup root) {
        super(context);
        // Window features must be requested before content is set, so this comes before createView
        // and setView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = createView(context, root);
        applyWidth(contentView);
    }

    private void applyWidth(View contentView) {
        Point point = MediaUtils.getScreenSize(contentView.getContext());
        int width = (int) (point.x * WIDTH_RATIO);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Layout params exist only when a non-null root was given at inflation; with a null root
        // the width is left to the dialog. A 1080-pixel screen gives 842.
        if (lp != null) {
            lp.width = width;
        }
        this.setView(contentView);
    }

    private View createView(Context context, ViewGroup root) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.simple_pop, root, false);
        recyclerView = contentView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<ConfigHolder> defaultData = new ArrayList<>();
        // Starts empty, so select and getItemText work before setItems: no rows are marked and the
        // text is an empty string.
        adapter = new SettingsPopupAdapter(defaultData);
        recyclerView.setAdapter(adapter);
        titleView = contentView.findViewById(R.id.tv_title);
        return contentView;
    }

    public void setItems(List<String> data) {
        // No scheduler is set, so the mapping and applyItems run on the calling thread before
        // setItems returns.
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
            // Only row i ends up enabled: three rows and select(1) give false, true, false, and an
            // out-of-range i clears them all.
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
            // Runs after every click, after the caller's listener, which may be null.
            dismiss();
        });
    }

    public String getItemText(int position) {
        ConfigHolder item = adapter.getItem(position);
        // An empty string comes back when the adapter yields no item for the position.
        return item != null ? item.getLabel() : "";
    }
}
