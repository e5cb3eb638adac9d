/*
 * Sends one ad statistics report off the UI thread and does nothing in test mode. run builds a
 * request body from the ad id, action, receiver package and extra, then posts it while
 * Utilities.isNetworkAvailable reports true. It stops at the first reply that AdParser turns into
 * an AdData. An "s" report that gets no parsed reply is handed to AdCache to be kept for a later
 * send.
 */
package com.solretix.android.banner.ads;

import android.content.Context;

import com.solretix.android.banner.utill.StringChecker;
import com.solretix.android.banner.utill.Utilities;

class AdReportThread extends Thread {
	Context context;
	AdData adInfo;
	String action;
	final BootReceiver receiver;
	String extra;

	AdReportThread(BootReceiver receiver, Context context, AdData info, String action, String extra) {
		super();
		this.receiver = receiver;
		this.context = context;
		this.adInfo = info;
		this.action = action;
		this.extra = extra;
	}

	public void run(){
		AdData result = null;
		boolean testMode = AdRequestBuilder.isTestMode(context);
		try{
			if(!testMode){
				byte[] data = AdRequestBuilder.buildStatRequest(context, adInfo.getAdId(), action, receiver.packageName, extra);
				
				if (Utilities.isNetworkAvailable(context)) {
					// Up to three tries, 100 ms apart. A post that throws leaves result null, so
					// the loop tries again.
					for(int i = 0; i < 3; i++){
						try{
							result = AdParser.parseAdItem(AdRequester.postHttpClient(context, "http://ads.example/adreq/a/u/das.action", data), "a");
						}catch(Exception ex){
							ex.printStackTrace();
						}
						if(result != null){
							result.getStatus();
							if(StringChecker.isValid(this.adInfo.getReportExtra())){
								// When the ad carries a report extra, a successful send also drops
								// its entry stored under the "AdInfoUnUpload" key.
								AdCache.removePendingReport(context, "AdInfoUnUpload", this.adInfo.getAdId());
							}
							break;
						}
						Thread.sleep(100);
					}
				}
				// 上报失败时缓存待发送
				if("s".equals(action) && result == null){
					AdCache.savePendingReport(context, adInfo, extra);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
