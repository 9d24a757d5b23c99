/*
 * Wraps a single centered TextView in a FrameLayout so FloatBall can use it as a round countdown
 * face; each setter passes straight to that TextView.
 */
package com.daltedex.screen.floatball.floatball;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ProgressView extends FrameLayout {

    private TextView textView;

    public ProgressView(@NonNull Context context) {
        this(context,null);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The text view sizes to its content and is centered inside the frame.
        textView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(textView,params);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit,size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Changes the gravity in the TextView's existing FrameLayout params directly; the change shows
     * on the next layout pass.
     */
    public void setGravity(int gravity) {
        FrameLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.gravity = gravity;
    }

    /**
     * Gives direct access, which FloatBall uses to set compound drawables.
     */
    public TextView getContentView() {
        return textView;
    }
}
