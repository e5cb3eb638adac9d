/*
 * Fetches encrypted ad payloads over HTTP and hands them on for display. requestAd checks the
 * network and tries fetchBytes up to three times. It decrypts the bytes with the key chosen by
 * test or emulator mode, re-encrypts them with the same key, passes the string to HtmlResultLoader
 * and, on a real device, saves it in preferences. fetchBytes builds the query tokens and delegates
 * to fetchAdData, a GET with one s parameter; postAdData is a separate POST path that decrypts the
 * reply with the live key. Both network methods use ProxyHelper's rewritten URL when it returns
 * one, with the real host sent in an X-Online-Host header.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.util.Log;

import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class AdRequester
{
	static long startTime = System.currentTimeMillis();
	/**
	 * Milliseconds, so 15 s. It is the socket timeout for the POST and both the connect and read
	 * timeout for the GET.
	 */
	private static int timeoutMillis = 15000;
	public static boolean adsEnabled = true;

	/**
	 * Returns null when the network is unusable, all three fetches fail, the string is rejected by
	 * isNotEmpty, or the loader itself returns null.
	 */
	public static Object requestAd(Context context, Boolean testing, String serviceUrl, String slotId) {
		Object result = null;
		String encryptedAdResultString = null;
		byte[] adResultBytes = null;
		if (DeviceUtil.isNetworkUsable(context)) {
			// At most three attempts. fetchBytes gives null on any failure, so the loop stops at
			// the first non-null body.
			for (int i = 0; i < 3; i++) {
				adResultBytes = fetchBytes(context, testing, serviceUrl, slotId);
				if (adResultBytes != null) {
					break;
				}
			}

			if (adResultBytes != null) {
               
				// Test mode and emulators use the test key; every other device uses the live key.
				// Both steps use the same key, so the bytes end as a string encrypted under the
				// key they arrived with.
				if (DeviceUtil.isTestMode(context) || DeviceUtil.isEmulator(context)) {
					encryptedAdResultString = DesCipher.encrypt(
							DesCipher.decrypt(adResultBytes, AdKeys.testKey), AdKeys.testKey);
				} else {
					encryptedAdResultString = DesCipher.encrypt(
							DesCipher.decrypt(adResultBytes, AdKeys.liveKey),AdKeys.liveKey);
				}

			}

		}

		// encryptedAdResultString stays null when no fetch succeeded, and it reaches the loader
		// only when isNotEmpty accepts it.
		if(StringUtil.isNotEmpty(encryptedAdResultString)){
			// 生成advertisement对象
			result = HtmlResultLoader.fetchResult(context, encryptedAdResultString, 1);
	
			if (result != null) {
				// Only a real device outside test mode stores the ad, under file winadparams and
				// key newad, so a test payload never replaces a saved live ad.
				if (!(DeviceUtil.isTestMode(context) || DeviceUtil
						.isEmulator(context))) {
					// 保存广告
					DeviceUtil.putPreference(context,
							"winadparams", "newad",
							encryptedAdResultString);
				}

			}

		}
		return result;
	}

	/**
	 * Returns the live-key-decrypted body of a 200 response. It returns null for any other status
	 * or an IOException, and always in test mode or on an emulator, where no request is sent at
	 * all. Other throwables propagate unchanged.
	 */
	public static String postAdData(Context appContext, String adUrl, byte[] encryptedBytes) {
		String response = null;
		try {
			// A null payload is sent as an empty body instead of reaching ByteArrayEntity as null.
			if (encryptedBytes == null) {
				encryptedBytes = new byte[0];
			}
			if (!DeviceUtil.isTestMode(appContext) && !DeviceUtil.isEmulator(appContext))
			{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// 设置读取超时
				HttpParams params = httpclient.getParams();
				// Only the read (socket) timeout is set here; connecting keeps the client's
				// default.
				params.setIntParameter("http.socket.timeout", AdRequester.timeoutMillis);
				// 通过代理设置进行广告请求
				String[] proxyAds = ProxyHelper.getProxyInfo(appContext, adUrl);
				// With a proxy, the POST goes to the rewritten URL in proxyAds[0], and proxyAds[1]
				// carries the original host in X-Online-Host. Otherwise it goes straight to adUrl.
				HttpPost httppost = null;
				if (proxyAds != null)
				{
					httppost = new HttpPost(proxyAds[0]);
				} else
				{
					httppost = new HttpPost(adUrl);
				}
				// 设置相应参数
				HttpEntity he = new ByteArrayEntity(encryptedBytes);

				if (proxyAds != null) 
					{	httppost.addHeader("X-Online-Host", proxyAds[1]); }

				httppost.addHeader("Content-Type", "text/html");

				//上传广告请求数据
				httppost.setEntity(he);
				HttpResponse httpresponse = httpclient.execute(httppost);

				// 如果状态码为200 表示请求成功
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					InputStream responseInput = httpresponse.getEntity().getContent();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] responseBuffer = new byte[1024];
					int bytesRead;

					// Reads to end of stream in 1 KB chunks, holding the whole body in memory.
					while ((bytesRead = responseInput.read(responseBuffer)) != -1) 
					{
						output.write(responseBuffer, 0, bytesRead);
					}

					byte[] responseBytes = output.toByteArray();
					output.close();
					responseInput.close();

					// 返回请求返回的广告数据
					response = DesCipher.decrypt(responseBytes, AdKeys.liveKey);
					httpclient.getConnectionManager().shutdown();
				}
			} 
		} catch (Throwable e) 
		{
			// a failed connection gives null, so that the callers try again
			if (e instanceof IOException) return null;
			// The IOException case is handled just above. rethrow throws any other throwable as
			// is, even a checked one, so the throw keyword here only satisfies the compiler and
			// the statement never completes.
			throw rethrow(e);
		}

		return response;
	}

	/**
	 * Performs the GET for fetchBytes and returns the whole response body, or null for a non-200
	 * status or an IOException. A missing INTERNET permission is only logged, and the request is
	 * still attempted.
	 */
	public static byte[] fetchAdData(Context appContext, String solreTixFetchUrl, String queryTokensString, String rawAdQuery) {
		 byte[] result = null;

		// 检查访问Internet权限
		if (appContext.checkCallingOrSelfPermission("android.permission.INTERNET") == -1) {
			Log.d("solreTix",	"Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");

		}

		InputStream responseInput = null;
		ByteArrayOutputStream responseOutput = null;
		HttpURLConnection urlConnection = null;
		
		try 
		{
			StringBuilder httpqueryStringBuilder = new StringBuilder();
			httpqueryStringBuilder.append("?s=");
			// URLEncoder uses form encoding, so tokens "a b=c" become ?s=a+b%3Dc.
			httpqueryStringBuilder.append(URLEncoder.encode(queryTokensString, "UTF-8"));

			// 通过代理方式广告请求
			String[] proxyAdfetchUrl = ProxyHelper.getProxyInfo(appContext, solreTixFetchUrl
					+ httpqueryStringBuilder.toString());
			URL adProxyUrl;
			// With a proxy, the connection opens to the rewritten URL and the original host goes
			// in X-Online-Host. Otherwise it opens directly to the base URL plus the query.
			if (proxyAdfetchUrl != null) 
				{ adProxyUrl = new URL(proxyAdfetchUrl[0]);} 
			else 
				{ adProxyUrl = new URL(solreTixFetchUrl + httpqueryStringBuilder.toString());}
						
			// The logged address is always the direct URL, even when the request actually goes
			// through the proxy.
			StringBuilder adHostBuilder = new StringBuilder();
			//full:http://链接?s=s参数
			adHostBuilder.append(solreTixFetchUrl);
			adHostBuilder.append(httpqueryStringBuilder.toString());
			String httpurl = adHostBuilder.toString();
			AdLog.logInfo("solreTix", "The required address  of ad  is " + httpurl);

			urlConnection = (HttpURLConnection) adProxyUrl.openConnection();
			if (proxyAdfetchUrl != null)
				{ urlConnection.setRequestProperty("X-Online-Host", proxyAdfetchUrl[1]);}

			// 发送get请求得到广告数据
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type","text/html; charset=UTF-8");

			// 设置连接和读取超时
			urlConnection.setConnectTimeout(timeoutMillis);
			// The same 15 s bound applies to connecting and to each read. A stalled server
			// therefore ends in an IOException, which is swallowed and yields null.
			urlConnection.setReadTimeout(timeoutMillis);
			// 如果状态码为200 表示请求成功
			if (urlConnection.getResponseCode() == 200)
			{
				responseInput = urlConnection.getInputStream();

				responseOutput = new ByteArrayOutputStream();// 输入流写到输出流，缓冲区大小为1024
				byte[] responseBuffer = new byte[1024];
				int bytesRead;
				
				while ((bytesRead = responseInput.read(responseBuffer)) != -1)
				{
					responseOutput.write(responseBuffer, 0, bytesRead);
				}
				// 得到广告的输出内容
				result = responseOutput.toByteArray();

				// disconnect runs only after a 200; the finally block below closes only the two
				// streams.
				urlConnection.disconnect();
			}
		} catch (IOException e)
		{

		} finally 
		{
			try 
			{
				if (responseOutput != null)
				{ responseOutput.close();}

			} catch (Exception e)
			{

			}
			try 
			{
				if (responseInput != null)
				{responseInput.close();}
			} catch (Exception e) 
			{
				
			}
		}
		// 如果result为null表示广告请求失败
		return result;

	}

	/**
	 * 广告请求后得到的参数
	 */
	protected static byte[] fetchBytes(Context appContext, Boolean testing, String serviceUrl, String slotId) {

		// Builds the s parameter for this slot and fetches from serviceUrl. A null return tells
		// requestAd that this attempt failed.
		String queryTokensString = AdKeys.buildQueryTokens(appContext, slotId);
		return fetchAdData(appContext, serviceUrl, queryTokensString, slotId);

	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
