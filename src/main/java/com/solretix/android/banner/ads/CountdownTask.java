/*
 * Timer task run each second by FloatingAdView.startCountdown. Each tick posts a CountdownUpdater
 * to the view. The tick where elapsed reaches totalSeconds - 1 cancels the task and dismisses the
 * view; with 5, that is the fifth tick.
 */
package com.solretix.android.banner.ads;

import java.util.TimerTask;

class CountdownTask extends TimerTask
{
    final FloatingAdView view;
    int elapsed = 0;
    int totalSeconds;

    CountdownTask(FloatingAdView view, int i)
    {
        super();
        this.view = view;
        totalSeconds = i;
    }

    public void run()
    {
        if (totalSeconds > 0)
        {
            view.post(new CountdownUpdater(this));
            if (elapsed >= totalSeconds - 1)
            {
                cancel();
                view.dismiss(0);
            }
        }
        elapsed++;
    }
}
