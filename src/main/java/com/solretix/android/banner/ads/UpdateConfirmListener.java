/*
 * Handles the confirm button of the update dialog. With a network and mounted external storage, it
 * wraps the download url and app name in an AdData under a fixed id and starts an AppDownloadTask
 * with an EmptyDownloadListener. Otherwise it shows a toast naming what is missing.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.banner.utill.Utilities;

/**
 * The update dialog's button: downloads and installs the new version.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateDialogHandler owner;
	final Context context;
	final String appUrl;
	final String appName;

	UpdateConfirmListener(UpdateDialogHandler owner, Context context, String appUrl, String appName) {
		this.owner = owner;
		this.context = context;
		this.appUrl = appUrl;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The network is checked before storage, so with neither available only the network toast
		// shows.
		if (!Utilities.isNetworkAvailable(context)) {
			Toast.makeText(context, "未检测到网络，请连接后重试", Toast.LENGTH_LONG).show();
		} else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
		} else {
			AdData ad = new AdData();
			ad.setClickContent(appUrl);
			ad.setName(appName);
			// The fixed id is what the download task receives in place of an ad's id.
			ad.setAdId("WinadupdateAppid");
			AppDownloadTask task = new AppDownloadTask(context, ad);
			task.setOnDownLoadListener(new EmptyDownloadListener(this));
			task.execute(appUrl);
			// This toast appears as soon as the task is queued, before any bytes arrive.
			Toast.makeText(context, "开始下载新版本", Toast.LENGTH_LONG).show();
		}
	}
}
