/*
 * Same icon setup and notification posting as PushImageTask, but with no reports and no ad
 * caching. Posting is skipped only when the notifier auto-downloads, the click type is 8 and the
 * network type is "wifi". If any one of the three is false, the notification is posted.
 */
package com.solretix.android.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solretix.android.push.util.PushHelper;

class PushImageWifiTask extends Thread{
	final PushNotifier pushNotifier;
	final AdInfo adInfo;
	final int clickType;
	PushImageWifiTask(PushNotifier pushNotifier,AdInfo adInfo, int clickType){
		this.pushNotifier = pushNotifier;
		this.adInfo = adInfo;
		this.clickType = clickType;
	}
	public void run(){
		byte[] largeIconBytes = null;
		largeIconBytes = PushHelper.downloadFile(pushNotifier.context, adInfo.getIconUrl(), true);
		Bitmap largeIconBm = null;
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
		// no notification when the ad is auto-downloaded over wifi
		if(!pushNotifier.autoDownload||clickType!=8||!PushHelper.getNetworkType(pushNotifier.context).equals("wifi")){
			try {
				//cancel the old notification
				int oldNotifyId = AdStorage.getNotifyId(pushNotifier.context, adInfo.getAdId());
				if(oldNotifyId > 0){
					Logger.logInfo("debug", "cancel old push id is" + oldNotifyId);
					pushNotifier.notificationManager.cancel(oldNotifyId);
					AdStorage.removeNotifyId(pushNotifier.context,adInfo.getAdId());
				}
				pushNotifier.notificationManager.notify(++PushNotifier.randomId, pushNotifier.notification);
				int pushtimes = PushHelper.getIntPref(pushNotifier.context, "push", "push_alreadytimes");
				PushHelper.setIntPref(pushNotifier.context, "push", "push_alreadytimes", ++pushtimes);
				AdStorage.saveNotifyId(pushNotifier.context,adInfo.getAdId(), PushNotifier.randomId);
				AdStorage.storeValue(pushNotifier.context, "pushall", adInfo.getAdId());
				adInfo.setNotifyId(PushNotifier.randomId);
				// requestCode is advanced once per posted notification, as in PushImageTask.
				PushNotifier.requestCode++;
				pushNotifier.sendAdMessage(adInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
