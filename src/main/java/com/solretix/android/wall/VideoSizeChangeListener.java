/*
 * Copies the player's video size into the VideoPlayerView and resizes its layout once both the
 * video size and the surface width are known.
 */
package com.solretix.android.wall;

import android.media.MediaPlayer;

class VideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final VideoPlayerView videoView;

	VideoSizeChangeListener(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		// Sizes of zero mean the video's size is not known yet, and layoutWidth comes from
		// surfaceChanged. Resizing waits for both.
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0 && videoView.layoutWidth > 0) {
			videoView.adjustLayoutSize();
		}
	}
}
