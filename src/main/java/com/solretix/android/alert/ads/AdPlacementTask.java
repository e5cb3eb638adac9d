package com.solretix.android.alert.ads;

import android.util.Log;
import android.view.Gravity;

import java.util.Random;

class AdPlacementTask implements Runnable {

	AdPlacementTask(BannerView newAdView2, int newCurrentTransition,
			AdInfo newAdInfo2, boolean newAnimate) {
		bannerView = newAdView2;
		mode = newCurrentTransition;
		adInfo = newAdInfo2;
		animate = newAnimate;
	}

	// 移广告View
	public void run() {
		try {
			// move ad view to current and ready for display
			int adTimeNum = 0;

			bannerView.setGravity(Gravity.CENTER);

			bannerView.addView(bannerView.currentView);

			if (mode == 0) {
				// determine how often to refresh ad (if at all)
				if (adInfo.getRefreshTime() != null) {
					adTimeNum = Integer.parseInt(adInfo.getRefreshTime());
				}

				if (adTimeNum != 0) {
					bannerView.scheduleRefresh(false, 0, 0);
					bannerView.scheduleRefresh(true, adTimeNum, adTimeNum);
				}

				if (animate) {
					bannerView.closed = false;
					bannerView.previousView = bannerView.currentView;
					BannerView.debugMode = true;
				} else {
					Random random = new Random();
					int newEffect = random.nextInt(3);
					bannerView.animateOut(bannerView.currentView, newEffect);
				}
			} else {
				bannerView.previousView = bannerView.currentView;
			}

			// move text
			if (!"2".equalsIgnoreCase(adInfo.getAdType())) {
				bannerView.loadHandler.sendEmptyMessage(15);
			}

		} catch (Exception initComponentsEx) {
			Log.e("solreTix", "Unhandled exception placing AdContainer into AdView.",
					initComponentsEx);
		} finally {
			bannerView.requesting = false;
		}
	}

	final BannerView bannerView;
	final boolean animate;
	final AdInfo adInfo;
	final int mode;
}
