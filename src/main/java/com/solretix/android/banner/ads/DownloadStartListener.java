package com.solretix.android.banner.ads;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {
	final AdWebView webView;

	DownloadStartListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		this.webView.sdk.setAppKey(url);
	}
}
