/*
 * Wraps the shared rewarded video ad and becomes its listener on construction, turning playback
 * events into material callbacks. show plays the ad only if it is loaded and sets the loader's
 * showing flag. Opening reports shown, leaving the app reports a click, and a reward reports its
 * amount and type. Closing clears the flag and reports dismiss first if no reward arrived.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.eldedor.android.mediation.impl.IncentiveMaterialImpl;

class RewardedVideoMaterial extends IncentiveMaterialImpl implements RewardedVideoAdListener {
    /**
     * Set when a reward arrives; on close it decides whether the viewer dismissed early.
     */
    private boolean rewardGranted = false;
    private RewardedVideoAd rewardedAd;

    public RewardedVideoMaterial(RewardedVideoAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        this.rewardedAd.setRewardedVideoAdListener(this);
    }

    @Override
    public boolean show(Context context) {
        boolean success = true;
        // Returns false without showing when the ad is not loaded, and the showing flag stays
        // unchanged.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            RewardedVideoLoader.rewardedShowing = true;
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public int getMaterialType() {
        return 33;
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {
        onSSPShown();
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing before any reward calls onDismiss and then onClose; closing after a reward calls
        // only onClose.
        if (!rewardGranted) {
            onDismiss();
        }
        RewardedVideoLoader.rewardedShowing = false;
        onClose();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardGranted = true;
        if (rewardItem != null) {
            onRewarded(rewardItem.getAmount(), rewardItem.getType());
        } else {
            // A null reward item is reported as amount 0 with an empty type.
            onRewarded(0.0F, "");
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        onClick();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void destroy() {

    }


}
