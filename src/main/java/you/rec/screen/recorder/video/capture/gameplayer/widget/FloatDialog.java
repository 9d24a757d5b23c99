/*
 * Shows a view as a floating window added straight to the WindowManager. A Builder gathers the
 * context, view and window options; show turns them into WindowManager.LayoutParams, wraps the
 * view in a CommonDialogView and adds it, and dismiss removes it and notifies the builder's
 * dismiss listener. The wrapper's close and configuration events are passed on to the listener
 * from setDialogListener, and a full-screen dialog is resized to the new screen size on each
 * configuration change. The click helpers and findView reach into the builder's view, so they work
 * before show.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daltedex.screen.floatball.WindowParamsFactory;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;

public class FloatDialog {

    /**
     * Set by show and read by dismiss; a second show replaces it, so dismiss acts only on the
     * latest wrapper.
     */
    private CommonDialogView dialogView;
    /**
     * Read when an event arrives, so it may be set before or after show.
     */
    private CommonDialogView.DialogEventListener dialogListener;
    private Builder builder;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * builder
     */
    public static class Builder {

        /**
         * setContext must be called before show, since it also fetches the WindowManager that show
         * and dismiss use.
         */
        private Context context;
        private WindowManager windowManager;
        private View view;
        /**
         * Unset options keep Java defaults: dim amount 0, width 0 (which leaves the factory's
         * width), and all flags false; only gravity defaults to center.
         */
        private float dimAmount;
        private boolean fullScreen;
        private boolean focusable;
        private boolean notTouchable;
        private int width;
        private DismissListener dismissListener;
        private int gravity = Gravity.CENTER;

        public Builder setContext(Context context) {
            this.context = context;
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setFullScreen() {
            this.fullScreen = true;
            return this;
        }

        public Builder setFocusable() {
            this.focusable = true;
            return this;
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setNotFocusable() {
            this.focusable = false;
            return this;
        }

        /**
         * Touches pass through the dialog to whatever lies beneath it.
         */
        public Builder setNotTouchable() {
            this.notTouchable = true;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public FloatDialog build() {
            return new FloatDialog(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private FloatDialog(Builder builder) {
        this.builder = builder;
    }

    public FloatDialog setClickListener(@IdRes int viewId, View.OnClickListener listener) {
        return setClickListener(viewId, listener, true);
    }

    /**
     * When dismiss is true the dialog is removed after the listener runs, even if the listener is
     * null. Without a builder view the call does nothing.
     */
    public FloatDialog setClickListener(@IdRes int viewId, View.OnClickListener listener, boolean dismiss) {
        if (builder == null || builder.view == null) {
            return this;
        }
        View view = builder.view.findViewById(viewId);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (dismiss) {
                dismiss();
            }
        });
        return this;
    }

    public <T extends View> T findView(@IdRes int viewId) {
        return builder.view.findViewById(viewId);
    }

    public FloatDialog setImage(@IdRes int viewId, @DrawableRes int drawableId) {
        if (builder == null || builder.view == null) {
            return this;
        }
        ImageView image = builder.view.findViewById(viewId);
        image.setImageResource(drawableId);
        return this;
    }

    public FloatDialog setDialogListener(CommonDialogView.DialogEventListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public void show() {
        if (builder == null) {
            return;
        }
        // The focusable choice goes to the shared factory; the other fields are then set on the
        // params it returns.
        final WindowManager.LayoutParams layoutParams = WindowParamsFactory.createLayoutParams(builder.context, builder.focusable);
        layoutParams.dimAmount = builder.dimAmount;
        if (builder.notTouchable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // Center holds only for full screen. Otherwise the builder gravity replaces it, which is
        // also center if never set.
        layoutParams.gravity = Gravity.CENTER;
        if (builder.fullScreen) {
            Point screenSize = MediaUtils.getScreenSize(builder.context);
            // Full screen takes the whole screen size and ignores the builder's width and gravity.
            layoutParams.width = screenSize.x;
            layoutParams.height = screenSize.y;
        } else {
            // A width of 0 or less keeps the factory's width.
            if (builder.width > 0) {
                layoutParams.width = builder.width;
            }
            layoutParams.gravity = builder.gravity;
        }
        dialogView = new CommonDialogView(builder.context);
        dialogView.setContent(builder.view);
        dialogView.setListener(new CommonDialogView.DialogEventListener() {
            @Override
            public void onClose() {
                if (dialogListener != null) {
                    dialogListener.onClose();
                }
            }

            @Override
            public void onOrientationChanged(boolean portrait) {
                if (dialogListener != null){
                    dialogListener.onOrientationChanged(portrait);
                }
                // The params object captured by show is edited in place and applied again, so a
                // full-screen window follows rotation, e.g. 1080x1920 becoming 1920x1080.
                if (builder != null && builder.fullScreen) {
                    Point screenSize = MediaUtils.getScreenSize(builder.context);
                    layoutParams.width = screenSize.x;
                    layoutParams.height = screenSize.y;
                    builder.windowManager.updateViewLayout(dialogView, layoutParams);
                }
            }
        });
        builder.windowManager.addView(dialogView, layoutParams);
    }

    public void dismiss() {
        if (builder == null || dialogView == null) {
            return;
        }
        // A wrapper that is not attached is only hidden; the dismiss listener is called in both
        // cases.
        if (dialogView.isAttachedToWindow()) {
            builder.windowManager.removeView(dialogView);
        }else {
            dialogView.setVisibility(View.GONE);
        }
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismiss();
        }
    }
}
