/*
 * Exposes a loaded unified native ad's icon, first image, call to action, headline and body as
 * plain strings. It also builds the SDK ad view around a layout the caller supplies. The caller
 * takes a NativeMediaHolder from getMedia and places its MediaView in the layout. It then calls
 * wrapMaterialView, which finds that view by tag and registers it, together with the asset views,
 * on a UnifiedNativeAdView. Both registerView methods only return true. destroy unregisters the
 * material, destroys the ad, and clears the media view on the main thread.
 */
package com.eldedor.android.mediation.impl.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.eldedor.android.mediation.impl.EmbeddedMaterialImpl;
import com.eldedor.android.mediation.impl.ISSPMedia;
import com.eldedor.android.mediation.impl.MaterialRegistry;
import com.eldedor.android.mediation.impl.WebViewUtils;
import daltedex.eldedor.android.mediation.impl.StringDecoder;

import java.util.List;

class NativeMaterial extends EmbeddedMaterialImpl {
    /**
     * Supplies a fresh MediaView tagged so that wrapMaterialView can find it; loading, recycling
     * and cutting are no-ops here.
     */
    private class NativeMediaHolder implements ISSPMedia {
        private MediaView mediaView;

        NativeMediaHolder(Context context) {
            mediaView = new MediaView(context);
            // This tag is compared with MEDIA_VIEW_TAG in wrapMaterialView; both come from
            // StringDecoder and must decode to the same value for the media view to be found.
            mediaView.setTag(StringDecoder.decode(""));
        }

        @Override
        public void loadMedia() {

        }

        @Override
        public View getMediaView() {
            return mediaView;
        }

        @Override
        public void recycle() {

        }

        @Override
        public boolean supportCut() {
            return false;
        }
    }

    private static final String MEDIA_VIEW_TAG = StringDecoder.decode("");

    private UnifiedNativeAd nativeAd;
    /**
     * Set by wrapMaterialView from the caller's layout and cleared on the main thread in destroy.
     */
    private MediaView mediaView;

    NativeMaterial(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getIconUrl() {
        // Returns null when the ad has no icon, otherwise the icon URI as a string.
        return nativeAd.getIcon() == null ? null : nativeAd.getIcon().getUri().toString();
    }

    @Override
    public String getBannerUrl() {
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used; a null or empty image list gives null.
        return images == null || images.size() <= 0 ? null : images.get(0).getUri().toString();
    }

    @Override
    public String getActionTitle() {
        CharSequence action = nativeAd.getCallToAction();
        return action == null ? null : action.toString();
    }

    @Override
    public String getTitle() {
        CharSequence headLine = nativeAd.getHeadline();
        return headLine == null ? null : headLine.toString();
    }

    @Override
    public String getDescription() {
        CharSequence body = nativeAd.getBody();
        return body == null ? null : body.toString();
    }

    @Override
    public boolean registerView(Context context, View wrapper, List<View> clickableViews) {
        return true;
    }

    @Override
    public boolean registerView(Context context, View wrapper) {
        return true;
    }

    @Override
    public void unRegisterView() {

    }

    @Override
    public View wrapMaterialView(View materialView, View headLineView, View iconView, View extraView, View bodyView, View actionView) {
        // The caller's layout is made to fill its parent before it is nested inside the ad view.
        materialView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        UnifiedNativeAdView nativeAdView = null;
        try {
            nativeAdView = new UnifiedNativeAdView(materialView.getContext());
            nativeAdView.addView(materialView);
            // findViewWithTag searches the whole layout; if no tagged view is found, no media view
            // is registered, but the other asset views are still set.
            mediaView = materialView.findViewWithTag(MEDIA_VIEW_TAG);
            if (mediaView != null) {
                nativeAdView.setMediaView(mediaView);
            }
            nativeAdView.setHeadlineView(headLineView);
            nativeAdView.setIconView(iconView);
            nativeAdView.setCallToActionView(actionView);
            nativeAdView.setBodyView(bodyView);
            // The ad is attached last, after every asset view has been registered on the ad view.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
            nativeAdView = null;
        }
        return nativeAdView;
    }

    @Override
    public ISSPMedia getMedia(Context context) {
        return new NativeMediaHolder(context);
    }

    @Override
    public int getMaterialType() {
        return 4;
    }

    @Override
    public void destroy() {
        MaterialRegistry.unregister(this);
        // The ad is destroyed at once on the calling thread; only the media view cleanup is posted
        // to the main looper.
        nativeAd.destroy();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This check covers two cases: wrapMaterialView never found a media view, or the
                // field was already cleared by an earlier destroy.
                if (mediaView != null) {
                    WebView webView = WebViewUtils.findWebView(mediaView);
                    if (webView != null) {
                        WebViewUtils.destroyWebView(webView);
                    }
                    mediaView.removeAllViews();
                    mediaView = null;
                }
            }
        });
    }
}
