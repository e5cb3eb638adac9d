/*
 * Fetches ad content with an HTTP GET and starts a background update check. fetchAd appends the
 * query as an encoded s parameter and asks ProxyResolver for a proxy. When one is found, the first
 * element is used as the URL and the second is sent as X-Online-Host. The call returns the whole
 * response body, or null on a non-200 status or an I/O failure.
 */
package com.solretix.android.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.solretix.android.banner.ads.ProxyResolver;
import com.solretix.android.push.util.PushHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SolretixUtil {

	/**
	 * Shared UpdateDialogHandler instance, created when the class loads.
	 */
	static Handler handler = new UpdateDialogHandler();

	static byte[] fetchAd(Context ctx, String CONTENT_SERVER_URL, String query,
			String options) {
		// only warns; the request is still attempted
		if (ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
			Log.d("solreTix",
					"Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
		}

		InputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] response = null;

		try {
			// Example: the query "a b&c" becomes "?s=a+b%26c".
			String queryUrl = "?s=" + URLEncoder.encode(query, "UTF-8");

			URL url;
			String[] hostInfo = ProxyResolver.resolveProxy(ctx, CONTENT_SERVER_URL + queryUrl);
			if (hostInfo != null) {
				url = new URL(hostInfo[0]);
			} else {
				url = new URL(CONTENT_SERVER_URL + queryUrl);
			}

			// Logs the direct address even when the request goes to a proxy URL.
			Logger.logVerbose("solreTix",
					"The required address  of ad  is "
							+ CONTENT_SERVER_URL + queryUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			if (hostInfo != null) {
				connection.setRequestProperty("X-Online-Host", hostInfo[1]);
			}
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type",
					"text/html; charset=UTF-8");
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);

			// Any status other than 200, redirects included, yields null before a stream is
			// opened.
			if (connection.getResponseCode() != 200) {
				return null;
			}
			is = connection.getInputStream();
			bos = new ByteArrayOutputStream();

			// Reads 1024 bytes at a time until end of stream, so the whole body is held in memory.
			byte[] data = new byte[1024];
			int count = -1;
			while ((count = is.read(data)) != -1) {
				bos.write(data, 0, count);
			}

			response = bos.toByteArray();
			connection.disconnect();
		} catch (IOException e) {
			// on I/O failure no response is returned
		} finally {
			// Each close has its own try, so a failure closing one stream does not skip the other.
			try {
				if (bos != null)
					bos.close();
			} catch (Exception ignore) {

			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ignore) {

			}

		}

		return response;
	}

	public static void checkUpdate(Context ctx) {
		// The update check is marked before the thread starts. It runs only when isNetworkConnected returns
		// true.
		if (PushHelper.isNetworkConnected(ctx)) {
			PushHelper.markUpdateCheck(ctx);
			new UpdateCheckThread(ctx).start();
		}
	}

}
