/*
 * AsyncTask that downloads an ad's click URL into the winAds folder on external storage, shows
 * progress in a status-bar notification, reports to an optional listener and starts installation
 * for .apk files. The constructor works out the target file, gives each ad id one notification id
 * through the static downloadingTasks map, and looks up notification resources by name.
 * doInBackground runs download on the first parameter as the URL. onProgressUpdate refreshes the
 * notification, and onPostExecute handles success or failure and then frees the ad's map entry.
 * Set any listener before calling execute.
 */
package com.solretix.android.alert.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.alert.utill.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ApkDownloadTask extends AsyncTask {

	/**
	 * These resource ids are looked up by name in the host package, and getIdentifier gives 0 for
	 * a name that is absent.
	 */
	private int layoutResId;
	private int iconResId;
	private int titleResId;
	private int progressBarResId;
	private int progressTextResId;
	private String appName;
	private Context context;
	private File targetFile;
	/**
	 * This is the last notification id handed out. It starts at a random value from
	 * randomInRange(50000, 51000) in the static block and grows by one for each new ad id.
	 */
	private static int notifyId;
	/** 本任务的通知编号：同一广告的任务共用一个 */
	private int taskNotifyId;
	/**
	 * Connect and read timeout in milliseconds, set to 30000 in the static block.
	 */
	private static int timeoutMillis;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent;
	private long contentLength;
	private String taskKey;
	/**
	 * Maps each ad id to the Integer notification id of its running download. The constructor adds
	 * the entry and onPostExecute removes it, so isDownloading is true between those two points.
	 * The map is shared by every task.
	 */
	static HashMap downloadingTasks;
	private AdInfo adInfo;
	private OnDownLoadListener listener;
	/**
	 * installApk sets this only on its broadcast branch, and it stays null until then.
	 */
	public static String apkPath;
	private String fileExtension;
	private String fileName;

	public ApkDownloadTask(Context context, AdInfo adInfo) {
		super();

		this.adInfo = adInfo;
		this.taskKey = adInfo.getAdId();
		this.context = context;

		// 检查存储卡空间
		int needSpace = 5;
		// The space check only shows a toast. Construction and the download go ahead anyway.
		if (!DeviceUtil.hasEnoughSpace(needSpace)) {
			Toast.makeText(this.context, "您的储存卡容量已不足" + needSpace + "M",
					Toast.LENGTH_LONG).show();
		}

		// the file's name and extension come from the url's path, without its query
		String apkUrl = adInfo.getClickUrl().split("\\?")[0];
		// The text after the last '/' becomes the file name, and the text after the last '.'
		// becomes the extension. For example, ".../dl/game.apk?x=1" gives game.apk and apk. A URL
		// with no '.' makes the whole path the extension.
		fileName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1, apkUrl
				.length());
		fileExtension = apkUrl.substring(apkUrl.lastIndexOf('.') + 1, apkUrl
				.length());
		// Ads whose URLs end in the same file name share one target file.
		this.targetFile = getDownloadFile(fileName);
		this.appName = adInfo.getAppName();

		// A second task for an ad id still in the map reuses that id's notification number, so
		// both tasks update the same notification.
		if (!downloadingTasks.containsKey(this.taskKey)) {
			notifyId++;
			downloadingTasks.put(this.taskKey, new Integer(notifyId));
			taskNotifyId = notifyId;
		} else {
			taskNotifyId = ((Integer) downloadingTasks.get(this.taskKey))
					.intValue();
		}

		Resources resources = context.getResources();
		String pckName = context.getPackageName();

		// The names are resolved at runtime in the host app's package, so the host must ship these
		// resources.
		this.layoutResId = resources.getIdentifier(
				"solretix_sliding_download_notification", "layout", pckName);
		this.iconResId = resources.getIdentifier("solretix_appIcon", "id", pckName);
		this.progressBarResId = resources.getIdentifier("solretix_progress_bar",
				"id", pckName);
		this.titleResId = resources.getIdentifier("solretix_title", "id", pckName);
		this.progressTextResId = resources.getIdentifier(
				"solretix_progress_text", "id", pckName);
	}

	/**
	 * Reads the package name from the archive on disk, and returns an empty string when the
	 * archive cannot be parsed.
	 */
	public static String getApkPackageName(Context context,
			String archiveFilePath) {
		String packageName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName;
		}
		return packageName;
	}

	public static boolean isDownloading(String downloadKey) {
		return downloadingTasks.containsKey(downloadKey);
	}

	/**
	 * Creates the winAds directory when it is missing, but not the file itself.
	 */
	public static File getDownloadFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/winAds");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return new File(dir, fileName);
	}

	/**
	 * Returns int[]{status, notificationId}. Status is 0 on success and -1 after any exception,
	 * and onPostExecute reads both values.
	 */
	protected Object download(String... params) {
		showNotification(android.R.drawable.stat_sys_download, "正在下载应用", "",
				taskNotifyId);

		int[] result = { 0, taskNotifyId };

		try {
			String urlStr = params[0];
			// proxy url and original host, or null when no proxy is needed
			String[] newUrl = ProxyHelper.getProxyInfo(context, urlStr);

			HttpURLConnection connection;
			// With a proxy, the task connects to the proxy URL and names the real host in
			// X-Online-Host.
			if (newUrl != null) {
				URL url = new URL(newUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("X-Online-Host", newUrl[1]);
			} else {
				URL url = new URL(urlStr);
				connection = (HttpURLConnection) url.openConnection();
			}

			connection.setRequestMethod("GET");

			connection.setRequestProperty("Content-Type",
					"text/html; charset=UTF-8");
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);

			// getContentLength gives -1 when the server sends no length, and in that case progress
			// is never published.
			long contentLength = connection.getContentLength();
			InputStream inputStream = connection.getInputStream();
			this.contentLength = contentLength;

			if (inputStream != null) {
				// An old file with the same name is deleted, so the download starts from an empty
				// file.
				if (targetFile.exists()) {
					targetFile.delete();
				}

				FileOutputStream fileOutputStream = new FileOutputStream(
						targetFile);

				byte[] buffer = new byte[1024];
				int len = 0;
				int totalLen = 0;
				int count = 0;

				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
					totalLen += len;
					count++;

					// Progress is published once every 41 reads, which is at most about 41 KB with
					// this buffer. For example, 410000 of 1000000 bytes gives 41 percent, packed
					// with the notification id.
					if ((count > 40) && (contentLength > 0L)) {
						float percent = totalLen / (float) contentLength * 100.0F;
						publishProgress(new Integer[] { (int) percent,
								result[1] });
						count = 0;
					}

				}

				fileOutputStream.close();
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any connect, read or write failure marks the download as failed.
			result[0] = -1;
		}

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// On success, the listener receives the archive's package name only for .apk files, and an
		// empty string otherwise.
		int[] ret = (int[]) result;
		boolean success = ret[0] != -1;

		if (success) {
			if (listener != null) {
				String packageName = "";
				if ("apk".equalsIgnoreCase(fileExtension)) {
					packageName = getApkPackageName(context, targetFile
							.getAbsolutePath());
				}
				listener.onDownloadFinished(packageName, this.adInfo);
			}

			// notificationManager is set by showNotification at the start of download, so it is
			// present here once doInBackground has run.
			notificationManager.cancel(ret[1]);

			if ("apk".equalsIgnoreCase(fileExtension)) {
				// Installation starts only when DeviceUtil.isValidApk accepts the file. Otherwise
				// the failure toast is shown, even though the listener was already told the
				// download finished.
				if (DeviceUtil.isValidApk(context, targetFile.getAbsolutePath())) {
					installApk(context, targetFile);
				}else{
					Toast.makeText(context, "[" + this.appName + "]下载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (listener != null) {
				listener.onDownloadFailed(adInfo);
			}

			notificationManager.cancel(ret[1]);
			Toast.makeText(context, "[" + this.appName + "]下载失败",
					Toast.LENGTH_LONG).show();

			// A failed download deletes the partial file.
			if ((targetFile != null) && (targetFile.exists())) {
				targetFile.delete();
			}
		}
		
		// Removing the key on both paths lets the same ad be downloaded again, and it then gets a
		// new notification id.
		downloadingTasks.remove(this.taskKey);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateNotification((Integer[]) values);
	}

	/**
	 * Replaces this task's notification and manager. The pending intent opens an activity for an
	 * intent whose action is actionName, which download passes as an empty string.
	 */
	public void showNotification(int icon, String message, String actionName,
			int notifyId) {
		this.notificationManager = ((NotificationManager) this.context
				.getSystemService("notification"));
		this.notification = new Notification(icon, message, System
				.currentTimeMillis());

		Intent intent = new Intent();
		intent.setAction(actionName);

		this.pendingIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.setLatestEventInfo(this.context, this.appName,
				message, this.pendingIntent);
		this.notificationManager.notify(notifyId, this.notification);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return download((String[]) params);
	}

	/**
	 * If the package named below is installed with versionCode 3560 or higher, the file path is
	 * broadcast to it and kept in apkPath. If that package is missing, versionCode becomes 0 and
	 * the system installer is opened on a file URI.
	 */
	public void installApk(Context ctx, File apkFile) {
		int versionCode;
		try {
			PackageInfo packageInfo = ctx.getPackageManager()
					.getPackageInfo("com.obtatec.aora.market", 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			e.printStackTrace();
		}

		if (versionCode >= 3560) {
			Intent installstateIntent = new Intent(
					"com.obtatec.aora.market.action.INSTALLAPK");
			installstateIntent.putExtra("apkpath", this.targetFile
					.getAbsolutePath());
			ctx.sendBroadcast(installstateIntent);
			apkPath = this.targetFile.getAbsolutePath();
		} else {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + apkFile.getAbsolutePath()),
					"application/vnd.android.package-archive");

			ctx.startActivity(intent);
		}
	}

	public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
		this.listener = onDownLoadListener;
	}

	/**
	 * params[0] is the percent and params[1] the notification id, packed in that order by
	 * download. This method reuses the notification built by showNotification.
	 */
	protected void updateNotification(Integer[] params) {
		this.notification.setLatestEventInfo(this.context, this.appName,
				"已经下载  " + params[0] + "%", this.pendingIntent);
		this.notificationManager
				.notify(params[1].intValue(), this.notification);
	}

	static {
		notifyId = DeviceUtil.randomInRange(50000, 51000);
		timeoutMillis = 30000;
		downloadingTasks = new HashMap();
		apkPath = null;
	}
}
