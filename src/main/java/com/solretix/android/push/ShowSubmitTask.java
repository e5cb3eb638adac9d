/*
 * Background thread that reports two events for an ad, a show and then a notification show, 200 ms
 * apart. Both sit in one try, so a failure or interrupt in the first report skips the second.
 */
package com.solretix.android.push;

import com.solretix.android.adwall.util.SubmitType;

class ShowSubmitTask extends Thread{
	final PushNotifier pushNotifier;
	final AdInfo adInfo;
	ShowSubmitTask(PushNotifier pushNotifier,AdInfo adInfo){
		this.pushNotifier = pushNotifier;
		this.adInfo = adInfo;
	}
	public void run(){
		try {
			PushNotifier.reportAd(pushNotifier.context, adInfo.getToken(), adInfo.getAdId(), SubmitType.SHOW.getValue(), "",0,"");
			sleep(200);
			PushNotifier.reportAd(pushNotifier.context, adInfo.getToken(),adInfo.getAdId(), SubmitType.NOTIFY_SHOW.getValue(), "",0,"");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
