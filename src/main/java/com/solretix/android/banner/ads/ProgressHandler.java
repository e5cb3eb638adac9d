/*
 * Moves the loading dialog's bar to each "total" sent by ProgressTickThread; once total reaches
 * 100 it dismisses the dialog and stops the ticker through setRunning(0).
 */
package com.solretix.android.banner.ads;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final AdLoadingState owner;

	ProgressHandler(AdLoadingState adLoadingState) {
		this.owner = adLoadingState;
	}

	@Override
	public void handleMessage(Message msg) {
		int total = msg.getData().getInt("total");
		owner.progressDialog.setProgress(total);

		// 处理完毕MESSAGE 后,发出标志变量,使子线程结束
		if (total >= 100) {
			owner.progressDialog.dismiss();
			owner.tickThread.setRunning(0);
		}
	}
}
