package com.solretix.android.wall;

import com.solretix.android.adwall.util.DeviceInfo;

class AdMetaLoader implements Runnable {
	final Adview adView;

	AdMetaLoader(Adview adView) {
		this.adView = adView;
	}

	public void run() {
		if (!DeviceInfo.isNetworkConnected(adView.appContext)) {
			return;
		}
		adView.clicked = true;
		
		int maxTry = 5;
		String path="http://aw.adserver.example/adreq/a/r/adm.action";

		if (DeviceInfo.isTestMode()||DeviceInfo.isEmulator(Adview.appContext)) {
			path="http://aw.adserver.example/adreq/a/t/testadm.action";
		}
		
		while ((maxTry-- > 0) && adView.clicked) {
			String url = "";
			adView.adKey = NetRequest.requestAdList(adView.getContext(),
					adView.loaded, path, url, 0, "AD");
			if (null != adView.adKey) {
				if(DeviceInfo.isTestMode()||DeviceInfo.isEmulator(Adview.appContext)){
					adView.adKey = DesCrypto.decryptDesFromBase64(adView.adKey, AdRequestBuilder.debugEncryptionKey);//解密
				}else{
					adView.adKey = DesCrypto.decryptDesFromBase64(adView.adKey, AdRequestBuilder.altEncryptionKey);//解密
				}				
				break;
			}
		}

	}

}
