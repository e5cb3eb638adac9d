/*
 * String emptiness checks, where null and zero length both count as empty and hasText also treats
 * whitespace-only text as empty.
 */
package com.solretix.android.alert.utill;

/**
 * 字符串判断
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * @return 含有非空白字符时为true
	 */
	public static boolean hasText(String str) {
		// trim strips leading and trailing spaces and control characters, so "  " gives false and
		// " a " gives true.
		return str != null && str.trim().length() > 0;
	}
}
