/*
 * A loader for banners that carries the requested size, for subclasses to read when they build
 * their request.
 */
package com.eldedor.android.mediation.impl;

import com.eldedor.android.mediation.api.StripSize;

public abstract class StripLoadImpl extends LoadImpl {
    protected StripSize stripSize;

    public StripLoadImpl(int sspId, String sspPlacementId, StripSize stripSize) {
        super(sspId, sspPlacementId);
        this.stripSize = stripSize;
    }
}
