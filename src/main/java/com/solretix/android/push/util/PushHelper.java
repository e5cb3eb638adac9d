package com.solretix.android.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.solretix.android.banner.ads.ProxyResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Preferences, device, network and file helpers of the push SDK.
 */
public class PushHelper {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getStringPref(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	public static void setStringPref(Context context, String file, String key, String value) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static int getIntPref(Context context, String file, String key) {
		return prefs(context, file).getInt(key, 0);
	}

	public static void setIntPref(Context context, String file, String key, int value) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void setBooleanPref(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	private static Object getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData.get(name);
		} catch (Exception e) {
			return null;
		}
	}

	/** Test mode unless the manifest's TESTMODE_PUSH meta-data says false. */
	public static boolean isTestMode(Context context) {
		return !Boolean.FALSE.equals(getMetaData(context, "TESTMODE_PUSH"));
	}

	public static String getPublisherId(Context context) {
		Object id = getMetaData(context, "PUBLISHER_ID_PUSH");
		return id == null ? "" : id.toString();
	}

	public static String getDeviceId(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isEmulator(Context context) {
		String subscriberId = null;
		try {
			subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
		}
		return "000000000000000".equals(getDeviceId(context)) || "sdk".equalsIgnoreCase(Build.MODEL)
				|| StringUtils.isEmpty(subscriberId);
	}

	public static String getInstalledPackageList(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		StringBuffer sb = new StringBuffer();
		for (PackageInfo pi : packages) {
			sb.append("'").append(pi.packageName).append("'").append(",");
		}
		return sb.toString();
	}

	/** "wifi", or the mobile access point name (cmwap, 3gnet...), or "" without a network. */
	public static String getNetworkType(Context context) {
		try {
			NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			String name = ni.getTypeName().toLowerCase();
			if (!"wifi".equals(name) && ni.getExtraInfo() != null) {
				name = ni.getExtraInfo().toLowerCase();
			}
			return name;
		} catch (Exception e) {
			return "";
		}
	}

	/** The network code matched against an ad's excluded networks; never empty. */
	public static String getApnCode(Context context) {
		String code = getNetworkType(context);
		return StringUtils.isEmpty(code) ? "none" : code;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Today, as the date of the once-a-day list request. */
	public static String getNetworkTime() {
		return formatTimestamp(System.currentTimeMillis());
	}

	public static String getTimeString() {
		return getNetworkTime();
	}

	public static String formatTimeShort(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	public static String formatTimestamp(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static void markUpdateCheck(Context context) {
		setStringPref(context, "push", "updatedate", getNetworkTime());
	}

	public static int randomInt(int min, int max) {
		return Math.abs(new Random().nextInt()) % (max - min + 1) + min;
	}

	public static byte[] downloadFile(Context context, String url, boolean useCache) {
		try {
			String[] proxy = ProxyResolver.resolveProxy(context, url);
			URLConnection connection = new URL(proxy != null ? proxy[0] : url).openConnection();
			if (proxy != null) {
				connection.setRequestProperty("X-Online-Host", proxy[1]);
			}
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Win32)");
			connection.setUseCaches(useCache);
			return readAll(connection.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	/** True when the storage card has at least the given megabytes free; its caller warns otherwise. */
	public static boolean hasEnoughStorage(int mb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) fs.getBlockSize() * fs.getAvailableBlocks() / (1024 * 1024) >= mb;
	}

	public static boolean isArchiveValid(Context context, String path) {
		try {
			return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static void writeSystemFile(String name, String content, boolean append) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "system");
				dir.mkdirs();
				FileWriter writer = new FileWriter(new File(dir, name), append);
				writer.write(content);
				writer.close();
			} catch (Exception e) {
				// the marker file is optional
			}
		}
	}
}
