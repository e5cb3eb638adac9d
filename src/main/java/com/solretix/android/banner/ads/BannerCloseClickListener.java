package com.solretix.android.banner.ads;

import android.view.View;

class BannerCloseClickListener implements View.OnClickListener {
    final WebBrowserDialog owner;
    
    BannerCloseClickListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		owner.handler.sendEmptyMessage(5);
	}
}
