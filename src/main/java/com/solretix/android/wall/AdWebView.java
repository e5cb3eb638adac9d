/*
 * A WebView for ad pages that attaches its own chrome client, page client and download listener
 * when it is built. Each of them holds this view, so it can reach the AdWebViewSDK stored in
 * jsBridge. init applies the settings first and then attaches the clients.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebView extends WebView {

    boolean enabled = true;
    AdWebViewSDK jsBridge;

    /**
     * These are field initializers, so they are created before the constructor assigns jsBridge.
     * The clients must read webView.jsBridge when an event fires, as WebDownloadListener does,
     * rather than copy it when constructed.
     */
    private WebChromeClient chromeClient = new ProgressChromeClient(this);
    private WebViewClient viewClient = new AdWebViewClient(this);
    private DownloadListener downloadListener = new WebDownloadListener(this);

    public AdWebView(Context context, AdWebViewSDK jsBridge) {
        super(context);
        this.jsBridge = jsBridge;
        init();
    }

    private void init() {
        configureSettings();
        enablePlatformNotifications();
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setWebChromeClient(chromeClient);
        setWebViewClient(viewClient);
        setDownloadListener(downloadListener);
        // the page's script gets no Java object: links, downloads and loading reach the sdk through the clients
    }

    private void configureSettings() {
        WebSettings settings = getSettings();
        // Cached resources are used whenever present, even if stale, and the network is used only
        // on a miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLightTouchEnabled(true);
        settings.setSavePassword(false);
    }
}
