package com.eldedor.android.mediation.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * A banner material, shown in a container of the host.
 */
public abstract class StripMaterialImpl extends MaterialImpl {
    public abstract void addStrip(ViewGroup container);

    public abstract void resume();

    public abstract void pause();

    protected Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
