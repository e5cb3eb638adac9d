/*
 * Animation callback used when a banner leaves the AdView. When that banner's animation ends, it
 * removes the banner from the view and then releases its resources. The start and repeat callbacks
 * do nothing.
 */
package com.solretix.android.banner.ads;

import android.view.animation.Animation;

/**
 * Removes and releases the banner animated out of the AdView.
 */
class AdAnimationListener implements Animation.AnimationListener {
	final AdView adView;
	final AdBannerView banner;
	final int direction;

	AdAnimationListener(AdView adView, AdBannerView banner, int direction) {
		this.adView = adView;
		this.banner = banner;
		this.direction = direction;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		adView.removeView(banner);
		banner.releaseResources();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
