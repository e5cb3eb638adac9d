/*
 * Keeps the address until run, which performs the four AdVideoLayout steps in a fixed order and
 * ends with addWindowOnce.
 */
package com.solretix.android.wall;

/**
 * Puts the video player into the overlay with the video's address, shows it and has the window
 * added.
 */
class VideoStartTask implements Runnable {
	final AdVideoLayout layout;
	final String videoUrl;

	VideoStartTask(AdVideoLayout layout, String videoUrl) {
		this.layout = layout;
		this.videoUrl = videoUrl;
	}

	@Override
	public void run() {
		layout.addVideoPlayer();
		layout.videoUrl = videoUrl;
		layout.showVideo();
		layout.addWindowOnce();
	}
}
