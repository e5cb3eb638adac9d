package com.solretix.android.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import com.solretix.android.push.util.StringUtils;

import org.json.JSONObject;

/**
 * Asks the server for a newer version of the app; a newer one {"a":version,"b":apk url} goes to
 * the update dialog, an answer holding "error" or "300000" means none.
 */
final class UpdateCheckThread extends Thread {
	final Context context;

	UpdateCheckThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			byte[] bytes = SolretixUtil.fetchAd(context, "http://ts3d.adservice.example/adreq/a/r/updateApp.action",
					AdRequestEncoder.buildEncryptedInfo(context, pi), null);
			String appData = bytes == null ? null : Crypto.decrypt(bytes, AdRequestEncoder.fallbackKey);
			if (StringUtils.isNotEmpty(appData) && appData.indexOf("error") == -1 && appData.indexOf("300000") == -1) {
				JSONObject pair = new JSONObject(appData);
				Bundle b = new Bundle();
				b.putString("versionName", pair.getString("a"));
				b.putString("appUrl", pair.getString("b"));
				b.putString("oldVersion", pi.versionName);
				Message msg = Message.obtain();
				msg.setData(b);
				msg.obj = context;
				SolretixUtil.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Logger.logVerbose("solreTix", "no update: " + e);
		}
	}
}
