/*
 * Static helpers for the banner SDK. They read device identifiers and screen data from system
 * services, check the network and storage, wrap named private SharedPreferences files that commit
 * each write at once, keep a once-a-day flag, download bytes with an external-storage copy, and
 * list installed packages. Identifier getters catch failures such as a missing permission or
 * service and return "" instead of null. Several methods are plain aliases of others.
 */
package com.solretix.android.banner.utill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solretix.android.banner.ads.ProxyResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Device, storage and preference helpers of the banner SDK.
 */
public class Utilities {

	/** 渠道号 */
	public static int channelId = 0;

	/** 1 when the app's own package is among the installed ones, else 2. */
	public static int installFlag = 0;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * An emulator or a device without a SIM card.
	 */
	public static boolean isTestDevice(Context context) {
		// Counts as a test device if the device id is all zeros, the model is "sdk", or the
		// subscriber id is empty. getSubscriberId returns "" when there is no SIM or the call
		// fails, so those cases count too.
		return "000000000000000".equals(getDeviceId(context)) || "sdk".equalsIgnoreCase(Build.MODEL)
				|| "".equals(getSubscriberId(context));
	}

	/**
	 * Reports cannot go out without a network.
	 */
	public static boolean isRequestLimited(Context context) {
		return !isNetworkAvailable(context);
	}

	/**
	 * True once a day.
	 */
	public static boolean shouldCheckUpdate(Context context) {
		// Today's yyyy-MM-dd is compared with the stored date and stored before returning true.
		// The first call of a day returns true and later calls that day return false; an empty
		// stored value never equals today.
		String today = getCurrentDate();
		if (today.equals(getString(context, "winadparams", "updatedate"))) {
			return false;
		}
		putString(context, "winadparams", "updatedate", today);
		return true;
	}

	public static String getDeviceId(Context context) {
		try {
			String result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return result == null ? "" : result;
		} catch (Exception e) {
			return "";
		}
	}

