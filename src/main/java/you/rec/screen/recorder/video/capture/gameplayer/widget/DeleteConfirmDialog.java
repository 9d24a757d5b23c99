/*
 * Builds a delete confirmation from the video delete layout on a FloatDialog window that is
 * focusable, 280dp wide and has dim amount 0.5. Chainable setters fill the title, description and
 * two buttons before show; each button click runs the given listener and then dismisses the
 * dialog.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltedex.screen.floatball.utils.DensityUtil;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

public class DeleteConfirmDialog {

    private FloatDialog dialog;

    public DeleteConfirmDialog(Context context){
        // Inflated with no parent, so it has no layout params and is wrapped at content size
        // inside the 280dp window.
        View view = LayoutInflater.from(context).inflate(R.layout.video_delete_dialog, null);
        dialog = FloatDialog.newBuilder()
                .setContext(context)
                .setView(view)
                .setDimAmount(0.5f)
                .setFocusable()
                .setWidth(DensityUtil.dp2px(context, 280))
                .build();
    }

    public DeleteConfirmDialog setTitle(@StringRes int resId) {
        TextView tvTitle = dialog.findView(R.id.tv_title);
        // The title gets its visibility set explicitly in addition to its text.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(resId);
        return this;
    }

    public DeleteConfirmDialog setDesc(@StringRes int resId) {
        TextView tvDesc = dialog.findView(R.id.tv_desc);
        tvDesc.setText(resId);
        return this;
    }

    public DeleteConfirmDialog setConfirm(@StringRes int resId, View.OnClickListener listener){
        TextView tvConfirm = dialog.findView(R.id.tv_confirm);
        tvConfirm.setText(resId);
        // The two-argument overload dismisses after the listener runs, even when the listener is
        // null.
        dialog.setClickListener(R.id.tv_confirm, listener);
        return this;
    }

    public DeleteConfirmDialog setCancel(@StringRes int resId, View.OnClickListener listener) {
        TextView tvCancel = dialog.findView(R.id.tv_cancel);
        tvCancel.setText(resId);
        dialog.setClickListener(R.id.tv_cancel, listener);
        return this;
    }

    public void show(){
        dialog.show();
    }

}
