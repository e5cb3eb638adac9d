package com.solretix.android.push;

import android.webkit.WebChromeClient;

class ProgressWebChromeClient extends WebChromeClient {
	final AdWebView owner;

	ProgressWebChromeClient(AdWebView adWebView) {
		this.owner = adWebView;
	}
}
