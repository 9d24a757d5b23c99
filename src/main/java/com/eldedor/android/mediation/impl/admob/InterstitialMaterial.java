/*
 * Holds a loaded interstitial and shows it as a popup on request; destroy drops the reference, so
 * any later show call does nothing.
 */
package com.eldedor.android.mediation.impl.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.eldedor.android.mediation.impl.PopupMaterialImpl;

public class InterstitialMaterial extends PopupMaterialImpl {
    private InterstitialAd interstitialAd;

    public InterstitialMaterial(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void showAsPopup() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public int getMaterialType() {
        return 7;
    }

    @Override
    public void destroy() {
        interstitialAd = null;
    }
}
