/*
 * Base64-encodes bytes to a String through the alert SDK's Base64 class.
 */
package com.solretix.android.banner.utill;

import com.solretix.android.alert.ads.Base64;

/**
 * BASE64编码
 */
public class EncodeUtil {

	public static String encode(byte[] data) {
		return Base64.encode(data);
	}
}
