/*
 * Stops the browser dialog's web view from loading any further when that dialog is dismissed.
 */
package com.solretix.android.wall;

import android.content.DialogInterface;

class BrowserDialogDismissListener implements DialogInterface.OnDismissListener
{
	final BrowserDialog browser;
	
	BrowserDialogDismissListener(BrowserDialog browser)
	{
	     this.browser = browser;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		browser.webView.stopLoading();
	}
}
