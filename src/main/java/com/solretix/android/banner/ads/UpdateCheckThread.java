package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

final class UpdateCheckThread extends Thread {
	final Context context;

	UpdateCheckThread(Context context) {
		this.context = context;
	}

	public void run() {
		PackageInfo pi;
		try {
			pi = this.context.getPackageManager().getPackageInfo(
					this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		String encryptedapp = AdRequestBuilder.buildEncryptedInfo(this.context,
				pi);
		byte[] bytes = SolretixUtil.fetchBytes(this.context,
				"http://api.example/adreq/a/r/updateApp.action", encryptedapp);
		String appData = null;
		if (bytes != null) {
			appData = DesCipher.decrypt(bytes, AdRequestBuilder.secondaryKey);
		}

		if ((appData != null) && (appData.indexOf("error") == -1)
				&& (appData.indexOf("300000") == -1)) {
			Message msg = Message.obtain();
			String[] pairs = AdParser.parsePair(appData);
			Bundle b = new Bundle();
			if ((pairs != null) && (pairs.length > 1)) {
				b.putString("versionName", pairs[0]);
				b.putString("appUrl", pairs[1]);
				b.putString("oldVersion", pi.versionName);
				msg.setData(b);
				msg.obj = this.context;
				SolretixUtil.handler.sendMessage(msg);
			}
		}
	}
}
