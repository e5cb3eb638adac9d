/*
 * Applies a visibility decision on the handler's thread. Message 0 hides and releases the owner's
 * adView and unregisters the status receiver. Message 1 shows the view, registers a receiver for
 * Change_View_Status broadcasts, and sends message 1 to the owner's resultHandler. Other codes are
 * ignored.
 */
package com.solretix.android.alert.parameter;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class ShowStatusHandler extends Handler {
	final WhetherShowBinnerAd owner;
	private WhetherShowBinnerAd.ChangeViewStatus receiver;

	ShowStatusHandler(final WhetherShowBinnerAd owner){
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.owner.adView.setVisibility(View.GONE);
			this.owner.adView.release();
			// The receiver is set only by an earlier message 1, so a hide with no prior show skips
			// unregistering.
			if (receiver != null)
				WhetherShowBinnerAd.appContext.unregisterReceiver(receiver);
			break;
		case 1:
			this.owner.adView.setVisibility(View.VISIBLE);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("Change_View_Status");
			receiver = new WhetherShowBinnerAd.ChangeViewStatus(this.owner);
			WhetherShowBinnerAd.appContext.registerReceiver(receiver,
					intentFilter);
			owner
					.resultHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
