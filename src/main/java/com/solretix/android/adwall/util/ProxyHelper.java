package com.solretix.android.adwall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ProxyHelper {

	/**
	 * Returns the rewritten URL and the original host
	 * when the active mobile network needs a WAP proxy,
	 * <code>null</code> if not.
	 * 
	 * @param path
	 *            Path being fetched (http[s]://...).
	 * @return Proxy URL and original host.
	 */
	public static String[] getProxyInfo(Context context, String path) {
		String[] info = null;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni;
		try {

			// Gets the active network
			ni = cm.getActiveNetworkInfo();
			// Checks to see if the network is WLAN
			String name = ni.getTypeName().toLowerCase();
			if (!"wifi".equals(name)) {
				String proxyName = ni.getExtraInfo().toLowerCase();
				if ("".equalsIgnoreCase(proxyName) || "uniwap".equalsIgnoreCase(proxyName)) {
					info = buildProxyUrl(path, "");
				} else if ("ctwap".equalsIgnoreCase(proxyName)) {
					info = buildProxyUrl(path, "");
				}
			}
		} catch (Exception e) {
		}
		return info;
	}

	public static String[] buildProxyUrl(String url, String server) {
		int endProtocol = url.indexOf("//") + 2;
		int endDomain = url.indexOf('/', endProtocol);
		if (endDomain == -1)
			return null;
		String path = url.substring(0, endProtocol) + server + url.substring(endDomain);
		String domain = url.substring(endProtocol, endDomain);
		String info[] = { path, domain };
		return info;
	}
}
