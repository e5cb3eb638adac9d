package com.solretix.android.alert.ads;

import android.view.animation.Animation;

/**
 * 旧广告移出后，新广告移入(ViewAnimationTask)
 */
class AnimateOutListener implements Animation.AnimationListener {
	final BannerView bannerView;
	final AdBannerView view;
	final int direction;

	AnimateOutListener(BannerView bannerView, AdBannerView view, int direction) {
		this.bannerView = bannerView;
		this.view = view;
		this.direction = direction;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		bannerView.post(new ViewAnimationTask(bannerView, view, direction));
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
