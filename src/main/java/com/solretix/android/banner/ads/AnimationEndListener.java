package com.solretix.android.banner.ads;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final SwitchAnimationTask owner;
    
    AnimationEndListener(SwitchAnimationTask owner) {
	this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
	
	if (owner.previousView != null) {
		
	    owner.adView.removeView(owner.previousView);
	    owner.previousView.releaseResources();
	    owner.previousView = null;
	    
	}
	
	owner.adView.invalidate();
	
	/* Show new banner. */
	owner.adView.bannerView = owner.nextView;
	owner.adView.initialized = false;
    }
	
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
