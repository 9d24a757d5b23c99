/*
 * Lists recorded videos as rows with thumbnail, name, size and duration, and supports a select
 * mode in which rows show a check state and a mask. The mode is a single field changed through
 * setMode, which rebinds every row. The selected state is stored on each MediaInfo, so selectAll,
 * clearSelection and getCheckedVideos all walk the adapter's data list. The two guide file names
 * show string-resource titles on two lines and hide their size and share icon.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.SRApp;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;

public class VideoAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode{ }

    /**
     * Holds MODE_NORMAL or MODE_SELECT and starts at 0, which is MODE_NORMAL.
     */
    private int mode;

    public VideoAdapter(@Nullable List<MediaInfo> data) {
        super(R.layout.video_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaInfo item) {
       convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, MediaInfo item) {
        ImageView imageView = helper.getView(R.id.iv_shot);
        Bitmap thumbnail = item.getThumbnail();
        // The stored thumbnail is shown first; when the file exists, Glide then loads from the
        // file into the same view.
        imageView.setImageBitmap(thumbnail);

        File targetFile = item.getFile();
        if (targetFile != null && targetFile.exists()) {
            Context context = imageView.getContext();
            Glide.with(context)
                    .load(Uri.fromFile(targetFile))
                    .centerCrop()
                    .into(imageView);
        }

        String fileName = item.getFileName();
        boolean isGuideFile = isGuideFile(fileName);

        String name;
        if (isGuideFile) {
            name = guideTitle(fileName);
        } else {
            name = stripExtension(fileName);
        }
        helper.setText(R.id.tv_name, name);
        String size;
        // A row without a file shows the size for 0 bytes.
        if (targetFile == null) {
            size = formatSize(0);
        } else {
            size = formatSize(targetFile.length());
        }
        helper.setText(R.id.tv_size, size);
        helper.setText(R.id.tv_duration, formatDuration(item.getDurationSeconds()));
        // Registers the share icon with the adapter's child-click callback.
        helper.addOnClickListener(R.id.iv_video_shared);
        // select mode
        if (isSelectMode()) {
            helper.setImageResource(R.id.iv_video_checked, item.isSelected() ? R.drawable.ic_rec_video_selected: R.drawable.ic_rec_video_default);
            helper.setVisible(R.id.mask, item.isSelected());
        } else {
            helper.setImageDrawable(R.id.iv_video_checked, null);
            helper.setVisible(R.id.mask, false);
        }

        // hide shared icon if it is guide file
        helper.setGone(R.id.iv_video_shared, !isGuideFile);
        // hide file size if it is guide file
        helper.setGone(R.id.tv_size, !isGuideFile);
        // show two title line if it is guide file
        TextView tvTitle = helper.getView(R.id.tv_name);
        tvTitle.setSingleLine(!isGuideFile);
    }

    private String stripExtension(String name) {
        String promptName;
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            promptName = name.substring(0, name.lastIndexOf("."));
        } else {
            promptName = name;
        }
        return promptName;
    }

    /**
     * Each item is found by equals and removed at its current index, so the indices are recomputed
     * after every removal.
     */
    public void removeVideos(MediaInfo... items){
        for (MediaInfo item: items) {
            remove(getData().indexOf(item));
        }
    }

    /**
     * Uses the largest of G, M or K whose value, rounded to two decimals, reaches 1, with trailing
     * zeros dropped: 1,572,864 bytes gives 1.50 M, shown as 1.5M. Below 1 K the byte count is
     * shown with no unit. Since the rounding happens before the check, 1019 bytes (0.995 K rounded
     * to 1.00) already shows as 1K.
     */
    private String formatSize(long bytes) {
        BigDecimal g = new BigDecimal(bytes)
                .divide(new BigDecimal(1024 * 1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal m = new BigDecimal(bytes)
                .divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
        BigDecimal k = new BigDecimal(bytes)
                .divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP);
        String size;
        if (g.doubleValue() >= 1) {
            size = g.stripTrailingZeros().toPlainString() + "G";
        } else if (m.doubleValue() >= 1) {
            size = m.stripTrailingZeros().toPlainString() + "M";
        } else if (k.doubleValue() >= 1) {
            size = k.stripTrailingZeros().toPlainString() + "K";
        } else {
            BigDecimal b = new BigDecimal(bytes)
                   .setScale(3, BigDecimal.ROUND_HALF_UP);
            size = b.stripTrailingZeros().toPlainString();
        }

        return size;
    }

    public void clearSelection() {
        final List<MediaInfo> list = getData();
        // The empty subscribe is what runs the map; without it deselect would never be called.
        // setMode then rebinds all rows.
        Observable.fromIterable(list)
                .map(MediaInfo::deselect)
                .subscribe();
        setMode(MODE_NORMAL);
    }

    public List<MediaInfo> getCheckedVideos() {
        // blockingGet does not wait here, because fromIterable emits synchronously on the calling
        // thread.
        return Observable.fromIterable(this.getData())
                .filter(MediaInfo::isSelected)
                .toList()
                .blockingGet();
    }

    public void selectAll() {
        // Marks every item selected and refreshes all rows in onSuccess. The mode is left
        // unchanged, so the checks appear only when select mode is already on.
        Observable.fromIterable(this.getData())
                .map(mediaInfo ->{
                    mediaInfo.setSelected(true);
                    return mediaInfo;
                })
                .toList()
                .subscribe(new SingleObserver<List<MediaInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<MediaInfo> value) {
                        notifyChanged(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void notifyChanged(List<MediaInfo> toList) {
                        VideoAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    private String formatDuration(long seconds) {
        // Minutes are not capped at 59: 3725 seconds gives 62 minutes and 5 seconds, shown as
        // 62:05.
        int minute = (int) (seconds / 60);
        int second = (int) (seconds - minute * 60);
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return mode == MODE_SELECT;
    }

    private boolean isGuideFile(String fileName) {
        return "guide_usages2.mp4".equals(fileName)
                || "guide_usages1.mp4".equals(fileName);
    }

    /**
     * Returns null for any other name; it is called only after isGuideFile has matched.
     */
    private String guideTitle(String fileName) {
        if ("guide_usages2.mp4".equals(fileName)) {
            return SRApp.getInstance().getString(R.string.str_app_guides);
        } else if ("guide_usages1.mp4".equals(fileName)) {
            return SRApp.getInstance().getString(R.string.str_app_float_guides);
        }
        return null;
    }
}
