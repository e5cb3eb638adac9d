/*
 * Builds the encrypted payloads the banner SDK sends: each builder gathers device, app, network
 * and location values into a map with short keys, flattens it with ParamFormatter, then
 * DES-encrypts the text through DesCipher. The publisher ID and test-mode flag live in static
 * fields and are read from the application's manifest meta-data on first use, so each builder
 * relies on getPublisherId before it fills the map. The ad, simple and full requests also pass the
 * cipher bytes through ByteTransform. The stat and init requests return the raw cipher bytes.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solretix.android.banner.parameter.AdType;
import com.solretix.android.banner.utill.ByteTransform;
import com.solretix.android.banner.utill.KeyDecoder;
import com.solretix.android.banner.utill.ParamFormatter;
import com.solretix.android.banner.utill.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to build a ad request
 */
public class AdRequestBuilder {
	
	/**
	 * Platform code sent under key "e" by the stat, full and init requests, and mixed into the
	 * full request's signature.
	 */
	protected static String adPlatform="1";

	/**
	 * Cached publisher ID. It is null until read from the manifest or set through setPublisherId;
	 * once it is non-null the manifest is not read again.
	 */
	private static String publisherId;

	/**
	 * Seeds decoded once when the class loads; DesCipher.deriveKey cuts or pads each one to eight
	 * characters. defaultKey encrypts every payload built here except an ad request in test mode
	 * or from a test device, which uses testModeKey.
	 */
	public static final String defaultKey =KeyDecoder.getInstance().decode("BNE5LLqXMQWUzYhkga+KYFlXJXcWiLVeulcyjo4k9/Wly/1LngJgB4hb/azr PrVq","DECRYPT_KEY_PLACEHOLDER");
	public static final String testModeKey = KeyDecoder.getInstance().decode("W9dqY0lQMpN1EtcQinjigw==", "DECRYPT_KEY_PLACEHOLDER");
	public static final String secondaryKey = KeyDecoder.getInstance().decode("CC9Q2fnHFm0TrX7APPHEkid7PqIdkTlgNTWLphP7nK/odLAUwOjcztTXKLl2 gOIC", "DECRYPT_KEY_PLACEHOLDER");

	/**
	 * Starts true so that isTestMode consults the manifest. Once the manifest yields false, or
	 * setTestMode(false) is called, the value stays false and the manifest is no longer read.
	 */
	private static boolean testMode = true;


