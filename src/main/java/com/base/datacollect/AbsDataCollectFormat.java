package com.base.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.base.adapter.ITelephoneManager;
import com.base.adapter.Machine_OP_Util;
import com.base.adapter.TelephoneManagerFactor;
import com.base.log.BaseLog;
import com.base.net.NetConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsDataCollectFormat {
	public static final String KEY_IMEI = "imei"; // IMEI
	public static final String KEY_IMSI = "imsi"; // IMSI
	public static final String KEY_VERSION = "svs"; // 客户端版本号
	public static final String KEY_SOURCE = "source"; // 来源
	public static final String KEY_CHANNEL = "chl"; // 渠道号
	public static final String KEY_USERID = "uid"; // 用户ID
	public static final String KEY_MOBILETYPE = "m"; // 手机机型
	public static final String KEY_ITEMID = "iid"; // 商品ID
	public static final String KEY_NETWORKTYPE = "nettype"; // 链接网络类型
	public static final String KEY_OP = "ort"; // 链接运营商信息
	
	protected Context iContext;
	private Map<String, String> iValue;
	/**
	 * Defaults are filled first and the item ID last, so iid always holds aItemId even if the hook
	 * sets it. The hook runs before subclass field initializers.
	 */
	public AbsDataCollectFormat(Context aContext, String aItemId) {
		iContext = aContext;
		iValue = new HashMap<String, String>();
		setupDataCollectKey();
		iValue.put(KEY_ITEMID, aItemId);
	}

	// 设置默认值
	void setupDataCollectKey() {
		iValue.put(KEY_MOBILETYPE, Build.MODEL);
		iValue.put(KEY_USERID, "0");
		iValue.put(KEY_CHANNEL, getChannel());
		iValue.put(KEY_VERSION, getVersionName(iContext));
		iValue.put(KEY_SOURCE, "2");
		iValue.put(KEY_NETWORKTYPE, NetConfig.getNetMode(iContext));
		iValue.put(KEY_OP, String.valueOf(Machine_OP_Util.getMachineOP()));
		
		doSetupDataCollectKey(iValue);
	}

	protected abstract void doSetupDataCollectKey(Map<String, String> aValue);

	/**
	 * Adds or refreshes imei and imsi. Null becomes an empty string, so both keys exist afterward
	 * and setValue can update them.
	 */
	public void reSetupDate() {
		ITelephoneManager tm = TelephoneManagerFactor.getInstance(iContext)
				.create();
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		iValue.put(KEY_IMEI, imei);
		iValue.put(KEY_IMSI, imsi);
	}

	/**
	 * 获取渠道值
	 */
	private String getChannel() {
		// Keeps "0" when channel.ini is missing or unreadable. Otherwise the whole file text is
		// used, including any trailing newline, decoded in the platform default charset.
		String defaultChannel = "0";
		try {
			AssetManager am = iContext.getAssets();
			InputStream is = am.open("channel.ini");
			byte[] data = new byte[is.available()];
			is.read(data);
			is.close();
			defaultChannel = new String(data);
		} catch (Exception e) {
			BaseLog.print(e.fillInStackTrace());
		}

		return defaultChannel;

	}

	/**
	 * 获取当前应用版本号
	 */
	private String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return "";
		}
		return packageInfo.versionName;
	}

	public String getValue(String aKey) {
		return iValue.get(aKey);
	}

	/**
	 * Only replaces existing keys. New keys must come from the constructor hook or reSetupDate.
	 */
	public void setValue(String aKey, String aValue) {
		if (iValue.containsKey(aKey)) {
			iValue.put(aKey, aValue);
		}
	}

	public String[] getKeyList() {
		String[] result = new String[1];
		return iValue.keySet().toArray(result);
	}
}
