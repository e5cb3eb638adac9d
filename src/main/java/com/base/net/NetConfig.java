/*
 * Reads the active network from ConnectivityManager and the global APN proxy from
 * android.net.Proxy. A connected non-Wi-Fi network counts as WAP whenever a default proxy host is
 * set. getProxyAndPort then gives that host and port to callers such as the download thread.
 */
package com.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * The kind of network the phone is on: "NONETWORK", "WAP" (mobile through the APN's proxy),
 * "WIFI" or "NET".
 */
public class NetConfig {
	public static final String NONETWORK = "NONETWORK";
	public static final String WAP = "WAP";
	public static final String WIFI = "WIFI";
	public static final String NET = "NET";

	public static String getNetMode(Context aContext) {
		NetworkInfo info = getActiveInfo(aContext);
		if (info == null || !info.isConnected()) {
			return NONETWORK;
		}
		// Wi-Fi is tested before the proxy, so a leftover mobile proxy setting never makes a Wi-Fi
		// connection count as WAP.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		if (Proxy.getDefaultHost() != null) {
			return WAP;
		}
		return NET;
	}

	/**
	 * The proxy of a WAP network: {host, port}.
	 */
	public static String[] getProxyAndPort(Context aContext) {
		String host = Proxy.getDefaultHost();
		if (host == null) {
			return null;
		}
		return new String[] { host, String.valueOf(Proxy.getDefaultPort()) };
	}

	public static boolean isNetworkActive(Context aContext) {
		NetworkInfo info = getActiveInfo(aContext);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveInfo(Context aContext) {
		ConnectivityManager cm = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
