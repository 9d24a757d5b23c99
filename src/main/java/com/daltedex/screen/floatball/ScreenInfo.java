/*
 * Sits between the host and the FloatBall it creates, and passes itself to the ball at
 * construction. onFloatBallClick and onFloatBallDocked take ball events back into the menu logic.
 * menuView doubles as the open-menu flag: it is non-null exactly while the menu window is added,
 * and hide, docking and recording mode close it first. setMenu stores the items ahead of any open,
 * since openMenu ignores an empty array. openMenu reads the ball's window layout params, so it
 * expects the ball to be attached. The recording methods only swap what the ball draws.
 */
package com.daltedex.screen.floatball;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltedex.screen.floatball.callback.FloatBallListener;
import com.daltedex.screen.floatball.callback.PermissionHandler;
import com.daltedex.screen.floatball.floatball.FloatBall;
import com.daltedex.screen.floatball.floatball.FloatBallCfg;
import com.daltedex.screen.floatball.menu.MenuCfg;
import com.daltedex.screen.floatball.menu.MenuItem;
import com.daltedex.screen.floatball.util.ToastUtil;

/**
 * Owns one float ball and its menu: shows and hides them, keeps the screen size the ball docks
 * against, and turns ball taps into menu or interceptor calls. The menu is its own window
 * centered on the ball, with the item icons on the half circle facing away from the ball's edge.
 */
public class ScreenInfo {

    /**
     * Returns true when it consumed the tap, so the menu stays shut.
     */
    public interface OnClickInterceptor {
        /**
         * Asked first on each ball tap; returning true also skips the listener's onClick, not only
         * the menu toggle.
         */
        boolean onIntercept();
    }

    public int floatBallX;
    public int floatBallY;
    /**
     * Real display size in pixels, with the system bar areas included because getRealMetrics is
     * used; it is refreshed on each configuration change, so a rotation swaps the two values.
     */
    public int screenWidth;
    public int screenHeight;

    private final Context context;
    private final WindowManager windowManager;
    private final FloatBall floatBall;
    private final MenuCfg menuCfg;
    /**
     * Starts empty, so openMenu does nothing until setMenu supplies items; setMenu replaces the
     * array reference.
     */
    private MenuItem[] menuItems = new MenuItem[0];
    /**
     * Non-null only while the menu window is added to the window manager; onFloatBallClick and
     * closeMenu test it to know whether the menu is open.
     */
    private FrameLayout menuView;
    /**
     * Set only when show actually attached the ball; a show refused for lack of permission leaves
     * it as it was.
     */
    private boolean showing;
    private int statusBarHeight;
    private FloatBallListener listener;
    private PermissionHandler permissionHandler;
    private OnClickInterceptor clickInterceptor;

