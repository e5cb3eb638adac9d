/*
 * A background thread that POSTs one prepared body to the given address and stops at the first
 * answer.
 */
package com.solretix.android.wall;

import android.content.Context;

/**
 * Uploads the device information (pn.action) when an Adview is made: up to three tries until an
 * answer comes. The answer is not used.
 */
class DeviceInfoUploadThread extends Thread {
	final Context context;
	final String url;
	final byte[] body;

	DeviceInfoUploadThread(Context context, String url, byte[] body) {
		this.context = context;
		this.url = url;
		this.body = body;
	}

	@Override
	public void run() {
		try {
			// postData gives null only when no answer came. The loop therefore ends at the first
			// answer, even one that fails to decrypt, or after three tries 100 ms apart.
			for (int i = 0; i < 3 && NetRequest.postData(context, url, body) == null; i++) {
				sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
