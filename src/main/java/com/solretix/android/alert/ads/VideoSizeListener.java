package com.solretix.android.alert.ads;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoPlayerView videoView;

    VideoSizeListener(VideoPlayerView videoPlayerView) {
        this.videoView = videoPlayerView;
    }

    @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        this.videoView.videoWidth = mp.getVideoWidth();
        this.videoView.videoHeight = mp.getVideoHeight();
        if (this.videoView.videoWidth != 0 && this.videoView.videoHeight != 0 && this.videoView.layoutWidth > 0) {
            this.videoView.adjustSurfaceSize();
        }
    }
}