    public ScreenInfo(Context context, FloatBallCfg ballCfg, MenuCfg menuCfg) {
        this.context = context;
        this.menuCfg = menuCfg;
        ToastUtil.init(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The fields are filled before the FloatBall is built last, so the ball is handed a
        // complete object.
        updateScreenSize();
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, and the height then stays 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        floatBall = new FloatBall(context, this, ballCfg);
    }

    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public FloatBallListener getFloatBallListener() {
        return listener;
    }

    public void setFloatBallListener(FloatBallListener listener) {
        this.listener = listener;
    }

    public void setPermissionHandler(PermissionHandler permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    public void setOnClickInterceptor(OnClickInterceptor interceptor) {
        this.clickInterceptor = interceptor;
    }

    /**
     * Only the screen size is refreshed; an open menu stays where it was placed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
    }

    /**
     * Without overlay permission the permission handler is told instead.
     */
    public void show() {
        // The check runs only when a handler is set; with none, the ball is attached without
        // checking.
        if (permissionHandler != null && !permissionHandler.hasPermission(context)) {
            permissionHandler.onNoPermission();
            return;
        }
        floatBall.attachToWindow(windowManager);
        showing = true;
    }

    public void hide() {
        // The menu is closed first so its window does not outlive the ball's.
        closeMenu();
        floatBall.detachFromWindow(windowManager);
        showing = false;
    }

    public void remove() {
        hide();
    }

    public boolean isShowing() {
        return showing;
    }

    public void hideFloatBall() {
        // Only the view's visibility changes; the window stays attached, showing stays true and an
        // open menu stays open.
        floatBall.setVisibility(View.INVISIBLE);
    }

    public void showFloatBall() {
        floatBall.setVisibility(View.VISIBLE);
    }

    /**
     * The ball moved to an edge, so an open menu no longer sits around it.
     */
    public void onFloatBallDocked() {
        closeMenu();
    }

    public void onFloatBallClick() {
        // The interceptor runs before the listener and the menu toggle, so consuming the tap stops
        // both.
        if (clickInterceptor != null && clickInterceptor.onIntercept()) {
            return;
        }
        if (listener != null) {
            listener.onClick();
        }
        if (menuView != null) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Stores the items for the next open; with open true the menu opens at once, and an empty
     * array leaves it shut.
     */
    public void setMenu(boolean open, MenuItem[] items) {
        menuItems = items;
        if (open) {
            openMenu();
        }
    }

    private void openMenu() {
        if (menuItems.length == 0) {
            return;
        }
        // A sleeping ball is snapped to the edge first; the center below is read right after that
        // call, from the ball's current layout params.
        if (floatBall.isSleeping()) {
            floatBall.snapToEdge();
        }
        WindowManager.LayoutParams ballParams = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        // Ball center in screen pixels: the window's top left plus half the ball's size.
        int centerX = ballParams.x + floatBall.getWidth() / 2;
        int centerY = ballParams.y + floatBall.getHeight() / 2;
        int size = menuCfg.size;
        // Item top-left corners lie on a circle of this radius, so the items stay inside the
        // square; e.g. size 300 and itemSize 60 give radius 120 and margins from 0 to 240.
        int radius = (size - menuCfg.itemSize) / 2;
        // Items spread from top to bottom over the half circle that faces the middle of the screen.
        int side = centerX < screenWidth / 2 ? 1 : -1;
        menuView = new FrameLayout(context);
        // A tap on an empty part of the menu window closes the menu.
        menuView.setOnClickListener(v -> closeMenu());
        for (int i = 0; i < menuItems.length; i++) {
            final MenuItem item = menuItems[i];
            // Splits the half circle from -90 to +90 degrees into equal slices and puts each item
            // mid-slice; with 3 items the angles are -60, 0 and 60 degrees.
            double angle = -Math.PI / 2 + Math.PI * (i + 0.5) / menuItems.length;
            ImageView itemView = new ImageView(context);
            // The tag lets refreshMenuItem find this view again.
            itemView.setTag(item);
            itemView.setImageDrawable(item.getIcon());
            itemView.setPadding(menuCfg.itemPadding, menuCfg.itemPadding, menuCfg.itemPadding, menuCfg.itemPadding);
            itemView.setOnClickListener(v -> item.action());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuCfg.itemSize, menuCfg.itemSize);
            // cos is never negative in this range, so side alone picks the direction; for radius
            // 120 and angle 0, leftMargin is 240 when side is 1 and 0 when side is -1.
            params.leftMargin = radius + side * (int) Math.round(radius * Math.cos(angle));
            // sin runs from -1 to 1, so the first item sits toward the top of the square and the
            // last toward the bottom.
            params.topMargin = radius + (int) Math.round(radius * Math.sin(angle));
            menuView.addView(itemView, params);
        }
        WindowManager.LayoutParams params = WindowParamsFactory.createLayoutParams(context);
        params.width = size;
        params.height = size;
        // Centers the menu square on the ball; near an edge x or y can go negative, leaving part
        // of the window off screen.
        params.x = centerX - size / 2;
        params.y = centerY - size / 2;
        windowManager.addView(menuView, params);
        // Items hear onShow only after the window has been added.
        for (MenuItem item : menuItems) {
            item.onShow();
        }
        if (listener != null) {
            listener.onMenuStateChanged(true);
            listener.onSubFloatShow();
        }
    }

    public void closeMenu() {
        if (menuView == null) {
            return;
        }
        // menuView is cleared before the item and listener callbacks run, so a callback that calls
        // closeMenu again returns at once instead of removing the window twice.
        windowManager.removeView(menuView);
        menuView = null;
        for (MenuItem item : menuItems) {
            item.onHide();
        }
        if (listener != null) {
            listener.onMenuStateChanged(false);
            listener.onSubFloatHide();
        }
    }

    /**
     * Shows the item's current icon in an open menu.
     */
    public void refreshMenuItem(MenuItem item) {
        // With the menu shut nothing happens here; the icon is read again at the next open.
        if (menuView != null) {
            ImageView itemView = menuView.findViewWithTag(item);
            if (itemView != null) {
                itemView.setImageDrawable(item.getIcon());
            }
        }
    }

    public void enterRecordingMode() {
        closeMenu();
        resetTimer();
    }

    public void resetTimer() {
        // Puts the ball into its countdown face with the starting text.
        setTimeText("00:00");
    }

    /**
     * Shows the recording face with the given text in place of the icon.
     */
    public void setTimeText(String text) {
        floatBall.showCountdown(text);
    }

    /**
     * The same call as setTimeText; both draw the text on the ball's countdown face.
     */
    public void setElapsedText(String text) {
        floatBall.showCountdown(text);
    }

    public void showRecordingIndicator() {
        // showRecordingIndicator and showIdleState differ only in the flag passed to the ball's
        // showIcon.
        floatBall.showIcon(false);
    }

    /**
     * Brings a sleeping ball fully on screen, animated, so the recording face is seen.
     */
    public void startRecordingAnimation() {
        // An awake ball is left where it is.
        if (floatBall.isSleeping()) {
            floatBall.snapToEdgeSleep();
        }
    }

    public void showIdleState() {
        floatBall.showIcon(true);
    }
}
