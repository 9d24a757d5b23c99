/*
 * Draws a draggable round ball in its own overlay window and keeps its window position in
 * layoutParams. moveBy, moveTo and moveToAbsolute push that position to the WindowManager once
 * attachToWindow has stored one. A touch runs down, then move, then up: small motions count as a
 * tap that reports a click, and larger ones drag the ball and feed the optional FloatDeleteArea.
 * On release the ball snaps to the nearer side edge, either flush or partly hidden ("sleeping").
 * FloatBallMover animates snaps through onPositionChanged, and the shared FloatBallHandler runs
 * sleepRunnable after a quiet period.
 */
package com.daltedex.screen.floatball.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltedex.screen.floatball.WindowParamsFactory;
import com.daltedex.screen.floatball.ScreenInfo;
import com.daltedex.screen.floatball.runner.FloatBallView;
import com.daltedex.screen.floatball.runner.FloatBallHandler;
import com.daltedex.screen.floatball.runner.FloatBallMover;
import com.daltedex.screen.floatball.utils.DensityUtil;
import com.daltedex.screen.floatball.utils.VelocityHelper;

public class FloatBall extends FrameLayout implements FloatBallView {

    private ScreenInfo screenInfo;
    private FloatBallCfg cfg;
    private ImageView icon;
    private ProgressView progressView;
    private FloatDeleteArea deleteArea;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen coordinates of the previous touch event; each move applies only the distance
     * since this point.
     */
    private int lastRawX;
    private int lastRawY;
    /**
     * Raw coordinates of ACTION_DOWN, used for the touch-slop test and by restoreY.
     */
    private int downRawX;
    private int downRawY;
    /**
     * True from ACTION_DOWN until the finger strays more than touchSlop from the down point; on
     * release it decides between click and snap.
     */
    private boolean tapPending;
    /**
     * Release velocity, set only inside onTouchUp so snapAndDockWithRatio can detect a fling, then
     * reset to 0.
     */
    private int velocityX;
    private int velocityY;
    /**
     * The first measure with a nonzero height places the ball by the configured gravity instead of
     * snapping it.
     */
    private boolean initialLayout = true;
    private boolean attached = false;
    private boolean sleeping = false;
    private boolean autoSleep = true;
    /**
     * Makes the next onMeasure re-snap the ball to an edge.
     */
    private boolean relayoutPending = false;
    /**
     * x where the ball last docked asleep, -1 before any sleep; onMeasure compares it with the
     * current x.
     */
    private int sleepX = -1;
    private int size;
    private int normalColor = Color.parseColor("#1d0715");
    private int alertColor = Color.parseColor("#FE242E");

    private VelocityHelper velocityHelper;
    private FloatBallMover mover;
    private int touchSlop;

    /**
     * Views are built here, but nothing appears on screen until attachToWindow adds the window.
     */
    public FloatBall(@NonNull Context context, @NonNull ScreenInfo info, @NonNull FloatBallCfg cfg) {
        super(context);
        this.screenInfo = info;
        this.cfg = cfg;
        initViews(context);
        initDeleteArea(context);
    }

    private void initDeleteArea(Context context) {
        // Without deleteAreaCfg, deleteArea stays null and dragging never shows a drop target.
        if (cfg.deleteAreaCfg != null) {
            deleteArea = new FloatDeleteArea(context, cfg, createDeleteIcon());
        }
    }

    /**
     * The icon is a cfg.size square with padding over an oval background; the mover and velocity
     * helper are created here because the touch code uses them.
     */
    private void initViews(Context c) {
        icon = new ImageView(c);
        Drawable iconDrawable = cfg.icon;
        size = cfg.size;
        int padding = cfg.iconPadding;
        Drawable bg = createBackground(size);
        ViewCompat.setBackground(icon, bg);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageDrawable(iconDrawable);
        addView(icon, new ViewGroup.LayoutParams(size, size));
        initLayoutParams(c);
        touchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
        mover = new FloatBallMover(this);
        velocityHelper = new VelocityHelper(c);
        ViewCompat.setElevation(icon, DensityUtil.dp2px(c, 2));
    }

    /**
     * The fill color is fixed when the drawable is built: alertColor if the countdown view is
     * showing at that moment, otherwise normalColor, with a 2dp white ring.
     */
    private Drawable createBackground(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(isProgressShowing() ? alertColor : normalColor);
        drawable.setStroke(DensityUtil.dp2px(getContext(), 2), Color.WHITE);
        return drawable;
    }

