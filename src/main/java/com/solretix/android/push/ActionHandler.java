/*
 * Turns an ad page's button action into something started on the phone: browser, market and app
 * actions become intents sent through start, downloads go to ApkDownloadTask and videos go to
 * FloatWindow.
 */
package com.solretix.android.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The actions of a push ad's page.
 */
class ActionHandler {

	/**
	 * A context that is not an Activity has no task to start into, so NEW_TASK is added; when no
	 * app can take the intent, the failure is only logged.
	 */
	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logInfo("AdPush", "nothing handles " + intent);
		}
	}

	static void openBrowser(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Starts the app of package target: its activity key, or its launcher activity. */
	static void launchApp(Context context, String key, String target) {
		// An empty key asks the package manager for the launcher intent, which is null when target
		// is not installed or has no launcher, and then nothing starts.
		Intent intent = key.length() > 0 ? new Intent().setClassName(target, key)
				: context.getPackageManager().getLaunchIntentForPackage(target);
		if (intent != null) {
			start(context, intent);
		}
	}

	/** Downloads and installs an app; from an ad's page the download is tied to its ad. */
	static void downloadApk(Context context, String url) {
		ApkDownloadTask task = new ApkDownloadTask(context, url);
		if (context instanceof PushContentActivity) {
			task.setOnDownLoadListener((PushContentActivity) context, ((PushContentActivity) context).adContent);
		}
		task.execute(new String[] { url });
	}

	static void openMarket(Context context, String packageName) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	/** Plays a video in a window over the screen. */
	static void openDialog(Context context, String url) {
		FloatWindow.show(context, url);
	}
}
