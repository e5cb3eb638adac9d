package com.solretix.android.adwall.util;

public class StringUtil {

	/**
	 * null or "" counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
