/*
 * Moves the ad web dialog's WebView one step forward in its history when the attached view is
 * clicked.
 */
package com.solretix.android.push;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final AdWebDialog dialog;

    ForwardClickListener(AdWebDialog adWebDialog) {
        dialog = adWebDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.webView.goForward();
    }

}
