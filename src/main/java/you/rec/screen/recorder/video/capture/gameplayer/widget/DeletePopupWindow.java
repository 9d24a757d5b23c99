/*
 * Shows the video delete layout as a focusable PopupWindow with a white background, 10dp elevation
 * and a width of 78% of the screen. Chainable setters fill the title, description and two buttons;
 * a button click runs its listener and then closes the popup. A button close clears the dismiss
 * listener first, so the setDismissCallback callback runs only for other dismissals, such as a
 * touch outside.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;
import you.rec.screen.recorder.video.capture.gameplayer.util.MediaUtils;

public class DeletePopupWindow extends PopupWindow {

    /**
     * Kept so the setters can find the title, description and button views after construction.
     */
    private View dialogView;

    public DeletePopupWindow(@NonNull Context context, @NonNull ViewGroup container) {
        super(context);
        View view = inflateView(context, container);
        setup(view);
    }

    private void setup(View view) {
        setOutsideTouchable(true);
        setFocusable(true);

        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setElevation(DensityUtil.dp2px(view.getContext(), 10));

        // Example: a screen 1080 pixels wide gives (int)(1080 * 0.78) = 842 pixels.
        setWidth(computeWidth(view.getContext()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int computeWidth(Context context) {
        return (int) (MediaUtils.getScreenSize(context).x * 0.78);
    }

    private View inflateView(Context context, ViewGroup container) {
        // Passing the container with attachToRoot false gives the root layout params for that
        // container without adding it there.
        dialogView = LayoutInflater.from(context).inflate(R.layout.video_delete_dialog, container, false);
        return dialogView;
    }

    public DeletePopupWindow setTitle(@StringRes int titleId) {
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(titleId);
        return this;
    }

    public DeletePopupWindow setDesc(@StringRes int descId) {
        TextView tvDesc = dialogView.findViewById(R.id.tv_desc);
        tvDesc.setText(descId);
        return this;
    }

    public DeletePopupWindow setConfirm(@StringRes int labelResId, View.OnClickListener listener) {
        TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
        tvConfirm.setText(labelResId);
        tvConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            closeDialog();
        });
        return this;
    }

    public DeletePopupWindow setCancel(@StringRes int labelResId, View.OnClickListener listener) {
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        tvCancel.setText(labelResId);
        tvCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            closeDialog();
        });
        return this;
    }

    /**
     * Returns the PopupWindow type, so a chain of DeletePopupWindow setters must end with this
     * call.
     */
    public PopupWindow setDismissCallback(OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    private void closeDialog() {
        // Clearing the listener lasts, so a popup shown again after a button close needs
        // setDismissCallback once more.
        setOnDismissListener(null);
        dismiss();
    }

}
