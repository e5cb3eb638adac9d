/*
 * Click listener holding the BrowserDialog whose webView it moves forward through its history.
 */
package com.solretix.android.wall;

import android.view.View;

/**
 * The browser bar's "next" button: forward one page.
 */
class ForwardClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	ForwardClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.webView.goForward();
	}
}
