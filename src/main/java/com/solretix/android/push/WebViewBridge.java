package com.solretix.android.push;

import android.view.View;

import com.solretix.android.banner.ads.AdWebViewSDK;

class WebViewBridge implements AdWebViewSDK {
	final AdWebDialog owner;

	WebViewBridge(AdWebDialog owner) {
		this.owner = owner;
	}

	// a link: loaded in the same view
	@Override
	public void setPublishId(String url) {
		owner.webView.loadUrl(url);
	}

	// page finished
	@Override
	public void setTestMode(boolean firstLoad) {
		owner.loadingView.clearAnimation();
		owner.loadingView.setVisibility(View.GONE);
		owner.updateNavButtons();
	}

	// page started
	@Override
	public void setChannelId(String url) {
		owner.loadingView.setVisibility(View.VISIBLE);
		owner.loadingView.startAnimation(owner.spinAnimation);
	}

	// a download link
	@Override
	public void setAppKey(String url) {
		ActionHandler.downloadApk(owner.context, url);
	}
}
