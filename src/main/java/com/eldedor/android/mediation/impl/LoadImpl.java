/*
 * Runs one request of a network's loader and delivers its first result. load stores the listener
 * and posts requestMediation to the looper from getLooper. The subclass then calls onLoadSucceed
 * or one of the onLoadFailed forms, from any thread. Both hop to the main thread and take the
 * listener, so only the first answer reaches it, and a material that arrives after that is
 * destroyed.
 */
package com.eldedor.android.mediation.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldedor.android.mediation.api.IMaterialLoaderType;

import java.util.HashMap;

/**
 * One ad network's loader of one kind of material. The framework starts it with {@link #load} and hears
 * its first answer, success or failure, once and on the main thread.
 */
public abstract class LoadImpl {
    public interface LoadListener {
        void onLoaded(LoadImpl loader, MaterialImpl material);

        void onFailed(LoadImpl loader, String reason);
    }

    protected String mPlacement;
    /**
     * Set by load and cleared by takeListener; while it is null, no answer is awaited.
     */
    private LoadListener listener;

    public LoadImpl(int sspId, String sspPlacementId) {
        mPlacement = sspPlacementId;
    }

    public void load(final Context context, final int mediationId, LoadListener listener) {
        // Keeps the first application context it sees, so later loads cannot replace it.
        MediationInitializer.init(context);
        this.listener = listener;
        // Even when load is called on that looper, requestMediation runs in a later message and
        // never inside load.
        new Handler(getLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestMediation(context, mediationId);
            }
        });
    }

    public abstract void requestMediation(Context context, int mediationId);

    public abstract IMaterialLoaderType getLoaderType();

    public abstract int getSSPId();

    public abstract void onTimeOut();

    public abstract long getMaxTimeOutTime();

    public abstract boolean supportTimeOut();

    /**
     * This is the main looper unless a subclass overrides it. Only the start of requestMediation
     * uses it; answers go through onMain.
     */
    public Looper getLooper() {
        return Looper.getMainLooper();
    }

    protected void onLoadSucceed(final MaterialImpl material) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null listener means an answer was already delivered, so this material has no
                // owner and is destroyed instead of being handed out.
                LoadListener l = takeListener();
                if (l == null) {
                    material.destroy();
                    return;
                }
                // The material is registered before the listener sees it.
                MaterialRegistry.register(material);
                l.onLoaded(LoadImpl.this, material);
            }
        });
    }

    protected void onLoadFailed(int errorCode) {
        // For example, code 3 becomes the reason "3".
        onLoadFailed(String.valueOf(errorCode));
    }

    protected void onLoadFailed(Throwable t) {
        // The reason is the throwable's toString, such as its class name and message; a null
        // throwable gives "null".
        onLoadFailed(String.valueOf(t));
    }

    protected void onLoadFailed(final String reason) {
        onMain(new Runnable() {
            @Override
            public void run() {
                LoadListener l = takeListener();
                if (l != null) {
                    l.onFailed(LoadImpl.this, reason);
                }
            }
        });
    }

    protected void recordErrorCode(String tag, int code) {
        if (MediationInitializer.sDataCollect != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ssp", getSSPId());
            params.put("code", code);
            MediationInitializer.sDataCollect.recordInternalData(tag, params);
        }
    }

    /**
     * The listener is read and cleared inside onMain's runnables, so of two answers, the one that
     * runs first gets it and the other gets null.
     */
    private LoadListener takeListener() {
        LoadListener l = listener;
        listener = null;
        return l;
    }

    private static void onMain(Runnable r) {
        // On the main thread the answer is delivered at once, before the caller returns; on any
        // other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
