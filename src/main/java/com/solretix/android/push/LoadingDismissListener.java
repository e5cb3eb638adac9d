/*
 * Stops the dialog's web view from loading when the dialog this listener is attached to is
 * dismissed.
 */
package com.solretix.android.push;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {
    final AdWebDialog panel;

    LoadingDismissListener(AdWebDialog panel) {
        this.panel = panel;
    }

    @Override
	public void onDismiss(DialogInterface dialog) {		
    	panel.webView.stopLoading();
    }
}
