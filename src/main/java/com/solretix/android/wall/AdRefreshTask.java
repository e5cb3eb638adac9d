package com.solretix.android.wall;

import android.view.View;

/**
 * The browser bar's "previous" button: back one page.
 */
class AdRefreshTask implements View.OnClickListener {
	final BrowserDialog dialog;

	AdRefreshTask(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.webView.goBack();
	}
}
