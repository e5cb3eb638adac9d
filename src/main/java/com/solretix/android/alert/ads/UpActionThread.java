/*
 * Background thread that posts action data built from AdKeys.actionKey to the upaction endpoint,
 * using the click listener's context, but only when the network is usable.
 */
package com.solretix.android.alert.ads;

import com.solretix.android.alert.utill.DeviceUtil;

class UpActionThread extends Thread {

	UpActionThread(DefaultClickListener newDefaultClickListener) {
		clickListener = newDefaultClickListener;
	}

	public void run() {
		try {
			if (!(DeviceUtil.isNetworkUsable(clickListener.context))) {
				return;
			}

			byte data[] = AdKeys.buildActionData(
					clickListener.context, AdKeys.actionKey);
			// Makes up to three tries, 100 ms apart, and stops at the first non-null reply without
			// reading its content.
			for (int i = 0; i < 3; i++) {
				String result = AdRequester.postAdData(
						clickListener.context,
						"http://api.adhost.example/adreq/a/u/upaction.action", data);

				if (result != null) {
					break;
				}
				sleep(100L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	final DefaultClickListener clickListener;
}
