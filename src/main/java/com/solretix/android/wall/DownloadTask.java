/*
 * Downloads one ad's file over HTTP into external storage on a background thread, shows progress
 * in a notification, and hands a finished .apk to an installer. The constructor derives the file
 * name and extension. It also picks a notification id shared by every task for the same ad id,
 * through the static runningTasks map. doInBackground streams the file and returns a two-int
 * result, and onProgressUpdate refreshes the notification. onPostExecute then tells the listener,
 * clears the notification, installs or reports failure, and removes the ad id from runningTasks.
 */
package com.solretix.android.wall;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.ProxyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadTask extends AsyncTask {
	private String fileName;
	private String appName;
	private Context context;
	private String adId;
	private File targetFile;
	private String extension;
	/**
	 * Set only when installApk hands the file to the market app by broadcast.
	 */
	protected static String installedPath = null;
	private long totalLength;

	private OnDownLoadListener listener;
	private AdItem adItem;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Used both as the connect timeout and as the timeout for each read.
	 */
	private static int timeoutMillis = 30000;
	/**
	 * This static counter is shared by all tasks. Each first task for a new ad id adds one to it
	 * and then uses the result.
	 */
	private static int notificationId = DeviceInfo.randomInt(30000, 31000);
	/**
	 * Maps an ad id to an Integer notification id. The constructor adds the entry and
	 * onPostExecute removes it, and isRunning checks it.
	 */
	static HashMap runningTasks = new HashMap();
	/** 本任务的通知ID：同一广告的任务共用一个 */
	private int taskNotificationId;
	private int layoutId;
	private int iconViewId;
	private int progressBarId;
	private int titleViewId, progressTextId;

	public DownloadTask(Context paramContext, AdItem paramAdItem) {
		this.adItem = paramAdItem;
		this.adId = paramAdItem.getId();

		this.context = paramContext;
		// This check only shows a warning toast; the download still goes ahead.
		if (DeviceInfo.isSpaceShort(5)) {
			String str1 = "您的储存卡容量已不足" + 5 + "M";
			Toast.makeText(this.context, str1, Toast.LENGTH_LONG).show();
		}
		// 文件名与扩展名取自地址的路径，不含查询串
		String str2 = paramAdItem.getDownloadUrl().split("\\?")[0];
		this.fileName = str2.substring(1 + str2.lastIndexOf('/'),
				str2.length());
		this.extension = str2.substring(1 + str2.lastIndexOf('.'),
				str2.length());
		this.targetFile = getDownloadFile(this.fileName);
		this.appName = paramAdItem.getName();
		// The first task for an ad id takes the next notification id. Any later task for the same
		// id reuses it, so both update the same notification.
		if (!runningTasks.containsKey(this.adId)) {
			notificationId = 1 + notificationId;
			runningTasks.put(this.adId, new Integer(notificationId));
			taskNotificationId = notificationId;
		} else {
			taskNotificationId = ((Integer) runningTasks.get(this.adId)).intValue();
		}
		Resources localResources = this.context.getResources();
		String str3 = this.context.getPackageName();
		this.layoutId = localResources.getIdentifier(
				"solretix_sliding_download_notification", "layout", str3);
		this.iconViewId = localResources.getIdentifier("solretix_appIcon",
				"id", str3);
		this.progressBarId = localResources.getIdentifier("solretix_progress_bar",
				"id", str3);
		this.titleViewId = localResources.getIdentifier("solretix_title",
				"id", str3);
		this.progressTextId = localResources.getIdentifier(
				"solretix_progress_text", "id", str3);
	}

	public static String getApkPackageName(Context paramContext,
			String paramString) {
		String str = "";
		PackageInfo localPackageInfo = paramContext.getPackageManager()
				.getPackageArchiveInfo(paramString, PackageManager.GET_ACTIVITIES);
		if (localPackageInfo != null)
			str = localPackageInfo.applicationInfo.packageName;
		return str;
	}

	public static boolean isRunning(String paramString) {
		return runningTasks.containsKey(paramString);
	}

	/**
	 * The folder winAds/ADWALL/DOWNLOAD is created on external storage if it is missing. An older
	 * file with the same name is deleted just before writing.
	 */
	private File getDownloadFile(String paramString) {
		String str = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/winAds/ADWALL/DOWNLOAD";
		File localFile1 = new File(str);
		if (!localFile1.exists()) {
			localFile1.mkdirs();
		}
		return new File(localFile1, paramString);
	}

	/**
	 * In the result, index 0 stays 0 on success and becomes -1 after any exception. Index 1
	 * carries the notification id, which onPostExecute uses to cancel the notification.
	 */
	protected Object downloadFile(String[] paramArrayOfString) {
		showNotification(android.R.drawable.stat_sys_download, "正在下载应用", "", taskNotificationId);
		int[] arrayOfInt = new int[2];
		arrayOfInt[1] = taskNotificationId;
		try {
			String str1 = paramArrayOfString[0];
			String[] arrayOfString = ProxyHelper.getProxyInfo(this.context,
					str1);
			HttpURLConnection localHttpURLConnection = null;
			// With proxy info, the request goes to arrayOfString[0] and arrayOfString[1] is sent
			// as X-Online-Host. Without it, the given URL is opened directly.
			if (!(arrayOfString != null)) {
				URL localURL2 = new URL(str1);
				localHttpURLConnection = (HttpURLConnection) localURL2
						.openConnection();
			} else {
				URL localURL1 = new URL(arrayOfString[0]);
				localHttpURLConnection = (HttpURLConnection) localURL1
						.openConnection();
				localHttpURLConnection.setRequestProperty("X-Online-Host",
						arrayOfString[1]);
			}
			localHttpURLConnection.setRequestMethod("GET");
			localHttpURLConnection.setRequestProperty("Content-Type",
					"text/html; charset=UTF-8");
			localHttpURLConnection.setConnectTimeout(timeoutMillis);
			localHttpURLConnection.setReadTimeout(timeoutMillis);
			// getContentLength returns -1 when the server sends no length. In that case no
			// progress is published, and onPostExecute installs without a size check.
			long l = localHttpURLConnection.getContentLength();
			InputStream localInputStream = localHttpURLConnection
					.getInputStream();
			this.totalLength = l;
			if (localInputStream != null) {
				if (this.targetFile.exists()) {
					this.targetFile.delete();
				}
				FileOutputStream localFileOutputStream = new FileOutputStream(
						this.targetFile);
				byte[] arrayOfByte = new byte[1024];
				int i = 0;
				int j = 0;
				int k = -1;
				// Progress is published on every 41st read, and only when the length is known, to
				// limit notification updates. For example, 250000 of 1000000 bytes gives
				// (float)250000/1000000*100 = 25%.
				while ((k = localInputStream.read(arrayOfByte)) != -1) {
					localFileOutputStream.write(arrayOfByte, 0, k);
					j += k;
					i += 1;
					if ((i > 40) && (l > 0L)) {
						int m = (int) ((float) j / l * 100.0F);
						publishProgress(new Integer[] {
								Integer.valueOf(m),
								Integer.valueOf(arrayOfInt[1]) });
						i = 0;
					}
				}
				localFileOutputStream.close();
				localInputStream.close();
				return arrayOfInt;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			arrayOfInt[0] = -1;
		}
		return arrayOfInt;
	}

	/**
	 * Each call builds a new Notification and stores it, with the manager, in fields that
	 * updateProgress reuses. This must therefore run before any progress update. The progress bar
	 * and text start at 0.
	 */
	public void showNotification(int paramInt1, String paramString1,
			String paramString2, int paramInt2) {
		this.notificationManager = ((NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		this.notification = new Notification(paramInt1, paramString1,
				System.currentTimeMillis());
		Intent localIntent = new Intent();
		localIntent.setAction(paramString2);
		PendingIntent localPendingIntent = PendingIntent.getActivity(
				this.context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews localRemoteViews = new RemoteViews(
				this.context.getPackageName(), this.layoutId);
		localRemoteViews.setImageViewResource(
				this.iconViewId, paramInt1);
		localRemoteViews.setProgressBar(
				this.progressBarId, 100, 0, false);
		localRemoteViews.setTextViewText(
				this.titleViewId, "正在下载 " + this.appName);
		localRemoteViews
				.setTextViewText(
						this.progressTextId, "0%");
		this.notification.icon = paramInt1;
		this.notification.defaults = 8;
		this.notification.contentView = localRemoteViews;
		this.notification.contentIntent = localPendingIntent;
		this.notificationManager.notify(paramInt2, this.notification);
	}

	public void installApk(Context paramContext, File paramFile) {
		int i = 0;
		try {
			i = paramContext.getPackageManager().getPackageInfo(
					"com.obtatec.aora.market", 0).versionCode;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();
		}
		if (i >= 3560) {
			Intent localIntent1 = new Intent("com.obtatec.aora.market.action.INSTALLAPK");
			localIntent1.putExtra("apkpath", this.targetFile.getAbsolutePath());
			paramContext.sendBroadcast(localIntent1);
			installedPath = this.targetFile.getAbsolutePath();
		} else {
			Intent localIntent2 = new Intent("android.intent.action.VIEW");
			localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent2.setDataAndType(Uri.parse("file://"
					+ paramFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			paramContext.startActivity(localIntent2);
		}
	}

	public void setOnDownLoadListener(OnDownLoadListener paramOnDownLoadListener) {
		this.listener = paramOnDownLoadListener;
	}

	/**
	 * values[0] is the percentage and values[1] the notification id, in the order downloadFile
	 * publishes them.
	 */
	protected void updateProgress(Integer[] paramArrayOfInteger) {
		this.notification.contentView.setTextViewText(
				this.progressTextId,
				paramArrayOfInteger[0] + "%");
		this.notification.contentView.setProgressBar(
				this.progressBarId, 100,
				paramArrayOfInteger[0].intValue(), false);
		this.notificationManager.notify(paramArrayOfInteger[1].intValue(),
				this.notification);
	}

	protected Object doInBackground(Object[] params) {
		return downloadFile((String[]) params);
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		// Clearing the title is attempted, and any exception, such as a context that is not an
		// Activity, is ignored.
		try {
			((Activity)context).setTitle("");
		} catch (Exception e) {
		}
		int[] arrayOfInt = (int[]) object;
		if (arrayOfInt[0] != -1) {
			if (this.listener != null) {
				// The listener gets the APK's package name, or "" for a non-apk file or when
				// getPackageArchiveInfo returns null, together with the item.
				String paramObject = "";
				if ("apk".equalsIgnoreCase(this.extension)) {
					paramObject = getApkPackageName(this.context,
							this.targetFile.getAbsolutePath());
				}
				this.listener.onDownloadFinished(paramObject, this.adItem);
			}
			this.notificationManager.cancel(arrayOfInt[1]);
			if ("apk".equalsIgnoreCase(this.extension)) {
				// An .apk is installed only if the server sent no length or the file size matches
				// it. A truncated file gets a failure toast instead.
				if (this.totalLength < 0 || this.targetFile.length() == this.totalLength)
					installApk(this.context, this.targetFile);
				else {
					Toast.makeText(this.context, "[" + this.appName + "]下载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (this.listener != null) {
				this.listener.onDownloadCancelled();
			}
			this.notificationManager.cancel(arrayOfInt[1]);
			Toast.makeText(this.context, "[" + this.appName + "]下载失败", Toast.LENGTH_LONG).show();
			// After a failure the partial file is deleted, so the next task starts from nothing.
			if ((this.targetFile != null) && (this.targetFile.exists())) {
				this.targetFile.delete();
			}
		}
		// This runs on both the success and failure paths.
		runningTasks.remove(this.adId);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}
}
