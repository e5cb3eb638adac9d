/*
 * Shares the page by building a plain-text ACTION_SEND intent. Its subject is fixed and its
 * message ends with the dialog's current url.
 */
package com.solretix.android.wall;

import android.content.Intent;
import android.view.View;

/**
 * The browser bar's "out" button: shares the page's address.
 */
class OutClickListener implements View.OnClickListener {
	final BrowserDialog dialog;

	OutClickListener(BrowserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "友情分享");
		intent.putExtra(Intent.EXTRA_TEXT, "Hi,我发现了一个很不错的网站，介绍给你哦    " + dialog.url);
		// The chooser lets the user pick the sharing app each time instead of using a saved
		// default.
		dialog.context.startActivity(Intent.createChooser(intent, "选择分享"));
	}
}
