// Stand-in for Google Mobile Ads (not served here): the view wrapping a native ad's layout, only the members this
// project calls. Once it has its ad, a tap on the asset views reaches the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View[] assetViews = new View[5];

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) {
        assetViews[0] = view;
    }

    public void setHeadlineView(View view) {
        assetViews[1] = view;
    }

    public void setIconView(View view) {
        assetViews[2] = view;
    }

    public void setCallToActionView(View view) {
        assetViews[3] = view;
    }

    public void setBodyView(View view) {
        assetViews[4] = view;
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click();
            }
        };
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
    }
}
