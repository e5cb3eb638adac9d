package com.solretix.android.alert.utill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solretix.android.alert.ads.DesCipher;
import com.solretix.android.alert.ads.ProxyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 设备、网络、存储与配置信息
 */
public class DeviceUtil {
	static String cachePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/winAds/ALERT/PICTURE";

	/**
	 * manifest中的meta-data TESTMODE_ERASER，缺省为测试模式
	 */
	public static boolean isTestMode(Context context) {
		try {
			return metaData(context).getBoolean("TESTMODE_ERASER", true);
		} catch (Exception e) {
			return true;
		}
	}

	public static String getPublisherId(Context context) {
		try {
			return metaData(context).getString("PUBLISHER_ID_ERASER");
		} catch (Exception e) {
			return null;
		}
	}

	private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA).metaData;
	}

	/**
	 * 模拟器：设备号为15个0、型号为sdk或者没有SIM卡
	 */
	public static boolean isEmulator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return "000000000000000".equals(tm.getDeviceId())
				|| "sdk".equalsIgnoreCase(Build.MODEL)
				|| StringUtil.isEmpty(tm.getSubscriberId());
	}

	public static boolean isNetworkUsable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getPreference(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void putPreference(Context context, String file, String key,
			String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 下载图片；有存储卡时同时写入缓存文件"<名称>.file"，AdBannerView从缓存读取
	 */
	public static byte[] downloadBytes(Context context, String urlString,
			boolean useCaches) {
		try {
			String[] proxyInfo = ProxyHelper.getProxyInfo(context, urlString);
			URLConnection ucon = new URL(proxyInfo != null ? proxyInfo[0]
					: urlString).openConnection();
			if (proxyInfo != null)
				ucon.setRequestProperty("X-Online-Host", proxyInfo[1]);
			ucon.setConnectTimeout(15000);
			ucon.setReadTimeout(15000);
			ucon.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 5.0; Win32)");
			ucon.setUseCaches(useCaches);
			InputStream is = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numRead;
			while ((numRead = is.read(buf)) > 0) {
				baos.write(buf, 0, numRead);
			}
			is.close();
			byte[] data = baos.toByteArray();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) && ucon.getContentLength() > 0) {
				String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
				FileOutputStream fos = new FileOutputStream(getCacheFile(fileName
						.substring(0, fileName.indexOf(".")) + ".file"));
				fos.write(data);
				fos.close();
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static File getCacheFile(String name) {
		File dir = new File(cachePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	public static void showNetworkErrorDialog(Context context) {
		new AlertDialog.Builder(context).setMessage("未检测到网络，请连接后重试")
				.setPositiveButton("确定", new NoOpClickListener()).show();
	}

	public static String getScreenSizeCode(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "|" + dm.heightPixels;
	}

	/**
	 * 写入存储卡上system目录中的文件
	 */
	public static void writeSystemFile(String name, String content,
			boolean append) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "system");
				dir.mkdirs();
				FileWriter fw = new FileWriter(new File(dir, name), append);
				fw.write(content);
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以设备号加密的"设备号#时间"
	 */
	public static String createToken(Context context) {
		String deviceId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return DesCipher.encrypt(deviceId + "#" + time, deviceId);
	}

	/**
	 * @return 存储卡上至少有mb兆可用空间时为true
	 */
	public static boolean hasEnoughSpace(int mb) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / (1024 * 1024) >= mb;
	}

	public static boolean isValidApk(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	public static int randomInRange(int min, int max) {
		return min + new Random().nextInt(max - min + 1);
	}

	/**
	 * @return yyyy-MM-dd
	 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * @return 当天的标记yyyyMMdd
	 */
	public static String getDateStamp() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
