package com.solretix.android.alert.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64编码/解码。
 *
 */
public class Base64 {

    /** * 编码字符 */
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * 将BASE64编码字符翻译成对应的数值
     *
     * @param ch the ch
     * @return the int
     */
    private static int decodeChar(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 26;
        }
        if (ch >= '0' && ch <= '9') {
            return ch - '0' + 26 + 26;
        }
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + ch);
        }
    }

    /**
     * 将指定的数据编码为base64字符串
     * 每15小组之后插入一个空格
     *
     * @param source the binary data
     * @return the base64 encoded string
     */
    public static String encode(byte[] source) {
        int len = source.length;
        StringBuffer s = new StringBuffer((len * 3) / 2);
        int d;
        int end = len - 3; // encode until
        // this index
        int i = 0;
        int n = 0;
        while (i <= end) 
        {
            d = ((((int) source[i]) & 0x0ff) << 16) | ((((int) source[i + 1]) & 0x0ff) << 8) | (((int) source[i + 2]) & 0x0ff);
            s.append(alphabet[(d >> 18) & 63]);
            s.append(alphabet[(d >> 12) & 63]);
            s.append(alphabet[(d >> 6) & 63]);
            s.append(alphabet[d & 63]);

            i += 3;
            
            // 每15组之后插入一个空格
            if (n++ >= 14) {
                n = 0;
                s.append(" ");
            }
        }
        if (i == len - 2) {
            d = ((((int) source[i]) & 0x0ff) << 16) | ((((int) source[i + 1]) & 255) << 8);
            s.append(alphabet[(d >> 18) & 63]);
            s.append(alphabet[(d >> 12) & 63]);
            s.append(alphabet[(d >> 6) & 63]);
            s.append("=");
        } else if (i == len - 1) {
            d = (((int) source[i]) & 0x0ff) << 16;
            s.append(alphabet[(d >> 18) & 63]);
            s.append(alphabet[(d >> 12) & 63]);
            s.append("==");
        }
        return s.toString();
    }

    /**
     * 将base64字符解码为二进制数据
     *
     * @param s the s
     * @param os the os
     * @throws IOException the iO exception
     */
    private static void decodeTo(String s, OutputStream os) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // 跳过空白及控制字符
            while (i < len && s.charAt(i) <= ' ') { // 不大于空格的字符，则跳过
                i++;
            }
            if (i == len) {
                break;
            }
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));
            os.write((tri >> 16) & 255);
            if (s.charAt(i + 2) == '=') {
                break;
            }
            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            os.write(tri & 255);
            i += 4;
        }
    }

    /**
     * Base64字符解码为二进制数据
     *
     * @param s the s
     * @return the byte[]
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }
}
