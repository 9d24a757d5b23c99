/*
 * Hosts one content view inside a centered LinearLayout and turns two system signals into
 * callbacks for its listener. Configuration changes become onOrientationChanged with a portrait
 * flag, and the close-system-dialogs broadcast becomes onClose. The broadcast receiver lives only
 * while the view is attached: it is registered in onAttachedToWindow and unregistered in
 * onDetachedFromWindow.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CommonDialogView extends LinearLayout {

    /**
     * Read when each event arrives rather than captured, so it can be set or replaced after
     * attaching; null silences both callbacks.
     */
    private DialogEventListener listener;
    private BroadcastReceiver receiver;

    public interface DialogEventListener {
        void onClose();
        void onOrientationChanged(boolean portrait);
    }

    public CommonDialogView(@NonNull Context context) {
        this(context, null);

    }

    public CommonDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(@NonNull View contentView) {
        // Params the caller already set on the content view are kept; only a view without any gets
        // wrap-content size and center gravity. Each call adds another child.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp == null) {
            lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((WindowManager.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        addView(contentView, lp);
        setGravity(Gravity.CENTER);
    }

    public void setListener(DialogEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            // Fires for any configuration change, not only rotation, and passes false for
            // landscape and undefined orientation alike.
            listener.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            };
            // Registered on the view's context; a failure is only printed, and the view then stays
            // shown without ever calling onClose.
            getContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The try also absorbs the failure when registration never succeeded.
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
