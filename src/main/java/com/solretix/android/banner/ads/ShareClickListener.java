package com.solretix.android.banner.ads;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final WebBrowserDialog owner;
    
    ShareClickListener(WebBrowserDialog owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		final String info="Hi,我发现了一个很不错的网站，介绍给你哦    "+ owner.url;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "友情分享");
		sendIntent.putExtra(Intent.EXTRA_TEXT, info);
		Intent intent = Intent.createChooser(sendIntent, "选择分享");
		owner.context.startActivity(intent);
	}
}
