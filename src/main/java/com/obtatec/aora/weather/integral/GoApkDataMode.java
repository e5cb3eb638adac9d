/*
 * Builds JSON request bodies for a points service (award on first open, exchange, daily sign-in,
 * score lookup and a paged app list), sends each through one shared HttpTransportAgent after
 * setting its key, and turns the returned status code and body into String arrays or a Vector of
 * GoAppItem. The agent's reply is read as slot 0 holding the HTTP status as text and slot 1 the
 * body. Most calls repeat themselves once on a 403 and otherwise give null on errors, empty values
 * on 204 and parsed data on 200. Static helpers build icon and screenshot file paths on external
 * storage or in the app cache, write streams or bitmaps to a ".tmp" file and rename it into place,
 * format byte counts, style list rows and prepare HTTP parameters with an optional WAP proxy.
 */
package com.obtatec.aora.weather.integral;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.TelephoneManagerFactor;
import com.base.datacollect.BaseDataCollectFormat;
import com.base.net.NetConfig;
import com.obtatec.aora.weather.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 网络资源类
 * 
 */
public class GoApkDataMode {

	private byte type;
	public static int NOTIFY_ID = R.id.icon;
	/**
	 * Shared by every request method; each one calls setKey just before sending, so the key always
	 * matches the TAG placed in that request body.
	 */
	private HttpTransportAgent goAgent;
	private BaseDataCollectFormat format;
	private Context mContext;
	static boolean isBusy = false;
	
	
	public static final String PACKAGE_PREFIX = "com.obtatec.aora.market";

	/**
	 * Preference key under which the device id is cached after the first successful telephone
	 * lookup.
	 */
	private static final String KEY_IMEI = "KI";
	/**
	 * Used both as the JSON field that names the request and as the log tag.
	 */
	private static final String TAG = "TAG";
	public static final String ID = "ID";
	public static final String IMEI ="IMEI";
	private static final String TAGID ="TAGID";

	public static final String FLG = "FLG";
	public static final String BOOLEAN ="BOOLEAN";
	
	public static final String ITEM = "ITEM";
	
	public static final String ARRAY = "ARRAY";
	public static final String INTRODUCTION_DATA = "TITLE";

	private static final String SEARCHSTR = "SEARCHSTR";
	
	public static final String TYPE = "TYPE";
	public static final String URL = "URL";
	public static final int LIST_DATA = 4;
	
	
	public static final String INDEX_SIZE = "INDEX_SIZE";
	public static final String INDEX_START = "INDEX_START";
	public static final String ACTION = "ACTION";
	
	public static final String FILE_DIR_GOMARKET = "/aoramarket/";
	public static final String FILE_DIR_GOMARKET_MANAGE = FILE_DIR_GOMARKET + "manage/";
	public static final String FILE_DIR_GOMARKET_SCREEN = FILE_DIR_GOMARKET + "screen/";
	/**
	 * Fallback directory for icons and screenshots when external storage is not mounted or a
	 * caller asks for the cache.
	 */
	public static final String CACHE_PATH = "/data/data/" + PACKAGE_PREFIX + "/cache/";
	
	public static final byte  INTERFACE_INTEGRAL_LIST = 0x25;
	public static final byte MANAGER_MYBE_LIKE = 0x23;
	public static final byte OTHER_MORE =0x24;
	
	public static final int SOFTLIST_PREREAD_INDEX = 1;
	
	/*****************************************************************************************
	 * HANDLER_TYPE分类
	 * LIST_INIT为初始化，LIST_ICON为加载单独应用图标
	 * LIST_ENDRENOVATE为加载完列表数据，LIST_ADD_DATA为追加时，加载单个数据
	 */
	public static final int HANDLER_TYPE_LIST_LOADING = 1998;//正在加载列表
	public static final int HANDLER_TYPE_LIST_INIT = 1999;//初始化列表
	public static final int HANDLER_TYPE_LIST_ICON_REFRESH0 = 2000;//加载列表图标0
	public static final int HANDLER_TYPE_LIST_ICON_REFRESH1 = 2001;//加载列表图标1
	public static final int HANDLER_TYPE_LIST_ICON_REFRESH2 = 2002;//加载列表图标2
	public static final int HANDLER_TYPE_LIST_ICON_REFRESH3 = 2003;//加载列表图标3
	public static final int HANDLER_TYPE_LIST_ENDRENOVATE = 2004;//应用列表加载完毕
	public static final int HANDLER_TYPE_LIST_RENOVATE = 2005;//刷新应用列表
	public static final int HANDLER_TYPE_ADD_DATA = 2006;//追加数据
	public static final int HANDLER_TYPE_SERVICE_ERROR = 2007;//服务异常
	

