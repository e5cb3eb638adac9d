/*
 * Runs on the main thread once AdView.nextBannerView is prepared and adds that banner to the view.
 * On the first load it becomes the current banner directly; otherwise SwitchAnimationTask switches
 * it in with animation index 0 to 3, chosen at random. Unless the ad's style type is "2", message
 * 15 goes to responseHandler. requesting is cleared in finally, so a failure here still allows the
 * next request.
 */
package com.solretix.android.banner.ads;

import android.util.Log;

import java.util.Random;

/**
 * On the main thread: puts the next banner into the AdView, switching it in with a random
 * animation unless it is the first, and starts the description's marquee.
 */
class AdUpdateRunnable implements Runnable {
	final AdRequestThread owner;
	final int visibility;
	final boolean first;

	AdUpdateRunnable(AdRequestThread owner, int visibility, boolean first) {
		this.owner = owner;
		this.visibility = visibility;
		this.first = first;
	}

	@Override
	public void run() {
		AdView adView = owner.adView;
		try {
			adView.addView(adView.nextBannerView);
			if (first) {
				adView.bannerView = adView.nextBannerView;
			} else {
				new SwitchAnimationTask(adView, adView.nextBannerView, new Random().nextInt(4)).run();
			}
			if (!"2".equals(adView.lastAd.getStyleType())) {
				adView.responseHandler.sendEmptyMessage(15);
			}
		} catch (Exception e) {
			Log.e("solreTix", "Unhandled exception placing the banner into AdView.", e);
		} finally {
			adView.requesting = false;
		}
	}
}
