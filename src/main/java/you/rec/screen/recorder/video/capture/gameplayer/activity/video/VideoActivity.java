/*
 * Shows the home screen: a list of recordings, recording controls and a two-tab pager of
 * screenshots and videos. VideoListPresenter drives it through the VideoContract.VideoView methods
 * implemented here. onCreate sets up the views and adapter before the presenter is created,
 * because those view methods use them. Lifecycle calls and new intents are forwarded to the
 * presenter. A long press switches the list into select mode for deleting several recordings; the
 * back button or a finished delete switches it back.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.business.bbase;
import com.daltedex.tark.privacy.PrivacyPolicyInterface;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.PermissionDelegate;
import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.guide.GuideActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.settings.SettingsActivity;
import you.rec.screen.recorder.video.capture.gameplayer.adapter.TabPagerAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.adapter.VideoAdapter;
import you.rec.screen.recorder.video.capture.gameplayer.floatball.FloatBallManager;
import you.rec.screen.recorder.video.capture.gameplayer.fragment.ShotFragment;
import you.rec.screen.recorder.video.capture.gameplayer.fragment.VideoFragment;
import you.rec.screen.recorder.video.capture.gameplayer.model.FragmentHolder;
import you.rec.screen.recorder.video.capture.gameplayer.model.MediaInfo;
import you.rec.screen.recorder.video.capture.gameplayer.record.RecordResultHelper;
import you.rec.screen.recorder.video.capture.gameplayer.record.recorder.ScreenRecorder;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;
import you.rec.screen.recorder.video.capture.gameplayer.util.SharedPreferencesHelper;
import you.rec.screen.recorder.video.capture.gameplayer.widget.DeletePopupWindow;

/**
 * The home screen: the list of recordings with record, settings and help buttons, and the pager
 * of the screenshot and video folders.
 */
public class VideoActivity extends BaseActivity implements VideoContract.VideoView {

    /**
     * Assigned only in setPresenter; every click handler and lifecycle forward below dereferences
     * it.
     */
    private VideoContract.VideoPresenter presenter;
    private VideoAdapter adapter;
    /**
     * Visible exactly when the adapter's data list is empty; kept in step by updateEmptyView after
     * every change to the list.
     */
    private View emptyView;
    private View recordButton;
    private View recordingLayout;
    private TextView recordTime;

    /**
     * The boolean extra travels in the intent that onCreate or onNewIntent hands to
     * presenter.onNewIntent.
     */
    public static void startWithRate(Context context) {
        start(context, "key:show_rate");
    }

    public static void startWithRecordAlert(Context context) {
        start(context, "key:show_record_alert");
    }

