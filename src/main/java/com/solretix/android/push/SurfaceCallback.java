package com.solretix.android.push;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	final VideoPlayerView player;

	SurfaceCallback(VideoPlayerView videoPlayerView) {
		this.player = videoPlayerView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		player.surfaceWidth = w;
		player.surfaceHeight = h;
		if (player.mediaPlayer != null && player.targetState == 3) {
			if (player.seekPosition != 0) {
				player.seekTo(player.seekPosition);
			}
			player.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.surfaceHolder = holder;
		if (player.mediaPlayer != null) {
			player.adjustSurfaceSize();
			player.mediaPlayer.setDisplay(player.surfaceHolder);
			if (player.currentState == 6 && player.targetState == 7) {
				player.resume();
			} else if (player.targetState == 3) {
				player.start();
			}
		} else {
			player.openVideo();
		}
		// the surface is ready: the listener starts the video
		player.listener.onSurfaceReady();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		player.surfaceHolder = null;
		if (player.currentState != 6) {
			player.releaseMediaPlayer(true);
		}
	}
}
