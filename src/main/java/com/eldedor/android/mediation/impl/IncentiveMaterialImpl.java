package com.eldedor.android.mediation.impl;

import android.content.Context;

/**
 * A rewarded material: shown on demand, it may grant a reward before it closes.
 */
public abstract class IncentiveMaterialImpl extends MaterialImpl {
    public abstract boolean show(Context context);

    /** Closed before the reward was earned. */
    protected void onDismiss() {
        getMaterialListener().onDismiss();
    }

    protected void onRewarded(float amount, String type) {
        getMaterialListener().onRewarded(amount, type);
    }
}
