/*
 * Background thread that reports a finished download of an ad, with its package name, to the das
 * endpoint. It sets the global AdRequester.adsEnabled from the server's reply.
 */
package com.solretix.android.alert.ads;

class SubmitInfoThread extends Thread {

	SubmitInfoThread(BannerView newBannerView, AdInfo newAdInfo, String newPackageName) {
		bannerView = newBannerView;
		adInfo = newAdInfo;
		packageName = newPackageName;
	}

	public void run() {
		byte data[] = AdKeys.buildSubmitData(
				BannerView.appContext, adInfo.getAdId(), "d", packageName, "1");
		String code = null;
		try {
			// Makes up to three tries, 100 ms apart, and the first parsed reply ends the loop. A
			// result code of "1" enables ads and any other code disables them. If every try fails,
			// adsEnabled keeps its old value.
			for (int i = 0; i < 3; i++) {
				AdInfo submitInfoAdInfo = AdJsonParser.parseSingleAd(
						AdRequester.postAdData(
								BannerView.appContext,
								"http://api.adhost.example/adreq/a/u/das.action",
								data), "b");

				if (submitInfoAdInfo != null) {
					code = submitInfoAdInfo.getResultCode();
					 if("1".equals(code)) {
		                   AdRequester.adsEnabled = true;
					 } else {
		                   AdRequester.adsEnabled = false;
					}
					break;
				}
				Thread.sleep(100L);
			}

			AdLog.logInfo("submitInfo", "submit server downLoadCompleted code is"
					+ code + AdRequester.adsEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final BannerView bannerView;
	final String packageName;
	final AdInfo adInfo;

}
