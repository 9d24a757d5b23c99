package com.eldedor.android.mediation.impl;

/**
 * What every material shares: its type, its release, and the events that reach whoever asked for it.
 */
public abstract class MaterialImpl {
    /**
     * The events of a material, as the requester hears them.
     */
    public interface MaterialListener {
        default void onShown() {
        }

        default void onClick() {
        }

        default void onClose() {
        }

        default void onDismiss() {
        }

        default void onRewarded(float amount, String type) {
        }
    }

    private static final MaterialListener NONE = new MaterialListener() {
    };

    private MaterialListener listener = NONE;

    public void setMaterialListener(MaterialListener listener) {
        this.listener = listener != null ? listener : NONE;
    }

    protected MaterialListener getMaterialListener() {
        return listener;
    }

    public void onSSPShown() {
        getMaterialListener().onShown();
    }

    public void onClick() {
        getMaterialListener().onClick();
    }

    public void onClose() {
        getMaterialListener().onClose();
    }

    public abstract int getMaterialType();

    public abstract void destroy();
}
