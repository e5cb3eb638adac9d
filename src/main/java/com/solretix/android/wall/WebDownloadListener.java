package com.solretix.android.wall;

import android.webkit.DownloadListener;

/**
 * Passes every download the page starts to the view's jsBridge, sending only the URL. jsBridge is
 * read when the download fires, not when the listener is built.
 */
class WebDownloadListener implements DownloadListener {

    final AdWebView webView;

    WebDownloadListener(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimeType, long contentLength) {
        webView.jsBridge.onDownload(url);
    }
}
