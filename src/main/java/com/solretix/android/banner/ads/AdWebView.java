package com.solretix.android.banner.ads;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用来打开、显示网页链接
 * 
 */
final class AdWebView extends WebView {

	AdWebViewSDK sdk;
	boolean enabled = true;
	private WebChromeClient chromeClient = new ProgressWebChromeClient(this);
	private WebViewClient viewClient = new PageWebViewClient(this);

	private DownloadListener downloadListener = new DownloadStartListener(this);

	public AdWebView(Context context, AdWebViewSDK sdk) {
		super(context);
		this.sdk = sdk;
		this.initWebView();

	}

	private void initWebView() {
		this.configureSettings();
		WebView.enablePlatformNotifications();
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setWebChromeClient(this.chromeClient);
		this.setWebViewClient(this.viewClient);
		this.setDownloadListener(this.downloadListener);
		// the page's script gets no Java object: links, downloads and loading reach the sdk through the clients
	}

	private void configureSettings() {
		WebSettings settings = this.getSettings();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setSupportZoom(true);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(true);
	}
}
