/*
 * Finds a WebView inside a view tree and tears it down.
 */
package com.eldedor.android.mediation.impl;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public class WebViewUtils {
    /**
     * Searches depth-first in child order and returns the first WebView found, or null if there is
     * none. For example, a FrameLayout holding a LinearLayout that holds a WebView finds it
     * through two levels of recursion.
     */
    public static WebView findWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = findWebView(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }

    public static void destroyWebView(WebView webView) {
        // The WebView is removed from its parent before it is stopped and destroyed, so the layout
        // no longer holds a destroyed view.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
