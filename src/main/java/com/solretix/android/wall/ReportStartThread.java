/*
 * Runs once per reported ad, off the main thread, with the BootReceiver's installedPackage inside
 * the request. Only a non-null answer from postData counts as sent.
 */
package com.solretix.android.wall;

import android.content.Context;

import com.solretix.android.adwall.util.DeviceInfo;

/**
 * Reports the install of an ad's app (das.action, action "s"), up to three tries. An ad whose
 * report does not get through waits in table AdInfoUnUpload for the next install; one sent from
 * there leaves it.
 */
class ReportStartThread extends Thread {
	final BootReceiver receiver;
	final Context context;
	final AdItem item;
	final String adType;

	ReportStartThread(BootReceiver receiver, Context context, AdItem item, String adType) {
		this.receiver = receiver;
		this.context = context;
		this.item = item;
		this.adType = adType;
	}

	@Override
	public void run() {
		try {
			String response = null;
			// With no network no try is made, and the ad goes straight to the waiting table.
			if (DeviceInfo.isNetworkConnected(context)) {
				byte[] req = AdRequestBuilder.buildTrackingRequest(context, item.getId(), "s",
						receiver.installedPackage, adType);
				// Stops at the first answer and sleeps 100 ms only after a try that failed.
				for (int j = 0; j < 3 && response == null; j++) {
					response = NetRequest.postData(context, "http://aw.adserver.example/adreq/a/u/das.action", req);
					if (response == null) {
						sleep(100);
					}
				}
			}
			if (response == null) {
				AdDatabase.saveUnuploadedAd(context, item, adType);
			} else if (item.getAdType() != null) {
				// The AdInfoUnUpload row is deleted by id only for an ad whose getAdType is
				// non-null.
				AdDatabase.deleteRowById(context, "AdInfoUnUpload", item.getId());
			}
		} catch (Exception e) {
			// Any exception, interruption included, ends the thread with the ad neither saved nor
			// deleted.
			e.printStackTrace();
		}
	}
}
