package com.solretix.android.wall;

import android.view.View;

/**
 * The browser bar's "next" button: forward one page.
 */
class LocationManager2 implements View.OnClickListener {
	final BrowserDialog dialog;

	LocationManager2(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.webView.goForward();
	}
}
