/*
 * Shows a drop target in a second overlay window near the bottom of the screen while the ball is
 * dragged, and decides whether a release counts as a delete. show adds the window below the
 * screen, slides it up and builds hitRect; onDrag then tests raw touch points against that rect.
 * Entering the rect hides the dragged ball, vibrates and bounces in a copy of the ball; leaving it
 * reverses this. setDeleteMode then closes the window, at once when deleting or with a slide down
 * otherwise.
 */
package com.daltedex.screen.floatball.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltedex.screen.floatball.WindowParamsFactory;

public class FloatDeleteArea extends FrameLayout {

    private static final String TAG = FloatDeleteArea.class.getSimpleName();
    private FloatBallCfg cfg;
    private DeleteAreaCfg deleteCfg;
    private ImageView deleteIcon;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * The most recent slide animation; each animateTo call replaces it.
     */
    private ValueAnimator animator;
    private Vibrator vibrator;

    private SpringAnimation springX;
    private SpringAnimation springY;

    /**
     * Whether this view is currently added to the WindowManager; guards against adding or removing
     * it twice.
     */
    private boolean added;
    private int bottomMargin;
    /**
     * Built in show(), so onDrag needs show() to have run first.
     */
    private Rect hitRect;

    public FloatDeleteArea(@NonNull Context context, @NonNull FloatBallCfg cfg, @NonNull ImageView icon) {
        super(context);
        this.cfg = cfg;
        deleteCfg = cfg.deleteAreaCfg;
        initViews(context);
        initVibrator(context);
        // Takes over the given ball copy, detaching it from any earlier parent.
        attachIcon(icon);

    }

