package com.solretix.android.push;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.solretix.android.push.util.PushHelper;

/**
 * The update dialog's "更新" button: downloads and installs the new version.
 */
class DownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateDialogHandler owner;
	final Context context;
	final String appUrl;
	final String appName;

	DownloadClickListener(UpdateDialogHandler owner, Context context, String appUrl, String appName) {
		this.owner = owner;
		this.context = context;
		this.appUrl = appUrl;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!PushHelper.isNetworkConnected(context)) {
			Toast.makeText(context, "没有可用的网络，请连接后重试", Toast.LENGTH_LONG).show();
		} else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
		} else {
			new ApkDownloadTask(context, appUrl).execute(new String[] { appUrl });
			Toast.makeText(context, "开始下载" + appName + "新版本", Toast.LENGTH_LONG).show();
		}
	}
}
