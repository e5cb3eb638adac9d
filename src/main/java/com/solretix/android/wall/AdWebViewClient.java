/*
 * Forwards a WebView's page start, page finish and link events to the owning AdWebView's jsBridge,
 * along with the owner's one-shot enabled flag.
 */
package com.solretix.android.wall;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the web view's page events to its AdWebViewSDK; links open in the same view.
 */
class AdWebViewClient extends WebViewClient {
	final AdWebView owner;

	AdWebViewClient(AdWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		owner.jsBridge.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// enabled is handed to the bridge once and then cleared, so only the first page finished
		// after it is set sees true.
		owner.jsBridge.onPageFinished(owner.enabled);
		owner.enabled = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		owner.jsBridge.onLoadUrl(url);
		// Returning true stops the WebView's own handling of the link, leaving it wholly to
		// onLoadUrl.
		return true;
	}
}
