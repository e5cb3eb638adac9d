package com.solretix.android.push;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC cipher of the ad server's bodies. The key is the first 8 characters of the given one,
 * padded with '*'; an empty key encrypts and decrypts nothing.
 */
class Crypto {
	private static final byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	private static Cipher cipher(int mode, String key) throws Exception {
		if (key.length() == 0) {
			throw new IllegalArgumentException("no key");
		}
		StringBuilder padded = new StringBuilder(key);
		while (padded.length() < 8) {
			padded.append('*');
		}
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(padded.substring(0, 8).getBytes(), "DES"), new IvParameterSpec(iv));
		return cipher;
	}

	/** The decrypted UTF-8 text, or "" when it cannot be decrypted. */
	static String decrypt(byte[] data, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] encrypt(String text, String key) {
		try {
			return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("utf-8"));
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
