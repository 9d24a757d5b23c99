/*
 * Loads a rewarded video through the SDK's rewarded video instance and hands it over as a
 * RewardedVideoMaterial. The load listener posts success to the main looper and reports failures
 * with the SDK error code. The material's constructor makes the material the new listener, so
 * playback events go to it instead of the loader. Timeouts are switched off, and the loader
 * declares the main looper as its looper.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.eldedor.android.mediation.api.IMaterialLoaderType;
import com.eldedor.android.mediation.impl.IncentiveMaterialLoaderType;
import com.eldedor.android.mediation.impl.LoadImpl;
import com.eldedor.android.mediation.impl.MediationInitializer;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

public class RewardedVideoLoader extends LoadImpl {
    // True while a rewarded video is being shown; new loads fail meanwhile
    static boolean rewardedShowing = false;

    public RewardedVideoLoader(int sspid, String sspPlacement) {
        super(sspid, sspPlacement);
    }

    @Override
    public IMaterialLoaderType getLoaderType() {
        return IncentiveMaterialLoaderType.admob;
    }

    @Override
    public void requestMediation(Context context, int mediationId) {
        // The consent check runs before the showing check, so it runs even for requests that then
        // fail.
        AdMobHelper.requestConsentInfo(mPlacement);

        if (rewardedShowing) {
            onLoadFailed(StringDecoder.decode(""));
            return;
        }

        // The SDK hands out a shared rewarded instance, so this listener replaces whatever
        // listener was set on it before, including one set by an earlier material.
        final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Success is posted to the main looper, which matches getLooper; creating the
                // material there also moves the listener to that material.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadSucceed(new RewardedVideoMaterial(rewardedAd));
                    }
                });
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                onLoadFailed(i);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(MediationInitializer.admobDeviceId)) {
            adBuilder.addTestDevice(MediationInitializer.admobDeviceId);
        }
        AdMobHelper.applyPersonalization(adBuilder);

        try {
            // The ad unit is passed with each load call rather than set on the ad beforehand.
            rewardedAd.loadAd(mPlacement, adBuilder.build());
        } catch (Exception e) {
            onLoadFailed(e);
        }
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

    @Override
    public Looper getLooper() {
        return Looper.getMainLooper();
    }
}
