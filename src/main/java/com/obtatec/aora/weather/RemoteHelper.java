/*
 * Fetches a weather forecast over HTTP for a province and city and passes the response text to
 * DataParser. getWeather builds a data-collection record with the place and, when one is
 * available, the current GSM cell or CDMA base-station position. It appends that record's
 * parameters to a URL built from the MAIN_URL debug value and calls execute. execute sends the GET
 * with gzip accepted, uses a proxy on WAP connections, and returns the body. One instance is kept,
 * and statusCode and the read buffer are fields shared by every call.
 */
package com.obtatec.aora.weather;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.base.datacollect.BaseDataCollectFormat;
import com.base.datacollect.BaseDataCollect_Get;
import com.base.net.NetConfig;
import com.base.util.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;

public class RemoteHelper {

	public static final String KEY_LAC = "lac";
	public static final String KEY_CELLID = "cellid";
	public static final String KEY_LATITUDE = "ltt";
	public static final String KEY_LONGITUDE = "lgt";
	/**
	 * Format slots in order: URL-encoded city, day count, URL-encoded province.
	 */
	private static final String PARAMS = "?word=%s&day=%d&source=2&province=%s";

	private static RemoteHelper instance;
	private static String HOST;
	private Context context;
	private byte[] buf = new byte[512];
	private static String TAG = "AoraWeather";
	private DataParser parser;
	private int statusCode;
	private BaseDataCollect_Get dc;
	private ITelephoneManager telMgr;

	private RemoteHelper(Context context) {
		this.context = context;
		parser = DataParser.getInstance();
        // HOST is static but assigned here, so it is read once, when the single instance is first
        // built.
        HOST = DebugUtil.getDebugValue(context, "MAIN_URL");
		telMgr = TelephoneManagerFactor.getInstance(context).create();
	}

	/**
	 * The first caller's context is kept for the life of the instance, and contexts passed later
	 * are ignored.
	 */
	public static RemoteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteHelper(context);
		}
		return instance;
	}

	public List<Weather> getWeather(String province, String city) {
		// Defaults to a six-day forecast.
		return getWeather(province, city, 6);
	}

	public List<Weather> getWeather(String province, String city, int days) {
		List<Weather> weathers = null;
		// Reset so that getStatusCode reports 0 when no response arrives, for example when
		// encoding or the connection fails.
		statusCode = 0;
		dc = new BaseDataCollect_Get(context);
		BaseDataCollectFormat cf = new BaseDataCollectFormat(context, "10");
		cf.setValue("province", province);
		cf.setValue("city", city);
		CellLocation cl = telMgr.getCellLocation();
		// Neither branch runs when the cell location is null or of another type, so no position is
		// sent.
		if (cl instanceof GsmCellLocation) {
			cf.setValue(KEY_LAC, String
					.valueOf(((GsmCellLocation) cl).getLac()));
			cf.setValue(KEY_CELLID, String.valueOf(((GsmCellLocation) cl)
					.getCid()));
		} else if (cl instanceof CdmaCellLocation) {
			cf.setValue(KEY_LATITUDE, String
					.valueOf(((CdmaCellLocation) cl).getBaseStationLatitude()));
			cf.setValue(KEY_LONGITUDE, String
					.valueOf(((CdmaCellLocation) cl).getBaseStationLongitude()));
		}
		dc.setCollectData(cf);
		String data;
		try {

			MainActivity.LOG.print("get weather<<<<<<<<<< province == " + province + " city == "
					+ city + " HOST=" + HOST);
			// Example: with days 6 the query part is ?word=<encoded
			// city>&day=6&source=2&province=<encoded province>, and dc.getParam() is appended
			// straight after it.
			String url = String.format(HOST + PARAMS,
					URLEncoder.encode(city, "UTF-8"), days, URLEncoder.encode(
							province, "UTF-8"));
			HttpGet httpGet = new HttpGet(url + dc.getParam());
			MainActivity.LOG.print("url = " + url);
			MainActivity.LOG.print("data collect<<<<<<<<" + dc.getParam());
			data = execute(httpGet);
			if (data != null)
				MainActivity.LOG.print(data);
			// Any exception thrown here or in the parser is logged and leaves weathers null, which
			// is what the caller then receives.
			weathers = parser.parse(data, province, city);
		} catch (Exception e) {
			Log.d(TAG, "error", e);
		}

		return weathers;
	}

	private String execute(HttpUriRequest request) {

		boolean executed = false;
		// retry starts at 1 and each failure decrements it to 0, so the loop makes exactly one
		// attempt, which the log reports as attempt 2 - retry = 1.
		int retry = 1;
		String result = null;
		request
				.setHeader("User-Agent",
						"Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.11) Gecko/20101031 Gentoo Firefox/3.6.11");
		request.setHeader("Accept-Encoding", "gzip,deflate");
		do {
			MainActivity.LOG.print("execute times == " + (2-retry));
			HttpClient httpClient = new DefaultHttpClient();

			// set the connection timeout value to 60 seconds (60000 milliseconds) //
			HttpConnectionParamBean connParamHelper = new HttpConnectionParamBean(httpClient.getParams());
			connParamHelper.setSoTimeout(60000);
			connParamHelper.setConnectionTimeout(60000);
			String netType = NetConfig.getNetMode(WeatherApplication.getContext());
			MainActivity.LOG.print("net type>>>"+netType);
			// On WAP connections the request goes through the proxy host and port from NetConfig,
			// but only when both are present; the port string is parsed with Integer.valueOf.
			if(netType.equalsIgnoreCase("WAP")){
                
                String[] hostNames = NetConfig.getProxyAndPort(WeatherApplication.getContext());
                if (hostNames != null && hostNames[1] != null && hostNames[0] != null) {
                    HttpHost proxy = new HttpHost(hostNames[0], Integer.valueOf(hostNames[1]));
                    httpClient.getParams().setParameter("http.route.default-proxy", proxy);
                }
			}
			try {
				HttpResponse response;
				response = httpClient.execute(request);
				StatusLine status = response.getStatusLine();
				statusCode = status.getStatusCode();
				MainActivity.LOG.print("status code = " +statusCode);
				// A non-200 status returns an empty string at once, which differs from the null
				// returned when the attempt throws an I/O error.
				if (statusCode != HttpStatus.SC_OK)
					return "";
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// The body is unwrapped only when the Content-Encoding header contains "gzip",
				// compared in lower case.
				if (contentEncoding != null
						&& contentEncoding.getValue().toLowerCase().indexOf(
								"gzip") > -1) {
					is = new GZIPInputStream(is);
				}
				int count = 0;
				while ((count = is.read(buf)) != -1) {
					baos.write(buf, 0, count);
				}
				// The bytes are decoded with the platform default charset.
				result = new String(baos.toByteArray());
				executed = true;
				retry = 0;
			} catch (SocketTimeoutException ste) {
				retry--;
				Log.d(TAG, "error-skt time out", ste);
			} catch (IOException ie) {
				Log.d(TAG, "error-io exception", ie);
				retry--;
			}
		} while ((retry > 0) && (!executed));

		return result;
	}

	/**
	 * Status of the last request; 0 means no response arrived since the latest getWeather call
	 * began.
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
