/*
 * Downloads an APK in the background into an "adSdks" folder on external storage, shows progress
 * in a status-bar notification, then hands the file to the system installer. The constructor
 * derives the file name from the URL and reserves a notification ID in the static pendingTasks
 * map. doInBackground streams the file and returns {status, notificationId}. onProgressUpdate and
 * onPostExecute update or cancel that notification on the UI thread. showNotification must run
 * before any progress update because updateNotificationProgress reuses the notification it stored.
 */
package com.solretix.android.banner.ads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.banner.utill.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

class ApkDownloadTask extends
AsyncTask {

	private File apkFile;
	private long contentLength;
	private Context context;
	/**
	 * One value used for both the connect and the read timeout, 30 seconds.
	 */
	private static int timeoutMillis = 30000;
	private String downloadKey;


	private String fileName;
	private String appName;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent;

	private OnDownLoadListener listener;

	private AdData extra = null;

	/**
	 * Shared across tasks: seeded randomly when the class loads, then incremented for each new
	 * download key.
	 */
	private static int notificationId = Utilities.randomInt(1000, 2000);
	/**
	 * Maps a download key to its notification ID; onPostExecute removes the entry when the task
	 * ends.
	 */
	static HashMap pendingTasks = new HashMap();

	public ApkDownloadTask(Context context, String url) {
		super();
		this.context = context;
		if (Utilities.isStorageLow(5)) {
			Toast.makeText(this.context, "您的储存卡容量已不足" + 5 + "M", Toast.LENGTH_LONG)
			.show();
		}

		// The name is the last path segment before any query, plus ".apk". For example,
		// ".../x/game?id=3" and ".../x/game" both give "game.apk", so downloads with the same
		// segment share one file.
		int index = url.indexOf('?');
		if (index > 0) {
			fileName = url.substring(url.lastIndexOf("/") + 1,
					index) + ".apk";
		}else{
			fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length()) + ".apk";
		}
		appName=fileName;

		this.apkFile = getApkFile(fileName);

		// A repeated key reuses its stored notification ID; otherwise the next counter value is
		// taken and recorded.
		if (!pendingTasks.containsKey(this.downloadKey)) {
			notificationId++;
			pendingTasks.put(this.downloadKey, Integer
					.valueOf(notificationId));
		} else {
			notificationId = ((Integer) pendingTasks
					.get(this.downloadKey)).intValue();
		}
	}



	private File getApkFile(String apkName) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The mkdirs result is not checked, so a failure only surfaces when the output stream
		// opens.
		File path = new File(filePath+"/adSdks");

		if (!path.exists()) {
			path.mkdirs();
		}

		File file = new File(path, apkName);
		return file;
	}

	/**
	 * Reads the package name from an archive without installing it, and returns "" when the file
	 * cannot be parsed.
	 */
	public static String getPackageNameFromApk(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return info.applicationInfo.packageName;
		}
		return "";
	}




	/**
	 * Returns int[]{0 or -1, notificationId}. Any exception, such as a timeout or a write failure,
	 * sets -1.
	 */
	protected Object downloadApk(String... param) {
		showNotification(android.R.drawable.stat_sys_download,"正在下载应用", "",
				notificationId);
		int[] result = { 0, notificationId };
		try {
			String urlStr = param[0];
			HttpURLConnection conn;
			String[] proxyInfo = ProxyResolver.resolveProxy(this.context, urlStr);

			if (proxyInfo != null) {

				URL url = new URL(proxyInfo[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("X-Online-Host", proxyInfo[1]);

			} else {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			long length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			this.contentLength = length;
			if (is != null) {
				// Any earlier file with the same name is deleted before writing starts.
				if (this.apkFile.exists()) {
					this.apkFile.delete();
				}

				FileOutputStream fos = new FileOutputStream(this.apkFile);
				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				int position = 0;
				while ((ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
					count += ch;
					position++;
					// Progress is published once every 41 reads, and only when the server reported
					// a length, since the percentage divides by it. For example, 51200 of 102400
					// bytes gives 50.
					if ((position > 40) && (length > 0L)) {
						publishProgress(new Integer[] {
								Integer.valueOf((int) (count / (float) length * 100.0F)),
								Integer.valueOf(result[1]) });
						position = 0;
					}
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result[0] = -1;
		}
		return result;
	}

	public void installApk() {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + this.apkFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception localException) {
		}
	}

	/**
	 * Replaces the stored notification and pending intent; downloadApk passes "" as the intent
	 * action.
	 */
	public void showNotification(int statusBarIcon, String tickerText, String actionName,
			int notificationId) {
		this.notificationManager = ((NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		this.notification = new Notification(statusBarIcon, tickerText,
				System.currentTimeMillis());
		Intent intent = new Intent();
		intent.setAction(actionName);
		this.pendingIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.setLatestEventInfo(this.context,
				this.appName, tickerText,
				this.pendingIntent);
		this.notificationManager.notify(notificationId,
				this.notification);
	}

	/**
	 * values[0] is the percentage and values[1] the notification ID, as published by downloadApk.
	 */
	protected void updateNotificationProgress(Integer...values) {
		int progress = values[0].intValue();
		this.notification.setLatestEventInfo(this.context,
				this.appName, "已经下载  " + progress + "%",
				this.pendingIntent);
		this.notificationManager
		.notify(values[1].intValue(), this.notification);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadApk((String) params[0]);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		((Activity) this.context).setTitle("");
		int[] resultArray = (int[]) (int[]) result;
		if (resultArray[0] != -1) {
			if(listener!=null){
				String packageName=getPackageNameFromApk(this.context,this.apkFile.getAbsolutePath());
				listener.onDownloadSucceeded(packageName,extra);
			}
			this.notificationManager.cancel(resultArray[1]);

			if (!Utilities.checkApk(context,this.apkFile.getAbsolutePath())) {
				Toast.makeText(this.context,"[" + this.appName+ "]下载失败", Toast.LENGTH_LONG)
				.show();
			}else{
				installApk();
			}
		} else {
			if(listener!=null){
				listener.onDownloadFailed();
			}
			this.notificationManager.cancel(resultArray[1]);
			Toast.makeText(this.context,"[" + appName + "]下载失败", Toast.LENGTH_LONG)
			.show();
			if ((this.apkFile != null) && (this.apkFile.exists())) {
				this.apkFile.delete();
			}
		}
		pendingTasks.remove(this.downloadKey);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Object[] values) {
		updateNotificationProgress((Integer[])values);
	}
}
