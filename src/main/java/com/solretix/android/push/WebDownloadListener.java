package com.solretix.android.push;

import android.webkit.DownloadListener;

class WebDownloadListener implements DownloadListener {
	final AdWebView webView;

	WebDownloadListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		webView.sdk.setAppKey(url);
	}
}
