package com.solretix.android.alert.ads;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class ViewAnimationTask implements Runnable {
	final BannerView bannerView;
	AdBannerView previousView;
	AdBannerView container;
	private int direction;

		public ViewAnimationTask(BannerView aAdView, AdBannerView aView,
			int aDirction) {
		bannerView = aAdView;
		container = aView;
		direction = aDirction;
	}

	public void run() {
		
		previousView = bannerView.previousView;

		if (previousView != null) {
			previousView.setVisibility(View.GONE);
		}
		container.setVisibility(View.VISIBLE);
		
		Animation anim = null;
		float fromXDelta = 0.0f;
		float toXDelta = 0.0f;
		float fromYDelta = 0.0f;
		float toYDelta = 0.0f;		
		float depthZ = 0.0f;
	
		// switch to apply diff animation
		switch (this.direction) {
		case 0:
			// slide in from the right
			fromXDelta = bannerView.getWidth();
			anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);		
			break;
		case 1:
			// slide in from below
			fromYDelta = bannerView.getHeight();
			anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			break;
		case 2:
			// slide in from above
			fromYDelta = - bannerView.getHeight();
			anim = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
			break;
		case 3:
			// flip around the view's center
			float centerX = bannerView.getWidth() / 2.0f;
			float centerY = bannerView.getHeight() / 2.0f;
			float fromDegrees = 90.0f;
			float toDegrees  = 0.0f;
			anim = new FlipAnimation(fromDegrees, toDegrees, centerX, centerY,depthZ, bannerView.getContext(), false);
			anim.setDuration(500);
			break;			
		}
		anim.setDuration(500);

		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new ViewAnimationListener(this));

		if (container != null) {
			if (direction == 3) {
				bannerView.startAnimation(anim);
			} else {
				if (container.imageView != null) container.imageView.startAnimation(anim);
				if (container.gifView != null) container.gifView.startAnimation(anim);
				if (container.titleView != null) container.titleView.startAnimation(anim);
				if (container.subtitleView != null) container.subtitleView.startAnimation(anim);
				if (container.iconView != null) container.iconView.startAnimation(anim);				
			}
		}
	}
}
