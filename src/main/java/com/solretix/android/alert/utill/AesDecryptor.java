/*
 * Stateless singleton that decrypts Base64 text with AES in CBC mode and PKCS5 padding. The key is
 * the ASCII bytes of aesKey, and the IV is fixed. Any failure, such as a wrong key length, bad
 * padding or bad Base64, is printed and yields null.
 */
package com.solretix.android.alert.utill;

import com.solretix.android.alert.ads.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 广告数据解密
 */
public class AesDecryptor {
	private static final AesDecryptor INSTANCE = new AesDecryptor();

	private AesDecryptor() {
	}

	public static AesDecryptor getInstance() {
		return INSTANCE;
	}

	public String decrypt(String content, String aesKey) {
		try {
			// The AES key must come to 16, 24 or 32 bytes, or init throws and the method returns
			// null.
			byte[] enCodeFormat = aesKey.getBytes("ASCII");
			SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = "0102030405060708".getBytes();

			IvParameterSpec ivps = new IvParameterSpec(iv);
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, key, ivps);
			byte[] result = cipher.doFinal(Base64.decode(content));
			// The plaintext bytes are decoded with the platform's default charset.
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
