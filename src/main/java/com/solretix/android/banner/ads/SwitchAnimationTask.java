/*
 * Hides the current banner, shows nextView, and runs a 500 ms accelerating entry animation picked
 * by direction 0 to 3, holding its end state through setFillAfter; AnimationEndListener receives
 * this task when the animation ends.
 */
package com.solretix.android.banner.ads;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SwitchAnimationTask implements Runnable {
	final AdView adView;
	AdBannerView nextView;
	AdBannerView previousView;

	public SwitchAnimationTask(AdView adView, AdBannerView nextView, int direction) {
		this.adView = adView;
		this.nextView = nextView;
		this.direction = direction;
	}

	private int direction;

	@Override
	public void run() {
		previousView = adView.bannerView;
		if (previousView != null) {
			previousView.setVisibility(View.GONE);
		}
		nextView.setVisibility(View.VISIBLE);
		Animation animation = null;
		switch (direction) {
		// With a 320 px wide AdView, direction 0 starts 320 px to the right and moves to 0;
		// directions 1 and 2 do the same vertically using the view's height.
		case 0:
			// slide in from the right
			animation = new TranslateAnimation(adView.getWidth(), 0, 0, 0);
			break;
		case 1:
			// slide in from below
			animation = new TranslateAnimation(0, 0, adView.getHeight(), 0);
			break;
		case 2:
			// slide in from above
			animation = new TranslateAnimation(0, 0, -adView.getHeight(), 0);
			break;
		case 3: {
			// 3D rotation
			final float depthZ = (0.0f * adView.getWidth());
			animation = new Rotate3dAnimation(90, 0, adView.getWidth() / 2.0f,
					adView.getHeight() / 2.0f, depthZ, adView.getContext(), false);
			animation.setDuration(500);
			break;
		}
		default:
			break;
		}
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationEndListener(this));
		if (nextView != null) {
			// The 3D case animates AdView as a whole; the slides run one shared animation on each
			// non-null child view of nextView.
			if (direction == 3) {
				adView.startAnimation(animation);
			} else {
				if (nextView.bannerImageView != null) {
					nextView.bannerImageView.startAnimation(animation);
				}
				if (nextView.gifView != null) {
					nextView.gifView.startAnimation(animation);
				}
				if (nextView.nameView != null) {
					nextView.nameView.startAnimation(animation);
				}
				if (nextView.descView != null) {
					nextView.descView.startAnimation(animation);
				}
				if (nextView.closeImageView != null) {
					nextView.closeImageView.startAnimation(animation);
				}
			}
		}
	}

}
