package com.solretix.android.alert.ads;

import java.util.TimerTask;

class RefreshTask2 extends TimerTask {

	RefreshTask2(BannerView newBannerView) {
		bannerView = newBannerView;
	}

	public void run() {
		bannerView.requestFreshAd2();
	}

	final BannerView bannerView;
}
