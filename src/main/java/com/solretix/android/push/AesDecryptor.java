/*
 * Singleton that Base64-decodes text and decrypts it with AES in CBC mode with PKCS5 padding,
 * using the key string's ASCII bytes and a fixed IV; it returns the plaintext, or null on any
 * failure.
 */
package com.solretix.android.push;

import com.solretix.android.push.util.Base64Decoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES Decryption
 *
 */
public class AesDecryptor {

	private static final AesDecryptor instance = new AesDecryptor();

	private AesDecryptor() {
		super();
	}

	public static AesDecryptor getInstance() {
		return instance;
	}

	public String decrypt(String encryptedContent, String key) {
		try {
			// The key must be 16, 24 or 32 characters; any other length makes init throw, which is
			// caught and yields null.
			byte[] aesKey = key.getBytes("ASCII");
			
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");

			Cipher cipher;
			cipher = Cipher
					.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			byte[] encrypted = Base64Decoder.decode(encryptedContent);
			byte[] original = cipher.doFinal(encrypted);
			return new String(original);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
