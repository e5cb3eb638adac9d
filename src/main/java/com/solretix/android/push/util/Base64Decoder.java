package com.solretix.android.push.util;

import android.util.Base64;

public class Base64Decoder {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
