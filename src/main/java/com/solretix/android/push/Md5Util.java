/*
 * Hashes a string with MD5 into 32 uppercase hex digits; null or empty input gives null.
 */
package com.solretix.android.push;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
    
	public static String md5(String s) {
        String ret = null;
        if(s != null && s.length() > 0){
        	try {
        		MessageDigest digest = MessageDigest.getInstance("MD5");
        		digest.update(s.getBytes());
        		// Sign 1 keeps the number positive, and %032X pads with leading zeros. For
        		// example, a digest starting 0x0A yields "0A…", not "A…".
        		ret = String.format("%032X", new BigInteger(1, digest.digest()));
        	} catch (Exception e) {
        		ret = ((String)null).substring(0, 32);
        	}
        }
        
        return ret;
	}
}
