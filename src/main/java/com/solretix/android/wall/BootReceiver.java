/*
 * Handles package-install broadcasts. First it reports every ad stored as not yet uploaded, each
 * on its own ReportStartThread. Then it checks whether the new package is one MoreAdActivity
 * downloaded. If so, it deletes that ad's stored record, reports it as an ad-wall install, drops
 * it from the shared pendingAds map and, when Adview.enabled is set, launches the app. The
 * installedPackage field passes the stripped package name from onReceive on to reportPendingAds.
 */
package com.solretix.android.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solretix.android.adwall.util.AdType;
import com.solretix.android.adwall.util.DeviceInfo;

import java.util.ArrayList;

/**
 * 
 * <p>
 * <b>Description: Adview逻辑接收器</b><br>
 * </p>
 */
public class BootReceiver extends BroadcastReceiver {

	String installedPackage = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// 获取安装包的包名
			installedPackage = intent.getDataString();
			// The data string has the form "package:com.x.y", so the text after the first colon,
			// "com.x.y", becomes the lookup key.
			int index = installedPackage.indexOf(":");
			if (index > 0) {
				installedPackage = installedPackage.substring(index + 1);
			}
			// 查询所有未上报的广告请求
			reportPendingAds(context);
		}
	}

	private void reportPendingAds(Context context) {
		// Stored ads are resent only when the network is up and the list is not empty; otherwise
		// they stay stored for a later broadcast.
		ArrayList<AdItem> pending = AdDatabase.loadUnuploadedAds(context, "AdInfoUnUpload");
		if((DeviceInfo.isNetworkConnected(context))&&pending.size()>0){
			for (AdItem item : pending) {
				startAdReport(context, item, item.getAdType());
			}
		}

		// 查询所有本次点击安装的广告包
		Boolean downloaded = MoreAdActivity.pendingAds.containsKey(installedPackage);
		if (downloaded) {
			AdItem item = ((AdItem) MoreAdActivity.pendingAds.get(installedPackage));
			// The record is deleted before the report thread starts, so this install is not picked
			// up again as a pending upload.
			AdDatabase.deleteAdInfo(context, item.getId());
			startAdReport(context, item, AdType.ADWALL.getCode() + "");
			// Removing the key keeps a repeat broadcast for the same package from reporting and
			// launching a second time.
			MoreAdActivity.pendingAds.remove(installedPackage);
			// 启动应用
			if (Adview.enabled) {
				AppLauncher.launchApp(context, installedPackage);
			}
		}
	}

	private void startAdReport(Context context, AdItem item, String adType) {
		// Each report runs on a new thread, because onReceive must not block on network work.
		new ReportStartThread(this, context, item, adType).start();
	}
}
