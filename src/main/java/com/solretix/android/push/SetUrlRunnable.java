/*
 * Starts video playback in the ad window from a posted task: it sets up the player, sets videoUrl
 * for VideoPlayerCallback.onSurfaceReady to read, and then shows the play view and the window.
 */
package com.solretix.android.push;

class SetUrlRunnable implements Runnable {
    final AdWindowView controller;
    final String url;

    SetUrlRunnable(AdWindowView adWindowView, String url) {
        this.controller = adWindowView;
        this.url = url;
    }

    @Override
    public void run() {
        controller.initVideoPlayer();
        controller.videoUrl = url;
        controller.showPlayView();
        controller.showWindow();
    }
}
