/*
 * Converts bytes to standard Base64 text with '=' padding, and converts that text back. Encoding
 * turns each three bytes into four characters and adds a space after every fifteen groups.
 * Decoding skips characters at or below space between groups, so it can read its own output.
 */
package com.solretix.android.wall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * A–Z map to 0–25, a–z to 26–51 and 0–9 to 52–61. '=' maps to 0 so padded groups still
     * combine, and any other character throws a RuntimeException.
     */
    private static int decodeChar(char ch) {
        switch (ch) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                if (ch >= 'A' && ch <= 'Z') {
                    return ch - 'A';
                } else if (ch >= 'a' && ch <= 'z') {
                    return ch - 'a' + 'Z' - 'A' + 1;
                } else if (ch >= '0' && ch <= '9') {
                    return ch - '0' + 'Z' - 'A' + 1 + 'z' - 'a' + 1;
                } else {
                    throw new RuntimeException("unexpected code: " + ch);
                }
        }
    }

    public static String encode(byte[] data) {
        int len = data.length;
        StringBuffer buf = new StringBuffer((data.length * 3) / 2);
        int end = len - 3;
        int i = 0;
        int n = 0;
        // For example, bytes 0x4D 0x61 0x6E pack into d = 0x4D616E, whose 6-bit slices 19, 22, 5
        // and 46 give "TWFu".
        while (i <= end) {
            int d = ((((int) data[i]) & 0x0ff) << 16) | ((((int) data[i + 1]) & 0x0ff) << 8) | (((int) data[i + 2]) & 0x0ff);
            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append(ALPHABET[d & 63]);
            i += 3;
            // n is checked before it is incremented, so the space comes after groups 15, 30 and so
            // on, which is every 60 characters.
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }
        // Two leftover bytes give three characters plus '=', and one leftover byte gives two
        // characters plus "==". For example, "Ma" encodes to "TWE=", and an empty array encodes to
        // an empty string.
        if (i == 0 + len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16) | ((((int) data[i + 1]) & 255) << 8);
            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append("=");
        } else if (i == 0 + len - 1) {
            int d = (((int) data[i]) & 0x0ff) << 16;
            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();
    }

    private static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Whitespace is skipped only between groups. Each group must be four adjacent
            // characters, and a short final group makes charAt throw
            // StringIndexOutOfBoundsException.
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                return;
            }
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12) + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // '=' in the third place yields one byte and '=' in the fourth yields two. Either one
            // ends decoding, so nothing after the first padded group is read.
            if (s.charAt(i + 2) == '=') {
                return;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                return;
            }
            out.write(tri & 255);
            i += 4;
        }
    }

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
