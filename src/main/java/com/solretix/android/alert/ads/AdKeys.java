package com.solretix.android.alert.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solretix.android.alert.utill.DeviceUtil;
import com.solretix.android.alert.utill.JsonMapBuilder;
import com.solretix.android.banner.ads.AdRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告服务器的密钥与请求参数。请求参数是JSON(JsonMapBuilder)，以actionKey做DES加密：
 * POST的内容为加密后的字节，GET的参数s为加密后的Base64文本。
 * 密钥即banner SDK(AdRequestBuilder)的密钥：同一些隐藏文本，经同一个KeyDecoder。
 */
public class AdKeys {
	/** SDK版本，与BannerView写入标记文件的相同 */
	static final String version = "9.12.12.14";
	public static String actionKey = AdRequestBuilder.defaultKey;
	public static String testKey = AdRequestBuilder.testModeKey;
	public static String liveKey = AdRequestBuilder.secondaryKey;
	/** 正式广告先以liveKey解密再加密，再以productionKey解密，两者必须相同 */
	public static String productionKey = liveKey;
	/** 用户积分(是否展示)应答的密钥 */
	public static String key = liveKey;

	/** 公共参数a-c与v，其后的值依次放在d、e、f……下 */
	private static String params(Context context, String... values) {
		Map params = new HashMap();
		params.put("a", DeviceUtil.getPublisherId(context));
		params.put("b", ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		params.put("c", context.getPackageName());
		params.put("v", version);
		for (int i = 0; i < values.length; i++) {
			params.put(String.valueOf((char) ('d' + i)), values[i]);
		}
		return JsonMapBuilder.toJson(params);
	}

	/** 广告请求的参数：广告位、保存的位置"纬度,经度#省,市,街道"、屏幕大小 */
	public static String buildQueryTokens(Context context, String slotId) {
		return DesCipher.encrypt(params(context, slotId, DeviceUtil.getPreference(
				context, "location", "locationdataNew"), DeviceUtil
				.getScreenSizeCode(context)), actionKey);
	}

	/** 是否展示广告条的请求参数 */
	public static String buildScoreRequest(Context context, String slotId,
			String packageName) {
		return DesCipher.encrypt(params(context, slotId, packageName), actionKey);
	}

	/** 展示与点击统计 */
	public static byte[] buildPostData(Context context, String adId,
			String packageName, int submitType, int adType, String extra,
			int extraCode, String extraText) {
		return DesCipher.encryptToBytes(params(context, adId, packageName, ""
				+ submitType, "" + adType, extra, "" + extraCode, extraText), actionKey);
	}

	/** 首次使用的设备信息 */
	public static byte[] buildUseInfoData(Context context) {
		return DesCipher.encryptToBytes(params(context, Build.MODEL,
				Build.VERSION.RELEASE, DeviceUtil.getScreenSizeCode(context)), actionKey);
	}

	public static byte[] buildFirstUseParams(Context context) {
		return buildUseInfoData(context);
	}

	/** 下载完成 */
	public static byte[] buildSubmitData(Context context, String adId,
			String action, String packageName, String flag) {
		return DesCipher.encryptToBytes(params(context, adId, action,
				packageName, flag), actionKey);
	}

	/** 安装完成 */
	public static byte[] buildInstallParams(Context context, String adId,
			String packageName, String channel, String adType) {
		return DesCipher.encryptToBytes(params(context, adId, packageName,
				channel, adType), actionKey);
	}

	/** 擦除广告条的操作 */
	public static byte[] buildActionData(Context context, String encryptKey) {
		return DesCipher.encryptToBytes(params(context, DeviceUtil.getDateString()), encryptKey);
	}

	/** 每日的安装检查：已安装应用的包名列表 */
	public static byte[] buildInstalledPackagesData(Context context) {
		StringBuffer packages = new StringBuffer();
		List installed = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installed.size(); i++) {
			packages.append(((PackageInfo) installed.get(i)).packageName).append(",");
		}
		return DesCipher.encryptToBytes(params(context, packages.toString()), actionKey);
	}
}
