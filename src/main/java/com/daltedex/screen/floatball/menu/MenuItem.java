package com.daltedex.screen.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * One icon of the ball's menu; action() runs when it is tapped.
 */
public abstract class MenuItem {

    private Drawable icon;

    public MenuItem(Drawable icon) {
        this.icon = icon;
    }

    public abstract void action();

    public void onShow() {
    }

    public void onHide() {
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Takes effect in an open menu after ScreenInfo.refreshMenuItem.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