	public GoApkDataMode(Context context) {

		this.mContext = context;
		// The device id is resolved once, here, and handed to the agent, so the preference lookup
		// and telephone query run per instance rather than per request.
		goAgent = new HttpTransportAgent(mContext, getDeviceID());
		format = new BaseDataCollectFormat(mContext,
				"5");
	}

	private void analysisFirstOpenRequest(String[] result, String requestString) {
		try {
			JSONObject obj = new JSONObject(requestString);
			// Fills the caller's array in place; if parsing fails or a key is missing, the slots
			// not yet reached keep their old values (null for a fresh array) and the error is only
			// logged.
			result[0] = obj.getString("SCORE");
			result[1] = obj.getString("INCREASE");
			result[2] = obj.getString("STATUS");
		} catch (Exception e) {
			GoLogUtil.i("gadm1415" + "\n" + e.toString());
		}
	}
	private void analysisSignInRequest(String[] result, String requestString) {
		try {
			JSONObject obj = new JSONObject(requestString);
			result[0] = obj.getString("SCORE");
			result[1] = obj.getString("INCREASE");
			// Unlike the first-open reply, the sign-in STATUS text arrives URL-encoded and is
			// decoded as UTF-8 before it is stored.
			result[2] = URLDecoder.decode(obj.getString("STATUS"),"utf-8");
		} catch (Exception e) {
			GoLogUtil.i("gadm1415" + "\n" + e.toString());
		}
	}

	private void analysisIntegralInfo(String[] result, String requestString) {
		try {
			JSONObject obj = new JSONObject(requestString);
			// Slot 0 is always blanked so the score sits in slot 1, matching the two-slot array
			// that getIntegralByIMEI allocates.
			result[0]="";
			result[1] = obj.getString("SCORE");
		} catch (Exception e) {
			GoLogUtil.i("gadm1415" + "\n" + e.toString());
		}
	}
	
	private void analysisIntegralList(Vector<GoAppItem> vector,
			    String requestString,Handler handler,int type) {
		try {

			JSONObject obj = new JSONObject(requestString);

			// Stays -1 when the reply has no TAGID or it is JSON null, and every parsed item gets
			// the same tag id.
			int tagid = -1;
			if (obj.isNull(TAGID)) {

			} else {
				tagid = obj.getInt(TAGID);
			}

			String arrayStr = obj.getString(ARRAY);
			// An empty ARRAY or the literal text "null" ends parsing with the caller's vector
			// still empty, which callers treat like a 204.
			if (TextUtils.isEmpty(arrayStr) || "null".equals(arrayStr)
					|| TextUtils.isEmpty(requestString)) {
				return;
			}
			JSONArray arrayObj = new JSONArray(arrayStr);

			for (int index = 0; index < arrayObj.length(); index++) {
				GoAppItem item = new GoAppItem();
				// Each row is a positional JSON array: 0 id, 1 icon URL, 2 name, 4 comment count,
				// 5 developer, 6 price, 7 package name, 8 download count, 9 source id, 11 size, 12
				// corner flag, 13 download URL, 14 points. Any exception, such as a non-numeric
				// size, stops the loop, and rows added before it stay in the vector.
				JSONArray lineObj = arrayObj.getJSONArray(index);
				String id = lineObj.getString(0);
				item.setId(id);
				item.setTagId(tagid);
				String packagename = lineObj.getString(7);
	             item.setPackageName(packagename);
				String picture = lineObj.getString(1);
				if(!TextUtils.isEmpty(picture)){
					 item.setIcon_url(picture);
					 ThreadPool threadPool = ThreadPool.getInstance();
					 // The icon download is queued with the same item object before its remaining
					 // fields are filled, and the handler and type are handed on so the task can
					 // report back to the list.
					 threadPool.addTask(new Task(mContext,item,getSessionID(),handler,type,true));
				}
				item.setAppName(lineObj.getString(2));
				String rate = lineObj.getString(3);
				if (TextUtils.isEmpty(rate))
					rate = "0";
				item.setAppStars(4);
				String count = lineObj.getString(4);
				if (TextUtils.isEmpty(count))
					count = "0";
				item.setCommentsNumber(Integer.parseInt(count));
				String company = lineObj.getString(5);
				item.setDeveloperInc(company);
				String price = lineObj.getString(6);
				if (!TextUtils.isEmpty(price)) {
					item.setAppPay(price);
					float payPrice = 0;
					try {
						// Example: "1.99" marks the item as paid, while "0" or a non-numeric text
						// leaves payPrice at 0 and marks it free. An empty price sets neither the
						// price nor the paid flag.
						payPrice = Float.valueOf(price);
					} catch (NumberFormatException ex) {
					}
					if (payPrice > 0) {
						item.setPay(true);
					} else {
						item.setPay(false);
					}
				}
				item.setDownloadNumber(lineObj.getString(8));
				String packageId = lineObj.getString(9);
				item.setSourceId(packageId);
				item.setAppSize(Integer.parseInt(lineObj.getString(11)));// 包大小
				item.setCornerFlag(lineObj.getInt(12));// 角标
				String update = lineObj.getString(13);
				if (null == update) {
					update = "";
				}
				item.setDownloadUrl(update);
				item.setIntegral(lineObj.getInt(14));
				item.setAction(13);
				vector.add(item);
			}
	
		} catch (Exception e) {
			GoLogUtil.i("gadm1415" + "\n" + e.toString());
		}
	}

