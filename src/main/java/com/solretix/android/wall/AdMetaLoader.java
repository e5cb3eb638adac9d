/*
 * Fetches the first page of the ad list, but only when the network is connected. It sets
 * adView.loading and tries up to five requests while loading stays true. In test mode or on an
 * emulator it uses the test endpoint and the debug key. The first non-null answer is decrypted
 * into adView.firstPageAnswer and ends the loop.
 */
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
		adView.loading = true;
		
		int maxTry = 5;
		String path="http://aw.adserver.example/adreq/a/r/adm.action";

		if (DeviceInfo.isTestMode()||DeviceInfo.isEmulator(Adview.appContext)) {
			path="http://aw.adserver.example/adreq/a/t/testadm.action";
		}
		
		// maxTry-- tests the value before it decrements, so the body runs at most five times.
		while ((maxTry-- > 0) && adView.loading) {
			String url = "";
			adView.firstPageAnswer = NetRequest.requestAdList(adView.getContext(),
					adView.loaded, path, url, 0, "AD");
			if (null != adView.firstPageAnswer) {
				if(DeviceInfo.isTestMode()||DeviceInfo.isEmulator(Adview.appContext)){
					adView.firstPageAnswer = DesCrypto.decryptDesFromBase64(adView.firstPageAnswer, AdRequestBuilder.debugEncryptionKey);//解密
				}else{
					adView.firstPageAnswer = DesCrypto.decryptDesFromBase64(adView.firstPageAnswer, AdRequestBuilder.altEncryptionKey);//解密
				}				
				break;
			}
		}

	}

}
