package com.solretix.android.wall;

import android.view.View;

class WebAdCallback implements AdWebViewSDK {
	final BrowserDialog activity;

	  WebAdCallback(BrowserDialog browserDialog) {
        this.activity = browserDialog;
    }

	@Override
	public void onDownload(final String link) {
		ApkDownloadTask task=new ApkDownloadTask(activity.context,link);
		task.execute(new String[] { link });
	}

	@Override
	public void onLoadUrl(String pageUrl) {
		activity.webView.loadUrl(pageUrl);
	}

	@Override
	public void onPageStarted(String pageUrl) {
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.loadingView.startAnimation(activity.loadingAnimation);
	}

	@Override
	public void onPageFinished(boolean success) {
		activity.loadingView.clearAnimation();
		activity.loadingView.setVisibility(View.GONE);
		activity.updateButtons();
	}

	
}
