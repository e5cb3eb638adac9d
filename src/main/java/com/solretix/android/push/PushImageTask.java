/*
 * Background thread that completes a push ad notification, posts it, then reports it. It puts the
 * downloaded icon into the notifier's remote views and replaces any earlier notification for the
 * same ad. It advances the shared static id and request counters, records counts and ids in
 * storage, writes a file keyed by ad id, reports a click and posts a download action up to three
 * times. Last, it caches the ad under the package name.
 */
package com.solretix.android.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solretix.android.adwall.util.SubmitType;
import com.solretix.android.push.util.PushHelper;

class PushImageTask extends Thread{
	final PushNotifier pushNotifier;
	final AdInfo adInfo;
	final String packageName;
	PushImageTask(PushNotifier pushNotifier,AdInfo adInfo, String packageName){
		this.pushNotifier = pushNotifier;
		this.adInfo = adInfo;
		this.packageName = packageName;
	}
	public void run(){
		byte[] largeIconBytes = null;
		largeIconBytes = PushHelper.downloadFile(pushNotifier.context, adInfo.getIconUrl(), true);
		Bitmap largeIconBm = null;
		// Style "2" puts the image in the pure-image slot, and other styles use the normal image
		// view. If the download fails, the bundled large icon goes into the normal view whatever
		// the style.
		if(largeIconBytes != null){
			largeIconBm = BitmapFactory.decodeByteArray(largeIconBytes, 0, largeIconBytes.length);
			if("2".equals(adInfo.getStyle())){
				pushNotifier.remoteViews.setImageViewBitmap(pushNotifier.pureImageViewId, largeIconBm);
			} else{
				pushNotifier.remoteViews.setImageViewBitmap(pushNotifier.imageViewId, largeIconBm);
			}			
		} else{
			pushNotifier.remoteViews.setImageViewResource(pushNotifier.imageViewId, pushNotifier.largeIconId);
		}
		try {
			//cancel the old notification
			int oldNotifyId = AdStorage.getNotifyId(pushNotifier.context, adInfo.getAdId());
			if(oldNotifyId > 0){
				Logger.logInfo("debug", "cancel old push id is" + oldNotifyId);
				pushNotifier.notificationManager.cancel(oldNotifyId);
				AdStorage.removeNotifyId(pushNotifier.context,adInfo.getAdId());
			}
			// randomId is a shared static counter, pre-incremented and then reused. For example,
			// 41 becomes 42, and 42 is the notify id posted, saved to storage and set on the ad.
			pushNotifier.notificationManager.notify(++PushNotifier.randomId, pushNotifier.notification);
			int pushtimes = PushHelper.getIntPref(pushNotifier.context, "push", "push_alreadytimes");
			PushHelper.setIntPref(pushNotifier.context, "push", "push_alreadytimes", ++pushtimes);
			AdStorage.saveNotifyId(pushNotifier.context,adInfo.getAdId(), PushNotifier.randomId);
			AdStorage.storeValue(pushNotifier.context, "pushall", adInfo.getAdId());
			adInfo.setNotifyId(PushNotifier.randomId);
			PushNotifier.requestCode++;
			pushNotifier.sendAdMessage(adInfo);
			PushHelper.writeSystemFile(adInfo.getAdId(), PushHelper.getPublisherId(pushNotifier.context)+"\n"+AdType.PUSH.getValue()+"\n"+AdRequestEncoder.VERSION+"\n"+AdRequestEncoder.buildTimestampToken(pushNotifier.context), false);
			PushNotifier.reportAd(pushNotifier.context, adInfo.getToken(), adInfo.getAdId(), SubmitType.CLICK.getValue(), packageName, 1, "");
			byte[] reqObj = AdRequestEncoder.buildInstallDownloadRequest(pushNotifier.context, adInfo.getAdId(), "d", packageName, String.valueOf(AdType.PUSH.getValue()));
			// Up to three posts, 100 ms apart; the first non-null reply ends the loop.
			for (int i = 0; i < 3; i++) {
				String json = PushAdManager.postForString(pushNotifier.context, "http://ts3u.winads.cn/adreq/a/u/das.action", reqObj);
				if(json != null){
					// If the reply does not parse, the null result throws here and control jumps
					// to the catch, so the ad is not cached below.
					Logger.logVerbose("submitInfo", "push submit download result is == " + json + "code is "+AdParser.parseAdInfo(json,"a").getResultCode());
					break;
				} else sleep(100);
			}
			// Also reached when all three posts returned null.
			MyService.adCache.put(packageName, adInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
