/*
 * Background thread that posts a download action for a push ad, using the receiver's package name
 * and the static app context. It makes up to three tries, waits 3 ms after each null reply and
 * stops at the first non-null reply.
 */
package com.solretix.android.push;

class SubmitTask extends Thread{
	final BootReceiver receiver;
	final AdInfo adInfo;
	SubmitTask(BootReceiver receiver, AdInfo adInfo){			
		this.receiver = receiver;
		this.adInfo = adInfo;
	}
	public void run(){
		try{
			byte[] reqObj = AdRequestEncoder.buildInstallDownloadRequest(BootReceiver.appContext, adInfo.getAdId(), "d", receiver.pkgName, String.valueOf(AdType.PUSH.getValue()));
			for (int i = 0; i < 3; i++) {
				String json = PushAdManager.postForString(BootReceiver.appContext, "http://ts3u.winads.cn/adreq/a/u/das.action", reqObj);
				if(json != null){
					// A reply that does not parse ends the attempt through the catch, which only
					// prints the exception.
					Logger.logVerbose("submitInfo", "push submit download result is == " + json + "code is "+AdParser.parseAdInfo(json,"a").getResultCode());
					break;
				} else sleep(3);
				
			}			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
