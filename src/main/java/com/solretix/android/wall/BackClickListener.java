/*
 * Click listener holding the BrowserDialog whose webView it steps back through its history.
 */
package com.solretix.android.wall;

import android.view.View;

/**
 * The browser bar's "previous" button: back one page.
 */
class BackClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	BackClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.webView.goBack();
	}
}
