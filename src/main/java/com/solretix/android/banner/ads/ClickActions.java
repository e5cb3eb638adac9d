/*
 * Turns an ad's click content into an Intent for another app: SMS compose, dialer, mail compose or
 * map. A download instead starts an ApkDownloadTask. Every Intent gets FLAG_ACTIVITY_NEW_TASK so
 * it can be started from a context that is not an Activity.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The click actions that hand over to another app.
 */
class ClickActions {

	static void download(Context context, String url) {
		new ApkDownloadTask(context, url).execute(url);
	}

	static void sendSms(Context context, String number, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", content);
		start(context, intent);
	}

	static void call(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void email(Context context, String address) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	/**
	 * A map link, or an address looked up in the map app.
	 */
	static void showMap(Context context, String url) {
		// A colon after the first character means the text already has a URI scheme, such as
		// geo:1,2, and is used as is. Other text becomes a geo query, so "Main St" becomes
		// geo:0,0?q=Main%20St.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.indexOf(':') > 0 ? url : "geo:0,0?q="
				+ Uri.encode(url))));
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