    private void initVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initViews(Context context) {
        int size = deleteCfg.size;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setImageResource(deleteCfg.iconRes);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        layoutParams = WindowParamsFactory.createLayoutParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The copy starts hidden and is centered over the target, keeping the width and height from
     * its existing layout params.
     */
    private void attachIcon(@NonNull ImageView icon) {
        this.deleteIcon = icon;
        deleteIcon.setVisibility(GONE);
        ViewGroup parent = (ViewGroup) deleteIcon.getParent();
        if (parent != null) {
            parent.removeView(deleteIcon);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(icon.getLayoutParams());
        params.gravity = Gravity.CENTER;
        deleteIcon.setLayoutParams(params);
        addView(deleteIcon);
    }

    /**
     * The window is first added just below the screen (y = height), then slides up. With height
     * 1920, size 200 and offsetRatio 0.05, it ends at y 1816.
     */
    public void show() {
        if (!added) {
            Point screenSize = getScreenSize();
            // Centers the window horizontally; a 1080 width with size 200 gives x 440.
            layoutParams.x = screenSize.x / 2 - deleteCfg.size / 2;
            layoutParams.y = screenSize.y;
            windowManager.addView(this, layoutParams);
            bottomMargin = (int) (screenSize.y * deleteCfg.offsetRatio);
            int from = screenSize.y;
            int to = screenSize.y - deleteCfg.size + bottomMargin;
            // The hit rect is computed before the slide starts, so drags are tested against the
            // final spot straight away.
            computeHitRect(screenSize);
            animateTo(from, to, null);
            added = true;
        }
    }

    /**
     * A square twice the target size on each side, centered on (width/2, height + bottomMargin).
     * With 1080x1920, size 200 and margin 96 it spans x 340–740 and y 1816–2216.
     */
    private void computeHitRect(Point point) {
        int centerX = point.x / 2;
        int centerY = point.y + bottomMargin;
        int targetDiameter = deleteCfg.size;
        int left = centerX - targetDiameter;
        int top = centerY - targetDiameter;
        int right = centerX + targetDiameter;
        int bottom = centerY + targetDiameter;
        hitRect = new Rect();
        hitRect.left = left;
        hitRect.top = top;
        hitRect.right = right;
        hitRect.bottom = bottom;
    }

    /**
     * If the slide-in is still running it is cancelled and the window removed at once; otherwise
     * the window slides back below the screen before removal.
     */
    public void hideAnimated() {
        if (isAttachedToWindow()) {
            if (isAnimating()) {
                animator.cancel();
                removeWindow();
            } else {
                int from = layoutParams.y;
                int to = getScreenSize().y;
                animateTo(from, to, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeWindow();
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless attached; in both cases the copy of the ball is hidden afterwards.
     */
    public void setDeleteMode(boolean enable) {
        if (isAttachedToWindow()) {
            if (enable) {
                dismissImmediately();
            } else {
                hideAnimated();
            }
            deleteIcon.setVisibility(GONE);
        }
    }

    public void dismissImmediately() {
        if (added) {
            if (isAnimating()) {
                animator.cancel();
            }
            removeWindow();
        }
    }

    /**
     * The animation is cancelled first so no more frames update the window; an Activity context
     * uses removeViewImmediate.
     */
    private void removeWindow() {
        if (animator != null) {
            animator.cancel();
        }
        if (added) {
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            added = false;
        }
    }

    /**
     * Animates window y over 200ms, and each frame calls updateY.
     */
    private void animateTo(int from, int to, Animator.AnimatorListener listener) {
        animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            int y1 = (int) animation.getAnimatedValue();
            updateY(y1);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(200);
        animator.start();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private void updateY(int newY) {
        // Frames that arrive after the window is removed are ignored.
        if (isAttachedToWindow()) {
            layoutParams.y = newY;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Uses the display's real metrics, which include system bars, and falls back to resource
     * metrics without a WindowManager.
     */
    private Point getScreenSize() {
        Point size = new Point();
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int heightPixels = displayMetrics.heightPixels;
            int widthPixels = displayMetrics.widthPixels;
            size.x = widthPixels;
            size.y = heightPixels;
        } else {
            size.x = getResources().getDisplayMetrics().widthPixels;
            size.y = getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }

    public void onDrag(ImageView floatball, int x, int y) {
        // Entering the rect hides the dragged ball (INVISIBLE keeps its space) and triggers onDrop
        // only once, while the copy is not yet shown.
        if (hitRect.contains(x, y)) {
            if (!isIconShown()) {
                floatball.setVisibility(INVISIBLE);
                onDrop(x, y);
            }
        } else {
            // Leaving the rect stops any bounce and swaps the ball back in for the copy.
            cancelSprings();
            deleteIcon.setVisibility(INVISIBLE);
            floatball.setVisibility(VISIBLE);
        }
    }

    public boolean isIconShown() {
        return deleteIcon != null && deleteIcon.getVisibility() == VISIBLE;
    }

    private void onDrop(int x, int y) {
        vibrate(100);
        cancelSprings();
        deleteIcon.setVisibility(VISIBLE);
        // The springs pull translation back to 0 with low damping and high stiffness, so the copy
        // wobbles briefly.
        SpringForce spring = new SpringForce(0f).setDampingRatio(0.2f).setStiffness(10000f);
        int centerX = hitRect.centerX();
        int centerY = hitRect.centerY();
        int right = hitRect.right;
        int left = hitRect.left;
        int width = right - left;
        int top = hitRect.top;
        int bottom = hitRect.bottom;
        int height = bottom - top;
        // Start velocity grows with the touch's distance from the rect center: 100px right of
        // center in a 400px-wide rect gives 50.
        springX = new SpringAnimation(deleteIcon, SpringAnimation.TRANSLATION_X)
                .setSpring(spring)
                .setStartVelocity((x - centerX) * 200f / width);
        springY = new SpringAnimation(deleteIcon, SpringAnimation.TRANSLATION_Y)
                .setSpring(spring)
                .setStartVelocity((y - centerY) * 200f / height);
        springX.start();
        springY.start();
    }

    private void cancelSprings() {
        if (springX != null) {
            springX.cancel();
        }
        if (springY != null) {
            springY.cancel();
        }
    }

    public boolean isDeleteVisible() {
        return deleteIcon != null && deleteIcon.getVisibility() == VISIBLE;
    }

    private void vibrate(long duration) {
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                // Any earlier vibration is cancelled before the new one starts; failures are only
                // printed.
                vibrator.cancel();
                vibrator.vibrate(duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
