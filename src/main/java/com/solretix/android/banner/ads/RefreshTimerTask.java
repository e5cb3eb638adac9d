package com.solretix.android.banner.ads;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, so requestFreshAd is called off the main thread.
 */
class RefreshTimerTask extends TimerTask {
    final AdView adView;

    RefreshTimerTask(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.requestFreshAd();
    }
}