	private String[] ComparisonOfNetworkStatus(String[] result1) {
		String[] result;
		// Only a 200 passes the agent's array through with its body. The listed codes come back as
		// a new two-slot array holding just the code with slot 1 null, and any other code becomes
		// "-1"; for example "500" gives {"-1", null}.
		if ("200".equals(result1[0])) {
			result = result1;
		} else if ("401".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 401");
			result = new String[2];
			result[0] = "401";
		} else if ("403".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 403");
			result = new String[2];
			result[0] = "403";
		} else if ("417".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 417");
			result = new String[2];
			result[0] = "417";
		} else if ("204".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 204");
			result = new String[2];
			result[0] = "204";
		} else if ("404".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 404");
			result = new String[2];
			result[0] = "404";
		} else if ("304".equals(result1[0])) {
			GoLogUtil.i(TAG, "HTTP/1.1 304");
			result = new String[2];
			result[0] = "304";

		} else {
			GoLogUtil.i(TAG, "HTTP/1.1 -1");
			result = new String[2];
			result[0] = "-1";
		}
		return result;
	}

	/**
	 * 调用购分接口
	 */
	public String[] integralFirstOpen(String imei, String id) {
		// Returns three slots (score, increase, status) on 200 and three empty strings on 204; any
		// other code is handed to integralFirstOpenRetry, so this call sends at most two requests.
		goAgent.setKey("DOWNSOFT_ADD_POINTS");
		String[] result1 = goAgent.sendIntegralMessage(
				requestIntegralFirstOpen(imei, id), getTime(), getSessionID());
		String[] result = new String[3];
		if ("200".equals(result1[0])) {
			analysisFirstOpenRequest(result, result1[1]);
		} else if ("204".equals(result1[0])) {
		
			result[0] = "";
			result[1] = "";
			result[2] = "";
		} else if ("403".equals(result1[0])) {
			// A 403, like any code other than 200 or 204, moves on to integralFirstOpenRetry, the
			// one more try, which returns null for such codes.
			result = integralFirstOpenRetry(imei,id);
		} else {
			result = integralFirstOpenRetry(imei,id);
		}
		return result;
	}
	/**
	 * 调用购分接口 重试
	 */
	public String[] integralFirstOpenRetry(String imei, String id) {
		// Sends the same first-open request once more and returns null for any code but 200 or
		// 204, so callers must check for null.
		goAgent.setKey("DOWNSOFT_ADD_POINTS");
		String[] result1 = goAgent.sendIntegralMessage(
				requestIntegralFirstOpen(imei, id), getTime(), getSessionID());
		String[] result = new String[3];
		if ("200".equals(result1[0])) {
			analysisFirstOpenRequest(result, result1[1]);
		} else if ("204".equals(result1[0])) {
		
			result[0] = "";
			result[1] = "";
			result[2] = "";
		} else if ("403".equals(result1[0])) {
			// this is the one more try, so a second 403 ends here like any other code
			result = null;
		} else {
			result = null;
		}
		return result;
	}
	/**
	 * 调用积分兑换接口
	 */
	public boolean integralExchange() {
		return integralExchange(true);
	}

