/*
 * Checks whether the host app has an update. It posts the app's package info to the update
 * endpoint and decrypts the reply with altEncryptionKey. When the reply has neither "error" nor
 * "300000" and parses to at least two values, it posts a message to SolretixUtil.handler with the
 * new version, download URL, current version and the context.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

/**
 * 检测更新线程
 */
final class UpdateCheckThread extends Thread {
	
	final Context context;

	UpdateCheckThread(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void run() {
		PackageInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);// 获取应用的信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Stops if the app's own package cannot be found.
			return;
		}
		String xmlString = AdRequestBuilder.encodePackageInfo(context, appInfo);
		xmlString = NetRequest.postText(context, "http://aw.adserver.example/adreq/a/r/updateApp.action", xmlString);
		if(xmlString!=null){
			xmlString=DesCrypto.decryptDesFromBase64(xmlString, AdRequestBuilder.altEncryptionKey);
		}
		// A failed decryption returns "" rather than null, so it passes the null test and reaches
		// parseUpdateInfo.
		if (xmlString != null && xmlString.indexOf("error") == -1&& xmlString.indexOf("300000") == -1) {
			Message msg = Message.obtain();
			// 第一个值是新版本号，第二个值是下载链接
			String[] provider = ResponseParser
					.parseUpdateInfo(xmlString);
			Bundle b = new Bundle();
			if (provider != null && provider.length > 1) {
				b.putString("versionName", provider[0]);
				b.putString("appUrl", provider[1]);
				b.putString("oldVersion", appInfo.versionName);
				msg.setData(b);
				// The context travels in msg.obj, because the receiving handler needs it to build
				// the dialog.
				msg.obj = context;
				SolretixUtil.handler.sendMessage(msg);
			}
		}
	}
}
