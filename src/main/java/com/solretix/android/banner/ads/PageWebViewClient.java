package com.solretix.android.banner.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {
    final AdWebView owner;

    PageWebViewClient(AdWebView adwebview) {
        super();
        owner = adwebview;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        owner.sdk.setTestMode(owner.enabled);
        if(owner.enabled)
            owner.enabled = false;
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(webview, url, favicon);
        owner.sdk.setChannelId(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        owner.sdk.setPublishId(url);
        return true;
    }
}
