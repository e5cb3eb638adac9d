/*
 * Stateless static helpers; encodingUTF splits on & and on the first = of each pair, and
 * URL-encodes only the pieces between them.
 */
package com.base.decode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 helpers for values written to streams and sent in URLs.
 */
public class JavaDecode {

	/**
	 * The text as it is, "" for null (DataOutputStream.writeUTF takes no null).
	 */
	public static String toUTF(String aText) {
		return aText == null ? "" : aText;
	}

	/**
	 * URL-encodes (UTF-8) the keys and values of a query tail "&k=v&k=v", keeping its & and =.
	 */
	public static String encodingUTF(String aQuery) {
		if (aQuery == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// The -1 limit keeps empty pieces, so a leading, doubled or trailing & survives: "&a=b"
		// splits into "" and "a=b" and is rebuilt as "&a=b".
		String[] pairs = aQuery.split("&", -1);
		try {
			for (int i = 0; i < pairs.length; i++) {
				if (i > 0) {
					sb.append('&');
				}
				// Only the first = splits a pair: "&q=x=y b" becomes "&q=x%3Dy+b", because
				// URLEncoder encodes = and the space.
				int eq = pairs[i].indexOf('=');
				if (eq < 0) {
					sb.append(URLEncoder.encode(pairs[i], "UTF-8"));
				} else {
					sb.append(URLEncoder.encode(pairs[i].substring(0, eq), "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// On failure the whole query comes back unencoded.
			return aQuery;
		}
		return sb.toString();
	}
}
