/*
 * Runs DES in CBC mode with PKCS5 padding over UTF-8 text, using one fixed IV and a key forced to
 * 8 characters by padKeyTo8. Encryption gives Base64 text or raw bytes, and decryption accepts
 * either form. Failures are caught inside and come back as "" or null.
 */
package com.solretix.android.wall;

import com.solretix.android.adwall.util.StringUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des加密解密
 */
public class DesCrypto
{
	
	//默认向量
	private static byte[] ivBytes = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
	

	/**
	 * 当密钥小于8位时补足8位，多于8位时截取前8位
	 * 
	 * @return 8位的密钥
	 */
	public static String padKeyTo8(String key)
	{
		// A null or empty key returns null. For example, "abc" becomes "abc*****" and "abcdefghij"
		// becomes "abcdefgh".
		String key8Str = null;
		if(StringUtil.isNotEmpty(key))
		{
			int len = key.length();
			if(len > 8)
			{
				key8Str = key.substring(0, 8);
			}
			else
			{
				int offset = 8 - len;
				StringBuilder sb = new StringBuilder(key);
				for(int i = 0; i < offset; i++)
				{
					sb.append("*");
				}
				key8Str = sb.toString();
			}
		}
		return key8Str;
	}

	/**
	 * DES算法，加密
	 * 
	 * @param tobeEncrypted
	 *            待加密字符串
	 * @param secretKey
	 *            密钥
	 * @return 加密后的字符串
	 */
	public static String encryptDes(String tobeEncrypted, String secretKey)
	{
		String rs = "";
		// An empty key, or any cipher failure, returns "" without output.
		if(StringUtil.isNotEmpty(secretKey))
		{
			String first8 = padKeyTo8(secretKey);
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(first8.getBytes(),
					"DES");
			Cipher cipher;
			try
			{
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
				byte[] encrypted = cipher.doFinal(tobeEncrypted.getBytes("utf-8"));
				rs = Base64.encode(encrypted);
			}
			catch(Exception e)
			{
			}
		}
		return rs;
	}
	
	/**
	 * DES算法，解密
	 */
	public static String decryptDesBytes(byte[] encryptedData, String secretKey)
	{
		// This runs before the try. An empty key makes padKeyTo8 return null, and
		// first8.getBytes() then throws to the caller.
		String first8 = padKeyTo8(secretKey);
		String rs = "";
		try
		{
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(first8.getBytes(),
					"DES");
			Cipher cipher;
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] decryptData = cipher.doFinal(encryptedData);
			rs = new String(decryptData, "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * DES算法，解密
	 * 
	 * @param encryptedDataStr 待解密字符串
	 * @param secretKey 密钥
	 * @return 解密后的字符串
	 */
	public static String decryptDesFromBase64(String encryptedDataStr, String secretKey)
	{
		// Here the key handling is inside the try, so an empty key, bad Base64, a wrong key or a
		// padding error all return "".
		String valueStr = "";
		try
		{
			//格式转换及密钥的处理
			String first8 = padKeyTo8(secretKey);
			byte[] encryptedByte = Base64.decode(encryptedDataStr);
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(first8.getBytes(), "DES");
			
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] decrypted = cipher.doFinal(encryptedByte);
			valueStr = new String(decrypted, "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return valueStr;
	}

	/**
	 * DES算法，加密
	 * 
	 * @param data
	 *            待加密字符串
	 * @param secretKey
	 *            密钥
	 * @return 加密后的字节数组
	 */
	public static byte[] encryptDesToBytes(String data, String secretKey)
	{
		byte[] rs = null;
		String  first8 = padKeyTo8(secretKey);
		// An empty key returns null.
		if(StringUtil.isNotEmpty(first8))
		{
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			SecretKeySpec skeySpec = new SecretKeySpec(first8.getBytes(),
					"DES");
			Cipher cipher;
			try
			{
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
				rs = cipher.doFinal(data.getBytes("utf-8"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return rs;
	}
}
