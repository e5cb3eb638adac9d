/*
 * Passes each page-load progress update straight to WebChromeClient's default handling and adds no
 * behaviour of its own.
 */
package com.solretix.android.banner.ads;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
	final AdWebView owner;

	ProgressWebChromeClient(AdWebView adWebView) {
		this.owner = adWebView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
