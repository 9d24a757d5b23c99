/*
 * Shows a numeric countdown that starts by itself when the view attaches. Each number fades in and
 * grows from 12sp to 100sp over one second, and the end of that animation triggers the next lower
 * number. With the default interval of 3 the listener sees onTick(3), onStart, onTick(2),
 * onTick(1), then onTick(0) and onFinish, about three seconds after attach. Detaching cancels the
 * running animation without advancing.
 */
package you.rec.screen.recorder.video.capture.gameplayer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CountDownView extends AppCompatTextView {

    /**
     * Starting number, read once on attach, so setInterval must be called before the view is
     * attached.
     */
    private int interval = 3;
    private CountDownListener listener;

    /**
     * Checked only at the top of tick, so after stop the current number's animation still plays to
     * its end.
     */
    private boolean finished = false;
    private AnimatorSet animatorSet;

    public interface CountDownListener {
        void onStart();

        void onTick(int tick);

        void onFinish();
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void setOnCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tick(interval);
    }

    private void tick(final int count) {
        if (finished) {
            return;
        }
        if (listener != null) {
            listener.onTick(count);
            // onStart comes right after the first onTick, not before it.
            if (count == interval) {
                listener.onStart();
            }
            if (count == 0) {
                listener.onFinish();
                return;
            }
        }
        // the countdown ends at zero even without a listener
        if (count == 0) {
            return;
        }
        animatorSet = new AnimatorSet();
        setText(String.valueOf(count));
        // Three keyframes: alpha climbs from 0 to 1 over the first half second and holds at 1 for
        // the rest.
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(0f, 1f, 1f);
        alphaAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            setAlpha(value);

        });
        ValueAnimator fontAnimator = ObjectAnimator.ofFloat(12f, 100f);
        fontAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
        });
        animatorSet.playTogether(alphaAnimator, fontAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
        // The listener keeps this step's count, so each finished set schedules exactly one tick
        // with the count one lower.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tick(count - 1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // cancel() also ends the set, so its listener goes first and no later tick follows
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Does not cancel the running animation; the shown number stays and no further callback fires.
     */
    public void stop() {
        finished = true;
    }
}
