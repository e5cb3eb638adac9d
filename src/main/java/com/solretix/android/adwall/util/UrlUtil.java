package com.solretix.android.adwall.util;

public class UrlUtil {

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtil.isNotEmpty(str);
	}

	/**
	 * An http or https address.
	 */
	public static boolean isUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static boolean isValidUrl(String url) {
		return isUrl(url);
	}
}
