package com.daltedex.screen.floatball.floatwindow;

/**
 * What happens to a FloatWindow.
 */
public interface FloatWindowCallback {

    void onShow();

    void onCloseClick();

    void onResizeClick();

    void onSwitchClick();
}
