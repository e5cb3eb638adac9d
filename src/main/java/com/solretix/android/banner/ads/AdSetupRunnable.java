package com.solretix.android.banner.ads;

class AdSetupRunnable implements Runnable {

	final FloatingAdView owner;
	final String url;

	AdSetupRunnable(FloatingAdView ad, String url) {
		this.owner = ad;
		this.url = url;
	}

	@Override
	public void run() {
		this.owner.attachVideoPlayer();
		// VideoPlaybackListener.onPaused parses videoUrl back into the video Uri.
		owner.videoUrl = url;
		owner.showVideo();
		owner.markStarted();
	}
}
