/*
 * Loads a single banner AdView and hands it over as a BannerMaterial. Each request destroys any
 * view left from an earlier request and builds a request with the test-device and personalization
 * settings. It then maps the strip size to an SDK ad size and starts the load. On success, the
 * view is paused and given a listener that forwards close and open events to the new material. The
 * loader then drops its own reference, so the material alone owns the view.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.eldedor.android.mediation.api.IMaterialLoaderType;
import com.eldedor.android.mediation.api.StripSize;
import com.eldedor.android.mediation.impl.MediationInitializer;
import com.eldedor.android.mediation.impl.StripLoadImpl;
import com.eldedor.android.mediation.impl.StripMaterialLoaderType;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

public class BannerLoader extends StripLoadImpl {
    /**
     * Holds the view of the load in progress; a successful load hands it to a material and sets
     * this field back to null.
     */
    private AdView adView;
    public BannerLoader(int sspId, String sspPlacementId, StripSize stripSize) {
        super(sspId, sspPlacementId, stripSize);
    }

    @Override
    public void requestMediation(Context context, int mediationId) {
        AdMobHelper.requestConsentInfo(mPlacement);

        // A view from an earlier request that never reached a material is destroyed before a new
        // one is made.
        if (adView != null) {
            adView.destroy();
        }

        adView = new AdView(context);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(MediationInitializer.admobDeviceId)) {
            adBuilder.addTestDevice(MediationInitializer.admobDeviceId);
        }
        AdMobHelper.applyPersonalization(adBuilder);

        AdRequest adRequest = adBuilder.build();

        adView.setAdUnitId(mPlacement);
        // Smart banner is the default; 320x50 maps to BANNER, 300x250 maps to MEDIUM_RECTANGLE,
        // and a null or any other strip size keeps smart banner.
        AdSize adSize = AdSize.SMART_BANNER;
        if (stripSize != null) {
            if (stripSize.equals(StripSize.STRIP_320x50)) {
                adSize = AdSize.BANNER;
            } else if (stripSize.equals(StripSize.STRIP_300x250)) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            }
        }

        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                onLoadFailed(i);

                // The failure is reported first, then its code is recorded under a decoded key.
                recordErrorCode(StringDecoder.decode(""), i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                BannerMaterial material = createBannerMaterial();
                onLoadSucceed(material);
            }
        });

        try {
            adView.loadAd(adRequest);
        } catch (Throwable e) {
            // Any throwable from loadAd is reported as a failure with the throwable itself.
            onLoadFailed(e);
        }
    }

    @Override
    public IMaterialLoaderType getLoaderType() {
        return StripMaterialLoaderType.admob;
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
     * Call this only after a load, while adView is non-null. The view stays paused until addStrip
     * resumes it. The load listener is replaced, so later events reach the material rather than
     * the loader. The field is cleared so the next request does not destroy a view the material
     * now owns.
     */
    private BannerMaterial createBannerMaterial() {
        BannerMaterial material = new BannerMaterial(adView);
        adView.pause();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                material.onClose();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // An opened ad counts as a click on the material.
                material.onClick();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        adView = null;
        return material;
    }
}
