package com.solretix.android.banner.ads;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final WebBrowserDialog owner;
    
    ForwardClickListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
	    owner.webView.goForward();
	}
}
