/*
 * Sets the countdown text to the ticks left, maxTicks minus tickCount. It changes a TextView, so
 * it must run on the UI thread.
 */
package com.solretix.android.wall;

class CountdownUpdater implements Runnable {

    final CountdownTask countdown;

    CountdownUpdater(CountdownTask task) {
        this.countdown = task;
    }

    public void run() {
        countdown.handler.countdownText.setText(Integer.toString(
                countdown.maxTicks - countdown.tickCount));
    }
}
