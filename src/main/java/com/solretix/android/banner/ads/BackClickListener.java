package com.solretix.android.banner.ads;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final WebBrowserDialog owner;
    
    BackClickListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
	    owner.webView.goBack();
	}
}
