package com.solretix.android.wall;

/**
 * Puts the video player into the overlay with the video's address, shows it and has the window
 * added.
 */
class TextUpdateTask implements Runnable {
	final AdVideoLayout layout;
	final String text;

	TextUpdateTask(AdVideoLayout layout, String text) {
		this.layout = layout;
		this.text = text;
	}

	@Override
	public void run() {
		layout.addVideoPlayer();
		layout.text = text;
		layout.showVideo();
		layout.markFinished();
	}
}