    /**
     * From a non-Activity context such as a service or the application, Android refuses to start
     * an activity without FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
     */
    private static void start(Context context, String key) {
        Intent intent = new Intent(context, VideoActivity.class).putExtra(key, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        emptyView = findViewById(R.id.tv_empty_videos);
        recordButton = findViewById(R.id.iv_record);
        recordingLayout = findViewById(R.id.cl_recording);
        recordTime = findViewById(R.id.tv_record_time);

        // Starts empty and mutable: addVideoItem inserts straight into adapter.getData() at index
        // 0, which can happen before setVideoList delivers a list.
        adapter = new VideoAdapter(new ArrayList<>());
        RecyclerView recyclerView = findViewById(R.id.rv_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> onItemClick(position));
        // The mode is switched before onItemClick runs, so the pressed row is toggled as the first
        // selection instead of being played.
        adapter.setOnItemLongClickListener((a, v, position) -> {
            bbase.usage().record("videos_list_longclick");
            adapter.setMode(VideoAdapter.MODE_SELECT);
            findViewById(R.id.ll_select).setVisibility(View.VISIBLE);
            onItemClick(position);
            return true;
        });
        adapter.setOnItemChildClickListener((a, v, position) -> {
            bbase.usage().record("videos_list_share");
            MediaUtils.shareVideoFile(this, adapter.getItem(position).getFile());
        });
        // With the empty adapter this shows the empty text until the presenter supplies data.
        updateEmptyView();

        recordButton.setOnClickListener(v -> {
            bbase.usage().record("videos_record_click");
            presenter.startRecording();
        });
        findViewById(R.id.iv_stop).setOnClickListener(v -> {
            bbase.usage().record("videos_end_record_click");
            ScreenRecorder.getInstance().discardIfShort();
        });
        findViewById(R.id.iv_settings).setOnClickListener(v -> {
            bbase.usage().record("videos_list_settings_click");
            startActivity(new Intent(this, SettingsActivity.class));
        });
        findViewById(R.id.iv_help).setOnClickListener(v -> {
            bbase.usage().record("videos_help_click");
            // Unlike the first-run launch in ensureGuideShown, the help button adds the
            // "key:again" extra.
            startActivity(new Intent(this, GuideActivity.class).putExtra("key:again", true));
        });
        findViewById(R.id.tv_delete).setOnClickListener(v -> confirmDelete());

        ViewPager pager = findViewById(R.id.vp_content);
        // Two tabs in this order: the screenshot fragment, then the video fragment, each with its
        // tab icon.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), Arrays.asList(
                new FragmentHolder(new ShotFragment(), R.drawable.ic_screen_cut),
                new FragmentHolder(new VideoFragment(), R.drawable.ic_rec_video_default))));

        // Creating the presenter must assign the presenter field through setPresenter, since the
        // next two lines use it at once.
        new VideoListPresenter(this, this);
        presenter.onViewReady();
        presenter.onNewIntent(getIntent());
        // Asked for after onViewReady. Only an explicit TRUE result counts, and the activity may
        // be gone by the time the answer arrives, hence the isDestroyed check.
        PermissionDelegate.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionDelegate.PermissionCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (Boolean.TRUE.equals(result) && !isDestroyed()) {
                            presenter.onStoragePermissionGranted();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * The same tap toggles the row's checked state in select mode and plays the file otherwise; in
     * select mode only that row is redrawn.
     */
    private void onItemClick(int position) {
        MediaInfo item = adapter.getItem(position);
        if (adapter.isSelectMode()) {
            item.setSelected(!item.isSelected());
            adapter.notifyItemChanged(position);
        } else {
            bbase.usage().record("videos_list_play");
            MediaUtils.playVideo(this, item.getFile());
        }
    }

    /**
     * The popup is centred over the content root. Only the confirm button deletes; cancel has no
     * action.
     */
    private void confirmDelete() {
        ViewGroup root = findViewById(android.R.id.content);
        new DeletePopupWindow(this, root)
                .setDesc(R.string.str_delete_desc)
                .setConfirm(R.string.str_confirm, v -> deleteChecked())
                .setCancel(R.string.str_cancel, null)
                .showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    /**
     * Each checked file is deleted from storage, then all of them leave the adapter in one call.
     * For example, checking 2 of 5 rows leaves 3 rows, and select mode ends.
     */
    private void deleteChecked() {
        bbase.usage().record("videos_list_longclick_delete");
        List<MediaInfo> checked = adapter.getCheckedVideos();
        for (MediaInfo info : checked) {
            MediaUtils.deleteFile(info.getFile());
            // Deleting a guide video keeps it from being copied back (the names cross, as in the
            // player).
            if (VideoListPresenter.GUIDE_USAGES1_FILE.equals(info.getFileName())) {
                SharedPreferencesHelper.putPreference(this, "key:delete_guide2", true);
            } else if (VideoListPresenter.GUIDE_USAGES2_FILE.equals(info.getFileName())) {
                SharedPreferencesHelper.putPreference(this, "key:delete_guide1", true);
            }
        }
        adapter.removeVideos(checked.toArray(new MediaInfo[0]));
        leaveSelectMode();
    }

    /**
     * Shared by the back button and deleteChecked; it also refreshes the empty view, which matters
     * after a delete that empties the list.
     */
    private void leaveSelectMode() {
        adapter.clearSelection();
        findViewById(R.id.ll_select).setVisibility(View.GONE);
        updateEmptyView();
    }

    private void updateEmptyView() {
        emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In select mode, back cancels the selection and keeps the activity open.
        if (adapter.isSelectMode()) {
            leaveSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the one that first
        // created the activity.
        setIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(VideoContract.VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRecordingProgress(boolean show) {
        recordingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRecordButtonVisible(boolean visible) {
        recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecordingFinished(File file) {
        // While the float ball shows, its controller shows the result, as in RecordService.
        if (!FloatBallManager.getInstance().isShowing()) {
            RecordResultHelper.showRecordResult(this, file);
        }
    }

    @Override
    public void resetRecordingTime() {
        // The clock reads "00:00" and the recording bar is hidden.
        showRecordingTime(0);
        showRecordingProgress(false);
    }

    @Override
    public void showRecordingTime(long seconds) {
        // Minutes are seconds / 60 and are not capped: 125 gives "02:05" and 6000 gives "100:00".
        // Locale.US keeps the digits ASCII.
        recordTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void addVideoItem(MediaInfo info) {
        // Newest first: the item goes to position 0, and only that insert is notified.
        adapter.getData().add(0, info);
        adapter.notifyItemInserted(0);
        updateEmptyView();
    }

    @Override
    public View getWindmillLeafView() {
        return findViewById(R.id.iv_windmill);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.fl_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVideoList(List<MediaInfo> list) {
        // Replaces the whole list; updateEmptyView then matches the new size.
        adapter.setNewData(list);
        updateEmptyView();
    }

    @Override
    public void showPrivacyGuide(PrivacyPolicyInterface.OnPrivacyGuideListener listener) {
        // When the dialog cannot be shown, the flow goes on as if the user had accepted.
        if (!bbase.gdprV2().canShowPolicyGuideDialog()) {
            listener.onAccept();
            return;
        }
        // Not cancelable, so the user must press a button. Agreeing records consent before the
        // listener hears onAccept.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_privacy_title)
                .setMessage(R.string.str_privacy_desc)
                .setCancelable(false)
                .setPositiveButton(R.string.str_agree, (d, w) -> {
                    bbase.gdprV2().agreePolicy();
                    listener.onAccept();
                })
                .setNegativeButton(R.string.str_cancel, (d, w) -> listener.onCancel())
                .show();
    }

    @Override
    public void ensureGuideShown() {
        // The flag defaults to true, so only the first call launches the guide. It is cleared
        // before the launch, so a later call never launches it again.
        if (SharedPreferencesHelper.getPreference(this, "key:first_show", true)) {
            SharedPreferencesHelper.putPreference(this, "key:first_show", false);
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    public void showRateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_rate_title)
                .setMessage(R.string.str_rate_desc)
                .setPositiveButton(R.string.str_rate_now, (d, w) -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .setNegativeButton(R.string.str_later, null)
                .show();
    }
}
