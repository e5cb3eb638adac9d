package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solretix.android.banner.utill.ByteTransform;
import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdRequester {
	static long startTime = System.currentTimeMillis();
	private static int requestTimeout = 30000;
	private static ArrayList adList = null;
	private static ArrayList usedAds = new ArrayList();
	private static String regionKey = null;
	public static boolean enabled = true;

	private static AdData selectValidAd(Context context) {
		AdData adData = AdCache.findAd(context, usedAds.toArray());
		if (adData != null) {
			usedAds.add(adData.getAdId());
			if (regionKey == null) {
				String mobileInfo = DeviceInfo.getMobileInfo(context);
				String region = "";
				if (!"".equals(mobileInfo)) {
					String[] array = mobileInfo.split("#");
					if (array.length > 1) {
						region = array[1];
					}
				}
				String[] stArray = region.split(",");
				if (stArray.length >= 2) {
					for (int i = 0; i < stArray.length; i++) {
						stArray[i] = stArray[i].substring(0, 2);
					}
				}
				if (stArray.length >= 2) {
					regionKey = stArray[0] + "," + stArray[1];
				} else {
					regionKey = "未知,未知";
				}

			}
			boolean isShowAD = false;
			String content = adData.getContent();
			String[] adcontent = content.split(",");
			if (adcontent.length > 1) {
				if (content.indexOf(regionKey) == -1) {
					isShowAD = true;
				}
			} else {
				adcontent = content.split("@");
				if (adcontent.length > 1) {
					if (adcontent[1].equals("-1")) {
						if (adcontent[0].indexOf(regionKey) == -1) {
							isShowAD = true;
						}
					} else if (adcontent[0].equals("-1")) {
						isShowAD = true;
					} else if (adcontent[0].indexOf(regionKey) != -1) {
						isShowAD = true;
					}
				} else {
					isShowAD = true;
				}
			}
			String filterKeyword = Utilities.getFilterKeyword(context);
			if (!isShowAD) {
				AdCache.excludeAd(context, "banner", adData.getAdId());
				adData = selectValidAd(context);
			} else if (adData.getTitle().indexOf(filterKeyword) != -1) {
				adData = selectValidAd(context);
			}
		}
		return adData;
	}

	public static AdData requestAds(Context context, Boolean isTesting,
			String url, String apptype) {
		AdData adData = null;
		String requestDate = Utilities.getString(context, "winadparams", "requestdate");
		String curTime = Utilities.getCurrentDate();
		if ((AdRequestBuilder.isTestMode(context))
				&& (adList != null)
				&& (!adList.isEmpty())) {
			Utilities.putString(context, "winadparams", "requestdate", "");
			int total = adList.size();
			int index = new Random().nextInt(total);
			adData = (AdData) adList.get(index);
		} else

		if (("".equals(requestDate))
				|| (!requestDate.equals(curTime) || (AdRequestBuilder
						.isTestMode(context)))) {
			if (Utilities.isNetworkAvailable(context)) {
				byte[] respData = null;
				for (int i = 0; i < 3; i++) {
					respData = fetchRawResponse(context, isTesting, url,
							apptype);
					if (respData != null) {
						break;
					}
				}

				String decryptData = null;
				if (respData != null) {
					if ((AdRequestBuilder.isTestMode(context))
							|| (Utilities.isTestDevice(context)))
						decryptData = DesCipher.decrypt(respData,
								AdRequestBuilder.testModeKey);
					else {
						decryptData = DesCipher.decrypt(respData,
								AdRequestBuilder.secondaryKey);
					}

				}

				if (StringChecker.isValid(decryptData)) {
					adList = AdParser.parseAdList(context, decryptData);

					if ((adList != null) && (adList.size() > 0)) {
						usedAds.clear();
						adData = selectValidAd(context);
						if (!AdRequestBuilder.isTestMode(context)) {
							Utilities.putString(context, "winadparams", "requestdate",
									curTime);
						}

						Utilities.putLong(context, "winadparams", "syntime",
								System.currentTimeMillis());
						Utilities.putBoolean(context, "winadparams", "switch", true);
					}
				}
			}
		} else {
			long startime = Utilities.getLong(context, "winadparams", "syntime");
			long ndtime = System.currentTimeMillis();
			long minu_m = ndtime - startime;

			int time = Utilities.getInt(context, "winadparams", "synchecktime");
			if (time <= 0) {
				time = 60;
			}

			if ((minu_m >= 60 * time * 1000)
					&& !AdRequestBuilder.isTestMode(context)) {
				byte[] respData = postRequest(
						context,
						"http://api.example/adreq/a/r/n/chan_ad.action",
						AdRequestBuilder.buildSimpleRequest(context,
								AdCache.getCachedAdIds(context)));
				String decryptData = DesCipher.decrypt(respData,
						AdRequestBuilder.secondaryKey);

				String readData = AdParser
						.saveSwitchStatus(context, decryptData);

				String[] status = readData.split(",");
				AdCache.updateStatus(context, status);
				Utilities.putLong(context, "winadparams", "syntime",
						System.currentTimeMillis());
			}
			usedAds.clear();
			if (Utilities.getBoolean(context, "winadparams", "switch")) {
				adData = selectValidAd(context);
			}

		}

		return adData;
	}

	static byte[] postRequest(Context context, String reqURL, byte[] data) {
		if (context
				.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
			Log.d(
					"solreTix",
					"Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
		}
		InputStream input = null;
		ByteArrayOutputStream output = null;
		byte[] dest = null;
		try {
			HttpURLConnection conn;

			String[] proxyURLs = ProxyResolver.resolveProxy(context, reqURL);
			if (proxyURLs != null) {
				conn = (HttpURLConnection) new URL(proxyURLs[0])
						.openConnection();
			} else {
				conn = (HttpURLConnection) new URL(reqURL).openConnection();
			}
			if (proxyURLs != null) {
				conn.setRequestProperty("X-Online-Host", proxyURLs[1]);
			}
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

			conn.setConnectTimeout(requestTimeout);
			conn.setReadTimeout(requestTimeout);
			conn.setUseCaches(false);
			conn.getOutputStream().write(data);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			conn.connect();

			if (conn.getResponseCode() == 200) {
				input = conn.getInputStream();
				output = new ByteArrayOutputStream();
				byte[] bytes = new byte[2048];
				int amt;
				while ((amt = input.read(bytes)) != -1) {
					output.write(bytes, 0, amt);
				}

				dest = ByteTransform.decode(output.toByteArray());
				conn.disconnect();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception ex) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
				}
			}
		}

		return dest;
	}

	public static String postHttpClient(Context context, String reqURL,
			byte[] data) {
		if (data == null) {
			data = new byte[0];
		}

		String resultString = null;

		if ((!AdRequestBuilder.isTestMode(context))
				&& (!Utilities.isTestDevice(context))) {
			HttpClient httpClient = new DefaultHttpClient();

			httpClient.getParams().setIntParameter("http.socket.timeout",
					requestTimeout);
			String[] proxyURLs = ProxyResolver.resolveProxy(context, reqURL);
			HttpPost httpPost;
			if (proxyURLs != null) {
				httpPost = new HttpPost(proxyURLs[0]);
			} else {
				httpPost = new HttpPost(reqURL);
			}
			ByteArrayEntity params = new ByteArrayEntity(data);
			if (proxyURLs != null) {
				httpPost.addHeader("X-Online-Host", proxyURLs[1]);
			}
			httpPost.addHeader("Content-Type", "text/html");

			httpPost.setEntity(params);
			try {
				HttpResponse response = httpClient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream in = response.getEntity().getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					int i = -1;
					byte[] bu = new byte[1024];
					while ((i = in.read(bu)) != -1) {
						baos.write(bu, 0, i);
					}
					baos.close();
					in.close();
					resultString = DesCipher.decrypt(baos.toByteArray(),
							AdRequestBuilder.secondaryKey);

					httpClient.getConnectionManager().shutdown();
				}
			} catch (IOException ex) {
				throw AdRequester.<RuntimeException> rethrow(ex);
			}
		}
		return resultString;
	}

	protected static byte[] fetchRawResponse(Context context, Boolean isTesting,
			String url, String apptype) {
		byte[] data = AdRequestBuilder.buildAdRequest(context, isTesting,
				apptype);
		return postRequest(context, url, data);
	}

	// 不声明受检异常，原样向上抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
