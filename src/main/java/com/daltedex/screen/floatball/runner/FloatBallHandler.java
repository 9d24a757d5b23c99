/*
 * A single process-wide handler posts the ball's delayed work to the main looper. cancel removes
 * every pending post at once, including tasks that other callers queued through the same instance.
 */
package com.daltedex.screen.floatball.runner;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler for the ball's delayed work.
 */
public class FloatBallHandler {

    private static final FloatBallHandler INSTANCE = new FloatBallHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FloatBallHandler getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops everything still pending.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
