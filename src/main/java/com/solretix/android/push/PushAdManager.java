/*
 * Fetches push ads from the ad service and picks one to show. requestAd drives the flow: when the
 * network time string differs from the stored one, it downloads the ad list; on later calls with
 * the same string, while the shown count is under its limit, it refreshes switch states and calls
 * selectPushAd. selectPushAd returns the first stored ad that passes its area, date, time, network
 * and installed-package rules. postRawBytes and postForString are the two HTTP paths, and both
 * route through ProxyResolver's proxy when one is returned.
 */
package com.solretix.android.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;
import com.solretix.android.push.util.Compressor;
import com.solretix.android.banner.ads.ProxyResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class PushAdManager {
	/**
	 * Five minutes; postRawBytes uses it for the connect and read timeouts, and postForString for
	 * the socket timeout.
	 */
	private static int timeoutMillis = 300000;
	/**
	 * Two-part area code computed once from LocationUtil and kept for the rest of the process; the
	 * placeholder value marks an unknown area.
	 */
	private static String cachedArea = null;
	public static boolean enabled = true;

	private static AdInfo selectPushAd(Context context) {
		boolean sendMessage = false;
		AdInfo selectedAd = null;
		ArrayList infos = AdStorage.getAds(context);
		
		String allPn = PushHelper.getInstalledPackageList(context);

		for (int i = 0; i< infos.size(); i++) {
			AdInfo info = (AdInfo) infos.get(i);
			if (info != null) {
				if (cachedArea == null) {
					String locationString = LocationUtil.getArea(context);
					String latlng = "";
					if (!"".equals(locationString)) {
						String[] values = locationString.split("#");
						if (values.length > 1)
							latlng = values[1];
					}
					// For an area string "p#AB12,CD34,EF", the part after '#' gives the codes
					// "AB", "CD" and "EF", each cut to two characters, and cachedArea becomes
					// "AB,CD". Fewer than two codes, as an empty string gives, yields the
					// placeholder.
					String[] codes = latlng.split(",");
					if (codes.length >= 2)
						for (int j = 0; j < codes.length; j++)
							codes[j] = codes[j].substring(0, Math.min(2, codes[j].length()));

					if (codes.length >= 2)
						cachedArea = codes[0] + "," + codes[1];
					else
						cachedArea = "未知,未知";
				}

				boolean addressEnble = true;

				String address = info.getAreaRule();
				// The rule "@-1" lists areas to exclude and "@1" lists the only areas allowed; a
				// rule with neither marker passes. A "-1@" prefix sends the rule through this
				// branch even when the area is unknown, and the include-only check never blocks
				// it.
				if (!"未知,未知".equals(cachedArea) || address.startsWith("-1@")) {
					if (address.indexOf("@-1") != -1) {
						if (address.indexOf(cachedArea) != -1) {
							Logger.logInfo("system.out", " 屏蔽地区");
							addressEnble = false;
						}
					} else if (address.indexOf("@1") != -1) {
						if (address.indexOf(cachedArea) == -1
								&& !address.startsWith("-1@")) {
							Logger.logInfo("system.out", " 屏蔽只投地区");
							addressEnble = false;
						}
					}
				} else {
					// no local area known: fall back to the area stored by the server
					String area = PushHelper.getStringPref(context, "winadparams", "area");

					if (address.indexOf("@-1") != -1) {
						String [] endArea = address.split("@-1");
						for (String tmp: endArea) {
							tmp = tmp.replace(",", "");
							Logger.logVerbose("PushDebug", "@-1 area" + area + " endArea：" + tmp);
							if (area.indexOf(tmp) != -1) {
								Logger.logVerbose("PushDebug", " 服务器屏蔽地区");
								addressEnble = false;
							}
						}
					} else if (address.indexOf("@1") != -1) {
						String [] endArea = address.split("@1");
						Logger.logVerbose("PushDebug", "@1 area" + area + " address：" + address);
						for (String tmp: endArea) {
							tmp = tmp.replace(",", "");
							Logger.logVerbose("PushDebug", "@1 area endArea：" + tmp);
							if (area.indexOf(tmp) == -1) {
								Logger.logVerbose("PushDebug", " 服务器屏蔽只投地区");
								addressEnble = false;
							}
						}

					}
				}

				String nowNettype = PushHelper.getApnCode(context);
				long time = System.currentTimeMillis();
				// use the Date header of a public site as the current time, falling back to the device clock
				try {
					// This request is repeated for every stored ad examined, each with 30-second
					// connect and read timeouts.
					URL url = new URL("http://www.baidu.com");
					URLConnection uc = url.openConnection();
					uc.setConnectTimeout(30000);
					uc.setReadTimeout(30000);
					uc.connect();
					time = uc.getDate();
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean dateEnble = false;
				String allData = info.getDateRanges();
				if (StringUtils.isNotEmpty(allData)) {
					// Date ranges are comma-separated "start@end" pairs, and one matching pair is
					// enough; an empty list, or entries without '@', leave the ad out.
					String[] strings = allData.split(",");
					for (int t = 0; t < strings.length; t++) {
						String[] tmp = strings[t].split("@");
						if (tmp.length > 1 && isDateInRange(time,tmp[0], tmp[1])) {
							dateEnble = true;
							break;
						}
					}
				}

				boolean timeEnble = false;
				String allTime = info.getTimeRanges();
				if (StringUtils.isNotEmpty(allTime)) {
					String[] strings = allTime.split(",");
					for (int t = 0; t < strings.length; t++) {
						String[] tmp = strings[t].split("@");
						if (tmp.length > 1 &&  isTimeInRange(time, tmp[0], tmp[1])) {
							timeEnble = true;
							break;
						}
					}
				}

				// An ad outside all of its date ranges has its id stored under the "pushall" key
				// and is skipped.
				if (!dateEnble) {
					AdStorage.storeValue(context, "pushall", info.getAdId());
				} else {
					Logger.logVerbose("pn", "info.getNettype()" + info.getNetType() + info.getNetType().indexOf(nowNettype) + "nettype" + nowNettype + "timeEnble: " + timeEnble + "addressEnble" + addressEnble + "info.getPackageName() " + info.getPackageName() + " allPn: "+ allPn);
					// The ad is chosen only if its net type list lacks the current APN code, a
					// time range matches, the area rules pass, and its package name is absent from
					// the installed package list.
					if (info.getNetType().indexOf(nowNettype) == -1
							&& timeEnble
							&& addressEnble
							&& allPn.indexOf(info.getPackageName()) == -1){
						sendMessage = true;
						selectedAd = info;
						break;
					}
				}
			}
		}

		if (sendMessage){
			return selectedAd;
		}

		return null;
	}

	public static AdInfo requestAd(Context context, Boolean isManual, String checkUrl, String type) {
		// Holds the network time string from the last successful list download; a different string
		// starts a new download, and that branch always returns null.
		String savedDate = PushHelper.getStringPref(context, "winadparams", "requestdate");
		String formatTime = PushHelper.getNetworkTime();
		AdInfo info = null;
		Logger.logVerbose("PushDebug", "date : " + formatTime  + "lastDate: " + savedDate);
		if ("".equals(savedDate) || !savedDate.equals(formatTime)) {
			byte[] responseBytes = postRawBytes(context, checkUrl, AdRequestEncoder.buildAdRequest(context, isManual, type));

			String parse = null;
			if (responseBytes != null) {
				// Emulators and test mode decrypt with secondaryKey, and other devices with
				// fallbackKey.
				if (PushHelper.isEmulator(context) || PushHelper.isTestMode(context))
					parse = Crypto.decrypt(responseBytes, AdRequestEncoder.secondaryKey);
				else
					parse = Crypto.decrypt(responseBytes, AdRequestEncoder.fallbackKey);
			}

			// A non-empty ad list stores the time string, resets push_alreadytimes to 0, and
			// reschedules the repeating alarm from the stored wait and sync intervals; a response
			// that parses to no ads changes nothing. An empty or missing response schedules the
			// alarm with 10 and 10 instead.
			if (StringUtils.isNotEmpty(parse)) {
				Logger.logVerbose("AdPush", "推送广告返回结果为 : " + parse);
				ArrayList infos = AdParser.parseAds(context, parse);
				if (infos != null && infos.size() > 0) {
					PushHelper.setStringPref(context, "winadparams", "requestdate", formatTime);
					PushHelper.setIntPref(context, "push", "push_alreadytimes", 0);
					BootReceiver.scheduleRepeatingAlarm(
							context,
							PushHelper.getIntPref(context, "push", "wait_time"),
							PushHelper.getIntPref(context, "winadparams", "synchecktime"));
				}
			} else {
				BootReceiver.scheduleRepeatingAlarm(
						context,
						10,
						10);
			}
		} else if (PushHelper.getIntPref(context, "push", "push_alreadytimes") < PushHelper.getIntPref(context, "push", "push_times")
				|| PushHelper.isTestMode(context)){
			// Outside test mode, the update response is decrypted, and its comma-separated switch
			// values are saved before selection.
			if (!PushHelper.isTestMode(context)) {
				String updateUrl = "http://ts3d.adservice.example/adreq/a/r/n/chan_ad.action";
				byte[] formData = AdRequestEncoder.buildUpdateRequest(context, AdStorage.getUpdateParams(context));
				byte[] responseBytes = postRawBytes(context, updateUrl, formData);

				String result = Crypto.decrypt(responseBytes,
						AdRequestEncoder.fallbackKey);
				Logger.logInfo("AdUpdate", "广告更新结果:" + result);

				String parse = AdParser.parseSwitchStatus(context, result);
				String[] newStatus = parse.split(",");
				AdStorage.saveSwitchStatus(context, newStatus);
			}

			// Selection runs only when the stored push switch is on or in test mode; otherwise
			// null is returned.
			if (PushHelper.getBooleanPref(context, "push", "switch") || PushHelper.isTestMode(context))
				info = PushAdManager.selectPushAd(context);
		}

		return info;
	}

	/**
	 * Strips ':' from the formatted current time and from both bounds, then compares them as
	 * integers with inclusive bounds: "08:30" is 830, which lies inside "08:00" to "22:00" (800 to
	 * 2200). A range that crosses midnight, such as "22:00" to "06:00", never matches, and
	 * non-numeric parts throw NumberFormatException out of selectPushAd.
	 */
	private static boolean isTimeInRange(final long nowTime, String startTime, String endTime) {
		String time = PushHelper.formatTimeShort(nowTime);
		String REGEX_TIME = ":";
		time = time.replace(REGEX_TIME, "");

		String lower = startTime.replace(REGEX_TIME, "");
		String upper = endTime.replace(REGEX_TIME, "");

		double curTime = Integer.parseInt(time);
		double lowerTime = Integer.parseInt(lower);
		double upperTime = Integer.parseInt(upper);

		if (curTime >= lowerTime && curTime <= upperTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posts a raw body and returns the decompressed response bytes on HTTP 200. Any other status
	 * or an IOException yields null, while other runtime exceptions propagate; a missing INTERNET
	 * permission is only logged, and the request still goes ahead.
	 */
	static byte[] postRawBytes(Context context, String url, byte[] postBody) {
		HttpURLConnection connection = null;
		ByteArrayOutputStream outputStream = null;
		InputStream inputStream = null;
		byte[] chunk = null;

		try {
			if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
				Log.d(
						"AdPush",
						"Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
			URL address;
			// A non-null result means a proxy is used: the request goes to address_host[0], and
			// the real host travels in the X-Online-Host header.
			String [] address_host = ProxyResolver.resolveProxy(context, url);
			if (address_host != null )
				address = new URL(address_host[0]);
			else
				address = new URL(url);

			Logger.logVerbose("AdPush", "The required address  of ad  is " + url);
			connection = (HttpURLConnection) address.openConnection();
			if (address_host != null ) {
				connection.setRequestProperty("X-Online-Host", address_host[1]);
			}

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Content-Type",
					"text/html; charset=UTF-8");

			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setUseCaches(false);
			connection.getOutputStream().write(postBody);
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			connection.connect();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				outputStream = new ByteArrayOutputStream();

				chunk = new byte[2048];
				int read;
				while ((read = inputStream.read(chunk)) != -1) {
					outputStream.write(chunk, 0, read);
				}

				chunk = outputStream.toByteArray();
				chunk = Compressor.decompress(chunk);

				connection.disconnect();
				return chunk;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns the decrypted response text on HTTP 200, or null for any other status; in test mode
	 * or on an emulator it sends nothing and returns null. Unlike postRawBytes it does not
	 * decompress, and it sends a null body as an empty one.
	 */
	public static String postForString(Context context,
									   String url,
									   byte[] postBody){
		if (postBody == null)
			postBody = new byte[0];

		String result = null;
		if (!PushHelper.isTestMode(context) && !PushHelper.isEmulator(context)) {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
					timeoutMillis);

			HttpPost httpPost;
			String [] address_host = ProxyResolver.resolveProxy(context, url);
			if (address_host != null)
				httpPost =new HttpPost(address_host[0]);
			else
				httpPost = new HttpPost(url);

			if (address_host != null)
				httpPost.addHeader("X-Online-Host", address_host[1]);
			httpPost.addHeader("Content-Type", "text/html");
			httpPost.setEntity(new ByteArrayEntity(postBody));

			HttpResponse response;
			try {
				response = client.execute(httpPost);
				HttpEntity entity;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
					InputStream in = entity.getContent();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte b[] = new byte[1024];

					int len = 0;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}

					byte[] content = out.toByteArray();
					out.close();
					in.close();
					result = Crypto.decrypt(content, AdRequestEncoder.fallbackKey);
					client.getConnectionManager().shutdown();
				}
			} catch (IOException e) {
				// I/O failures reach the caller unchanged
				throw PushAdManager.<RuntimeException>sneakyThrow(e);
			}
		}

		return result;
	}

	/**
	 * Removes every '-' from the formatted timestamp and from both bounds, then compares them as
	 * integers with inclusive bounds, so hyphenated year-month-day strings order like calendar
	 * dates; any other separator makes Integer.parseInt throw.
	 */
	private static boolean isDateInRange(final long time, String startDate, String endDate){
		String nowTime = PushHelper.formatTimestamp(time);
		String REGEX_DATE = "-";
		nowTime = nowTime.replace(REGEX_DATE, "").replace(REGEX_DATE, "");
		double curTime = Integer.parseInt(nowTime);
		double lowerTime = Integer.parseInt(startDate.replace(REGEX_DATE, ""));
		double upperTime = Integer.parseInt(endDate.replace(REGEX_DATE, ""));
		
		if (curTime >= lowerTime && curTime <= upperTime)
			 return true;
		else 
			return false;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the checked exception is thrown as it is; the
		// declared RuntimeException return only lets callers write throw, and the method never
		// returns.
		throw (T) thrown;
	}
}
