package com.solretix.android.alert.ads;

import android.os.Handler;
import android.os.Message;

import com.solretix.android.alert.parameter.WhetherShowBinnerAd;

class AdViewHandler extends Handler {

	AdViewHandler(AdView newAdView) {
		adView = newAdView;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			try {
				LocationService.requestLocation(adView.getContext());
			} catch (Exception exception) {
				// location is optional, the ad check goes on without it
			}
			android.os.Bundle data = msg.getData();
			String packageName_logic = data.getString(AdView.packageNameKey);
			new WhetherShowBinnerAd(adView, adView.bannerView, adView.handler,
					packageName_logic);
			break;

		case 1:
			if (adView.requested) {
				AdReportThread adReportThread = new AdReportThread(this);
				adReportThread.start();
			} else {
				int t = adView.refreshInterval;

				adView.bannerView.setRefreshInterval(t);
			}
			break;

		}
	}

	final AdView adView;

}
