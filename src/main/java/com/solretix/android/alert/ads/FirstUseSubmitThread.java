/*
 * Background thread that posts first-use data from AdKeys to the upinfo endpoint and parses the
 * reply as a single ad with key "a". It stores the result code under "firstDate" in the
 * "keepFirst" preferences only when the code equals "330003". It reads the static
 * BannerView.appContext, so that context must be set before the thread starts. Failures are
 * printed and otherwise ignored.
 */
package com.solretix.android.alert.ads;

import com.solretix.android.alert.utill.DeviceUtil;

class FirstUseSubmitThread extends Thread {

	// 第一次使用

	FirstUseSubmitThread(BannerView newBannerView) {
		bannerView = newBannerView;
	}

	public void run() {
		byte data[] = AdKeys.buildUseInfoData(BannerView.appContext);
		
		try {
			AdInfo submitInfoAdInfo = AdJsonParser.parseSingleAd(
					AdRequester.postAdData(
							BannerView.appContext,
							"http://api.adhost.example/adreq/a/u/upinfo.action",
							data), "a");

			if (submitInfoAdInfo != null) {
				String firstUseCode = submitInfoAdInfo.getResultCode();
				AdLog.logInfo("submitInfo", "fisrt useInfo "
						+ " information submit  result is : " + firstUseCode);

				if ("330003".equals(firstUseCode)) {
					DeviceUtil.putPreference(
							BannerView.appContext, "keepFirst", "firstDate",
							firstUseCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final BannerView bannerView;
}
