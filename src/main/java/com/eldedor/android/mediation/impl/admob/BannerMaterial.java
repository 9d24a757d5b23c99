/*
 * Wraps a loaded banner AdView so the mediation layer can place, pause, resume and destroy it.
 * addStrip gives the view the container's full width and the ad's height converted from dp,
 * attaches it, and resumes it, undoing the pause the loader applied. destroy detaches the view and
 * tears it down on the main handler.
 */
package com.eldedor.android.mediation.impl.admob;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.eldedor.android.mediation.impl.MediationInitializer;
import com.eldedor.android.mediation.impl.StripMaterialImpl;
import com.eldedor.android.mediation.impl.WebViewUtils;

import daltedex.eldedor.android.mediation.impl.R;

public class BannerMaterial extends StripMaterialImpl {
    private AdView adView;

    public BannerMaterial(AdView av) {
        adView = av;
    }

    @Override
    public void addStrip(ViewGroup container) {
        // The height in dp is multiplied by the pixel size of one dp, and the compound assignment
        // truncates the result to int; for example, 50 dp with one_dp 2.625 gives 131 px.
        // Non-positive heights fall back to WRAP_CONTENT.
        int height = adView.getAdSize().getHeight();

        float one_dp = MediationInitializer.hostContext.getResources().getDimension(R.dimen.one_dp);
        if (height > 0) {
            height *= one_dp;
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        container.addView(adView);
        adView.resume();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public int getMaterialType() {
        return 13;
    }

    @Override
    public void destroy() {
        // Teardown is posted to the main handler so that view removal and destruction run on the
        // UI thread whatever thread calls destroy.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = adView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(adView);
                }

                // Any WebView inside the banner is destroyed through WebViewUtils before the
                // AdView itself.
                WebView webView = WebViewUtils.findWebView(adView);
                if (webView != null) {
                    WebViewUtils.destroyWebView(webView);
                }
                // Exceptions from pause or destroy are printed and swallowed, so removeAllViews
                // still runs.
                try {
                    adView.pause();
                    adView.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.removeAllViews();
            }
        });
    }
}
