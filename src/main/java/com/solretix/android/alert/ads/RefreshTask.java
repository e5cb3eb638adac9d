package com.solretix.android.alert.ads;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

	RefreshTask(BannerView newBannerView) {
		bannerView = newBannerView;
	}

	public void run() {
		bannerView.requestFreshAd();
	}

	final BannerView bannerView;
}
