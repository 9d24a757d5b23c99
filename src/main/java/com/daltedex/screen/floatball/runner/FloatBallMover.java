package com.daltedex.screen.floatball.runner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Moves a FloatBallView by (dx, dy) over a duration on the main thread. A new start replaces a
 * running move, so the steps of one move always add up to its (dx, dy).
 */
public class FloatBallMover {

    private final FloatBallView view;
    private ValueAnimator animator;
    private int lastX;
    private int lastY;

    public FloatBallMover(FloatBallView view) {
        this.view = view;
    }

    public void start(final int dx, final int dy, int duration) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        lastX = 0;
        lastY = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            int x = Math.round(dx * fraction);
            int y = Math.round(dy * fraction);
            view.onPositionChanged(lastX, lastY, x, y);
            lastX = x;
            lastY = y;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.onSleepStart();
            }
        });
        animator.start();
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
