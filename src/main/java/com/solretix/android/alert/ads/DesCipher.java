package com.solretix.android.alert.ads;

import com.solretix.android.alert.utill.StringUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String padKey(String key) {
        String padding = null;
        if (StringUtil.isNotEmpty(key)) {
            int lenth = key.length();
            if (lenth > 8) {
                padding = key.substring(0, 8);
            } else {
                int paddingLenth = 8 - lenth;
                StringBuilder buffer = new StringBuilder(key);
                for (int i = 0; i < paddingLenth; i++) {
                    buffer.append("*");
                }
                padding = buffer.toString();
            }
        }
        return padding;
    }

    public static String encrypt(String strMing, String strKey) {
        if (StringUtil.isNotEmpty(strKey)) {
            String paddedKey = padKey(strKey);
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(paddedKey.getBytes(), "DES");
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(1, key, zeroIv);
                byte[] encryptedData = cipher.doFinal(strMing.getBytes("utf-8"));
                return Base64.encode(encryptedData);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public static String decrypt(byte[] encryptByte, String key) {
        String strKey = padKey(key);
        String decryptedData = "";
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(2, keySpec, zeroIv);
            byte[] decryptedDataByte = cipher.doFinal(encryptByte);
            decryptedData = new String(decryptedDataByte, "utf-8");
        } catch (Exception e) {
        }
        return decryptedData;
    }

    public static String decryptBase64(String toBeDecryptData, String key) {
        String strKey = padKey(key);
        byte[] encryptByte = Base64.decode(toBeDecryptData);
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes(), "DES");
        String decryptedData = "";
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(2, keySpec, zeroIv);
            byte[] decryptedDataByte = cipher.doFinal(encryptByte);
            decryptedData = new String(decryptedDataByte, "utf-8");
        } catch (Exception e) {
        }
        return decryptedData;
    }

    public static byte[] encryptToBytes(String strMing, String strKey) {
        String paddedKey = padKey(strKey);
        if (StringUtil.isNotEmpty(paddedKey)) {
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec key = new SecretKeySpec(paddedKey.getBytes(), "DES");
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(1, key, zeroIv);
                byte[] encryptedData = cipher.doFinal(strMing.getBytes("utf-8"));
                return encryptedData;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
