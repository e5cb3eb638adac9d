package com.solretix.android.alert.ads;

class CountdownUpdater implements Runnable {
    final CountdownTask task;

    CountdownUpdater(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    public void run() {
        if (task.view.state == AdWindowView.STATE_COUNTDOWN) {
            task.view.shutdownBtn.setText(TagDefines.TAG_RIGHT_BRACKET + (task.view.countdown - task.count) + "s)");
        }
    }
}
