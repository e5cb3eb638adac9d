/*
 * Sends a text request as a UTF-8 POST body to the server configured as INTEGRAL_URL plus
 * "/api.php", and returns a two-element array holding a status code string and the response text.
 * sendIntegralMessage builds timeout parameters with createHttpParams, adds a WAP proxy through
 * setupNetWorkType when needed, then creates a new client for each call. It is synchronized
 * because the client and response stream live in instance fields that the finally block shuts
 * down, closes and nulls after each call. release drops the context that sending reads, so it
 * belongs after the last send.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;

import com.base.net.NetConfig;
import com.base.util.DebugUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 得到应用市场数据
 */
public final class HttpTransportAgent {

	private final String MAINURL;

	private final String SECONDURL;

	/**
	 * Overwritten by every constructor; sendIntegralMessage declares a local of the same name and
	 * re-reads the debug value instead of using this field.
	 */
	public static String URL;

	public static final String PHP_FILE = "/api.php";
	
	public static final String GET_INTEGRAL_POINT = "POINTS_GET_SCORE";
	
	public static final String INTEGRAL_SIGN_IN = "POINTS_SIGN_IN";
	
	public static final String INTEGRAL_LIST = "SUBGAME_SIM";
	
	public static final String INTEGRAL_EXCHANGE = "POINTS_EXCHANGE";
	
	public static final String FINISH_INSTALL_ADD_POINT = "DOWNSOFT_ADD_POINTS";
	
	/**
	 * Placed in slot 0 when the status line is null or any exception is thrown; slot 1 is then the
	 * empty string.
	 */
	public static final String CODE_HTTP_FAIL = "-1";

	public static final String CODE_HTTP_OK = "200";
	public static final String CODE_NOT_MODIFIED = "304";
	public static final String CODE_HTTP_NOFIND = "404";// 网络请求失败
	public static final String CODE_CONTENT_OVERTIME = "401"; // 网络连接超时
	public static final String CODE_HTTP_DENIED = "403";
	public static final String CODE_NO_CONTENT = "204";
	public static final String CODE_EXPECTATION_FAILED = "417"; // 无网络连接
	/**
	 * Seconds; createHttpParams multiplies by 1000, giving 60000 ms for both the connect timeout
	 * and the socket read timeout.
	 */
	public static final int TIMEOUT = 60;
	private static final String TAG = "WWW.AORA.COM";

	private DefaultHttpClient httpClient;

	private InputStream is;

	private Context mContext;

	/**
	 * Only appears in the status-code log line.
	 */
	private String key;
	private static final String PROP_COOKIE = "Cookie";
	private static final String VERSION_CODE = "version";

	/**
	 * Reads MAIN_URL and SECOND_URL through DebugUtil, then sets the static URL, the base of
	 * relative icon URLs, to the market server INTEGRAL_URL. Every new instance overwrites that
	 * shared value.
	 */
	public HttpTransportAgent(Context context, String serverRecord) {

		mContext = context;
		MAINURL = DebugUtil.getDebugValue(mContext, "MAIN_URL"); 
		SECONDURL = DebugUtil.getDebugValue(mContext, "SECOND_URL");
		URL = DebugUtil.getDebugValue(mContext, "INTEGRAL_URL");

	}

