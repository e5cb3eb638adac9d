/*
 * Background thread that reports an install-related action for an ad to the server; in test mode
 * it does nothing. While the network is up it makes up to three posts, 100 ms apart. If the action
 * is "s" and no reply parsed, the ad and extra are stored locally instead.
 */
package com.solretix.android.push;

import android.content.Context;

import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;

class InstallSubmitTask extends Thread {
	final BootReceiver receiver;		
	final Context context;
	final AdInfo adInfo;
	final String action;
	final String extra;
	InstallSubmitTask(BootReceiver receiver, Context context, AdInfo adInfo, String action, String extra){			
		this.receiver = receiver;
		this.context = context;
		this.adInfo = adInfo;
		this.action = action;
		this.extra = extra;
	}
	
	public void run(){
		boolean isTest = PushHelper.isTestMode(context);
		//do not submit info in test mode
		try{
			if(!isTest){
				byte[] reqObj = AdRequestEncoder.buildInstallDownloadRequest(
						context,
						adInfo.getAdId(), action,receiver.pkgName,extra);
				AdInfo result=null;
				if(PushHelper.isNetworkConnected(context)){
					for (int i = 0; i < 3; i++) {
						String json = PushAdManager.postForString(context, "http://ts3u.winads.cn/adreq/a/u/das.action", reqObj);
						// A reply counts only once it parses into an AdInfo. The ad id is then
						// recorded under "AdInfoUnUpload" when the ad carries extra data.
						result = AdParser.parseAdInfo(json,"a");
						if(result!=null){
							Logger.logVerbose("submitInfo", "install sucess submit  result is : "+ result.getResultCode());
							if(StringUtils.isNotEmpty(adInfo.getExtra())){
								AdStorage.storeValue(context, "AdInfoUnUpload", adInfo.getAdId());	
							}
							break;
						} else Thread.sleep(100);
					}
				}
				if("s".equals(action)&&(result==null)){
					AdStorage.storeAdInfo(context, adInfo, extra);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
