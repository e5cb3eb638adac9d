/*
 * Reacts to VideoPlayerView events for an AdWindowView. When the surface is ready it gets the URI
 * from the window's videoUrl; on preparation, playback and the countdown start; on completion the
 * window closes.
 */
package com.solretix.android.push;

import android.net.Uri;
import android.view.View;

class VideoPlayerCallback implements VideoPlayerView.VideoPlayerListener {
    final AdWindowView controller;

    VideoPlayerCallback(AdWindowView wView) {
        this.controller = wView;
    }

    @Override
    public void onClick() {
        Logger.logDebug("AdWindowView", "video clicked.");
    }

    @Override
    public void onComplete() {
        controller.videoPlayer.stopPlayback();
        controller.close(0);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPrepared() {

        // Rounds up to whole seconds, so a 15200 ms video gives 16.
        controller.remainingSeconds = (int) Math.ceil(controller.videoPlayer
                .getDuration() / 1000.0);
        controller.videoPlayer.start();
        controller.updateView();
        controller.startCountdown();
        controller.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onSurfaceReady() {
        controller.videoPlayer.setVideoUri(Uri.parse(controller.videoUrl));
    }
}