	/**
	 * flag allows one retry on 403, as in getIntegralList.
	 */
	private boolean integralExchange(boolean flag) {
		// Only the status code decides the result and the reply body is never read; the recursive
		// call passes false, so at most two requests are sent.
		boolean isSucceed = false;
		goAgent.setKey("POINTS_EXCHANGE");
		String[] result1 = goAgent.sendIntegralMessage(
				requestIntegralExchange(), getTime(), getSessionID());
		// Both 200 and 204 count as success. A first 403 repeats the request once, and any other
		// code returns false.
		if ("200".equals(result1[0])){
			isSucceed = true;
		}else if("204".equals(result1[0])){
			isSucceed = true;
		}else if(flag&&"403".equals(result1[0])){
			isSucceed = integralExchange(false);
		}
		
		return isSucceed;
	}
	/**
	 * 调用积分签到接口
	 */
	public String[] integralSignIn(String imei) {
		return integralSignIn(imei, true);
	}

	/**
	 * flag allows one retry on 403, as in getIntegralList.
	 */
	private String[] integralSignIn(String imei, boolean flag) {
		goAgent.setKey("POINTS_SIGN_IN");
		// On 200 the array holds score, increase and the decoded status; on 204 three empty
		// strings; null for any other code or for a second 403.
		String[] result1 = goAgent.sendIntegralMessage(requestIntegralSignIn(imei), getTime(), getSessionID());
		String[] result = new String[3];
		if ("200".equals(result1[0])) {
			analysisSignInRequest(result, result1[1]);
		} else if ("204".equals(result1[0])) {
			result[0] = "";
			result[1] = "";
			result[2] = "";
		} else if (flag&&"403".equals(result1[0])) {
			result = integralSignIn(imei, false);
		} else {
			result = null;
		}
		return result;
	}
	/**
	 * 调用获取积分接口
	 */
	public String[] getIntegralByIMEI(String imei) {
		return getIntegralByIMEI(imei, true);
	}

	/**
	 * flag allows one retry on 403, as in getIntegralList.
	 */
	private String[] getIntegralByIMEI(String imei, boolean flag) {
		goAgent.setKey("POINTS_GET_SCORE");
		// Two slots come back: slot 0 is always empty and slot 1 holds the score, or both are
		// empty on 204, or null on failure.
		String[] result1 = goAgent.sendIntegralMessage(requestIntegralInfoByIMEI(imei), getTime(), getSessionID());
		String[] result = new String[2];
		if ("200".equals(result1[0])) {
			analysisIntegralInfo(result, result1[1]);
		} else if ("204".equals(result1[0])) {
			result[0] = "";
			result[1] = "";
		} else if (flag&&"403".equals(result1[0])) {
			result = getIntegralByIMEI(imei, false);
		} else {
			result = null;
		}
		return result;
	}
	/**
	 * 获取游戏列表数据
	 */
	public Vector<GoAppItem> getIntegralList(int start,int size, Handler handler,int type) {
		// Returns null for a failed request and an empty vector for 204 or an empty list, so
		// callers can tell an error apart from no data.
		return getIntegralList(start,size,handler,type,true);
	}
	
	private Vector<GoAppItem> getIntegralList(int start,int size, Handler handler,int type,boolean flag) {
		 Vector<GoAppItem> vector= new Vector<GoAppItem>();
		// Goes through ComparisonOfNetworkStatus, so a code outside the recognised set arrives as
		// "-1" and falls to the null branch.
		String[] result1 = getIntegralList( start, size);
		if ("200".equals(result1[0])) {
			analysisIntegralList(vector, result1[1],handler,type);
		} else if ("204".equals(result1[0])) {
			vector = new  Vector<GoAppItem>();
		} else if (flag&&"403".equals(result1[0])) {
			vector = getIntegralList(start,size,handler,type,false);
		} else {
			vector = null;
		}
		return vector;
	}

