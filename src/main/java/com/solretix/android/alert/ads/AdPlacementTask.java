/*
 * Runnable that puts a banner's current ad view into the banner and centres it. When the banner is
 * visible, it sets up the refresh timer from the ad's refresh time and then either marks a first
 * ad as shown or animates out from the previous ad. A hidden banner only records the view as
 * previous. The finally block always clears the banner's requesting flag, so a failed placement
 * never blocks the next request.
 */
package com.solretix.android.alert.ads;

import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.Random;

class AdPlacementTask implements Runnable {

	AdPlacementTask(BannerView newBannerView, int newVisibility,
			AdInfo newAdInfo, boolean newFirstAd) {
		bannerView = newBannerView;
		visibility = newVisibility;
		adInfo = newAdInfo;
		firstAd = newFirstAd;
	}

	// 移广告View
	public void run() {
		try {
			// move ad view to current and ready for display
			int adTimeNum = 0;

			bannerView.setGravity(Gravity.CENTER);

			bannerView.addView(bannerView.currentView);

			if (visibility == View.VISIBLE) {
				// determine how often to refresh ad (if at all)
				if (adInfo.getRefreshTime() != null) {
					// A null refresh time leaves adTimeNum at 0, so no refresh is scheduled. A
					// non-numeric value throws, and the catch below logs it.
					adTimeNum = Integer.parseInt(adInfo.getRefreshTime());
				}

				if (adTimeNum != 0) {
					// The false call always comes first. The true call then passes the refresh
					// time as both numbers, so "30" gives scheduleRefresh(true, 30, 30).
					bannerView.scheduleRefresh(false, 0, 0);
					bannerView.scheduleRefresh(true, adTimeNum, adTimeNum);
				}

				if (firstAd) {
					bannerView.closed = false;
					bannerView.previousView = bannerView.currentView;
					BannerView.debugMode = true;
				} else {
					Random random = new Random();
					// nextInt(3) picks effect 0, 1 or 2 for animateOut.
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
	final boolean firstAd;
	final AdInfo adInfo;
	final int visibility;
}
