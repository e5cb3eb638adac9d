package com.solretix.android.adwall.util;

import com.solretix.android.wall.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

	private static final AesDecryptor instance = new AesDecryptor();

	private AesDecryptor() {
	}

	public static AesDecryptor getInstance() {
		return instance;
	}

	public String decrypt(String data, String ivstr) {
		String result = null;
		try {

			byte[] key1 = ivstr.getBytes("ASCII");
			SecretKeySpec key = new SecretKeySpec(key1, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] jm = cipher.doFinal(Base64.decode(data));
			result = new String(jm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
