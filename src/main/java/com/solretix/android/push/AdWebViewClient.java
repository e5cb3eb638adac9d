/*
 * Feeds an AdWebView's page events to owner.sdk: each page start passes the URL to setChannelId,
 * each finish passes whether it was the first load to setTestMode, and each link passes its URL to
 * setPublishId.
 */
package com.solretix.android.push;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
	final AdWebView owner;

	AdWebViewClient(AdWebView adWebView) {
		owner = adWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.sdk.setTestMode(owner.firstLoad);
		owner.firstLoad = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.sdk.setChannelId(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		owner.sdk.setPublishId(url);
		// Returning true keeps the WebView from loading the link.
		return true;
	}
}
