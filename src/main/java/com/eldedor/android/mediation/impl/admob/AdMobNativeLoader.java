/*
 * Loads one unified native ad for the placement and hands it to the mediation layer as a
 * NativeMaterial. requestMediation first runs the shared consent check, then builds an AdLoader
 * through the inner NativeAdBuilder. It adds the optional test device and the personalization
 * extras, then starts the load. The loaded-ad callback wraps the ad and reports success. The ad
 * listener reports failures and forwards the opened event as a click on the most recently created
 * material. Timeout handling is switched off for this loader.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.eldedor.android.mediation.api.IMaterialLoaderType;
import com.eldedor.android.mediation.impl.EmbeddedMaterialLoaderType;
import com.eldedor.android.mediation.impl.LoadImpl;
import com.eldedor.android.mediation.impl.MediationInitializer;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

import java.lang.ref.WeakReference;

public class AdMobNativeLoader extends LoadImpl {
    /**
     * Builds one AdLoader per request; its loaded callback writes materialRef, which the open
     * callback later reads.
     */
    private class NativeAdBuilder {
        private AdLoader adLoader;
        /**
         * Held weakly, so the listener does not keep the material reachable; once the material is
         * collected, an open event is ignored.
         */
        private WeakReference<NativeMaterial> materialRef;

        NativeAdBuilder(Context context) {
            AdLoader.Builder adLoaderBuilder = null;
            // Any throwable from constructing the builder leaves adLoader null, and
            // requestMediation turns that into a load failure.
            try {
                adLoaderBuilder = new AdLoader.Builder(context, mPlacement);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (adLoaderBuilder != null) {
                // The native options skip image URLs so the SDK loads images itself, use AdChoices
                // placement constant 1, and start videos muted.
                adLoader = adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        NativeMaterial material = new NativeMaterial(unifiedNativeAd);
                        materialRef = new WeakReference<>(material);
                        onLoadSucceed(material);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // The Mobile Ads SDK defines codes 0 and 1 as internal error and invalid
                        // request; these codes also flag the admob embedded loader type through
                        // onInternalError before the failure is reported.
                        if (i == 0 || i == 1) {
                            EmbeddedMaterialLoaderType.admob.onInternalError();
                        }
                        onLoadFailed(i);

                        recordErrorCode(StringDecoder.decode(""), i);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The SDK's open event counts as a click on the material.
                        if (materialRef != null) {
                            NativeMaterial material = materialRef.get();
                            if (material != null) {
                                material.onClick();
                            }
                        }
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).setAdChoicesPlacement(1).setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build()).build();
            }
        }

        AdLoader getAdLoader() {
            return adLoader;
        }
    }

    public AdMobNativeLoader(int sspId, String sspPlacementId) {
        super(sspId, sspPlacementId);
    }

    @Override
    public void requestMediation(Context context, int mediationId) {
        // The consent check runs on every request and returns at once if an update is already
        // under way.
        AdMobHelper.requestConsentInfo(mPlacement);

        NativeAdBuilder builder = new NativeAdBuilder(context);
        AdLoader adLoader = builder.getAdLoader();
        // A null loader means the AdLoader.Builder constructor threw.
        if (adLoader == null) {
            onLoadFailed(StringDecoder.decode(""));
        } else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(MediationInitializer.admobDeviceId)) {
                adBuilder.addTestDevice(MediationInitializer.admobDeviceId);
            }
            AdMobHelper.applyPersonalization(adBuilder);

            AdRequest adRequest = adBuilder.build();
            try {
                adLoader.loadAd(adRequest);
            } catch (Exception e) {
                // Exceptions thrown by loadAd itself become failures carrying the exception
                // message; failures that arrive later come through onAdFailedToLoad.
                onLoadFailed(e.getMessage());
            }
        }
    }

    @Override
    public IMaterialLoaderType getLoaderType() {
        return EmbeddedMaterialLoaderType.admob;
    }

    @Override
    public int getSSPId() {
        // Every loader in this package returns SSP id 4.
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
        // Timeouts are declared unsupported, so onTimeOut is empty and the maximum time is 0.
        return false;
    }

}
