package com.solretix.android.alert.ads;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    int count = 0;
    final AdWindowView view;

    CountdownTask(AdWindowView adWindowView, int duration) {
        this.view = adWindowView;
        this.total = duration;
    }

    int total;

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        if (this.total > 0) {
            this.view.post(new CountdownUpdater(this));
            if (this.count >= this.total - 1) {
                cancel();
                this.view.close(0);
            }
        }
        this.count++;
    }
}