	/**
	 * Returns the cached ID, or reads meta-data "PUBLISHER_ID_BANNER" while the cache is null. Any
	 * failure in that lookup is logged and swallowed, so callers receive null and must check it
	 * themselves.
	 */
	protected static String getPublisherId(Context context){

		if (publisherId == null) {

			// Get publisherId from AndroidManifest.xml
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					// A missing meta-data key leaves the cache null, so the next call repeats the
					// manifest lookup.
					setPublisherId(ai.metaData.getString("PUBLISHER_ID_BANNER"));
				}
			} catch (Exception e) {
				Log.e("adSdk",
						"Could not read PUBLISHER_ID_BANNER meta-data from AndroidManifest.xml.",
						e);
			}
		}

		return publisherId;
	}

	/**
	 * Returns the string form of the DES-encrypted app identity: publisher, package name, version
	 * name and code, and channel, keyed with defaultKey. It throws IllegalStateException when no
	 * publisher ID can be found, and pi must be non-null.
	 */
	protected static String buildEncryptedInfo(Context context,PackageInfo pi) {


		String publisherId = getPublisherId(context);
		if (publisherId == null) {

			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher ID "
							+ "assigned from www.adplatform.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
		}

		// Keys are the field names written into the formatted text, so renaming one changes the
		// payload.
		Map params = new HashMap();

		params.put("e", "1.12.11.26");
		params.put("a", publisherId);
		params.put("b", pi.packageName);
		params.put("c", pi.versionName);
		params.put("d", String.valueOf(pi.versionCode));
		params.put("f", "1");
		params.put("g", String.valueOf(Utilities.channelId));

		String str = ParamFormatter
				.format(params);
		params.clear();

		return DesCipher.encrypt(str, defaultKey);
	}


	protected static void setPublisherId(String publisherId) {
		AdRequestBuilder.publisherId = publisherId;
	}

	protected static boolean setTestMode(boolean flag){
		AdRequestBuilder.testMode = flag;
		return AdRequestBuilder.testMode;
	}

	/**
	 * Builds the main ad request. The location is shortened before it is sent. A stored value
	 * "X#116.2491,38.2258" gives city "X" and longLat "11,38", which takes the first two
	 * characters of each coordinate and URL-encodes them to "11%2C38". A value without '#' becomes
	 * the city, and longLat stays empty.
	 */
	protected static byte[] buildAdRequest(Context context, Boolean isReShow, String isFullS) {

		String geoPoint=DeviceInfo.getLocationInfo(context);
		String cityName="";
		String longLat="";

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;

		if(!"".equals(geoPoint)){

			String[] strArr=geoPoint.split("#");
			if(strArr.length>1){
				cityName=strArr[0];
				String[] strArrLongLat=strArr[1].split(",");
				// Requires a comma and at least two characters on each side of it. A shorter
				// coordinate text throws out of this method, because the exception is not caught
				// here.
				longLat=strArrLongLat[0].substring(0, 2)+","+strArrLongLat[1].substring(0, 2);
			}else{
				cityName=geoPoint;
			}
			try {
				// UTF-8 is a charset every Java runtime must support, so the empty catch is not
				// reached.
				longLat=URLEncoder.encode(longLat, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		String publisherId = getPublisherId(context);

		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher ID "
							+ "assigned from www.adplatform.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
		}
		String deviceId = Utilities.getDeviceId(context);
		String macAddress=Utilities.getMacAddress(context);
		String packageName= context.getPackageName();
		// MD5 of the publisher ID, device ID and package name joined without separators;
		// buildFullRequest sends the same value under key "n".
		String authInfo = Md5Util.md5(publisherId+deviceId+packageName);

		Map params = new HashMap();

		params.put("d", "1.12.11.26");
		params.put("b", Build.MODEL.replaceAll(" ", ""));
		params.put("e", deviceId);
		params.put("f", macAddress);
		params.put("a", publisherId);
		params.put("k", cityName);
		params.put("g", authInfo);//authentication information
		params.put("c", "1");
		params.put("h", longLat);
		params.put("i", packageName);
		params.put("m", "3.0.0");
		params.put("n", "2");
		params.put("j", String.valueOf(density));
		params.put("o", Utilities.getDeviceTag(context));
		params.put("p", Utilities.getDeviceExtra(context));
		params.put("q", Utilities.getDeviceMark(context));
		params.put("r", Utilities.getClientInfo(context));

		String str = ParamFormatter
				.format(params);
		params.clear();


		byte[] result = null;
		// Only this builder switches keys. When the manifest's test mode or Utilities.isTestDevice
		// is true, testModeKey is used instead of defaultKey.
		if(isTestMode(context)||Utilities.isTestDevice(context)){
			result=DesCipher.encryptToBytes(str, testModeKey);
		}else{
			result=DesCipher.encryptToBytes(str, defaultKey);
		}

		// If ByteTransform throws, the stack trace is printed and the untransformed cipher bytes
		// are returned, so callers get either form.
		try {
			result = ByteTransform.transform(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the smallest request: publisher, package name and the ad random code adRand,
	 * encrypted with defaultKey and passed through ByteTransform. It throws IllegalStateException
	 * without a publisher ID.
	 */
	protected static byte[] buildSimpleRequest(Context context, String adRand){

		String publisherId = getPublisherId(context);

		if (publisherId == null) {
			throw new IllegalStateException(
					"Publisher ID is not set!  To serve ads you must set your publisher ID "
							+ "assigned from www.adplatform.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
		}

		Map params = new HashMap();

		params.put("a", "1");
		params.put("b", "1.12.11.26");
		params.put("c", publisherId);
		params.put("d", "2");
		params.put("e",context.getPackageName());
		params.put("f", adRand);
		String str = ParamFormatter
				.format(params);
		params.clear();

		byte[] result = DesCipher.encryptToBytes(str, defaultKey);

		try {
			result = ByteTransform.transform(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the display statistics report with full, unshortened coordinates. The publisher ID is
	 * not checked here. A null ID enters the signature as the text "null" through
	 * StringBuffer.append. The cipher bytes are returned without ByteTransform.
	 */
	protected static byte[] buildStatRequest(Context context, String adId,String adImpId,String showTime,String adRand){

		String publisher = getPublisherId(context);

		String device = Build.MODEL;
		String deviceId = Utilities.getDeviceId(context);
		// An all-zero device ID or the model "sdk" is replaced by "000000", and the replaced value
		// is used in both the signature and the payload.
		if("000000000000000".equals(deviceId)||"sdk".equalsIgnoreCase(device)){
			deviceId="000000";
		}
		String macAddress=Utilities.getMacAddress(context);

		if(device.length()<=0){
			device = "";
		}
		String osVer= Utilities.getOsVersion(context);
		String imageSize = Utilities.getImageSize();

		//地理位置信息对象如下：北京市#116.2491,38.2258
		String geoPoint=DeviceInfo.getLocationInfo(context);
		String cityName="";
		String longLat="";

		if(!"".equals(geoPoint)){

			String[] strArr=geoPoint.split("#");
			if(strArr.length>1){
				cityName=strArr[0];
				longLat=strArr[1];
			}else{
				cityName=geoPoint;
			}
			try {
				longLat=URLEncoder.encode(longLat, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		String refer=Utilities.getNetworkType(context);
		String carrier=Utilities.getCarrier(context);
		StringBuffer sb = new StringBuffer();
		sb.append(publisher).append(adId).append(adImpId).append(deviceId).append(macAddress).append("1.12.11.26").append(showTime);

		// The signature is MD5 of a fixed salt followed by publisher, adId, adImpId, deviceId,
		// MAC, client version and showTime, in that order. Changing any value or its order changes
		// adSign.
		String adSign = Md5Util.md5("SIGN_SALT_PLACEHOLDER" + sb.toString());

		HashMap params = new HashMap();
		params.put("a", deviceId);
		params.put("b", macAddress);
		params.put("c", device);
		params.put("d", osVer);
		params.put("e", ""+AdRequestBuilder.adPlatform);
		params.put("f", longLat);
		params.put("g", cityName);
		params.put("h", refer);
		params.put("i", carrier);
		params.put("j", publisher);

		params.put("k", adId);
		params.put("l", imageSize);
		params.put("m", showTime);

		params.put("p", "1.12.11.26");//客户端版本号
		params.put("q", adRand);
		params.put("r", adSign);//签名
		params.put("s", ""+Utilities.channelId);//渠道号
		params.put("v", adImpId);

		params.put("w", "3.0.0");
		params.put("x", "2");
		params.put("z", Utilities.getDeviceTag(context));
		params.put("aa", Utilities.getDeviceExtra(context));
		params.put("ab", Utilities.getDeviceMark(context));

		String str = ParamFormatter
				.format(params);
		params.clear();

		return DesCipher.encryptToBytes(str, defaultKey);
	}

	/**
	 * Builds the full ad request. Its signature covers most sent fields plus testMod and authInfo
	 * in one fixed order, while testMod itself is not put in the map. The publisher ID is not
	 * checked for null here.
	 */
	protected static byte[] buildFullRequest(Context context, String adId,String adImpIdList,int imgSize,int isSimBanner,String showTime,int pixAuto,String adRand) {

		// Enters only the signature: 1 when isTestMode reports true, else 0.
		int testMod= isTestMode(context)?1:0;
		//地理位置信息对象如下：北京市#116.2491,38.2258
		String geoPoint=DeviceInfo.getLocationInfo(context);
		String cityName="";
		String longLat="";

		if(!"".equals(geoPoint)){

			String[] strArr=geoPoint.split("#");
			if(strArr.length>1){
				cityName=strArr[0];
				longLat=strArr[1];
			}else{
				cityName=geoPoint;
			}
			try {
				longLat=URLEncoder.encode(longLat, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		String device = Build.MODEL;
		// Keeps later string comparison and concatenation from working on null.
		if(device == null){
			device = "";
		}
		String deviceId = Utilities.getDeviceId(context);
		if("000000000000000".equals(deviceId)||"sdk".equalsIgnoreCase(device)){
			deviceId="000000";
		}
		String macAddress=Utilities.getMacAddress(context);
		String osVer= Utilities.getOsVersion(context);
		String imageSize = Utilities.getImageSize();
		String network= Utilities.getNetworkType(context);
		String carrier= Utilities.getCarrier(context);
		String publisherId = getPublisherId(context);
		String authInfo=Md5Util.md5(publisherId+deviceId+context.getPackageName());
		// Values are concatenated with no separators, so imgSize 2 followed by deviceId "000000"
		// contributes "2000000". Changing the order or the types of the values changes the digest.
		String adSign = Md5Util.md5("SIGN_SALT_PLACEHOLDER"+publisherId+adImpIdList+imgSize+deviceId+macAddress+device+osVer+AdRequestBuilder.adPlatform+imageSize+cityName
				+network+carrier+showTime+testMod+authInfo+"1.12.11.26");
		HashMap params = new HashMap();
		params.put("a", deviceId);
		params.put("b", macAddress);
		params.put("c", device);
		params.put("d", osVer);
		params.put("e", ""+AdRequestBuilder.adPlatform);
		params.put("f", longLat);
		params.put("g", cityName);
		params.put("h", network);
		params.put("i", carrier);
		params.put("j", imageSize);
		params.put("k", publisherId);
		params.put("l", adImpIdList);
		params.put("m",String.valueOf(imgSize));
		params.put("n", authInfo);//authentication information
		params.put("o", "1.12.11.26");//客户端版本号
		params.put("p", ""+isSimBanner);
		params.put("q", adSign);//签名
		params.put("r", String.valueOf(Utilities.channelId));//渠道号
		params.put("s", "3.0.0");// 协议号
		params.put("t", "2");
		params.put("v", Utilities.getDeviceTag(context));
		params.put("w", Utilities.getDeviceExtra(context));
		params.put("x", Utilities.getDeviceMark(context));
		String str = ParamFormatter
				.format(params);
		params.clear();

		byte[] result=DesCipher.encryptToBytes(str, defaultKey);
		try {
			result = ByteTransform.transform(result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * While the flag is true, each call re-reads meta-data "TESTMODE_BANNER", which defaults to
	 * true. Once it reads false, later calls return false without a lookup. Lookup errors are
	 * ignored and keep the current value.
	 */
	protected static boolean isTestMode(Context context) {
		if (testMode) {
			// Get testMode from AndroidManifest.xml
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					testMode=ai.metaData.getBoolean("TESTMODE_BANNER", true);
				}
			} catch (Exception e) {
			}
		}
		return testMode;
	}
	/**
	 * The token is "deviceId#yyyy-MM-dd HH:mm:ss" in the device's local time, encrypted with the
	 * device ID as its own seed. DesCipher.encrypt returns "" when the device ID is empty.
	 */
	public static String getTimestampToken(Context context){

		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(dt);
		String deviceId=Utilities.getDeviceId(context);
		String token=deviceId+"#"+time;
		return DesCipher.encrypt(token,deviceId);
	}
	/**
	 * Builds the init request from the last known location rather than a fresh one, and sends the
	 * banner ad-type code. The cipher bytes are returned without ByteTransform, and the publisher
	 * ID is not checked.
	 */
	protected static byte[] buildInitRequest(Context context) {

		//地理位置信息对象如下：北京市#116.2491,38.2258
		String geoPoint=DeviceInfo.getLastLocationInfo(context);
		String cityName="";
		String longLat="";

		if(!"".equals(geoPoint)){

			String[] strArr=geoPoint.split("#");
			if(strArr.length>1){
				cityName=strArr[0];
				longLat=strArr[1];

			}else{
				cityName=geoPoint;
			}
			try {
				longLat=URLEncoder.encode(longLat, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		String device = Build.MODEL;
		String deviceId = Utilities.getDeviceId(context);
		if("000000000000000".equals(deviceId)||"sdk".equalsIgnoreCase(device)){
			deviceId="000000";
		}
		String refer=Utilities.getNetworkType(context);
		String carrier=Utilities.getCarrier(context);
		String macAddress=Utilities.getMacAddress(context);
		String osVer= Utilities.getOsVersion(context);
		String publisherId = getPublisherId(context);

		HashMap params = new HashMap();
		params.put("a", deviceId);
		params.put("b", macAddress);
		params.put("c", device);
		params.put("d", osVer);
		params.put("e", AdRequestBuilder.adPlatform);
		params.put("f", longLat);
		params.put("g", cityName);
		params.put("h", refer);
		params.put("i", carrier);
		params.put("j", context.getPackageName());
		params.put("k", publisherId);
		params.put("l", AdType.BANNER.getCode()+"");
		params.put("m", "1.12.11.26");
		params.put("n", String.valueOf(Utilities.channelId));//渠道号
		params.put("o", "3.0.0");// 协议号
		params.put("p", "2");
		params.put("q", Utilities.getDeviceTag(context));
		params.put("r", Utilities.getDeviceExtra(context));
		params.put("s", Utilities.getDeviceMark(context));

		String str = ParamFormatter
				.format(params);
		params.clear();


		byte[] result=DesCipher.encryptToBytes(str, defaultKey);
		return result;
	}

}
