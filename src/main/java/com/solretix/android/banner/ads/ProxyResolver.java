package com.solretix.android.banner.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ProxyResolver {
	public static String[] resolveProxy(Context context, String reqURL) {
		String[] result = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			String type = info.getTypeName().toLowerCase();
			if (!"wifi".equals(type)) {
				String extraInfo = info.getExtraInfo().toLowerCase();
				if (("cmwap".equalsIgnoreCase(extraInfo))
						|| ("uniwap".equalsIgnoreCase(extraInfo))) {
					result = rewriteHost(reqURL, "10.0.0.172:80");
				} else if ("ctwap".equalsIgnoreCase(extraInfo)) {
					result = rewriteHost(reqURL, "10.0.0.200:80");
				}
			}
		} catch (Exception ex) {
		}

		return result;
	}

	public static String[] rewriteHost(String rawURL, String rewriteTo) {
		int offset = rawURL.indexOf("//");
		int domainEndIndex = rawURL.indexOf('/', offset + 2);
		String[] pair = null;
		if (domainEndIndex != -1) {
			StringBuilder builder = new StringBuilder();
			builder.append(rawURL.substring(0, offset + 2));
			builder.append(rewriteTo);
			builder.append(rawURL.substring(domainEndIndex));
			pair = new String[] { builder.toString(),
					rawURL.substring(offset + 2, domainEndIndex) };
		}

		if (pair != null) {
			Log.d("push", offset + 2 + domainEndIndex + rawURL + rewriteTo
					+ pair[0] + pair[1]);
		}
		return pair;
	}
}
