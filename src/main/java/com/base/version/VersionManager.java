/*
 * One instance per process holds the application context, the notification icon and a main-thread
 * Handler. checkForUpdata does nothing until setAutoUpdata(true) and setService have been called;
 * it then runs ask on a new thread and offer on the activity's UI thread. download reuses
 * MarketDownloadThread, and its listener turns state and percent changes into one notification
 * that each update replaces, then starts the installer.
 */
package com.base.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.base.downloadforpoint.MarketDownUtil;
import com.base.downloadforpoint.MarketDownloadTask;
import com.base.downloadforpoint.MarketDownloadThread;
import com.base.log.BaseLog;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * The app's update check. Off the UI thread it asks the version server
 * GET <service>?package=<package>&versionCode=<installed code>&versionName=<installed name>,
 * which answers UTF-8 "key=value" lines: versionCode, versionName, url (of the APK) and info (what
 * is new). When that versionCode is higher than the installed one, a dialog offers the update; the
 * APK is then downloaded with a progress notification (the icon given to getInstance) and handed
 * to the installer.
 */
public class VersionManager {
	/**
	 * One fixed ID, so the progress, done and error notifications replace one another in a single
	 * slot.
	 */
	private static final int NOTIFICATION_ID = 0x7e57;
	private static VersionManager instance;
	/**
	 * Static and false by default, so no check runs until setAutoUpdata(true) is called.
	 */
	private static boolean autoUpdata;

	private final Context context;
	private final int notifyIconRes;
	/**
	 * Main looper: it is passed to MarketDownloadThread and is also used to post the installer
	 * start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String service;

	private VersionManager(Context context, int notifyIconRes) {
		this.context = context;
		this.notifyIconRes = notifyIconRes;
	}

	/** The third argument has no use in this app. */
	public static synchronized VersionManager getInstance(Context context, int notifyIconRes, boolean flag) {
		// Only the first call's context and icon are kept; later calls return the same instance
		// whatever they pass.
		if (instance == null) {
			instance = new VersionManager(context.getApplicationContext(), notifyIconRes);
		}
		return instance;
	}

	/** The version server's URL. */
	public void setService(String url) {
		service = url;
	}

	/** Whether checkForUpdata asks the server (the automatic check at start). */
	public static void setAutoUpdata(boolean auto) {
		autoUpdata = auto;
	}

	public void checkForUpdata(final Activity activity) {
		if (!autoUpdata || service == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					final Properties latest = ask(installed);
					// A missing versionCode counts as 0 and never triggers an offer; with 12 from
					// the server and 11 installed, the dialog is shown. A non-numeric value throws
					// and is only logged below.
					if (latest != null && Integer.parseInt(latest.getProperty("versionCode", "0").trim()) > installed.versionCode) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Skips the dialog if the activity began finishing while the
								// request ran.
								if (!activity.isFinishing()) {
									offer(activity, latest);
								}
							}
						});
					}
				} catch (Exception e) {
					BaseLog.print(e);
				}
			}
		}.start();
	}

	private Properties ask(PackageInfo installed) throws Exception {
		// For package com.x, code 11 and name 1.2 this asks
		// <service>?package=com.x&versionCode=11&versionName=1.2; a null versionName is sent as
		// "null".
		URL url = new URL(service + "?package=" + URLEncoder.encode(installed.packageName, "UTF-8") + "&versionCode="
				+ installed.versionCode + "&versionName=" + URLEncoder.encode(String.valueOf(installed.versionName), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			Properties answer = new Properties();
			InputStream in = connection.getInputStream();
			// Reading through a UTF-8 Reader lets the info text carry non-Latin characters, which
			// Properties.load(InputStream) would read as ISO-8859-1.
			answer.load(new InputStreamReader(in, "UTF-8"));
			in.close();
			return answer;
		} finally {
			connection.disconnect();
		}
	}

	private void offer(Activity activity, final Properties latest) {
		new AlertDialog.Builder(activity).setTitle("发现新版本")
				.setMessage("新版本 " + latest.getProperty("versionName", "") + "\n" + latest.getProperty("info", ""))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(latest.getProperty("url"));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(String url) {
		String path = MarketDownUtil.getInstance(context).getTempApkPath(context.getPackageName());
		if (MarketDownUtil.DOWNLOAD_CREATE_FOLDER_ERROR.equals(path)) {
			notify("没有SD卡，无法下载更新", -1, null);
			return;
		}
		final File apk = new File(path);
		// Deleted first because MarketDownloadThread resumes from any file already at the path,
		// which could be a stale APK.
		apk.delete();
		MarketDownloadTask task = new MarketDownloadTask();
		// The thread puts the task's package name in its Handler messages, so it must be set.
		task.setPackageName(context.getPackageName());
		task.setSaveFilePath(path);
		MarketDownloadThread thread = new MarketDownloadThread(context, task, handler);
		thread.setURL(url);
		thread.setDownloadListener(new MarketDownloadThread.MarketDownloadListener() {
			// Starts at -1 so that 0% is shown; after that, a notification goes out only when the
			// whole percent changes, not on every 8 KB buffer.
			private int shown = -1;

			public void onPercentChange(MarketDownloadTask aTask, int percent) {
				if (percent != shown) {
					shown = percent;
					VersionManager.this.notify("正在下载 " + percent + "%", percent, null);
				}
			}

			// Runs on the download thread; STATE_START is ignored, and after an error the next
			// download deletes the failed file.
			public void onStateChange(MarketDownloadTask aTask, int state) {
				if (state == MarketDownloadTask.STATE_DOWNLOAD_COMPELTE) {
					final Intent install = new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					VersionManager.this.notify("下载完成，点击安装", -1,
							PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
					// Posted to the main handler because this callback runs on the download
					// thread.
					handler.post(new Runnable() {
						public void run() {
							context.startActivity(install);
						}
					});
				} else if (state == MarketDownloadTask.STATE_ERROR) {
					VersionManager.this.notify("下载出错了", -1, null);
				}
			}
		});
		thread.start();
	}

	/** The update's notification; percent -1 shows no progress bar. */
	private void notify(String text, int percent, PendingIntent intent) {
		// Auto-cancel is set only for the clickable install notification; progress and error texts
		// stay until replaced.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(notifyIconRes)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text).setAutoCancel(intent != null);
		// While a percent is shown, the notification is ongoing and cannot be swiped away; a later
		// call without a percent builds a fresh notification without that flag.
		if (percent >= 0) {
			builder.setProgress(100, percent, false).setOngoing(true);
		}
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				builder.build());
	}
}
