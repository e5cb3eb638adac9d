/*
 * Returns the stored location string and sets the static needsReload when the stored location date
 * is not today's yyyy-MM-dd. needsReload is therefore meaningful only after loadConfig has run.
 */
package com.solretix.android.banner.ads;

import android.content.Context;

import com.solretix.android.banner.utill.Utilities;

/**
 * Reads the stored location; needsReload tells that it is not from today.
 */
class ConfigLoader {
	static boolean needsReload = false;

	static String loadConfig(Context context) {
		needsReload = !Utilities.getCurrentDate().equals(Utilities.getSharedValue(context, "location", "locationdateNew"));
		return DeviceInfo.getLocationInfo(context);
	}
}
