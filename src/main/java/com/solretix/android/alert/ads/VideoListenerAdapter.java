package com.solretix.android.alert.ads;

import android.net.Uri;

class VideoListenerAdapter implements VideoPlayerView.VideoPlayerListener {
    final AdWindowView view;

    VideoListenerAdapter(AdWindowView adWindowView) {
        this.view = adWindowView;
    }

    @Override // com.solretix.android.alert.ads.VideoPlayerView.VideoPlayerListener
    public void onVideoPrepared() {
        double milliSeconds = this.view.videoPlayer.getDuration();
        this.view.countdown = (int) Math.ceil(milliSeconds / 1000.0d);
        this.view.videoPlayer.start();
        this.view.refreshView();
        this.view.startCountdown();
        this.view.progressBar.setVisibility(8);
    }

    @Override // com.solretix.android.alert.ads.VideoPlayerView.VideoPlayerListener
    public void onVideoCompleted() {
        this.view.videoPlayer.stopPlayback();
        this.view.close(0);
    }

    @Override // com.solretix.android.alert.ads.VideoPlayerView.VideoPlayerListener
    public void onVideoClicked() {
        AdLog.logWarning("AdWindowView", "video clicked.");
    }

    @Override // com.solretix.android.alert.ads.VideoPlayerView.VideoPlayerListener
    public void onVideoError() {
    }

    @Override // com.solretix.android.alert.ads.VideoPlayerView.VideoPlayerListener
    public void onVideoPaused() {
        this.view.videoPlayer.setVideoUri(Uri.parse(this.view.message));
    }
}
