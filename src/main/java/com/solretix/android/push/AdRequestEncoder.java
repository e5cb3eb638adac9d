/*
 * Each builder lays out its fields under letter keys with format and encrypts the text with Crypto
 * under one of two keys. It then packs the bytes with Compressor, returns them as they are, or
 * Base64-encodes them into one line.
 */
package com.solretix.android.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Base64;

import com.solretix.android.banner.ads.AdRequestBuilder;
import com.solretix.android.push.util.Compressor;
import com.solretix.android.push.util.PushHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the push server's requests: "key=value&..." text, DES-encrypted, and GZIP-packed where
 * the answer comes back packed too.
 */
class AdRequestEncoder {
	static final String VERSION = "4.13.04.23";

	// The keys are the banner SDK's: fallbackKey has the role of its secondaryKey (live answers),
	// secondaryKey that of its testModeKey.
	static String fallbackKey = AdRequestBuilder.secondaryKey;
	static String secondaryKey = AdRequestBuilder.testModeKey;

	/**
	 * Takes alternating keys and values and URL-encodes each value, so format("a", "x y", "b",
	 * null) gives "a=x+y&b=": a null value is sent empty.
	 */
	private static String format(String... keysAndValues) {
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
				sb.append(i > 0 ? "&" : "").append(keysAndValues[i]).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			// UTF-8 is always there
		}
		return sb.toString();
	}

	/** The ad list request, under the test key in test mode or on an emulator. */
	static byte[] buildAdRequest(Context context, Boolean isManual, String type) {
		// Only this request switches keys; every other builder uses fallbackKey.
		String key = PushHelper.isTestMode(context) || PushHelper.isEmulator(context) ? secondaryKey : fallbackKey;
		String publisherId = PushHelper.getPublisherId(context);
		String deviceId = PushHelper.getDeviceId(context);
		// c is "1" only for Boolean.TRUE, so a null isManual counts as "0"; g is the MD5 of
		// publisher id, device id and package joined with no separator.
		String params = format("a", publisherId, "b", Build.MODEL, "c", Boolean.TRUE.equals(isManual) ? "1" : "0",
				"d", VERSION, "e", deviceId, "g", Md5Util.md5(publisherId + deviceId + context.getPackageName()),
				"i", context.getPackageName(), "k", LocationUtil.getArea(context), "l", type);
		return Compressor.compress(Crypto.encrypt(params, key));
	}

	/** The state update of the stored ads (their ids in params). */
	static byte[] buildUpdateRequest(Context context, String params) {
		// Its "a" and "d" are fixed values, and the update is always sent under fallbackKey,
		// whatever the test mode.
		return Compressor.compress(Crypto.encrypt(format("a", "1", "b", VERSION, "c", PushHelper.getPublisherId(context),
				"d", "2", "e", context.getPackageName(), "f", params), fallbackKey));
	}

	/** An event report ("d" download, "s" installed) of an ad's app. */
	static byte[] buildInstallDownloadRequest(Context context, String adId, String action, String pkgOrUrl, String extra) {
		// Report requests are encrypted but not compressed, unlike the list and update requests.
		return Crypto.encrypt(format("a", PushHelper.getDeviceId(context), "b", PushHelper.getPublisherId(context),
				"c", adId, "d", action, "e", pkgOrUrl, "f", extra, "g", VERSION), fallbackKey);
	}

	/** A show or click report of an ad. */
	static byte[] buildReportRequest(Context context, String token, String adId, int submitType, String pkgName,
			int value, String appName) {
		return Crypto.encrypt(format("a", PushHelper.getDeviceId(context), "b", PushHelper.getPublisherId(context),
				"c", adId, "d", String.valueOf(submitType), "e", pkgName, "f", String.valueOf(value), "g", appName,
				"h", token, "i", VERSION), fallbackKey);
	}

	/** The app's version for the update check, encrypted as text. */
	static String buildEncryptedInfo(Context context, PackageInfo pi) {
		// NO_WRAP keeps the Base64 text on one line with no trailing newline.
		return Base64.encodeToString(Crypto.encrypt(format("e", VERSION, "a", PushHelper.getPublisherId(context),
				"b", pi.packageName, "c", pi.versionName, "d", String.valueOf(pi.versionCode), "f", "1"), fallbackKey),
				Base64.NO_WRAP);
	}

	/** The device id and the time, encrypted under the device id. */
	static String buildTimestampToken(Context context) {
		String deviceId = PushHelper.getDeviceId(context);
		// The time uses the device's default time zone; the device id is both the key and the
		// token's prefix before "#".
		String token = deviceId + "#" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return Base64.encodeToString(Crypto.encrypt(token, deviceId), Base64.NO_WRAP);
	}
}
