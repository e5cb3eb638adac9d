package com.solretix.android.push;

import android.content.Context;

import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;

/**
 * Locates the device once a day for the ads' area rules; LocationReceiver stores the address.
 */
class LocationUpdater {
	static Context context;
	static LocationClient locationClient = null;
	static boolean locationRequested = false;

	static void requestLocation(Context ctx) {
		context = ctx.getApplicationContext();
		String locationDate = PushHelper.getStringPref(context, "location", "locationdateNew");
		String locationData = PushHelper.getStringPref(context, "location", "locationdataNew");
		// located today already
		if (PushHelper.getTimeString().equals(locationDate) && StringUtils.isNotEmpty(locationData)) {
			return;
		}
		if (!locationRequested) {
			if (locationClient != null) {
				locationClient.stop();
			}
			locationClient = new LocationClient(context);
			locationClient.setCoorType("gcj02");
			locationClient.setAddrType("province|city|district|street");
			locationClient.addLocationChangedlistener(new LocationChangedListener() {
				public void onLocationChanged() {
					if (locationClient != null) {
						locationClient.getLocation();
					}
				}
			});
			locationClient.addRecerveListener(new LocationReceiver());
			locationClient.start();
			locationRequested = true;
		}
	}
}
