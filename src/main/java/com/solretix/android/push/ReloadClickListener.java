/*
 * Shows the dialog's loading view again, then reloads the page in its web view.
 */
package com.solretix.android.push;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final AdWebDialog panel;

    ReloadClickListener(AdWebDialog panel) {
        this.panel = panel;
    }

    @Override
	public void onClick(View v) {		
    	panel.loadingView.setVisibility(View.VISIBLE);
    	panel.webView.reload();
    }
}
