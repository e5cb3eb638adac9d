/*
 * Every call ends in send, which opens one HttpURLConnection, reads the whole answer into memory
 * and always disconnects. postText URL-encodes its text into the query string and returns the
 * answer as text. postData sends raw bytes and DES-decrypts the answer with
 * AdRequestBuilder.altEncryptionKey.
 */
package com.solretix.android.wall;

import android.content.Context;

import com.solretix.android.adwall.util.ProxyHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP to the ad server (the requester that the wall's code also names AdHttpRequester). A text
 * body goes as GET "?s=", a byte body is POSTed; a WAP network goes through its proxy. Each call
 * returns null when no answer came.
 */
class NetRequest {
	/**
	 * Used for both the connect and the read timeout in milliseconds, so one call can take about
	 * 30 seconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * A page of the ad list: the answer as it came, the Base64 text of its cipher.
	 */
	static String requestAdList(Context context, Boolean imageLoaded, String url, String adId, int page, String command) {
		return postText(context, url, AdRequestBuilder.buildAdRequest(context, command, page, adId));
	}

	/**
	 * Sends the text and returns the answer as it came.
	 */
	static String postText(Context context, String url, String body) {
		try {
			// UTF-8 URL encoding lets any text ride in the query. The null body keeps send on GET.
			byte[] answer = send(context, url + "?s=" + URLEncoder.encode(body, "UTF-8"), null);
			return answer == null ? null : new String(answer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs the bytes and returns the answer decrypted ("" when it cannot be read).
	 */
	static String postData(Context context, String url, byte[] body) {
		// A null body becomes an empty array so the request is still a POST, because send treats
		// null as GET.
		byte[] answer = send(context, url, body == null ? new byte[0] : body);
		return answer == null ? null : DesCrypto.decryptDesBytes(answer, AdRequestBuilder.altEncryptionKey);
	}

	private static byte[] send(Context context, String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// When a proxy is returned, element 0 is opened as the address and element 1 is sent
			// as X-Online-Host.
			String[] proxy = ProxyHelper.getProxyInfo(context, url);
			conn = (HttpURLConnection) new URL(proxy != null ? proxy[0] : url).openConnection();
			if (proxy != null) {
				conn.setRequestProperty("X-Online-Host", proxy[1]);
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			// Writing the body before getResponseCode sends it as the request's content.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 is treated as no answer.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// The answer is copied in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early null for a bad status and any
			// IOException.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
