/*
 * Click listener on a BrowserDialog that makes its loadingView visible first and then reloads the
 * webView's current page.
 */
package com.solretix.android.wall;

import android.view.View;

/**
 * The browser bar's "refresh" button: shows the loading image and reloads the page.
 */
class RefreshClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	RefreshClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.loadingView.setVisibility(View.VISIBLE);
		dialog.webView.reload();
	}
}
