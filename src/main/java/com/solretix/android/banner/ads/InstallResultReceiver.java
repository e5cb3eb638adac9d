/*
 * Handles the install-report broadcast for the APK path stored in AppDownloadTask.lastInstallPath.
 * Result code 0 opens that file with the system package viewer. The path is cleared afterwards
 * either way, so each saved path is acted on at most once.
 */
package com.solretix.android.banner.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class InstallResultReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)

	{
		String str = intent.getAction();
		if (AppDownloadTask.lastInstallPath != null && "com.obtatec.aora.market.action.INSTALLREPORT".equals(str))
		{
			Intent i;
			Bundle bundle = intent.getExtras();

			int mResultcode = bundle.getInt("resultcode");
			String mResultmsg = bundle.getString("resultmsg");
			System.out.println("resultCode is " + mResultcode + "  resultMsg is " + mResultmsg);
			if (mResultcode == 0)
			{
				i = new Intent("android.intent.action.VIEW");
				// NEW_TASK is needed because a receiver's context has no activity task to start
				// into.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + AppDownloadTask.lastInstallPath),
						"application/vnd.android.package-archive");
				context.startActivity(i);
			}
			AppDownloadTask.lastInstallPath = null;

		}
	}

}
