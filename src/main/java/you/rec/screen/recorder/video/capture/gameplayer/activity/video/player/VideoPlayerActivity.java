/*
 * Plays one recorded video on a TextureView, with top and bottom bars holding a play button, a
 * seek bar and delete and share actions. The activity is the passive view. It builds its presenter
 * in onCreate, which hands itself back through setPresenter, then forwards intents, lifecycle
 * calls, taps and seek input to it and renders whatever the presenter calls back. Playback opens
 * when the surface becomes available, or right away on a new intent if the surface already exists.
 * Controls hide 3 seconds after being shown, through a main-thread handler whose pending posts are
 * cleared on taps, drags and stop.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltedex.matrix.tracer.annotation.PageName;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.Locale;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;
import you.rec.screen.recorder.video.capture.gameplayer.activity.video.VideoActivity;
import you.rec.screen.recorder.video.capture.gameplayer.util.ActivityStack;

@PageName(name = "视频播放页")
public class VideoPlayerActivity extends BaseActivity
        implements TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener, VideoPlayerContract.PlayerView {

    @BindView(R.id.textureView)
    TextureView textureView;
    @BindView(R.id.iv_play_controller)
    ImageView ivPlayController;
    @BindView(R.id.cl_top)
    ConstraintLayout clTop;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_length)
    TextView tvLength;
    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    @BindView(R.id.cl_bottom)
    ConstraintLayout clBottom;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cl_progress)
    ConstraintLayout clProgress;
    @BindView(R.id.tv_video_delete)
    TextView tvVideoDelete;
    @BindView(R.id.tv_video_share)
    TextView tvVideoShare;
    @BindView(R.id.ll_float_bottom)
    LinearLayout llFloatBottom;
    @BindView(R.id.fl_container)
    CoordinatorLayout flContainer;

    /**
     * Runs the delayed hides. removeCallbacksAndMessages(null) cancels every pending hide at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerContract.Presenter presenter;
    /**
     * Last requested state of the controls, flipped by taps on the video or container.
     */
    private boolean controlsVisible = true;
    /**
     * True while the user drags the seek bar, so playback ticks do not move the thumb under the
     * finger.
     */
    private boolean seeking = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_player_layout);
        // Binding must come before the presenter is built, so textureView is already set when it
        // is passed in.
        ButterKnife.bind(this);

        // The presenter registers itself through setPresenter.
        new VideoPlayerPresenter(this, textureView, this);

        // presenter is assigned through setPresenter during the constructor call above, so it is
        // non-null only from here on.
        presenter.loadIntent(getIntent());
        sbProgress.setOnSeekBarChangeListener(this);
        // The listener is set after loadIntent, so the intent is loaded before
        // onSurfaceTextureAvailable can call openPlayer.
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.loadIntent(intent);
        // The running player still holds the old video: play the new one once the surface is up.
        presenter.releasePlayer();
        // If the surface is not ready yet, onSurfaceTextureAvailable opens the player later
        // instead.
        if (textureView.isAvailable()) {
            presenter.openPlayer();
        }
    }

    @Override
    public void setPresenter(VideoPlayerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the bar and the time texts to the start of a clip of duration milliseconds, shows the
     * pause icon and starts the hide timer. Because the bar's max is the duration, every progress
     * value is in milliseconds.
     */
    @Override
    public void setDuration(int duration) {
        sbProgress.setMax(duration);
        sbProgress.setProgress(0);
        tvProgress.setText(formatTime(0));
        tvLength.setText(formatTime(duration));
        ivPlayController.setImageResource(R.drawable.ic_video_pause);
        scheduleHideControls();
    }

    /**
     * Converts milliseconds to mm:ss, truncating. For example, 125400 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, so 02:05. Minutes do not wrap at 60, so 3600000 ms prints 60:00.
     */
    private String formatTime(int duration) {
        int minutes = duration / 1000 / 60;
        int seconds = duration / 1000 - minutes * 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The bar follows playback only outside a drag. A tick arriving mid-drag is dropped entirely,
     * while seeks with updateBar false still refresh the time text.
     */
    @Override
    public void updateProgress(int msec, boolean updateBar) {
        // With updateBar false, only the time text changes; that one still follows a drag.
        if (seeking && updateBar) {
            return;
        }

        if (updateBar) {
            sbProgress.setProgress(msec);
        }
        tvProgress.setText(formatTime(msec));
    }

    @Override
    public void showPlayIcon() {
        ivPlayController.setImageResource(R.drawable.ic_video_play);
    }

    @Override
    public void showPauseIcon() {
        ivPlayController.setImageResource(R.drawable.ic_video_pause);
    }

    @Override
    public void onPlayFinished() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground and resumes when it returns.
        presenter.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resumePlayback();
    }

    /**
     * Each show posts one more delayed hide without removing earlier ones, which is why the tap
     * and drag handlers clear the handler first.
     */
    @Override
    public void setControlsVisible(boolean visible) {
        animateVisibility(clTop, visible);
        animateVisibility(clBottom, visible);
        animateVisibility(ivPlayController, visible);
        if (visible) {
            scheduleHideControls();
        }
        controlsVisible = visible;
    }

    /**
     * Returns early when the view is already in the requested state. INVISIBLE and GONE both count
     * as hidden, and a view still fading out does not count as shown.
     */
    private void animateVisibility(final View view, final boolean visible) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1 && visible) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE && !visible) {
            return;
        }
        // The view is made VISIBLE before the fade so a fade-in from INVISIBLE can be seen.
        // Cancelling any running fade makes the new one start from the current alpha.
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        // 100 ms linear fade to alpha 1 to show or 0 to hide.
        view.animate()
                .setDuration(100)
                .setInterpolator(new LinearInterpolator())
                .alpha(visible ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (!visible && view.getVisibility() == View.VISIBLE && view.getAlpha() == 0) {
                            // INVISIBLE keeps the view's layout space and stops it taking clicks.
                            // A fade-out cut short by a show keeps the view.
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released together with the activity.
        presenter.releasePlayer();
    }

    @Override
    public void hideControlsDelayed(long delay) {
        // After delay milliseconds, the posted runnable fades the top bar, the bottom bar and the
        // play button out.
        handler.postDelayed(() -> setControlsVisible(false), delay);
    }

    @Override
    public void scheduleHideControls() {
        hideControlsDelayed(3000);
    }

    @Override
    public void onPlaybackStopped() {
        ivPlayController.setImageResource(R.drawable.ic_video_play);
        setControlsVisible(true);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Pending hides are cleared before a toggle, so an old timer cannot hide the controls right
     * after the user brought them up.
     */
    @OnClick({R.id.textureView, R.id.iv_play_controller, R.id.iv_back, R.id.tv_video_delete, R.id.tv_video_share, R.id.fl_container})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.textureView:
            case R.id.fl_container:
                handler.removeCallbacksAndMessages(null);
                setControlsVisible(!controlsVisible);
                break;
            case R.id.iv_play_controller:
                handler.removeCallbacksAndMessages(null);
                // After toggling playback, the controls are shown and a fresh 3 second hide is
                // scheduled.
                presenter.togglePlayback();
                setControlsVisible(true);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_video_delete:
                confirmDelete();
                break;
            case R.id.tv_video_share:
                presenter.shareVideo();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog ignores back presses and outside touches. Confirming deletes the video and closes
     * the player. The negative button is recoloured after show(), because getButton returns null
     * until the dialog has been created.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.str_delete_desc)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_confirm, (dialog, which) -> {
                    presenter.deleteVideo();
                    finish();
                })
                .setCancelable(false)
                .show()
                .getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorNegativeText));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from updateProgress reports fromUser false, so
        // programmatic updates do not feed back into a seek.
        if (fromUser) {
            presenter.seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Freezes bar updates and cancels pending hides, so the controls stay up for the whole
        // drag.
        seeking = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // Seeks to where the thumb was released and restarts the hide timer.
        presenter.seekTo(seekBar.getProgress(), false);
        scheduleHideControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the presenter recompute its transform after a rotation or other configuration
        // change.
        presenter.refreshTransform();
    }

    @Override
    public void onBackPressed() {
        // If no list activity is on the stack, the list screen is started first so that going back
        // lands there instead of leaving the app.
        if (!ActivityStack.getInstance().hasActivityOf(VideoActivity.class)) {
            VideoActivity.startWithRecordAlert(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player can open only once the TextureView has a surface. Until then, neither
        // onCreate nor onNewIntent opens it.
        this.presenter.openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
