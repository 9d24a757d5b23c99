/*
 * Tests FloatWindow, an overlay view that can be moved, resized and closed, by dispatching DOWN,
 * MOVE and UP events straight into it. The click listener toggles edit mode. A gesture that does
 * not move counts as a click, while a gesture that moves drags the window. In edit mode, drags
 * that start near a corner resize the window within minSize and maxSize, and a tap in the close
 * zone closes it. The lifecycle callback logs show, each resize and close in order.
 */
package com.daltedex.screen.floatball.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daltedex.screen.floatball.Position;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private FloatWindow window;

    private void touch(int action, int x, int y) {
        // Every event has time 0, so only the positions tell a click from a drag.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
        // Runs posted main-thread work after each event so that position changes apply before the
        // next one.
        ShadowLooper.idleMainLooper();
    }

    private void gesture(int fromX, int fromY, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void showsAtSavedPositionMovesResizesWithinBoundsAndCloses() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowConfig config = new FloatWindowConfig();
        config.defaultSize = 150;
        config.minSize = 80;
        config.maxSize = 240;
        config.closeZoneSize = 25;
        // The saved position gives x 10, y 20 and size 100. That size replaces defaultSize 150, as
        // the width of 100 asserted below shows.
        config.position = new Position(10, 20, 100);
        window = new FloatWindow(context, config);
        View content = new View(context);
        window.setContentView(content);
        window.setOnFloatWindowClickListener(() -> window.setEditMode(!window.isEditMode()));
        window.setOnFloatWindowLifeCycleListener(new FloatWindowCallback() {
            @Override public void onShow() { events.add("show"); }
            @Override public void onCloseClick() { events.add("close"); }
            @Override public void onResizeClick() { events.add("resize"); }
            @Override public void onSwitchClick() { }
        });
        window.show();
        ShadowLooper.idleMainLooper();
        assertTrue(window.isAttachedToWindow());
        assertEquals(content, window.getRealContentView());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(100, params.width);

        // Dragging by (40, 40) moves the window from (10, 20) to (50, 60). Edit mode stays off
        // because a drag is not a click.
        gesture(50, 60, 90, 100);
        Position moved = window.getCurrentPosition();
        assertEquals(50, moved.x);
        assertEquals(60, moved.y);
        assertFalse(window.isEditMode());

        // A gesture with no movement counts as a click and turns edit mode on.
        gesture(100, 100, 100, 100);
        assertTrue(window.isEditMode());
        // The window spans 50..150 by 60..160, so (145, 155) is near its bottom-right corner.
        // Growing by 200 would give 300, which is clamped to maxSize 240, and the left edge stays
        // at 50.
        gesture(145, 155, 345, 355);
        assertEquals(240, window.getCurrentPosition().getSize());
        assertEquals(50, window.getCurrentPosition().x);
        // Now spanning 50..290 by 60..300, the window shrinks from the corner at (285, 295) by 200
        // to 40, which is clamped to minSize 80.
        gesture(285, 295, 85, 95);
        assertEquals(80, window.getCurrentPosition().getSize());

        // At 50..130 by 60..140, the point (125, 65) lies within 25 pixels of the top-right
        // corner. Tapping there logs close and detaches the window.
        gesture(125, 65, 125, 65);
        assertEquals("[show, resize, resize, close]", events.toString());
        assertFalse(window.isAttachedToWindow());
    }
}
