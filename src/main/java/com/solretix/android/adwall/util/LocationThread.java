package com.solretix.android.adwall.util;

import android.content.Context;

/**
 * Refreshes the stored location in the background when there is none yet or it is from an
 * earlier hour.
 */
class LocationThread extends Thread {
	final String today;
	final String storedDate;
	final Context context;

	LocationThread(String today, String storedDate, Context context) {
		this.today = today;
		this.storedDate = storedDate;
		this.context = context;
	}

	@Override
	public void run() {
		if (UrlUtil.isEmpty(LocationHelper.locationData) || !today.equals(storedDate)) {
			LocationHelper.getLocationData(context);
		}
	}
}
