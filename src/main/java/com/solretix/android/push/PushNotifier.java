package com.solretix.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.solretix.android.push.util.PushHelper;

/**
 * The status-bar notification of a pushed ad (layout solretix_push_layout: the ad's image and
 * text, or its image alone when its style is "2"), which opens PushContentActivity; the threads
 * that post it load the image first.
 */
class PushNotifier {
	static int randomId = PushHelper.randomInt(1000, 9999);
	static int requestCode = randomId;
	final Context context;
	final AdInfo ad;
	RemoteViews remoteViews;
	int imageViewId;
	int pureImageViewId;
	int largeIconId;
	NotificationManager notificationManager;
	Notification notification;
	// true would leave out the notice of a type-8 ad on wifi (PushImageWifiTask); apps are only
	// downloaded from the ad's page, so it stays false
	boolean autoDownload = false;

	PushNotifier(Context context, AdInfo ad) {
		this.context = context.getApplicationContext();
		this.ad = ad;
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		imageViewId = res.getIdentifier("notify_image", "id", pkg);
		pureImageViewId = res.getIdentifier("notify_pure_image", "id", pkg);
		int textViewId = res.getIdentifier("notify_text", "id", pkg);
		largeIconId = res.getIdentifier("solretix_pushicon", "drawable", pkg);
		boolean pure = "2".equals(ad.getStyle());
		remoteViews = new RemoteViews(pkg, res.getIdentifier("solretix_push_layout", "layout", pkg));
		remoteViews.setTextViewText(textViewId, ad.getTitle() + "\n" + ad.getContent());
		remoteViews.setViewVisibility(pureImageViewId, pure ? View.VISIBLE : View.GONE);
		remoteViews.setViewVisibility(imageViewId, pure ? View.GONE : View.VISIBLE);
		remoteViews.setViewVisibility(textViewId, pure ? View.GONE : View.VISIBLE);

		Intent intent = new Intent(context, PushContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ad", ad);
		notification = new Notification(largeIconId, ad.getTitle(), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = remoteViews;
		notification.contentIntent = PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Posts the notification: counted as a push, or in test mode shown again and again. */
	void show() {
		if (PushHelper.isTestMode(context)) {
			new NotificationUpdateThread(this, ad).start();
		} else {
			new PushImageWifiTask(this, ad, ad.getClickType()).start();
		}
	}

	/** The notification is up: reports it. */
	void sendAdMessage(AdInfo ad) {
		new ShowSubmitTask(this, ad).start();
	}

	static void reportAd(Context context, String token, String adId, int submitType, String pkgName, int value,
			String appName) {
		String result = PushAdManager.postForString(context, "http://ts3u.adservice.example/adreq/a/u/adsc.action",
				AdRequestEncoder.buildReportRequest(context, token, adId, submitType, pkgName, value, appName));
		Logger.logVerbose("AdPush", "report " + submitType + " of " + adId + ": " + result);
	}
}
