package com.solretix.android.push;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final VideoPlayerView player;

	VideoSizeListener(VideoPlayerView videoPlayerView) {
		player = videoPlayerView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		player.videoWidth = mediaPlayer.getVideoWidth();
		player.videoHeight = mediaPlayer.getVideoHeight();
		if (player.videoWidth != 0 && player.videoHeight != 0 && player.surfaceWidth > 0) {
			player.adjustSurfaceSize();
		}
	}
}
