/*
 * Builds a WebView set up for ad pages: the constructor stores the sdk handle and then runs init,
 * which applies the settings and attaches the chrome, page and download clients, each created with
 * this view. Script runs and may open windows on its own. Pages come from the cache when a copy
 * exists, and file access is off.
 */
package com.solretix.android.push;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solretix.android.banner.ads.AdWebViewSDK;

final class AdWebView extends WebView {
    /**
     * Starts true; nothing in this class changes it.
     */
    boolean firstLoad = true;
    private WebChromeClient chromeClient = new ProgressWebChromeClient(this);
    private WebViewClient webViewClient = new AdWebViewClient(this);
    private DownloadListener downloadListener = new WebDownloadListener(this); 
    /**
     * Assigned before init runs. The clients were created with this view, so they can read it
     * through the view later.
     */
    AdWebViewSDK sdk;
    
    public AdWebView(Context context, AdWebViewSDK sdk) {
        super(context);
        this.sdk = sdk;
        init();
    }

    private void init() {
        configSettings();
        WebView.enablePlatformNotifications();
        setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        setDownloadListener(downloadListener);
        // the page's script gets no Java object: links, downloads and loading reach the sdk through the clients
    }

	private void configSettings() {
        WebSettings settings = getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
        // network only when there is no cached copy.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLightTouchEnabled(true);
        settings.setSavePassword(true);
    }
}
