package com.solretix.android.alert.ads;

class CountdownUpdater implements Runnable {
    final CountdownTask task;

    CountdownUpdater(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    public void run() {
        // Shows total minus count: total 5 and count 2 show "3".
        task.view.countdownText.setText(Integer.toString(task.total - task.count));
    }
}
