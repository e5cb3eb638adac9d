/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding and a fixed IV, keyed by an
 * eight-character string derived from any seed. encrypt returns a string via EncodeUtil,
 * encryptToBytes returns raw bytes, and decrypt reverses the byte form. All three swallow cipher
 * errors and return "" or null instead of throwing.
 */
package com.solretix.android.banner.ads;

import com.solretix.android.banner.utill.EncodeUtil;
import com.solretix.android.banner.utill.StringChecker;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption
 *
 */
class DesCipher {
	/**
	 * The IV is the same for every call, so equal plaintexts under one key give equal ciphertexts.
	 */
	private final static byte[] iv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };
	
	/**
	 * cuts the seed to 8 characters or pads it with '*'
	 */
	public static String deriveKey(String seed){
	    // For example, "abc" becomes "abc*****" and "abcdefghij" becomes "abcdefgh"; a null or
	    // empty seed returns null.
	    String key=null;
		if(StringChecker.isNotEmpty(seed)){
	    	int keyLen=8;
	    	int seedLen=seed.length();
	    	if(seedLen>keyLen){
	    		key=seed.substring(0, keyLen);
	    	}else{
	    		int len=keyLen-seedLen;
	    		StringBuilder sb=new StringBuilder(seed);
	    		for (int i = 0; i < len; i++) {
					sb.append("*");
				}
	    		key=sb.toString();
	    	}
	    	
	    }
	    return key;
	}
	
	/**
	 * encrypts the string data and encodes the result as a string
	 */
	public static String encrypt(String source,String seed) {
		
		// An empty seed returns "" before any key is derived.
		if(!StringChecker.isNotEmpty(seed)){
			return "";
		}
		
		String key=deriveKey(seed);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");

		byte[] encryptedData=null;
		String encryptedString="";
		try {
			Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
			encryptedData = encryptCipher.doFinal(source.getBytes("utf-8"));
			encryptedString = EncodeUtil.encode(encryptedData);
		} catch (Exception e) {
		}
		
		// Also "" when encryption or encoding throws.
		return encryptedString;
	}

	/**
	 * decrypts the byte data
	 */
	public static String decrypt(byte[] source,String seed) {
		// With an empty seed, deriveKey returns null and key.getBytes throws. That exception is
		// caught like a wrong key or bad data, and the method returns "".
		String decryptedString=null;
		
		String key=deriveKey(seed);
		
		try {
			
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, key2, zeroIv);
			byte[] decryptedData = decryptCipher.doFinal(source);
			decryptedString = new String(decryptedData, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			decryptedString = "";
		}
		
		return decryptedString;
	}

	/**
	 * encrypts the string data to raw bytes
	 */
	public static byte[] encryptToBytes(String source,String seed) {
		
		String key=deriveKey(seed);
		
		byte[] encryptedData = null;
		// Returns null when the seed is empty or the cipher throws, and callers receive that null
		// unchanged.
		if(StringChecker.isNotEmpty(key)){
			IvParameterSpec zeroIv = new IvParameterSpec(iv);
			SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "DES");
			try {
				Cipher encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				encryptCipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);
				encryptedData = encryptCipher.doFinal(source.getBytes("utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encryptedData;
	}
	
}
