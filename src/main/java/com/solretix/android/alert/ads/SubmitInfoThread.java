package com.solretix.android.alert.ads;

class SubmitInfoThread extends Thread {

	SubmitInfoThread(BannerView newAdView2, AdInfo newAdInfo, String newOut) {
		bannerView = newAdView2;
		adInfo = newAdInfo;
		out = newOut;
	}

	public void run() {
		byte data[] = AdKeys.buildSubmitData(
				BannerView.appContext, adInfo.getAdId(), "d", out, "1");
		String string = null;
		try {
			for (int i = 0; i < 3; i++) {
				AdInfo submitInfoAdInfo = AdJsonParser.parseSingleAd(
						AdRequester.postAdData(
								BannerView.appContext,
								"http://api.adhost.example/adreq/a/u/das.action",
								data), "b");

				if (submitInfoAdInfo != null) {
					string = submitInfoAdInfo.getResultCode();
					 if("1".equals(string)) {
		                   AdRequester.adsEnabled = true;
					 } else {
		                   AdRequester.adsEnabled = false;
					}
					break;
				}
				Thread.sleep(100L);
			}

			String stringBuilder = "submit server downLoadCompleted code is"
					+ string + AdRequester.adsEnabled;

			AdLog.logInfo("submitInfo", stringBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final BannerView bannerView;
	final String out;
	final AdInfo adInfo;

}
