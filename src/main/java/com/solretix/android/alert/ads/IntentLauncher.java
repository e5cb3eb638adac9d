package com.solretix.android.alert.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 广告的点击动作(ClickHandler)：3 打开链接，4 发短信，5 拨号，6 发邮件，7 地图
 */
class IntentLauncher {

	static void handleClickType3(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 点击地址"号码#内容" */
	static void handleClickType4(Context context, String message, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", message);
		start(context, intent);
	}

	static void handleClickType5(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void handleClickType6(Context context, String address) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	static void handleClickType7(Context context, String place) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place))));
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AdLog.logWarning("IntentLauncher", "no activity for " + intent);
		}
	}
}
