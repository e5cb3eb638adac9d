package com.solretix.android.wall;

import android.view.View;

/* package */class DismissClickListener implements View.OnClickListener {
	final BrowserDialog activity;

	  DismissClickListener(BrowserDialog browserDialog) {
        this.activity = browserDialog;
    }

	@Override
	public void onClick(View v) {
		activity.handler.sendEmptyMessage(6);
	}
}
