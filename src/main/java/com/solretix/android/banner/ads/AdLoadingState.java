/*
 * Holds the horizontal progress dialog shown while a clicked picture loads, together with the
 * ProgressTickThread that advances it through a ProgressHandler bound to this state.
 */
package com.solretix.android.banner.ads;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a clicked picture loads.
 */
class AdLoadingState {
	final Context context;
	ProgressDialog progressDialog;
	ProgressTickThread tickThread;

	AdLoadingState(Context context) {
		this.context = context;
	}

	Dialog createDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在加载...");
		progressDialog.setMax(100);
		// Each createDialog call starts a new tick thread. The dialog's progress range is 0 to
		// 100.
		tickThread = new ProgressTickThread(this, new ProgressHandler(this));
		tickThread.start();
		return progressDialog;
	}
}
