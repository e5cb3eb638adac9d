/*
 * Ticks every 200 ms, sending the handler a message whose "total" counts 0, 1, 2 and on while
 * running is 1.
 */
package com.solretix.android.banner.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ProgressTickThread extends Thread {
	final AdLoadingState owner;

	ProgressTickThread(AdLoadingState adLoadingState, Handler handler) {
		this.owner = adLoadingState;
		this.handler = handler;
	}

	int count;
	int running;
	Handler handler;

	final void setRunning(int b) {
		running = b;
	}

	@Override
	public void run() {
		running = 1;
		count = 0;
		while (running == 1) {
			try {
				// An interrupt is only logged and the loop goes on; at 200 ms a tick, total 100
				// arrives about 20 s after start, when ProgressHandler stops the loop.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			Message m = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", count);
			m.setData(b);
			handler.sendMessage(m);
			count++;
		}
	}
}
