// Stand-in for Google Mobile Ads (not served here): the loader of native ads, only the members this project calls.
// It loads a plain placeholder UnifiedNativeAd.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Answers each load on the main thread with a placeholder native ad, or with the error code set in
 * MobileAds.
 */
public class AdLoader {
    private final Context context;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.standInError();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    adListener.onAdFailedToLoad(error);
                } else {
                    loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(context, adListener));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener = new AdListener() {
        };

        /**
         * The ad unit id is dropped, unlike the real builder.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
