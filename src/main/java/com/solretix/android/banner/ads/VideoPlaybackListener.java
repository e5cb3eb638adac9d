/*
 * Drives a FloatingAdView's video: once prepared it sets the countdown, starts playback, refreshes
 * visibility and hides the loading bar; on completion it stops playback and dismisses with 0.
 */
package com.solretix.android.banner.ads;

import android.net.Uri;
import android.view.View;

class VideoPlaybackListener implements VideoPlayerView.VideoPlayerListener {

	final FloatingAdView owner;

	VideoPlaybackListener(FloatingAdView adv) {
		this.owner = adv;
	}

	@Override
	public void onPrepared() {
		// Rounds up to whole seconds: 15200 ms gives 16.
		owner.countdownSeconds = (int) Math.ceil(owner.videoPlayer.getDuration() / 1000.0);
		owner.videoPlayer.startPlayback();
		owner.refreshVisibility();
		owner.startCountdown();
		owner.loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onCompletion() {
		owner.videoPlayer.stopPlayback();
		owner.dismiss(0);
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onPaused() {
		// Sets the Uri again from videoUrl, which AdSetupRunnable filled.
		owner.videoPlayer.setVideoUri(Uri.parse(owner.videoUrl));
	}
}
