package com.solretix.android.wall;

import android.content.Context;

class BackgroundActionThread extends Thread {

	final MoreAdActivity activity;
	final String url, name;
	final int mode;
	final Context context;
	
	BackgroundActionThread(MoreAdActivity act, Context context, String url, String name, int mode) {
		this.activity = act;
		this.context = context;
		this.url = url;
		this.name = name;
		this.mode = mode;
	}

	public void run() {
		MoreAdActivity.reportAdRequest(context, url, name, mode);
	}
}
