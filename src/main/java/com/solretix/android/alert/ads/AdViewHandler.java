/*
 * Main-thread handler for an AdView. Message 0 tries a location request that may fail without
 * effect, then starts a WhetherShowBinnerAd check for the package name in the message bundle.
 * Message 1 starts an AdFetchThread once an ad has been requested, and otherwise passes the
 * AdView's refresh interval to its banner.
 */
package com.solretix.android.alert.ads;

import android.os.Handler;
import android.os.Message;

import com.solretix.android.alert.parameter.WhetherShowBinnerAd;

class AdViewHandler extends Handler {

	AdViewHandler(AdView newAdView) {
		adView = newAdView;
	}

	public void handleMessage(Message msg) {
		// Message codes other than 0 and 1 are ignored.
		switch (msg.what) {

		case 0:
			try {
				LocationService.requestLocation(adView.getContext());
			} catch (Exception exception) {
				// location is optional, the ad check goes on without it
			}
			android.os.Bundle data = msg.getData();
			String packageName = data.getString(AdView.packageNameKey);
			new WhetherShowBinnerAd(adView, adView.bannerView, adView.handler,
					packageName);
			break;

		case 1:
			if (adView.requested) {
				new AdFetchThread(this).start();
			} else {
				adView.bannerView.setRefreshInterval(adView.refreshInterval);
			}
			break;

		}
	}

	final AdView adView;

}
