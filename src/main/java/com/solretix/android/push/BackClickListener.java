/*
 * Click handler that moves the dialog's web view back one entry in its history.
 */
package com.solretix.android.push;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AdWebDialog panel;

    BackClickListener(AdWebDialog panel) {
        this.panel = panel;
    }

    @Override
	public void onClick(View v) {		
    	panel.webView.goBack();
	}
}
