package com.solretix.android.banner.ads;

import android.content.DialogInterface;

class StopLoadingDismissListener implements DialogInterface.OnDismissListener {
    final WebBrowserDialog owner;
    
    StopLoadingDismissListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
	    owner.webView.stopLoading();
	}
}
