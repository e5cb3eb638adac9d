/*
 * Reacts to an install-report broadcast, but only while DownloadTask.installedPath holds a
 * downloaded file. When the result code is 0, it opens the system package installer on that file
 * as a new task. In every matching case it then clears the path, so each download is handled once.
 */
package com.solretix.android.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 
 * <p>
 * <b>Description: 安装结果接收器</b><br>
 * </p>
 */

public class InstallResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((DownloadTask.installedPath != null)
				&& ("com.obtatec.aora.market.action.INSTALLREPORT"
						.equals(action))) {
			Bundle bundle = intent.getExtras();
			// getExtras may return null when the broadcast carries no extras; if so, this line
			// throws.
			int resultCode = bundle.getInt("resultcode");
			String resultMsg = bundle.getString("resultmsg");
			System.out.println("resultCode is " + resultCode + "  resultMsg is "
					+ resultMsg);
			if (0 == resultCode) {
				Intent install = new Intent("android.intent.action.VIEW");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Builds a file URI from the stored absolute path and the APK MIME type, so the
				// platform installer handles the view intent.
				install.setDataAndType(Uri.parse("file://"
						+ DownloadTask.installedPath),
						"application/vnd.android.package-archive");
				context.startActivity(install);
			}
			// The path is cleared even when the result is not 0, so a later broadcast does nothing
			// until another download sets it.
			DownloadTask.installedPath = null;
		}
	}

}
