/*
 * Stops and discards the shared static location client and clears the locating flag; does nothing
 * when no client exists.
 */
package com.solretix.android.alert.ads;

import android.content.Context;

public class AlertOnDestoryLocation {
	public static void onDestoryLocation(Context context) {
		if (null != LocationService.locationClient) {
			LocationService.locationClient.stop();
			LocationService.locationClient = null;
			LocationService.locating = false;
		}
	}
}
