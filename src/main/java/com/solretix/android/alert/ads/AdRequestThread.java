/*
 * Background thread that requests one ad for a BannerView. It uses the test path when DeviceUtil
 * reports test mode or an emulator, and the live path otherwise. A returned ad goes to showAd. A
 * null result sets the shared banner height to 0, calls the listener's onAdClosed and clears
 * requesting. Any exception also clears requesting, so later requests can still start.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.util.Log;

import com.solretix.android.alert.utill.DeviceUtil;

class AdRequestThread extends Thread {

	AdRequestThread(BannerView newBannerView) {
		bannerView = newBannerView;
	}

	public void run() {
		try {
			Context currentContext = bannerView.getContext();
			String testmode = "a/f/ad.action";
			if (!(DeviceUtil.isTestMode(currentContext))
					&& !(DeviceUtil.isEmulator(currentContext))) {
				testmode = "a/f/ad.action";
			} else {
				testmode = "a/t/testwave.action";
			}

			// The reply is stored in the banner's pendingAd before it is checked, so pendingAd is
			// null whenever no ad came back.
			bannerView.pendingAd = (AdInfo) AdRequester.requestAd(
					currentContext, Boolean.valueOf(bannerView.testing),
					"http://api.adhost.example/adreq/" + testmode, "1");

			AdLog.logInfo("push", "*********newAd *********" + bannerView.pendingAd);

			// validate and prepare new ad for display
			if (bannerView.pendingAd != null) {
				// pass the ad logic to another method
				bannerView.showAd(bannerView.pendingAd);

			} else {

				BannerView.bannerHeight = 0;

				if (bannerView.adListener != null) {
					try {
						// A listener exception is only logged, so requesting is still cleared
						// below.
						bannerView.adListener.onAdClosed(bannerView);
					} catch (Exception nextAdEx) {
						Log.w("solreTix",
								"Unhandled exception raised in your AdListener.onFailedToReceiveAd.",
								nextAdEx);
					}
				}

				bannerView.requesting = false;

			}
		} catch (Exception initComponentsEx) {
			Log.e("solreTix", "Unhandled exception requesting a fresh ad.",
					initComponentsEx);
			bannerView.requesting = false;
		}
	}

	final BannerView bannerView;
}
