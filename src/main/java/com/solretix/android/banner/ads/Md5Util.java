/*
 * Returns the MD5 of the string's default-charset bytes as 32 uppercase hex digits, zero-padded by
 * %032X so leading zero bytes are kept; null or empty input returns null.
 */
package com.solretix.android.banner.ads;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String string) {
		String ret = null;
		if (string != null && string.length() > 0 ) {
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("MD5");
				messageDigest.update(string.getBytes());
				ret = String.format("%032X", new BigInteger(1,
				messageDigest.digest())); 
			} catch (Exception e) {
				ret = ((String) null).substring(0, 32);
			}
		}
		return ret;
	}

}
