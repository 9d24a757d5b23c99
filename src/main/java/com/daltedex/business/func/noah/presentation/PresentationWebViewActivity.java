/*
 * Shows one URL in a WebView that fills the activity, taking the URL and an optional title from
 * the launching intent's extras.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of a presentation, titled with the label it came with.
 */
public class PresentationWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("PresentationClient.EXTRA_STRING_TITLE");
        // An absent or empty title keeps the activity's default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        // With a plain WebViewClient set, links open inside this WebView and are not handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PresentationClient.EXTRA_URL"));
    }
}
