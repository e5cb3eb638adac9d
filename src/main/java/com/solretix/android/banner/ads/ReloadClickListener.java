package com.solretix.android.banner.ads;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final WebBrowserDialog owner;
    
    ReloadClickListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
	    owner.loadingView.setVisibility(View.VISIBLE);
	    owner.webView.reload();
	}
}
