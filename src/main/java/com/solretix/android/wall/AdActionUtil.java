/*
 * Each method turns an ad's click content into a platform intent and starts it from the given
 * context. The exception is the video, which goes to the wall's overlay window instead.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The click actions 3 to 7 of a wall ad, as the detail dialog's button names them (see
 * MoreAdActivity.setButtonText): call, SMS, email, map and video.
 */
class AdActionUtil {

	/**
	 * 3 拨打电话: dials the number.
	 */
	static void dial(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed until
		// the user confirms.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * 4 发送短信: a message with the text to the number.
	 */
	static void sendSms(Context context, String text, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		// The sms_body extra pre-fills the message text in the messaging app the intent opens.
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}

	/**
	 * 5 发送邮件: a mail to the address.
	 */
	static void sendMail(Context context, String address) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	/**
	 * 6 查看地图: the place on a map.
	 */
	static void showMap(Context context, String place) {
		// The place is URL-encoded so spaces and non-ASCII names survive in the query. The 0,0
		// coordinates leave the map app to search by that query.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place))));
	}

	/**
	 * 7 视频欣赏: plays the video in the wall's overlay window.
	 */
	static void playVideo(Context context, String videoUrl) {
		OverlayWindowHelper.show(context, videoUrl);
	}
}
