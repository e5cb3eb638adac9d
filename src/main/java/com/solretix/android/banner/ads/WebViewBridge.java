package com.solretix.android.banner.ads;

import android.view.View;

class WebViewBridge implements AdWebViewSDK {
    final WebBrowserDialog owner;
    
    WebViewBridge(WebBrowserDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void setPublishId(String s) {
	owner.webView.loadUrl(s);
    }

    @Override
    public void setTestMode(boolean flag) {
	owner.loadingView.clearAnimation();
	owner.loadingView.setVisibility(View.GONE);
	
	owner.updateNavButtons();
    }

    @Override
    public void setChannelId(String s) {
	owner.loadingView.setVisibility(View.VISIBLE);
	owner.loadingView.startAnimation(owner.spinAnimation);
    }

	@Override
	public void setAppKey(String appKey) {
		ApkDownloadTask apkDownloadTask = new ApkDownloadTask (owner.context,appKey);
		apkDownloadTask.execute(appKey);
	}
}
