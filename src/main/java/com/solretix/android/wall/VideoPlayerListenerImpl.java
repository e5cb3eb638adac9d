/*
 * Connects a VideoPlayerView's events to an AdVideoLayout. Loading sets the video address.
 * Preparation starts playback and the countdown and hides the loading bar. Completion stops
 * playback and dismisses the layout with code 0.
 */
package com.solretix.android.wall;

import android.net.Uri;
import android.view.View;

class VideoPlayerListenerImpl implements VideoPlayerView.VideoPlayerListener
{
	final AdVideoLayout owner;

	VideoPlayerListenerImpl(AdVideoLayout owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onLoad() {
		owner.videoPlayer.setVideoURI(Uri.parse(owner.videoUrl));
	}

	@Override
	public void onPrepared() {
		// Length in ms rounded up to whole seconds, e.g. 15200 ms gives 16.
		owner.countdownSeconds = (int)Math.ceil((double)owner. videoPlayer.getDuration() / 1000);
		owner.videoPlayer.start();
		owner.refreshViews();
		owner.startCountdown();
		owner.loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onCompletion() {
		owner.videoPlayer.stopPlayback();
		owner.dismissWithCode(0);
	}

	@Override
	public void onClick() {
	}
}