	public void release() {
		mContext = null;
	}


	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Slot 1 holds text only for a 200 response with an entity; it is null for 200 without an
	 * entity and for every other status, and "" after a failure.
	 */
	public synchronized String[] sendIntegralMessage(String content,
			String time, String cookie) {
		String[] str = null;
		String rs = null;
		String tag = CODE_HTTP_FAIL;
		// Each pass returns from either the try or the catch, so the body runs at most once.
		int totalTimes = 1;
		String URL = DebugUtil.getDebugValue(mContext, "INTEGRAL_URL");
		for (int i = 0; i < totalTimes; i++) {
			// Applies to the calling thread and stays in effect after this method returns.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				HttpParams httpParameters = createHttpParams();

				HttpPost httpPost = new HttpPost(URL + PHP_FILE);

				GoLogUtil.v(TAG,"request =================>>");
				GoLogUtil.v(TAG,content);
				GoLogUtil.v(TAG,"URL=" + URL + PHP_FILE);
				GoLogUtil.v(TAG,"request <<=================");
				// Must run before the client is built, because DefaultHttpClient takes the proxy
				// from the same httpParameters.
				setupNetWorkType(mContext, httpParameters);
				// 设置Header VERSION_CODE
				httpPost.addHeader(VERSION_CODE, "2");
				if (cookie != null)
					httpPost.addHeader(PROP_COOKIE, cookie);
				// Logs "***" when a cookie is present, so the cookie value never reaches the log.
				GoLogUtil.i("cookie=" + (cookie != null ? "***" : null));
				
				// 将内容转换为字节发送
				byte[] sendDatas = content.getBytes("UTF-8");

				ByteArrayEntity byteEntity = new ByteArrayEntity(sendDatas);

				httpPost.setEntity(byteEntity);
			
				// 启动
				httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = httpClient.execute(httpPost);

				StatusLine sl = httpResponse.getStatusLine();
				if (sl == null) {
					str = new String[2];
					str[0] = CODE_HTTP_FAIL;
					str[1] = "";
					return str;
				}
				int statusCode = sl.getStatusCode();

				GoLogUtil.v(TAG,"http status code " + statusCode+", key=" + key);
				String respMessage = null;
				switch (statusCode) {
				case HttpStatus.SC_OK:
					HttpEntity entity = httpResponse.getEntity();
					// A 200 with no entity returns {"200", null}.
					if (entity == null) {
						str = new String[2];
						str[0] = String.valueOf(statusCode);
						return str;
					}
					// 注意避免在 finally 中 关闭
					is = entity.getContent();
					long len = entity.getContentLength();
					GoLogUtil.v(TAG,"len=" + len);

					rs = String.valueOf(HttpStatus.SC_OK);
					// Reads 1024-byte chunks until read returns -1, so the Content-Length (which
					// may be -1) is only logged; 2500 bytes arrive as 1024, 1024 and 452.
					ByteArrayBuffer bab = new ByteArrayBuffer(1024);
					byte[] tmp = new byte[1024];
					for (;;) {
						int rc = is.read(tmp);
						if (rc == -1)
							break;
						else
							bab.append(tmp, 0, rc);
					}
					GoLogUtil.v(TAG,"bab length " + bab.length());
					tmp = bab.toByteArray();
					respMessage = new String(tmp, "UTF-8");
					break;
				// 204, 304 and 417 yield the same digits the default branch would, and respMessage
				// stays null for them.
				case HttpStatus.SC_NO_CONTENT:
					rs = CODE_NO_CONTENT;
					break;
				case HttpStatus.SC_NOT_MODIFIED:
					rs = CODE_NOT_MODIFIED;
					break;
				case HttpStatus.SC_EXPECTATION_FAILED:
					rs = CODE_EXPECTATION_FAILED;
					break;
				default:
					rs = String.valueOf(statusCode);
					break;
				}
				if (respMessage != null) {
					GoLogUtil.v(TAG,"response =================>>");
					GoLogUtil.v(TAG,respMessage);
					GoLogUtil.v(TAG,"response <<=================");
				} else {
					GoLogUtil.v(TAG,"response is null");
				}
				str = new String[2];
				str[0] = rs;
				str[1] = respMessage;
				return str;
			} catch (Exception e) {
				GoLogUtil.e(TAG,"sendmessage##" + e.toString(),e);
				str = new String[2];
				str[0] = tag;
				str[1] = "";
				return str;
			} finally {
				// Runs after every return above, so the client and stream fields are null between
				// calls.
				GoLogUtil.i("---------finally 192----------");
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}

				if (is != null) {
					try {
						is.close();
						is = null;
					} catch (IOException e) {
						GoLogUtil.e(TAG,"close is err",e);
					}
				}
			}
		}
		str = new String[2];
		str[0] = rs;
		str[1] = null;
		return str;
	}

	protected void setupNetWorkType(Context aContext, HttpParams aParams) {
		String iChinaNetMode = NetConfig.getNetMode(aContext);
		// Only the "WAP" mode adds a proxy; NetConfig supplies host in [0] and port text in [1],
		// which is parsed as an int.
		if (iChinaNetMode.equals("WAP")) {
			String localAndPort[] = NetConfig.getProxyAndPort(aContext);
			HttpHost mHttpProxy = new HttpHost(localAndPort[0], Integer
					.valueOf(localAndPort[1]).intValue());
			aParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpProxy);
		}
	}

	protected final HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
		// 40 * 1024 = 40960-byte socket buffer.
		HttpConnectionParams.setSocketBufferSize(params, 40 * 1024);
		return params;
	}

}
