/*
 * Every touch goes through dispatchTouchEvent, which works in raw screen coordinates and decides
 * once per gesture, after the touch slop, whether the gesture is a drag, a resize or left to the
 * children. layoutParams is the single record of position and size: show fills it from the config,
 * drags and resizes edit it in place and push it with updateViewLayout. getCurrentPosition reads
 * it back as a Position that fits config.position for a later show. setContentView and the config
 * must be ready before show adds the window.
 */
package com.daltedex.screen.floatball.floatwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daltedex.screen.floatball.Position;
import com.daltedex.screen.floatball.WindowParamsFactory;

/**
 * Square overlay window holding one content view. Dragging moves it and a tap reports a click.
 * In edit mode a tap on the top right corner closes it and a drag from the bottom right corner
 * resizes it between the configured sizes.
 */
public class FloatWindow extends FrameLayout {

    public interface OnFloatWindowClickListener {
        void onClick();
    }

    /**
     * Read at show and during touches; its position may be null.
     */
    private final FloatWindowConfig config;
    private final WindowManager windowManager;
    /**
     * One params object for the window's whole life; drags and resizes change it and push it with
     * updateViewLayout.
     */
    private final WindowManager.LayoutParams layoutParams;
    /**
     * Pixels a finger may travel from the down point before the gesture counts as a drag or
     * resize.
     */
    private final int touchSlop;
    private View contentView;
    private FloatWindowCallback callback;
    private OnFloatWindowClickListener clickListener;
    private boolean editMode;
    /**
     * The down point stays fixed for the slop and corner checks, while the last point follows each
     * move so that drags add increments.
     */
    private int downRawX;
    private int downRawY;
    private int lastRawX;
    private int lastRawY;
    private boolean dragging;
    private boolean resizing;
    /**
     * Whether a child accepted the ACTION_DOWN; only then are later events forwarded to children.
     */
    private boolean childTouched;

    public FloatWindow(Context context, FloatWindowConfig config) {
        super(context);
        this.config = config;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = WindowParamsFactory.createLayoutParams(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        // Earlier content is dropped, so the window holds one child at a time.
        removeAllViews();
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getRealContentView() {
        return contentView;
    }

    public void setOnFloatWindowLifeCycleListener(FloatWindowCallback callback) {
        this.callback = callback;
    }

    public void setOnFloatWindowClickListener(OnFloatWindowClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Shows the window at the configured position, in its saved size when that is positive.
     */
    public void show() {
        Position position = config.position;
        // One size is used for both sides; e.g. a saved Position(10, 20, 0) keeps x and y but
        // falls back to defaultSize.
        int size = position != null && position.size > 0 ? position.size : config.defaultSize;
        if (position != null) {
            layoutParams.x = position.x;
            layoutParams.y = position.y;
        }
        layoutParams.width = size;
        layoutParams.height = size;
        windowManager.addView(this, layoutParams);
        if (callback != null) {
            // onShow runs only after addView has returned.
            callback.onShow();
        }
    }

    public void dismiss() {
        // The check makes a second dismiss a no-op, including one after the close corner already
        // dismissed the window.
        if (isAttachedToWindow()) {
            windowManager.removeView(this);
        }
    }

    public Position getCurrentPosition() {
        // Width alone is stored as the size, since the window is kept square.
        return new Position(layoutParams.x, layoutParams.y, layoutParams.width);
    }

    /**
     * Children keep their taps; once a gesture passes the touch slop it moves or resizes the
     * window and the child gets a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates do not shift when the window itself moves mid-gesture, so steps
        // stay consistent.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = x;
                downRawY = lastRawY = y;
                dragging = false;
                resizing = false;
                // Children see the down first, and their return value decides whether they get the
                // rest of the gesture.
                childTouched = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Decided once per gesture, as soon as either axis passes the slop from the down
                // point; e.g. with a slop of 16, a move to 17 px right starts it.
                if (!dragging && !resizing
                        && (Math.abs(x - downRawX) > touchSlop || Math.abs(y - downRawY) > touchSlop)) {
                    // A resize needs edit mode and a down in the bottom right square; any other
                    // gesture past the slop becomes a drag.
                    resizing = editMode && inCorner(false);
                    dragging = !resizing;
                    // A child that took the down gets a CANCEL copy so it drops its pressed state,
                    // and it receives nothing more of this gesture.
                    if (childTouched) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (resizing) {
                    // Grows by the larger of the x and y steps to keep the window square; e.g. dx
                    // 12 and dy 5 add 12, while dx -8 and dy -3 give -3.
                    resizeBy(Math.max(x - lastRawX, y - lastRawY));
                } else if (dragging) {
                    // Moves by the step since the last event, so the window follows the finger
                    // pixel for pixel.
                    layoutParams.x += x - lastRawX;
                    layoutParams.y += y - lastRawY;
                    windowManager.updateViewLayout(this, layoutParams);
                } else if (childTouched) {
                    // Below the slop, moves still go to a child that took the down.
                    super.dispatchTouchEvent(event);
                }
                lastRawX = x;
                lastRawY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (resizing) {
                    if (callback != null) {
                        // A finished resize reports onResizeClick; the new size can be read from
                        // getCurrentPosition.
                        callback.onResizeClick();
                    }
                } else if (!dragging) {
                    // A tap goes to the child that took the down; only when no child did does the
                    // window handle it itself.
                    if (childTouched) {
                        super.dispatchTouchEvent(event);
                    } else {
                        onTap();
                    }
                }
                break;
            default:
                // Cancel and pointer events reach a child only while no drag or resize has
                // started.
                if (!dragging && !resizing && childTouched) {
                    super.dispatchTouchEvent(event);
                }
                break;
        }
        // Always true, so the window receives every event of the gesture even when no child wanted
        // the down.
        return true;
    }

    private void onTap() {
        // onCloseClick runs before the window is removed, and a tap in the close corner reports no
        // click.
        if (editMode && inCorner(true)) {
            if (callback != null) {
                callback.onCloseClick();
            }
            dismiss();
        } else if (clickListener != null) {
            clickListener.onClick();
        }
    }

    /**
     * Whether the gesture began in the top right (close) or bottom right (resize) corner square.
     */
    private boolean inCorner(boolean top) {
        // Turns the down point into window coordinates, since x and y are absolute offsets from
        // the screen's top left.
        int localX = downRawX - layoutParams.x;
        int localY = downRawY - layoutParams.y;
        int size = layoutParams.width;
        // E.g. with size 300 and closeZoneSize 60, right means localX of at least 240; the top
        // corner needs localY below 60, the bottom corner localY of at least 240.
        boolean right = localX >= size - config.closeZoneSize;
        return right && (top ? localY < config.closeZoneSize : localY >= size - config.closeZoneSize);
    }

    private void resizeBy(int delta) {
        // Clamped to minSize..maxSize; e.g. width 280, delta 40 and maxSize 300 give 300.
        int size = Math.max(config.minSize, Math.min(config.maxSize, layoutParams.width + delta));
        layoutParams.width = size;
        layoutParams.height = size;
        windowManager.updateViewLayout(this, layoutParams);
    }
}
