/*
 * Eagerly created process-wide singleton that holds the last Origin passed to setOrigin; each call
 * replaces the one before.
 */
package com.daltedex.matrix.tracer;

import com.daltedex.matrix.tracer.data.Origin;

/**
 * Remembers where the current visit came from.
 */
public class OriginTracker {
    private static final OriginTracker INSTANCE = new OriginTracker();
    private Origin mOrigin;

    public static OriginTracker getInstance() {
        return INSTANCE;
    }

    public void setOrigin(Origin origin) {
        mOrigin = origin;
    }
}
