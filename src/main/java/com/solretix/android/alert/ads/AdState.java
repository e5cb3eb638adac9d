package com.solretix.android.alert.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 基站与Wi-Fi定位(CellLocator)所用的系统服务与定位结果
 */
class AdState {
	static TelephonyManager telephonyManager;
	static ConnectivityManager connectivityManager;
	static WifiManager wifiManager;
	static String locationString;

	/** 连接Wi-Fi时按Wi-Fi热点定位，否则按基站定位 */
	static void refreshLocation(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			CellLocator locator = new CellLocator();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				locationString = locator.wifiLocate();
			} else {
				locationString = locator.locate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
