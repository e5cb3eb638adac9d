/*
 * String checks for the banner code: null or zero length counts as empty, and isValid also rejects
 * the literal text "null".
 */
package com.solretix.android.banner.utill;

/**
 * 字符串判断
 */
public class StringChecker {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Non-empty and not the text "null".
	 */
	public static boolean isValid(String str) {
		// The comparison is case-sensitive, so "NULL" still counts as valid.
		return isNotEmpty(str) && !"null".equals(str);
	}
}
