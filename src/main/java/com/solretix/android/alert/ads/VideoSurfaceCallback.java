package com.solretix.android.alert.ads;

import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoPlayerView videoView;

    VideoSurfaceCallback(VideoPlayerView videoPlayerView) {
        this.videoView = videoPlayerView;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        this.videoView.layoutWidth = w;
        this.videoView.layoutHeight = h;
        boolean isValidState = this.videoView.targetState == 3;
        if (this.videoView.mediaPlayer != null && isValidState) {
            if (this.videoView.seekPosition != 0) {
                this.videoView.seekTo(this.videoView.seekPosition);
            }
            this.videoView.start();
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        this.videoView.surfaceHolder = holder;
        if (this.videoView.mediaPlayer != null) {
            this.videoView.adjustSurfaceSize();
            this.videoView.mediaPlayer.setDisplay(this.videoView.surfaceHolder);
            if (this.videoView.playState == 6 && this.videoView.targetState == 7) {
                this.videoView.reopen();
            } else if (this.videoView.targetState == 3) {
                this.videoView.start();
            }
        } else {
            this.videoView.openVideo();
        }
        this.videoView.playerListener.onVideoPaused();
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.videoView.surfaceHolder = null;
        if (this.videoView.playState != 6) {
            this.videoView.releasePlayer(true);
        }
    }
}