    /**
     * Builds the copy of the ball that FloatDeleteArea shows over its target. It has the same icon
     * but is 2dp smaller and has no ring; for example, size 150 at 3x density gives 144.
     */
    private ImageView createDeleteIcon() {
        Context context = getContext();
        ImageView imageView = new ImageView(context);
        Drawable iconDrawable = cfg.icon;
        int extra = DensityUtil.dp2px(getContext(), 2);
        int size = cfg.size - extra;
        int padding = cfg.iconPadding;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(isProgressShowing() ? alertColor : normalColor);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        ViewCompat.setBackground(imageView, drawable);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageDrawable(iconDrawable);
        ViewCompat.setElevation(imageView, DensityUtil.dp2px(context, 2));
        return imageView;
    }

    private void initLayoutParams(Context c) {
        layoutParams = WindowParamsFactory.createLayoutParams(c);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void attachToWindow(WindowManager manager) {
        // The manager is stored even when the ball is already attached, so later position updates
        // go to the newest manager.
        windowManager = manager;
        if (!attached) {
            manager.addView(this, layoutParams);
            if (screenInfo.getFloatBallListener() != null) {
                screenInfo.getFloatBallListener().onShow();
            }
            // attached must be true before scheduleSleep, which refuses to post otherwise.
            attached = true;
            scheduleSleep();
        }
    }

    public void detachFromWindow(WindowManager manager) {
        // The manager is cleared first, so any move that happens after detaching no longer updates
        // the removed window.
        windowManager = null;
        if (attached) {
            cancelSleep();
            // An Activity context uses the synchronous removeViewImmediate; other contexts use
            // removeView.
            if (getContext() instanceof Activity) {
                manager.removeViewImmediate(this);
            } else {
                manager.removeView(this);
            }
            if (screenInfo.getFloatBallListener() != null) {
                screenInfo.getFloatBallListener().onHide();
            }
            attached = false;
            // Clearing sleeping lets the next attach schedule a new sleep.
            sleeping = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int ballHeight = getMeasuredHeight();
        final int ballWidth = getMeasuredWidth();
        // A sleeping ball whose x no longer equals sleepX, with no animation running (for example
        // after a drag), counts as awake again.
        if (sleeping && layoutParams.x != sleepX && !mover.isRunning()) {
            sleeping = false;
        }
        // A running animation places the ball itself, so a pending re-snap is dropped.
        if (mover.isRunning()) {
            relayoutPending = false;
        }
        // The first pass with a real height places the ball by gravity; later passes only re-snap
        // when relayoutPending is set, keeping the current sleep state.
        if ((ballHeight != 0 && initialLayout) || relayoutPending) {
            if (initialLayout && ballHeight != 0) {
                updateDockPosition(ballWidth, ballHeight);
            } else {
                snapAndDock(false, sleeping);
            }
            initialLayout = false;
            relayoutPending = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Publishes the window position so screenInfo holds the ball's latest coordinates.
        screenInfo.floatBallX = layoutParams.x;
        screenInfo.floatBallY = layoutParams.y;
    }

    /**
     * Picks the start position from cfg.gravity and cfg.offsetY. For example, with a 1080x1920
     * screen, a 150px ball, a status bar of 60 and vertical centering, targetY = 960 - 75 - 60 =
     * 825, and START gives x 0.
     */
    private void updateDockPosition(int width, int height) {
        int targetX, targetY;
        FloatBallCfg.Gravity gravity = cfg.gravity;
        // autoSleep takes its configured value here, on first placement.
        autoSleep = cfg.autoSleep;
        int gravityInt = gravity.getGravity();
        int maxY = screenInfo.screenHeight - height;
        int statusBarHeight = screenInfo.getStatusBarHeight();
        targetX = (gravityInt & GravityCompat.START) == GravityCompat.START ?
                0 :
                screenInfo.screenWidth - width;
        if ((gravityInt & Gravity.TOP) == Gravity.TOP) {
            targetY = 0;
        } else if ((gravityInt & Gravity.BOTTOM) == Gravity.BOTTOM) {
            targetY = screenInfo.screenHeight - height - statusBarHeight;
        } else {
            targetY = screenInfo.screenHeight / 2 - height / 2 - statusBarHeight;
        }
        if (cfg.offsetY != 0) {
            targetY += cfg.offsetY;
        }
        if (targetY < 0) {
            targetY = 0;
        }
        // A target below maxY (screenHeight - height) falls back to the top (0) rather than to
        // maxY.
        moveTo(targetX, targetY <= maxY ? targetY : 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag makes the next onMeasure snap again using the newly measured width.
        relayoutPending = true;
        screenInfo.onConfigurationChanged(newConfig);
        scaleToScreen();
        // The scaled position is snapped at once, without animation, keeping the current sleep
        // state, and the sleep timer restarts.
        snapAndDock(false, sleeping);
        cancelSleep();
        scheduleSleep();
    }

    // Maps the position onto the rotated screen using the updated screen size.
    private void scaleToScreen() {
        int oldX = layoutParams.x;
        int oldY = layoutParams.y;
        int oldH = screenInfo.screenHeight;
        int oldW = screenInfo.screenWidth;
        // Integer math: x is scaled by width/height and y by height/width; with 1080x1920, x 300
        // becomes 168 and y 500 becomes 888.
        layoutParams.x = oldX * oldW / oldH;
        layoutParams.y = oldY * oldH / oldW;
    }

    /**
     * Asks for a re-snap on the next measure pass.
     */
    public void requestRelayout() {
        relayoutPending = true;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int curX = (int) event.getRawX();
        final int curY = (int) event.getRawY();

        // Every event, including ACTION_DOWN, goes to the velocity tracker before dispatch so the
        // release velocity covers the whole gesture.
        velocityHelper.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(curX, curY);
                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(curX, curY);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void onTouchDown(int currentX, int currentY) {
        downRawX = currentX;
        downRawY = currentY;
        lastRawX = downRawX;
        lastRawY = downRawY;
        tapPending = true;
        // Stops a pending sleep so the ball cannot dock by itself in the middle of a gesture.
        cancelSleep();
        if (screenInfo.getFloatBallListener() != null) {
            screenInfo.getFloatBallListener().onTouchDown();
        }
    }

    private void onTouchMove(int x, int y) {
        // dX/dY measure the distance from the down point for the slop test; offsetX/offsetY
        // measure the step since the last event for the move.
        int dX = x - downRawX;
        int dY = y - downRawY;
        int offsetX = x - lastRawX;
        int offsetY = y - lastRawY;
        if (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop) {
            // Once cleared, tapPending stays false until the next ACTION_DOWN, even if the finger
            // returns near the start.
            tapPending = false;
        }
        lastRawX = x;
        lastRawY = y;
        if (!tapPending) {
            // A sleeping ball first jumps flush to its edge, without animation, and then follows
            // the finger.
            if (sleeping) {
                snapToEdge();
                cancelSleep();
            }
            moveBy(offsetX, offsetY);
            updateDeleteArea(x, y);
        }
        if (screenInfo.getFloatBallListener() != null) {
            screenInfo.getFloatBallListener().onTouchMove();
        }
    }

    private void updateDeleteArea(int x, int y) {
        // The drop target is offered only while no countdown is showing; show() has no effect
        // after the first call.
        if (deleteArea != null && !isProgressShowing()) {
            deleteArea.show();
            deleteArea.onDrag(icon, x, y);
        }
    }

    private void onTouchUp() {
        // Velocities are read before settle because snapAndDockWithRatio uses velocityX to detect
        // a fling toward an edge.
        velocityHelper.computeVelocity();
        velocityX = (int) velocityHelper.getXVelocity();
        velocityY = (int) velocityHelper.getYVelocity();
        velocityHelper.release();
        if (!isProgressShowing()) {
            settle();
        } else if (sleeping) {
            snapToEdgeSleep();
        } else {
            settle();
        }
        // Delete is decided after settling, from whether the copy over the target is visible.
        boolean delete = deleteArea != null && !isProgressShowing() && deleteArea.isDeleteVisible();
        if (deleteArea != null) {
            deleteArea.setDeleteMode(delete);
        }
        // Zeroed so later docks from the timer or a configuration change ignore this gesture's
        // fling.
        velocityX = velocityY = 0;
        if (screenInfo.getFloatBallListener() != null) {
            screenInfo.getFloatBallListener().onTouchUp();
            // onDelete fires only when a listener exists; the ball is then made visible again and
            // its y reset to the press point.
            if (delete) {
                screenInfo.getFloatBallListener().onDelete();
                restoreY();
                icon.setVisibility(VISIBLE);
            }
        }
    }

    private void restoreY() {
        // Only changes layoutParams; the window moves on the next updateViewLayout.
        layoutParams.y = downRawY;
    }

    private void settle() {
        // A tap publishes the position and reports a click; a drag snaps to an edge with animation
        // and sleeps only on a fling or when the ball is past the edge.
        if (tapPending) {
            saveAndDock();
        } else {
            snapAndDock(true, false);
        }
    }

    private boolean isProgressShowing() {
        return progressView != null && progressView.getVisibility() == VISIBLE;
    }

    /**
     * Moves horizontally to targetX and also pulls y back into the work area. For example, with
     * height 1920, status bar 60 and ball 150, y 1800 exceeds 1710, so heightChange is -90, and y
     * -30 gives +30.
     */
    private void moveToX(boolean animate, int targetX) {
        int heightChange = 0;
        int statusBarHeight = screenInfo.getStatusBarHeight();
        int workAreaHeight = screenInfo.screenHeight - statusBarHeight;
        int maxHeight = getHeight();
        if (layoutParams.y < 0) {
            heightChange = 0 - layoutParams.y;
        } else if (layoutParams.y > workAreaHeight - maxHeight) {
            heightChange = workAreaHeight - maxHeight - layoutParams.y;
        }
        if (animate) {
            int dX = targetX - layoutParams.x;
            int anim = computeAnimDuration(Math.abs(dX));
            // The mover receives deltas and a duration and reports back through onPositionChanged.
            mover.start(dX, heightChange, anim);
        } else {
            moveBy(targetX - layoutParams.x, heightChange);
            // An instant move restarts the sleep timer here; the animated path leaves that to the
            // mover's callbacks.
            scheduleSleep();
        }
    }

    /**
     * Wakes the ball and slides it flush to the nearer side edge with animation. middleX is the x
     * at which the ball is centered on screen.
     */
    public void snapToEdgeSleep() {
        int targetX;
        int totalWidth = screenInfo.screenWidth;
        int currentWidth = getWidth();
        int middleX = totalWidth / 2 - currentWidth / 2;
        targetX = layoutParams.x < middleX ?
                0 :
                totalWidth - currentWidth;
        sleeping = false;
        moveToX(true, targetX);
        setSleepStatus(false);
    }

    /**
     * Same choice of edge as snapToEdgeSleep, but the ball jumps without animation.
     */
    public void snapToEdge() {
        int targetX;
        int totalWidth = screenInfo.screenWidth;
        int currentWidth = getWidth();
        int middleX = totalWidth / 2 - currentWidth / 2;
        targetX = layoutParams.x < middleX ?
                0 :
                totalWidth - currentWidth;
        sleeping = false;
        moveToX(false, targetX);
        setSleepStatus(false);
    }

    public void snapAndDock(boolean animate, boolean forceSleep) {
        // sleepableViewRatio is roughly the part of the ball left visible when it sleeps: about a
        // third while a countdown shows, two thirds otherwise.
        snapAndDockWithRatio(animate, forceSleep, isProgressShowing() ? 0.33f : 0.67f);
    }

    /**
     * Chooses the nearer edge and whether to sleep there (forced, a fling faster than the minimum
     * velocity toward that edge, or already past it). For example, with width 1080, ball 150 and
     * ratio 0.67: middleX = 465, a sleeping ball on the left goes to x -49, and on the right to x
     * 1080 - 100 = 980.
     */
    public void snapAndDockWithRatio(boolean animate, boolean forceSleep, @FloatRange(from = 0d, to = 1d) float sleepableViewRatio) {
        int targetX;
        int totalWidth = screenInfo.screenWidth;
        int currentWidth = getWidth();
        int middleX = totalWidth / 2 - currentWidth / 2;
        int threshold = velocityHelper.getMinVelocity();
        if (layoutParams.x < middleX) {
            sleeping = forceSleep ||
                    (Math.abs(velocityX) > threshold && velocityX < 0) ||
                    layoutParams.x < 0;
            int offset = (int) (currentWidth * (1 - sleepableViewRatio));
            targetX = sleeping ? -offset : 0;
        } else {
            sleeping = forceSleep ||
                    (Math.abs(velocityX) > threshold && velocityX > 0) ||
                    layoutParams.x > totalWidth - currentWidth;
            int offset = (int) (currentWidth * sleepableViewRatio);
            targetX = sleeping ? totalWidth - offset : totalWidth - currentWidth;
        }
        // sleepX only changes when docking asleep, so onMeasure can tell when the ball has been
        // moved off it.
        sleepX = sleeping ? targetX : sleepX;
        moveToX(animate, targetX);
        screenInfo.onFloatBallDocked();
        setSleepStatus(sleeping);
        if (screenInfo.getFloatBallListener() != null) {
            screenInfo.getFloatBallListener().onDocked(false);
        }
    }

    public void setSleepStatus(boolean sleeping) {
        // Only visible views are dimmed or restored, so a hidden view keeps its earlier look until
        // shown and docked again.
        if (icon != null && icon.getVisibility() == VISIBLE) {
            if (sleeping) {
                icon.setAlpha(0.4f);
                icon.setScaleX(0.8f);
                icon.setScaleY(0.8f);
            } else {
                icon.setAlpha(1.0f);
                icon.setScaleX(1.0f);
                icon.setScaleY(1.0f);
            }
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            if (sleeping) {
                progressView.setAlpha(0.4f);
                progressView.setScaleX(0.8f);
                progressView.setScaleY(0.8f);
            } else {
                progressView.setAlpha(1.0f);
                progressView.setScaleX(1.0f);
                progressView.setScaleY(1.0f);
            }
        }
    }

    private int computeAnimDuration(int distance) {
        // 250ms per 800px of travel; 400px gives 125ms and 0px gives 0.
        return (int) (250 * (1.0f * distance / 800f));
    }

    private void moveBy(int dX, int dY) {
        // Relative move; before attach the params still change, but no window update is made.
        layoutParams.x += dX;
        layoutParams.y += dY;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void moveTo(int left, int top) {
        layoutParams.x = left;
        layoutParams.y = top;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void onPositionChanged(int oldX, int oldY, int newX, int newY) {
        // The mover reports old and new positions, and only their difference is applied.
        moveBy(newX - oldX, newY - oldY);
    }

    @Override
    public void onSleepStart() {
        // Restarts the sleep timer whenever FloatBallView's onSleepStart callback fires.
        scheduleSleep();
    }

    // Docks the ball half off screen after a period without interaction.
    private Runnable sleepRunnable = new Runnable() {
        @Override
        public void run() {
            // These checks repeat scheduleSleep's because the state may have changed during the
            // delay.
            if (autoSleep && !sleeping && attached) {
                sleeping = true;
                snapAndDock(false, sleeping);
                sleepX = layoutParams.x;
            }
        }
    };

    /**
     * Net effect is to set x and y to newX and newY and push them to the window.
     */
    private void moveToAbsolute(int newX, int newY) {
        int dX = newX - layoutParams.x;
        int dY = newY - layoutParams.y;
        layoutParams.x += dX;
        layoutParams.y += dY;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public int getSize() {
        return size;
    }


    private void saveAndDock() {
        // The position is published before onFloatBallClick, so screenInfo holds the ball's
        // current spot when the click is handled.
        screenInfo.floatBallX = layoutParams.x;
        screenInfo.floatBallY = layoutParams.y;
        screenInfo.onFloatBallClick();
        scheduleSleep();
    }

    private void cancelSleep() {
        FloatBallHandler.getInstance().cancel();
    }

    public void scheduleSleep() {
        if (autoSleep && !sleeping && attached) {
            // Sleep is requested 3000ms later, and only while autoSleep is on, the ball is awake
            // and attached.
            FloatBallHandler.getInstance().postDelayed(sleepRunnable, 3000);
        }
    }

    public void showCountdown(String text) {
        // The countdown view is created on first use, and the icon is then swapped out for it.
        if (progressView == null) {
            createProgressView();
        }
        showIcon(false);
        progressView.setText(text);
    }

    public void createProgressView() {
        // progressView is assigned before createBackground, and a new view starts VISIBLE, so this
        // background gets alertColor.
        progressView = new ProgressView(getContext());
        size = cfg.size;
        ViewCompat.setBackground(progressView, createBackground(size));
        progressView.setGravity(Gravity.CENTER);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        progressView.setTextColor(Color.WHITE);
        GradientDrawable progressDrawable = createProgressDrawable();
        // A 16dp white rounded square sits above the text as a compound drawable.
        progressView.getContentView().setCompoundDrawablesWithIntrinsicBounds(null, progressDrawable, null, null);
        progressView.getContentView().setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 2));
        progressView.setText("00:00");
        // Added after the icon, so it stacks above it in this FrameLayout.
        addView(progressView, new ViewGroup.LayoutParams(size, size));
    }

    private GradientDrawable createProgressDrawable() {
        int iconSize = DensityUtil.dp2px(getContext(), 16);
        int cornerRadius = DensityUtil.dp2px(getContext(), 2);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(iconSize, iconSize);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    public void showIcon(boolean show) {
        // Leaves exactly one of icon and progressView visible; the helpers skip a null
        // progressView.
        showView(show ? icon : progressView);
        hideView(show ? progressView : icon);
    }

    private void showView(View view) {
        if (view != null) {
            if (view.getVisibility() != VISIBLE) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    private void hideView(View view) {
        if (view != null) {
            if (view.getVisibility() == VISIBLE) {
                // GONE, not INVISIBLE, so the hidden view takes no layout space.
                view.setVisibility(GONE);
            }
        }
    }

    public boolean isSleeping() {
        return sleeping;
    }
}
