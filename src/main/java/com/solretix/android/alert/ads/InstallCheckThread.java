package com.solretix.android.alert.ads;

import android.content.Context;

import com.solretix.android.alert.utill.DeviceUtil;

public class InstallCheckThread extends Thread {
	private String adUrl;
	private Context context;
	
	public InstallCheckThread(Context aContext,String aUrl) {
		context = aContext;
		adUrl = aUrl;
	}
	
	@Override
	public void run() {
		super.run();
		try {			
			byte[] postData = AdKeys.buildInstalledPackagesData(context);
		
			String resultStr = null;
			AdInfo ad = null;
			for(int i=0; i<3; i++){			
				resultStr = AdRequester.postAdData(context, adUrl, postData);
				ad = AdJsonParser.parseSingleAd(resultStr, "a");
				if(ad != null){
					if("100000".equals(ad.getResultCode())){
						DeviceUtil.putPreference(context, "AlreadyInstall", "time", DeviceUtil.getDateStamp());
					}
					break;
				}else{
					sleep(100);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
}
