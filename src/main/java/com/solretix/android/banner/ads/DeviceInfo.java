/*
 * Reads the stored location string from the "location" preferences file. load() also fetches the
 * telephony, connectivity and Wi-Fi managers into static fields, then runs a LocationLookup and
 * keeps its result in deviceId.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solretix.android.banner.utill.Utilities;

/**
 * The device's location for ad targeting, "lat,lng#province,city,street" as the location
 * listener stores it.
 */
class DeviceInfo {
	static TelephonyManager telephonyManager;
	static ConnectivityManager connectivityManager;
	static WifiManager wifiManager;

	/**
	 * The location string found by a cell or Wi-Fi lookup.
	 */
	static String deviceId;

	static String getLocationInfo(Context context) {
		// Returns the empty string when nothing has been stored, because getSharedValue defaults
		// to "".
		return Utilities.getSharedValue(context, "location", "locationdataNew");
	}

	static String getLastLocationInfo(Context context) {
		return getLocationInfo(context);
	}

	static String getMobileInfo(Context context) {
		return getLocationInfo(context);
	}

	/**
	 * Looks the location up from the cell towers.
	 */
	static void load(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// load must run before deviceId is read. A lookup that throws sets deviceId to null
			// rather than keeping an older value.
			deviceId = new LocationLookup().lookupLocation();
		} catch (Exception e) {
			deviceId = null;
		}
	}
}
