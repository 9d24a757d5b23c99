// Stand-in for Google Mobile Ads (not served here). It serves no paid content: every ad is a plain placeholder, and
// every answer comes on the main thread. setStandInError is the stand-in's own switch, for a test to select a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private static int standInError = -1;

    /** Loads from now on fail with this error code; a negative code fills them again. */
    public static void setStandInError(int errorCode) {
        standInError = errorCode;
    }

    static int standInError() {
        return standInError;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new PlaceholderRewardedVideoAd(context);
    }

    /** A placeholder that "plays" for PLAY_MILLIS before it grants its reward. */
    private static class PlaceholderRewardedVideoAd implements RewardedVideoAd, AdActivity.Session, RewardItem {
        static final long PLAY_MILLIS = 5000;

        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        PlaceholderRewardedVideoAd(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final int error = standInError;
            post(new Runnable() {
                @Override
                public void run() {
                    if (error >= 0) {
                        listener.onRewardedVideoAdFailedToLoad(error);
                    } else {
                        loaded = true;
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (loaded) {
                loaded = false;
                AdActivity.show(context, this);
            }
        }

        private final Runnable played = new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(PlaceholderRewardedVideoAd.this);
            }
        };

        @Override
        public void opened() {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            handler.postDelayed(played, PLAY_MILLIS);
        }

        @Override
        public void clicked() {
            listener.onRewardedVideoAdLeftApplication();
        }

        @Override
        public void closed() {
            handler.removeCallbacks(played);
            listener.onRewardedVideoAdClosed();
        }

        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
