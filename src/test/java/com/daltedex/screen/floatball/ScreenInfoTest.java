/*
 * Drives ScreenInfo under Robolectric; ScreenInfo shows a FloatBall, plus an optional menu and
 * delete area, each in its own window. create builds a 44-pixel ball at the right centre and
 * attaches listeners that log to events. windows() reads the views that the shadow window manager
 * holds. touch sends a synthetic MotionEvent, advances the event time by 500 ms and runs 20 ms of
 * the main looper. The idle calls give the timed docking, sleep and menu work room to run. Tests
 * cover docking, sleep, dragging, rotation, tap and menu, the delete area, the recording face and
 * a missing overlay permission.
 */
package com.daltedex.screen.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daltedex.screen.floatball.callback.FloatBallListener;
import com.daltedex.screen.floatball.callback.PermissionHandler;
import com.daltedex.screen.floatball.floatball.DeleteAreaCfg;
import com.daltedex.screen.floatball.floatball.FloatBall;
import com.daltedex.screen.floatball.floatball.FloatBallCfg;
import com.daltedex.screen.floatball.floatball.ProgressView;
import com.daltedex.screen.floatball.menu.MenuCfg;
import com.daltedex.screen.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScreenInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    private final List<String> events = new ArrayList<>();
    /**
     * Event time for the synthetic touches. It only grows, so the ball sees a sequence of events
     * that moves forward.
     */
    private long time;

    @Before
    public void grant() {
        // The overlay permission is granted before every test. withoutPermissionTheHandlerIsAsked
        // turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ScreenInfo create(DeleteAreaCfg deleteCfg) {
        // A size of 44 matches the width, the 22-pixel half size and the 0.67 and 0.33 sleep
        // offsets asserted below.
        FloatBallCfg cfg = new FloatBallCfg(44, context.getDrawable(android.R.drawable.ic_menu_add),
                FloatBallCfg.Gravity.RIGHT_CENTER, 0, 10);
        // A null deleteAreaCfg means no delete area appears while dragging.
        cfg.deleteAreaCfg = deleteCfg;
        ScreenInfo info = new ScreenInfo(context, cfg, new MenuCfg(180, 36, 10, 6));
        info.setPermissionHandler(new PermissionHandler() {
            @Override public boolean onNoPermission() { events.add("noPermission"); return true; }
            // Reads the value set through ShadowSettings, so each test controls the permission.
            @Override public boolean hasPermission(Context c) { return Settings.canDrawOverlays(c); }
            @Override public void requestPermission(Context c) { }
        });
        info.setFloatBallListener(new FloatBallListener() {
            @Override public void onTouchDown() { }
            @Override public void onTouchUp() { }
            @Override public void onClick() { events.add("click"); }
            @Override public void onShow() { events.add("show"); }
            @Override public void onHide() { events.add("hide"); }
            @Override public void onMenuStateChanged(boolean open) { events.add("menu " + open); }
            @Override public void onSubFloatShow() { }
            @Override public void onSubFloatHide() { }
            // Deleting removes the ball from the screen, which is why no windows are left after a
            // drop on the delete area.
            @Override public void onDelete() { events.add("delete"); info.remove(); }
        });
        return info;
    }

    private List<View> windows() {
        // The tests index this list with the ball first and the menu or delete area second.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private FloatBall ball() {
        // Returns null when no ball window is showing.
        for (View v : windows()) if (v instanceof FloatBall) return (FloatBall) v;
        return null;
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void touch(View v, int action, int x, int y) {
        time += 500;
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Running 20 ms of the main looper after each event lets posted work such as layout and
        // animation steps happen before the next touch.
        idle(20);
    }

    private void drag(View v, int fromX, int fromY, int toX, int toY) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Two MOVE events, one at the midpoint and one at the target, so the ball is dragged in
        // steps rather than jumping.
        touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
    }

    @Test
    public void showDocksAtGravityEdgeSleepsAndHides() {
        ScreenInfo info = create(null);
        info.show();
        idle(100);
        FloatBall ball = ball();
        int w = ball.getWidth();
        assertEquals(44, w);
        // Right gravity puts the ball flush with the right edge: x = screenWidth - 44.
        assertEquals(info.screenWidth - w, params(ball).x);
        // Centred vertically below the status bar: y = screenHeight / 2 - 22 - status bar height.
        // For example, a height of 800 and a bar of 24 give 354.
        assertEquals(info.screenHeight / 2 - 22 - info.getStatusBarHeight(), params(ball).y);
        assertFalse(ball.isSleeping());

        // After 3000 ms without a touch the ball sleeps and slides partly off the edge. (int)(44 *
        // 0.67) = 29, so 29 pixels stay on screen.
        idle(3000);
        assertTrue(ball.isSleeping());
        assertEquals(info.screenWidth - (int) (w * 0.67f), params(ball).x);

        // Hiding removes every window and fires onHide after the earlier onShow.
        info.hide();
        assertTrue(windows().isEmpty());
        assertFalse(info.isShowing());
        assertEquals("[show, hide]", events.toString());
    }

    @Test
    public void dragFollowsSettlesAtNearerEdgeAndRotationKeepsItOnScreen() {
        ScreenInfo info = create(null);
        info.show();
        idle(100);
        FloatBall ball = ball();
        int x = params(ball).x, y = params(ball).y;
        // The ball keeps the grab offset. Pressing at its centre (x + 22) and moving to 122 puts
        // its left edge at 100, and y moves by the same 60 as the finger.
        drag(ball, x + 22, y + 22, 122, y + 82);
        assertEquals(100, params(ball).x);
        assertEquals(y + 60, params(ball).y);
        touch(ball, MotionEvent.ACTION_UP, 122, y + 82);
        // Released at x = 100, on the left side of the screen, the ball settles against the left
        // edge within 1000 ms.
        idle(1000);
        assertEquals(0, params(ball).x);

        // Dropped near the bottom right, the ball settles against the right edge at screenWidth -
        // 44.
        drag(ball, 22, y + 82, info.screenWidth - 80, info.screenHeight - 60);
        touch(ball, MotionEvent.ACTION_UP, info.screenWidth - 80, info.screenHeight - 60);
        idle(1000);
        assertEquals(info.screenWidth - 44, params(ball).x);

        // After a switch to landscape, the ball keeps its right-edge dock. Its y stays within 0 ..
        // screenHeight - status bar - 44.
        RuntimeEnvironment.setQualifiers("+land");
        ball.dispatchConfigurationChanged(context.getResources().getConfiguration());
        idle(100);
        assertTrue(info.screenWidth > info.screenHeight);
        assertEquals(info.screenWidth - 44, params(ball).x);
        int maxY = info.screenHeight - info.getStatusBarHeight() - 44;
        assertTrue(params(ball).y >= 0 && params(ball).y <= maxY);
    }

    @Test
    public void tapGoesToInterceptorElseOpensMenuWhoseItemActs() {
        ScreenInfo info = create(null);
        boolean[] intercept = {true};
        // The interceptor's result decides the tap. While it returns true, the tap fires no click
        // and opens no menu, as the one-window check shows.
        info.setOnClickInterceptor(() -> intercept[0]);
        List<String> actions = new ArrayList<>();
        Drawable settingsIcon = context.getDrawable(android.R.drawable.ic_menu_preferences);
        info.setMenu(false, new MenuItem[]{
                new MenuItem(context.getDrawable(android.R.drawable.ic_menu_camera)) {
                    @Override public void action() { actions.add("camera"); info.closeMenu(); }
                },
                new MenuItem(settingsIcon) {
                    @Override public void action() { actions.add("settings"); info.closeMenu(); }
                }});
        info.show();
        idle(100);
        FloatBall ball = ball();
        int x = params(ball).x + 22, y = params(ball).y + 22;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        assertEquals(1, windows().size());

        // With the interceptor now returning false, the same tap logs a click and then opens the
        // menu as a second window.
        intercept[0] = false;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        idle(100);
        assertEquals("[show, click, menu true]", events.toString());
        ViewGroup menu = (ViewGroup) windows().get(1);
        assertEquals(2, menu.getChildCount());
        // Checks that the camera item lies in the menu's left half and that the second child shows
        // the settings icon, in the order the items were given.
        assertTrue(menu.getChildAt(0).getLeft() < menu.getWidth() / 2);
        assertEquals(settingsIcon, ((ImageView) menu.getChildAt(1)).getDrawable());
        // The settings action closes the menu, so its window goes and a "menu false" event
        // follows.
        menu.getChildAt(1).performClick();
        assertEquals("[settings]", actions.toString());
        assertEquals(1, windows().size());
        assertEquals("[show, click, menu true, menu false]", events.toString());
    }

    @Test
    public void dropOnDeleteAreaDeletesAndElsewhereNot() {
        // A 72-pixel delete area whose offset ratio of -0.24 sets how far up from the bottom it
        // sits.
        DeleteAreaCfg deleteCfg = new DeleteAreaCfg();
        deleteCfg.size = 72;
        deleteCfg.iconRes = android.R.drawable.ic_delete;
        deleteCfg.offsetRatio = -0.24f;
        ScreenInfo info = create(deleteCfg);
        info.show();
        idle(100);
        FloatBall ball = ball();
        int x = params(ball).x + 22, y = params(ball).y + 22;
        // The delete area appears as a second window during the drag. Releasing away from it
        // removes that window and fires no delete.
        drag(ball, x, y, 100, 100);
        assertEquals(2, windows().size());
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        idle(1000);
        assertEquals(1, windows().size());
        assertFalse(events.contains("delete"));

        // The target is the horizontal centre and screenHeight plus screenHeight * -0.24. For
        // example, a height of 800 gives 800 - 192 = 608.
        int targetX = info.screenWidth / 2, targetY = info.screenHeight + (int) (info.screenHeight * -0.24f);
        drag(ball, 22, 100, targetX, targetY);
        // Over the delete area the ball's icon becomes invisible.
        assertEquals(View.INVISIBLE, ball.getChildAt(0).getVisibility());
        // Releasing over the area fires onDelete, whose remove call leaves no windows.
        touch(ball, MotionEvent.ACTION_UP, targetX, targetY);
        assertTrue(events.contains("delete"));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void recordingFaceShowsTimeSleepsFurtherAndResetsToIdle() {
        ScreenInfo info = create(null);
        info.show();
        // Recording mode hides the icon and shows the ProgressView face with the text given to
        // setElapsedText.
        info.enterRecordingMode();
        info.setElapsedText("01:05");
        idle(100);
        FloatBall ball = ball();
        View icon = ball.getChildAt(0);
        ProgressView face = (ProgressView) ball.getChildAt(1);
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.VISIBLE, face.getVisibility());
        assertEquals("01:05", face.getContentView().getText().toString());
        idle(3000);
        // In recording mode the ball sleeps further out: (int)(44 * 0.33) = 14 pixels stay on
        // screen.
        assertEquals(info.screenWidth - (int) (44 * 0.33f), params(ball).x);

        // showIdleState swaps back to the icon and hides the face.
        info.showIdleState();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, face.getVisibility());
    }

    @Test
    public void withoutPermissionTheHandlerIsAsked() {
        // Without the permission, show adds no window and never fires onShow; only onNoPermission
        // is logged.
        ShadowSettings.setCanDrawOverlays(false);
        ScreenInfo info = create(null);
        info.show();
        assertTrue(windows().isEmpty());
        assertFalse(info.isShowing());
        assertEquals("[noPermission]", events.toString());
    }
}
