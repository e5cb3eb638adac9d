/*
 * Runs on its own thread to report the view's ad list and store the random codes that come back.
 * It builds a click report from adView.adList, posts it, and decrypts the reply. An empty reply
 * saves the last request date in preferences. Otherwise the reply is parsed into updated ads,
 * their codes are written to AdInfoMore, and the request is reported with comma-joined codes and
 * ids.
 */
package com.solretix.android.wall;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.UrlUtil;

import java.util.ArrayList;

class AdListFetcher extends Thread {
	final Adview adView;

	AdListFetcher(Adview adView) {
		super();
		this.adView = adView;
	}

	public void run() {
		if (this.adView.adList.size()<=0) {
			return;
		}
		String jsonStr = AdRequestBuilder.buildClickReport(
				adView.appContext, this.adView.adList);
		String result = "";
		try {
			result = NetRequest.postText(adView.appContext,
					"http://aw.adserver.example/adreq/a/r/radom.action", jsonStr);
			result = DesCrypto.decryptDesFromBase64(result, AdRequestBuilder.altEncryptionKey);//解密

			if (UrlUtil.isEmpty(result)) {
				DeviceInfo.putPref(adView.appContext, "rqadfile", "getTime", this.adView.lastRequestDate);
			} else {
				ArrayList<AdItem> updatedAds = AdResponseParser.parse(adView.appContext,result, adView.adList);
				AdDatabase.updateRandomCodes(adView.appContext, updatedAds, "AdInfoMore");
				
				StringBuffer randomCodes = new StringBuffer();
				StringBuffer ids = new StringBuffer();
				// Each value gets a trailing comma, so two ads with codes a and b give "a,b,".
				for (int i = 0; i < updatedAds.size(); i++) {
					randomCodes.append(updatedAds.get(i).getRandomCode()).append(",");
					ids.append(updatedAds.get(i).getId()).append(",");
				}
				MoreAdActivity.reportAdRequest(adView.appContext, randomCodes.toString(), ids.toString(), 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
