package com.daltedex.screen.floatball.callback;

import android.content.Context;

/**
 * Decides whether overlay windows may be shown, and is told when they may not.
 */
public interface PermissionHandler {

    /**
     * Called instead of showing when hasPermission is false; true if it dealt with it.
     */
    boolean onNoPermission();

    boolean hasPermission(Context context);

    void requestPermission(Context context);
}