	private String[] getIntegralList(int start,int size) {
		goAgent.setKey("SUBGAME_SIM");
		String[] result1 = goAgent.sendIntegralMessage(requestIntegralList(start,size),
				getTime(), getSessionID());
		return ComparisonOfNetworkStatus(result1);
	}
	
	
	/**
	 * 获取设备 imei
	 */
	private String getDeviceID() {
		// Uses the app's default shared preferences; the telephone service is only queried when no
		// id is stored yet.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String strImei = preferences.getString(KEY_IMEI, null);
		if (strImei == null) {
			ITelephoneManager smcTelephoneManager = TelephoneManagerFactor.getInstance(mContext).create();
			strImei = smcTelephoneManager.getDeviceId();
			if (strImei == null) {
				// The fallback is not saved, so the next instance queries the telephone service
				// again.
				strImei = "000000000000000";
			} else {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(KEY_IMEI, strImei);
				edit.commit();
			}
		}
		return strImei;
	}

	public String getSessionID() {
		// Every request in this class passes this value to the agent, so each one carries an empty
		// session id.
		return "";
	}

	public String getTime() {
		// Passed as the time argument of every request, so each request carries an empty time.
		return "";
	}

	/**
	 * 请求首次打开购分接口
	 */
	public static String requestIntegralFirstOpen(String imei,String id) {
		// A JSONException is only printed, and the body then holds whatever fields were put before
		// it; the TAG text must match the key the caller sets on the agent.
		JSONObject reuqestJson = new JSONObject();
		try {
			reuqestJson.put(TAG, "DOWNSOFT_ADD_POINTS");
			reuqestJson.put(ID, id);
			reuqestJson.put(TAGID, "27");
			reuqestJson.put(IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reuqestJson.toString();
	}
	/**
	 * 请求积分兑换接口
	 */
	public static String requestIntegralExchange() {
		JSONObject reuqestJson = new JSONObject();
		try {
			reuqestJson.put(TAG, "POINTS_EXCHANGE");
			reuqestJson.put(INDEX_SIZE, 20);
			reuqestJson.put(INDEX_START, 0);
			reuqestJson.put(TAGID, 15);
			reuqestJson.put(TAGID, "49");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reuqestJson.toString();
	}
	
	/**
	 * 请求积分签到接口
	 */
	public static String requestIntegralSignIn(String imei) {
		// Sign-in and score lookup send the same fields and differ only in TAG.
		JSONObject reuqestJson = new JSONObject();
		try {
			reuqestJson.put(TAG, "POINTS_SIGN_IN");
			reuqestJson.put(TAGID, "28");
			reuqestJson.put(IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reuqestJson.toString();
	}
	/**
	 * 请求获取积分接口
	 */
	public static String requestIntegralInfoByIMEI(String imei) {
		JSONObject reuqestJson = new JSONObject();
		try {
			reuqestJson.put(TAG, "POINTS_GET_SCORE");
			reuqestJson.put(TAGID, "28");
			reuqestJson.put(IMEI, imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reuqestJson.toString();
	}
	/**
	 * 请求获取购分列表
	 */
	public static String requestIntegralList(int start,int size) {
		JSONObject reuqestJson = new JSONObject();
		try {
			reuqestJson.put(TAG, "SUBGAME_SIM");
			// TAGID is written as a JSON number here, while the other request builders write their
			// tag ids as strings, so the serialised bodies differ in type.
			reuqestJson.put(TAGID, 49);
			reuqestJson.put(ACTION, 2);
			reuqestJson.put(INDEX_START, start);
			reuqestJson.put(INDEX_SIZE, size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reuqestJson.toString();
	}
	
	public static String getMarketIconMapKey(String packgeName,String sourceId) {
		// Example: "com.x" and "12" give "com.x_12"; a null package name or id is written as the
		// text "null".
		return new StringBuilder(String.valueOf(packgeName)).append("_").append(sourceId).toString();
	}
	public static String formatFileSize(int despLength) {
		String result = "";
		float fileSize = despLength;
		String temp;
		// Example: 500 gives "500B". 2048 gives "2KB", and 1536 also gives "1KB" because the
		// decimals are cut off rather than rounded.
		if (fileSize / 1024 < 1) {
			result = String.valueOf(despLength);
			result = new StringBuilder(result).append("B").toString();
		} else {
			fileSize = fileSize / 1024;
			if (fileSize / 1024 < 1) {
				temp = String.valueOf(fileSize);
				int index = temp.indexOf(".");
				result = temp.substring(0, index);
				result = new StringBuilder(result).append("KB").toString();
			} else {
				fileSize = fileSize / 1024;
				temp = String.valueOf(fileSize);
				// The appended zeros make sure two digits follow the point before the cut.
				// Example: 1572864 bytes is 1.5, which becomes "1.5000" and then "1.50MB".
				temp = new StringBuilder(temp).append("000").toString();
				int index = temp.indexOf(".");
				result = temp.substring(0, index + 3);
				result = new StringBuilder(result).append("MB").toString();
			}
		}
		return result;
	}
	   /**
	    * 释放当前位置前后第20项的图标，以控制内存占用
	    * @param pos 当前位置
	    */
	  public static void controlOfPicturesMemory( int pos,Vector<? extends AppIconItem> vector){
		  	
	    	// Clears the icons 20 rows behind and 20 ahead of pos, for example rows 5 and 45 for
	    	// pos 25. Index 0 is never cleared here, because pos-20 must be above zero, and a pos
	    	// more than 20 past the end returns at once.
	    	if((pos-20)>0){
				  if(pos-20>=vector.size()){
						return;
					}
				  if(vector.get(pos-20)!=null){
	                 vector.get(pos-20).setIcon(null);
				  }
		     }
			  if(vector.size()>(pos+20)){
			  if((pos+20)<vector.size()){
				  if(vector.get(pos+20)!=null){
	                 vector.get(pos+20).setIcon(null);
				  }
			  }
			  }
			 

	    }
	  public static void setListViewBackGround(View view,int pos){
	  	// Alternates two backgrounds so even rows use list_item_bg1 and odd rows list_item_bg2.
	  	if(pos%2==0){
	  		view.setBackgroundResource(R.drawable.list_item_bg1);
	  	}else{
	  		view.setBackgroundResource(R.drawable.list_item_bg2);
	  	}
	  	// Padding is applied after the background because setting a background can replace the
	  	// view's padding with the drawable's own; the values are in pixels.
	  	setListPadding(view);
	  }
	  public static boolean isSDcardExist() {
			// True only for MEDIA_MOUNTED, so read-only or missing storage counts as absent.
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}
		private static void setListPadding(View listView) {
			listView.setPadding(4, 3, 8, 2);
		}
		public static boolean isFileExist(String iconPath) {
			// Any exception while checking counts as the file not existing.
			boolean flag = false;
			try {
				File file = new File(iconPath);
				flag = file.exists();
			} catch (Exception e) {
			}
			return flag;
		}
		
		public static String getIconPathBymPackageName(boolean isSDcardExist,
				String packgeName,String id) {
			// The caller's flag picks the location and storage is not checked again here. Example:
			// with storage at /sdcard, package "com.x" and id "12", the result is
			// /sdcard/aoramarket/manage/com.x_12.
			String path = getSDPath() + FILE_DIR_GOMARKET_MANAGE;
			if (!isSDcardExist) {
				path = CACHE_PATH;
			}
			String name = getMarketIconMapKey(packgeName,id);
			path += name;
			return path;
		}
		
		 public static String getIconPathBymPackageName(boolean isSDcardExist,
				 String name) {
				// Same as the overload above but with a ready-made file name instead of a package
				// and id pair.
				String path = getSDPath() + FILE_DIR_GOMARKET_MANAGE;
				if (!isSDcardExist) {
					path = CACHE_PATH;
				}
				path+=name;
				return path;
			}

		public static String getSDPath() { 
			// Gives an empty string when storage is not mounted, so paths built from it would
			// start at the root; the path helpers switch to CACHE_PATH in that case.
			String sdDir = ""; 
			boolean sdCardExist = Environment.getExternalStorageState().equals(   
					Environment.MEDIA_MOUNTED);

			if (sdCardExist) 
				sdDir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
			return sdDir; 
		} 
		
		public static String saveIconToFile(String packageName,String id, InputStream bitmap,boolean cacheFlag)  throws IOException {
			String path = getMarketIconMapKey(packageName,id);
			path = saveIconToFile(path,bitmap,cacheFlag);
			return path;
		}
		
		public static String saveIconToFile(String iconName, InputStream bitmap,boolean cacheFlag) throws IOException {
			// Storage is checked once, and that same answer picks both the path and the
			// directories to create.
			boolean isSDcardExist = isSDcardExist();
			String path = "";
			if(!cacheFlag){
				 path = getIconPathBymPackageName(isSDcardExist, iconName);
				 if(isSDcardExist){
			    	 // The parent folder is created before the manage folder because createFileDir
			    	 // uses mkdir, which does not create missing parents.
			    	 createFileDir(getSDPath()+FILE_DIR_GOMARKET);
			    	 createFileDir(getSDPath()+FILE_DIR_GOMARKET_MANAGE);
			     }else{
			    	  createFileDir(CACHE_PATH);
			     }  
			}else{
				 // A true cacheFlag always writes to CACHE_PATH, even when external storage is
				 // mounted.
				 path = getIconPathBymPackageName(false, iconName);
				 createFileDir(CACHE_PATH);
			}
			
			return writeFileFromImage(bitmap,path);
		}
		
		
		public static boolean createFileDir(String path) throws IOException{
			File file = null;
			boolean result = false;
			 file = new File(path);
			// Returns true whenever it tried to create the folder, without checking whether mkdir
			// worked, and false when anything already exists at the path.
			if(!file.exists()&&!file.isDirectory()){
				file.mkdir();
				result = true;
			}else{
				result = false;
			}
			return result;
		}
		
		/**
		 * Static and synchronized, so all stream writes in this class run one at a time. The data
		 * goes to path + ".tmp" and is then renamed onto path, and the caller's stream is closed
		 * here.
		 */
		private static synchronized String writeFileFromImage(InputStream bitmap,String  path) throws  IOException,OutOfMemoryError{
			String result = "";
			
			byte[] buffer = null;	
			
			File file = new File(path + ".tmp");
			FileOutputStream fos = null;
			try {
				// A ".tmp" file already there is left from a write that failed midway; it is
				// written over, never renamed into place. The stream is closed in the finally block.
				if (bitmap != null) {
					int readlength = 0;
					buffer = new byte[1024 * 4];
					fos = new FileOutputStream(file);
					// Copies in 4 KB chunks until read returns -1.
					while ((readlength = bitmap.read(buffer)) != -1) {
						fos.write(buffer, 0, readlength);
					}

				}
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (bitmap != null) {
					bitmap.close();
				}
                
			}
			// The logged time covers only the rename, not the copy.
			long start = System.currentTimeMillis();
			File target = new File(path);
			file.renameTo(target);
			result = path;
			GoLogUtil.v("GOAPKGF#writeFileFromImage-path="+ path + ",use time="
					+ (System.currentTimeMillis() - start)
					+ ",length = "+target.length());
			return result;
		}
		
		
		public static String getMarketScreenMapKey(String iconUrl) {
			if(TextUtils.isEmpty(iconUrl)){
				return null;
			}
			String key ;
			if(iconUrl.startsWith("http://")){
				 key = iconUrl.substring("http://".length());
				 int index = key.indexOf("/");
				 key = key.substring(index+1);
			}else{
				 key = iconUrl;
				 if(key.startsWith("/")){
					
					key = key.substring(1);
				 }
			}
			if(!TextUtils.isEmpty(key)){
				key = key.replaceAll("/", "_");
			}
			
			return key;
		}
		public static final HttpParams createHttpParams(){
			
			// Each call returns a new parameter set: stale-connection checks off, 60-second
			// connect and read timeouts and a 40 KB socket buffer.
			final HttpParams aParams = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(aParams, false);
			HttpConnectionParams.setConnectionTimeout(aParams, 60 * 1000);
			HttpConnectionParams.setSoTimeout(aParams, 60 * 1000);
			HttpConnectionParams.setSocketBufferSize(aParams, 40 * 1024);
			return aParams;
	}
	public static final void setupNetWorkType(Context aContext,HttpParams aParams){
		final String mode = NetConfig.getNetMode(aContext);
		// Only the WAP network mode changes the parameters; any other mode leaves them untouched.
		if (mode.equals("WAP")) {
			final String[] aData = NetConfig.getProxyAndPort(aContext);
			// The port text is parsed as an integer, so a non-numeric value throws
			// NumberFormatException to the caller.
			final HttpHost proxy = new HttpHost(aData[0],
					Integer.valueOf(aData[1]));
			aParams.setParameter("http.route.default-proxy", proxy);

		}
	}

	public static String saveScreenshotsToFile(String iconName, InputStream bitmap) throws IOException ,OutOfMemoryError{
		// Works like saveIconToFile but writes under the screen folder, with no cache override.
		boolean isSDcardExist = isSDcardExist();
		String path = "";
		path = getScreenPathBymPackageName(isSDcardExist, iconName);
		if(isSDcardExist){
			createFileDir(getSDPath()
					+ FILE_DIR_GOMARKET);
	    	 createFileDir(getSDPath()
						+ FILE_DIR_GOMARKET_SCREEN);
	     }else{
	    	 createFileDir(CACHE_PATH);
	     }
		
		return writeFileFromImage(bitmap,path);
	}

	public static String getScreenPathBymPackageName(boolean isSDcardExist,
			String name) {
		String path = getSDPath() + FILE_DIR_GOMARKET_SCREEN;
		if (!isSDcardExist) {
			path = CACHE_PATH;
		}
		path += name;
		return path;
	}
	
	
	public static Bitmap getIconFromPackageName(PackageManager pm ,
			String packageName){
            Bitmap result = null;
            try {
    			// Only the three listed exceptions are caught and give null; other failures
    			// propagate, such as a ClassCastException when the icon is not a BitmapDrawable.
    			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
    			BitmapDrawable bi = (BitmapDrawable)pi.applicationInfo.loadIcon(pm);
    			result= bi.getBitmap();
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		}
            return result;
	
	}
	
	public static String saveImageFromBitmap (String packageName,String tagId, Bitmap bitmap){
		String result = "";
		// Returns null at once only when both the package name and tag id are empty. An
		// IOException is retried once, and if the second attempt also fails the result is null and
		// the error is logged.
		if(TextUtils.isEmpty(packageName)
				&&TextUtils.isEmpty(tagId)){
			return null;
		}
		try{
			result = writeFileFromImage(packageName,tagId,bitmap);
		}catch (IOException e) {
			try{
				result = writeFileFromImage(packageName,tagId,bitmap);
			} catch (IOException e1) {
				result = null;
				GoLogUtil.e(TAG, "sava image is error!", e1);
			} 
		}
		
		return result;
	}
	
	
	private static String  writeFileFromImage( String packageName,String tagId, Bitmap bitmap) throws IOException{
		String result = "";
		
		// Builds the path from the package name and tag id with getMarketIconMapKey, then creates
		// the parent folders in order like saveIconToFile does.
		boolean isSDcardExist = isSDcardExist();

		String path = getIconPathBymPackageName(isSDcardExist,
				packageName, tagId);
		 if(isSDcardExist){
			createFileDir(GoApkDataMode.getSDPath()
						+ GoApkDataMode.FILE_DIR_GOMARKET);
		    createFileDir(getSDPath()
							+ GoApkDataMode.FILE_DIR_GOMARKET_MANAGE);
	     }else{
	    	 createFileDir(GoApkDataMode.CACHE_PATH);
	     }
		 
		// A ".tmp" file already there is left from a write that failed midway, so it is written over.
		File file = new File(path + ".tmp");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The PNG is compressed into memory first and then written in one call; PNG is lossless,
		// so the quality value of 80 has no effect on the output.
		if(bitmap.compress(Bitmap.CompressFormat.PNG,80,baos)){
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		}

		File target = new File(path);
		file.renameTo(target);
		result = path;
		return result;
		
	}

  public static boolean isIntegrityHttpUrl(String icon_url) {
	if(icon_url.startsWith("http://") || icon_url.startsWith("https://")){
		return true;
	}else{
		return false;
	}
	
}
}
