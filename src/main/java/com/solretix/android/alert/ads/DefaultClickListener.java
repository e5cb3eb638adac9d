/*
 * Click listener that posts message 1 to its handler and then starts an UpActionThread. That
 * thread reads this listener's context to report the action.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

class DefaultClickListener implements android.view.View.OnClickListener {

	DefaultClickListener(AdView adView2, Handler handler2,
						  Context context2) {
		super();
		adView = adView2;
		handler = handler2;
		context = context2;
	}

	public void onClick(View view) {
		Log.d("dev", "defoutpoint :");
		handler.sendEmptyMessage(1);
		new UpActionThread(this).start();
	}

	final AdView adView;
	final Context context;
	final Handler handler;
}