	static String getSubscriberId(Context context) {
		try {
			String result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return result == null ? "" : result;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// getConnectionInfo can return null, and that case also gives the empty string.
			String result = info == null ? null : info.getMacAddress();
			return result == null ? "" : result;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 屏幕分辨率
	 */
	public static String getImageSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// A 1080x1920 display gives "1080|1920", width first.
		return dm.widthPixels + "|" + dm.heightPixels;
	}

	public static String getNetworkType(Context context) {
		String name = "";
		try {
			NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// Wi-Fi reports "wifi". Other network types use the lowercased extra info, typically
			// the APN name. With no active network, or a null extra info, the NullPointerException
			// is caught and the empty string is returned.
			name = ni.getTypeName().toLowerCase();
			if (!"wifi".equals(name)) {
				name = ni.getExtraInfo().toLowerCase();
			}
		} catch (Exception e) {
			name = "";
		}
		return name;
	}

	public static String getCarrier(Context context) {
		try {
			String result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkOperatorName();
			return result == null ? "" : result;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceTag(Context context) {
		return getMacAddress(context);
	}

	public static String getDeviceExtra(Context context) {
		String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return result == null ? "" : result;
	}

	/**
	 * 屏幕尺寸（英寸）
	 */
	public static String getDeviceMark(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches, and Pythagoras gives the diagonal. For
		// example, 1080x1920 at 480 dpi gives 2.25 and 4.0, about 4.59, returned as the full
		// double text.
		float x = (float) dm.widthPixels / dm.densityDpi;
		float y = (float) dm.heightPixels / dm.densityDpi;
		return String.valueOf(Math.sqrt(x * x + y * y));
	}

	public static String getClientInfo(Context context) {
		return getSubscriberId(context);
	}

	/**
	 * 获得当前日期
	 */
	public static String getCurrentDate() {
		// A new formatter per call, in the default time zone; these day strings are compared with
		// equals by shouldCheckUpdate and ConfigLoader.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static SharedPreferences prefs(Context context, String file) {
		// MODE_PRIVATE keeps each file to this app. Missing keys read as "", false or 0 in the
		// getters below.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	public static void putString(Context context, String file, String key, String value) {
		// commit writes synchronously, so the calling thread waits until the value is saved; the
		// same holds for the other put and save methods.
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static void saveString(Context context, String file, String key, String value) {
		putString(context, file, key, value);
	}

	public static void savePreference(Context context, String file, String key, String value) {
		putString(context, file, key, value);
	}

	public static String getPreference(Context context, String file, String key) {
		return getString(context, file, key);
	}

	public static String getSharedValue(Context context, String file, String key) {
		return getString(context, file, key);
	}

	public static void saveBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		saveBoolean(context, file, key, value);
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void saveInt(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String file, String key) {
		return prefs(context, file).getInt(key, 0);
	}

	public static void putLong(Context context, String file, String key, long value) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String file, String key) {
		return prefs(context, file).getLong(key, 0);
	}

	public static int randomInt(int min, int max) {
		// The bounds are inclusive: min 1 and max 3 take the remainder 0 to 2 of a non-negative
		// draw and add 1, giving 1 to 3.
		return Math.abs(new Random().nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Whether the SD card has less than the given megabytes free.
	 */
	public static boolean isStorageLow(int size) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Free bytes are block size times available blocks, computed as long so the product
			// does not overflow int, then divided down to megabytes. For example, 25600 free
			// blocks of 4096 bytes give 100 MB, so size 200 returns true. An unmounted card
			// returns false.
			return size > (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / (1024 * 1024);
		}
		return false;
	}

	public static boolean isValidApk(Context context, String path) {
		// The package manager parses the archive; null means the file is not a readable package.
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	public static boolean checkApk(Context context, String path) {
		return isValidApk(context, path);
	}

	/**
	 * Writes the file /sdcard/system/name.
	 */
	public static void writeFile(String name, String content, boolean append) {
		// Without mounted external storage nothing is written, and any write error is swallowed.
		// The folder "system" is created under the storage root when missing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File d = new File(Environment.getExternalStorageDirectory(), "system");
				d.mkdirs();
				FileWriter fw = new FileWriter(new File(d, name), append);
				fw.write(content);
				fw.close();
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	/**
	 * GETs the url; with an SD card the bytes also go to the image cache file that
	 * AdBannerView.loadCachedImage reads.
	 */
	public static byte[] loadImageBytes(Context context, String urlString, boolean useCaches) {
		try {
			// With a proxy from ProxyResolver, the request goes to proxyInfo[0] and the original
			// host travels in the X-Online-Host header.
			String[] proxyInfo = ProxyResolver.resolveProxy(context, urlString);
			URLConnection ucon = new URL(proxyInfo != null ? proxyInfo[0] : urlString).openConnection();
			if (proxyInfo != null)
				ucon.setRequestProperty("X-Online-Host", proxyInfo[1]);
			ucon.setConnectTimeout(15000);
			ucon.setReadTimeout(15000);
			ucon.setUseCaches(useCaches);
			InputStream is = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numRead;
			// The loop also stops if read returns 0, not only at -1.
			while ((numRead = is.read(buf)) > 0) {
				baos.write(buf, 0, numRead);
			}
			is.close();
			byte[] data = baos.toByteArray();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The cache name is the last path segment up to its first dot, plus .solreTix:
				// .../img/banner.v2.png becomes banner.solreTix. A segment with no dot, or one
				// starting with a dot, is not cached.
				String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
				if (fileName.indexOf(".") > 0) {
					FileOutputStream fos = new FileOutputStream(
							getCacheFile(fileName.substring(0, fileName.indexOf(".")) + ".solreTix"));
					fos.write(data);
					fos.close();
				}
			}
			return data;
		} catch (Exception e) {
			// Any failure returns null, including a cache write that fails after a good download.
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] downloadBytes(Context context, String urlString, boolean useCaches) {
		return loadImageBytes(context, urlString, useCaches);
	}

	public static File getCacheFile(String name) {
		// The directory under external storage is created when it does not exist yet.
		File dir = new File(Environment.getExternalStorageDirectory(), "winAds/BANNER/PICTURE");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * The installed packages as 'a','b',...
	 */
	public static String getRefusedAds(Context context) {
		List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
		StringBuffer sb = new StringBuffer();
		for (PackageInfo pi : pkgList) {
			// Each name is quoted and followed by a comma, the last one included, giving 'a','b',.
			// An empty list gives the empty string.
			sb.append("'").append(pi.packageName).append("'").append(",");
		}
		return sb.toString();
	}

	public static String getPackageNames(Context context) {
		return getRefusedAds(context);
	}

	/**
	 * The app's own name: its own ads are not shown in it.
	 */
	public static String getFilterKeyword(Context context) {
		// loadLabel returns the manifest label, or the package name when no label is set.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Tells that there is no network and offers the network settings.
	 */
	public static void showNetworkSettings(final Context context) {
		// Needs a context that can host a dialog, such as an Activity. The settings screen is
		// started from that same context without FLAG_ACTIVITY_NEW_TASK.
		new AlertDialog.Builder(context).setTitle("网络提示").setMessage("未检测到网络，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
