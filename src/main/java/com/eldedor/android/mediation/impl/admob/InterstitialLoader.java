/*
 * Loads a full-screen interstitial for the placement and hands it to the mediation layer as an
 * InterstitialMaterial. requestMediation runs the consent check, creates the ad on the application
 * context, and builds the request with the test-device and personalization settings before
 * loading. The load listener reports failure or success. On success, createMaterial installs a new
 * listener that turns the ad's open, leave-application and close events into shown, click and
 * close on the material.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.eldedor.android.mediation.api.IMaterialLoaderType;
import com.eldedor.android.mediation.impl.LoadImpl;
import com.eldedor.android.mediation.impl.MediationInitializer;
import com.eldedor.android.mediation.impl.PopupMaterialLoaderType;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

public class InterstitialLoader extends LoadImpl {
    /**
     * Replaced on each request and set to null when a load fails.
     */
    private InterstitialAd interstitialAd;

    public InterstitialLoader(int sspId, String sspPlacementId) {
        super(sspId, sspPlacementId);
    }

    @Override
    public void requestMediation(Context context, int mediationId) {
        AdMobHelper.requestConsentInfo(mPlacement);

        // Using the application context means the ad holds no reference to an activity passed in
        // as context.
        Context appContext = context.getApplicationContext();
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(mPlacement);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(MediationInitializer.admobDeviceId)) {
            adBuilder.addTestDevice(MediationInitializer.admobDeviceId);
        }
        AdMobHelper.applyPersonalization(adBuilder);

        AdRequest adRequest = adBuilder.build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Cleared before the failure is reported, so a later createMaterial on this loader
                // finds no ad.
                interstitialAd = null;

                recordErrorCode(StringDecoder.decode(""), i);

                onLoadFailed(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                InterstitialMaterial material = createMaterial();
                // A null material means the ad is gone or does not report itself loaded, and that
                // case becomes a failure.
                if (material != null) {
                    onLoadSucceed(material);
                } else {
                    onLoadFailed(StringDecoder.decode(""));
                }
            }
        });
        try {
            interstitialAd.loadAd(adRequest);
        } catch(Exception e) {
            // Exceptions thrown by loadAd itself are printed and reported as a failure.
            e.printStackTrace();
            onLoadFailed(e);
        }
    }

    @Override
    public IMaterialLoaderType getLoaderType() {
        return PopupMaterialLoaderType.admob;
    }

    @Override
    public int getSSPId() {
        return 4;
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public long getMaxTimeOutTime() {
        return 0;
    }

    @Override
    public boolean supportTimeOut() {
        return false;
    }

    /**
     * Returns null unless the current ad exists and is loaded. The new listener replaces the load
     * listener, so later load events for this ad no longer reach the loader.
     */
    private InterstitialMaterial createMaterial() {
        InterstitialMaterial material = null;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            material = new InterstitialMaterial(interstitialAd);
            final InterstitialMaterial finalMaterial = material;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finalMaterial.onClose();
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the application is reported as a click before the superclass call.
                    finalMaterial.onClick();
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    finalMaterial.onSSPShown();
                }
            });
        }
        return material;
    }
}
