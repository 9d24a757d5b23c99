// Stand-in for Google Mobile Ads (not served here): a native ad with plain placeholder text and no images, only the
// members this project calls. A tap on its views opens the placeholder landing page (AdActivity).
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    private final Context context;
    private AdListener listener;

    public UnifiedNativeAd(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public void destroy() {
        listener = null;
    }

    void click() {
        if (listener == null) {
            return;
        }
        AdActivity.show(context, () -> listener);
    }
}
