/*
 * Shows a two-button confirmation dialog as a separate activity, set up through the nested
 * Builder. The Builder turns string resources into texts and passes those texts as Intent extras.
 * It hands the click listeners over through static fields, because the system, not the caller,
 * creates the new activity. The activity reads the extras in onCreate and runs the matching
 * listener on a button press or Back. It clears both static listeners in finish so they never
 * outlive the dialog.
 */
package you.rec.screen.recorder.video.capture.gameplayer.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import you.rec.screen.recorder.video.capture.gameplayer.activity.BaseActivity;

public class AudioCheckDialog extends BaseActivity {

    private String title;
    private String description;
    private String negativeText;
    private String positiveText;

    /**
     * Only one pair of listeners exists at a time: each show overwrites it, and finish sets it
     * back to null.
     */
    public static View.OnClickListener confirmListener;
    public static View.OnClickListener cancelListener;

    public static class Builder {
        private Context context;
        private String title;
        private String description;
        private String negativeText;
        private String positiveText;

        public View.OnClickListener confirmListener;
        public View.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setDescription(@StringRes int description) {
            this.description = context.getString(description);
            return this;
        }

        public Builder setPositiveButton(@StringRes int text, View.OnClickListener onClickListener) {
            positiveText = context.getString(text);
            this.confirmListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int text, View.OnClickListener onClickListener) {
            this.negativeText = context.getString(text);
            this.cancelListener = onClickListener;
            return this;
        }

        /**
         * Starts the dialog in a new task so any Context can start it. When no title was set, none
         * of the four texts is sent, and the dialog opens with all of its texts empty.
         */
        public void show() {
            Intent intent = new Intent(context, AudioCheckDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
                intent.putExtra("desc", description);
                intent.putExtra("nt", negativeText);
                intent.putExtra("pt", positiveText);
            }
            AudioCheckDialog.confirmListener = this.confirmListener;
            AudioCheckDialog.cancelListener = this.cancelListener;
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the video delete layout and forces its title view visible.
        setContentView(R.layout.video_delete_dialog);
        loadArguments(getIntent());

        TextView title = findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText(this.title);

        TextView desc = findViewById(R.id.tv_desc);
        desc.setText(this.description);

        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText(this.positiveText);
        // The listener runs before finish because finish clears the static field it reads.
        confirm.setOnClickListener((v) -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            finish();
        });

        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setText(this.negativeText);
        cancel.setOnClickListener((v) -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            finish();
        });
    }

    /**
     * Any extra that is missing comes back as null.
     */
    private void loadArguments(Intent intent) {
        this.title = intent.getStringExtra("title");
        this.description = intent.getStringExtra("desc");
        this.negativeText = intent.getStringExtra("nt");
        this.positiveText = intent.getStringExtra("pt");
    }

    @Override
    public void finish() {
        super.finish();
        cancelListener = null;
        confirmListener = null;
    }

    @Override
    public void onBackPressed() {
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
        super.onBackPressed();
    }

}
