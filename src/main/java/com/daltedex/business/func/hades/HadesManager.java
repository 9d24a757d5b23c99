package com.daltedex.business.func.hades;

import android.util.SparseArray;

import com.eldedor.android.mediation.api.ICustomMaterialView;
import com.eldedor.android.mediation.api.IEmbeddedMaterial;
import com.eldedor.android.mediation.impl.EmbeddedMaterialImpl;
import com.eldedor.android.mediation.impl.LoadImpl;
import com.eldedor.android.mediation.impl.MaterialImpl;
import com.eldedor.android.mediation.impl.admob.AdMobNativeLoader;

/**
 * Shows the account's ad materials. An embedded material of a placement (a davinci id of the account config) is
 * served by the AdMob native adapter and rendered into the host's container; {@link #finish} releases it.
 */
public class HadesManager {
    private static final int SSP_ADMOB = 4;

    public interface OnEmbeddedMaterialFetchCallback {
        void onSuccess(IEmbeddedMaterial ad);

        void onFailed();
    }

    private final SparseArray<LoadImpl> loading = new SparseArray<>();
    private final SparseArray<Shown> shown = new SparseArray<>();

    private static class Shown {
        final EmbeddedMaterialImpl material;
        final BBaseMaterialViewCompat container;

        Shown(EmbeddedMaterialImpl material, BBaseMaterialViewCompat container) {
            this.material = material;
            this.container = container;
        }
    }

    /**
     * Loads the placement's embedded material and shows it in {@code container} through the host's {@code view}.
     * A click on the material runs {@code onAdAction}.
     */
    public void showEmbeddedUseBBase(final int davinciId, final BBaseMaterialViewCompat container,
                                     final ICustomMaterialView view, final Runnable onAdAction,
                                     final OnEmbeddedMaterialFetchCallback callback) {
        finish(davinciId);
        LoadImpl loader = new AdMobNativeLoader(SSP_ADMOB, String.valueOf(davinciId));
        loading.put(davinciId, loader);
        loader.load(container.getContext(), davinciId, new LoadImpl.LoadListener() {
            @Override
            public void onLoaded(LoadImpl loader, MaterialImpl m) {
                if (loading.get(davinciId) != loader) {
                    m.destroy();
                    return;
                }
                loading.remove(davinciId);
                EmbeddedMaterialImpl material = (EmbeddedMaterialImpl) m;
                material.setMaterialListener(new MaterialImpl.MaterialListener() {
                    @Override
                    public void onClick() {
                        if (onAdAction != null) {
                            onAdAction.run();
                        }
                    }
                });
                container.showMaterial(material, view);
                shown.put(davinciId, new Shown(material, container));
                material.onSSPShown();
                if (callback != null) {
                    callback.onSuccess(material);
                }
            }

            @Override
            public void onFailed(LoadImpl loader, String reason) {
                if (loading.get(davinciId) != loader) {
                    return;
                }
                loading.remove(davinciId);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /** Drops a load under way, takes the placement's material out of its container and destroys it. */
    public void finish(int davinciId) {
        loading.remove(davinciId);
        Shown s = shown.get(davinciId);
        if (s != null) {
            shown.remove(davinciId);
            s.material.unRegisterView();
            s.material.setMaterialListener(null);
            s.container.removeAllViews();
            s.material.destroy();
        }
    }
}
