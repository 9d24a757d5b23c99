/*
 * Wires VideoPlayerActivity's fields to views in a given layout and routes clicks to its
 * onViewClicked. The constructor looks up each id as required and casts it to the field's type.
 * For the six clickable views, it also sets a DebouncingOnClickListener and keeps the view so
 * unbind can detach the listener later. unbind clears the activity's fields and the listeners, and
 * works only once.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.video.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null by unbind, which is how a second unbind is
   * detected.
   */
  private VideoPlayerActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners. iv_back has no activity
   * field, so backTarget is the only reference to it.
   */
  private View textureViewTarget;

  private View playControllerTarget;

  private View deleteTarget;

  private View shareTarget;

  private View containerTarget;

  private View backTarget;

  /**
   * Uses the window's decor view as the lookup root, so the layout must already be set.
   * VideoPlayerActivity calls setContentView before binding.
   */
  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, using the description string
    // in the message to name the field and method.
    view = Utils.findRequiredView(source, R.id.textureView, "field 'textureView' and method 'onViewClicked'");
    target.textureView = Utils.castView(view, R.id.textureView, "field 'textureView'", TextureView.class);
    textureViewTarget = view;
    // DebouncingOnClickListener drops further clicks until a re-enable posted to the main thread
    // has run. The flag is shared by every such listener, so two quick taps on different controls
    // count as one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_controller, "field 'ivPlayController' and method 'onViewClicked'");
    target.ivPlayController = Utils.castView(view, R.id.iv_play_controller, "field 'ivPlayController'", ImageView.class);
    playControllerTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that take no clicks are found and cast in one step, with no listener attached.
    target.clTop = Utils.findRequiredViewAsType(source, R.id.cl_top, "field 'clTop'", ConstraintLayout.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tvLength'", TextView.class);
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sbProgress'", SeekBar.class);
    target.clBottom = Utils.findRequiredViewAsType(source, R.id.cl_bottom, "field 'clBottom'", ConstraintLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.clProgress = Utils.findRequiredViewAsType(source, R.id.cl_progress, "field 'clProgress'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_video_delete, "field 'tvVideoDelete' and method 'onViewClicked'");
    target.tvVideoDelete = Utils.castView(view, R.id.tv_video_delete, "field 'tvVideoDelete'", TextView.class);
    deleteTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video_share, "field 'tvVideoShare' and method 'onViewClicked'");
    target.tvVideoShare = Utils.castView(view, R.id.tv_video_share, "field 'tvVideoShare'", TextView.class);
    shareTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llFloatBottom = Utils.findRequiredViewAsType(source, R.id.ll_float_bottom, "field 'llFloatBottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fl_container, "field 'flContainer' and method 'onViewClicked'");
    target.flContainer = Utils.castView(view, R.id.fl_container, "field 'flContainer'", CoordinatorLayout.class);
    containerTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // iv_back is looked up only for its click and is assigned to no field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.textureView = null;
    target.ivPlayController = null;
    target.clTop = null;
    target.tvProgress = null;
    target.tvLength = null;
    target.sbProgress = null;
    target.clBottom = null;
    target.tvTitle = null;
    target.clProgress = null;
    target.tvVideoDelete = null;
    target.tvVideoShare = null;
    target.llFloatBottom = null;
    target.flContainer = null;

    // Removing the listeners stops the views from holding handlers that reference the activity.
    textureViewTarget.setOnClickListener(null);
    textureViewTarget = null;
    playControllerTarget.setOnClickListener(null);
    playControllerTarget = null;
    deleteTarget.setOnClickListener(null);
    deleteTarget = null;
    shareTarget.setOnClickListener(null);
    shareTarget = null;
    containerTarget.setOnClickListener(null);
    containerTarget = null;
    backTarget.setOnClickListener(null);
    backTarget = null;
  }
}
