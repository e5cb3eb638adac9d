/*
 * Ties the SurfaceHolder's life to the VideoPlayerView's player through its shared fields.
 * currentState, targetState and seekPosition decide whether a new surface opens, resumes or
 * restarts the player, and a lost surface releases it.
 */
package com.solretix.android.wall;

import android.view.SurfaceHolder;

/**
 * Follows the video surface: the player opens or resumes once the surface is there, and the
 * listener's onLoad then gives it the video's address.
 */
class VideoSurfaceCallback implements SurfaceHolder.Callback {
	final VideoPlayerView videoView;

	VideoSurfaceCallback(VideoPlayerView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		videoView.layoutWidth = w;
		videoView.layoutHeight = h;
		// With a player and targetState 3, a size change starts playback again. A nonzero
		// seekPosition is applied first.
		if (videoView.mediaPlayer != null && videoView.targetState == 3) {
			if (videoView.seekPosition != 0) {
				videoView.seekTo(videoView.seekPosition);
			}
			videoView.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is stored before any open or start below, so the player has a surface to use.
		videoView.surfaceHolder = holder;
		if (videoView.mediaPlayer != null) {
			videoView.adjustLayoutSize();
			videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
			// A player in currentState 6 with targetState 7 is opened anew rather than started.
			if (videoView.currentState == 6 && videoView.targetState == 7) {
				videoView.openVideo();
			} else if (videoView.targetState == 3) {
				videoView.start();
			}
		} else {
			// With no player yet, openVideo runs against the holder just stored.
			videoView.openVideo();
		}
		// onLoad runs on every surface creation, after the player step.
		videoView.listener.onLoad();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so nothing keeps the destroyed surface.
		videoView.surfaceHolder = null;
		// The player outlives the surface only in currentState 6; in any other state it is
		// released with true.
		if (videoView.currentState != 6) {
			videoView.releasePlayer(true);
		}
	}
}
