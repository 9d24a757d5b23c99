/*
 * Wraps one lazily obtained VelocityTracker: addMovement creates it on the first event, and
 * release recycles it and clears the field. Calls must keep that order, since computeVelocity, the
 * getters and release use the tracker without a null check. minVelocity holds the system fling
 * threshold, for comparison with the computed speeds.
 */
package com.daltedex.screen.floatball.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Tracks one gesture's velocity in pixels per second. release() ends the gesture.
 */
public class VelocityHelper {

    private final int minVelocity;
    private VelocityTracker tracker;

    public VelocityHelper(Context context) {
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    public void computeVelocity() {
        tracker.computeCurrentVelocity(1000);
    }

    public float getXVelocity() {
        return tracker.getXVelocity();
    }

    public float getYVelocity() {
        return tracker.getYVelocity();
    }

    public void release() {
        tracker.recycle();
        tracker = null;
    }

    public int getMinVelocity() {
        return minVelocity;
    }
}
