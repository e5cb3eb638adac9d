/*
 * Runs MoreAdActivity.reportAdRequest on its own thread with values captured at construction.
 * start() must be called, because calling run() directly would do the report on the caller's
 * thread.
 */
package com.solretix.android.wall;

import android.content.Context;

class BackgroundActionThread extends Thread {

	final MoreAdActivity activity;
	final String randomCode, adId;
	final int openproc;
	final Context context;
	
	BackgroundActionThread(MoreAdActivity act, Context context, String randomCode, String adId, int openproc) {
		this.activity = act;
		this.context = context;
		this.randomCode = randomCode;
		this.adId = adId;
		this.openproc = openproc;
	}

	public void run() {
		MoreAdActivity.reportAdRequest(context, randomCode, adId, openproc);
	}
}
