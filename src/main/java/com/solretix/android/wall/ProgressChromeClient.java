package com.solretix.android.wall;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Keeps a reference to its AdWebView but passes progress changes straight to the base class, so it
 * changes no behaviour.
 */
class ProgressChromeClient extends WebChromeClient {

    final AdWebView webView;

    ProgressChromeClient(AdWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
