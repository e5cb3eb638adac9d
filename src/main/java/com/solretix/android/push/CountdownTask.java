package com.solretix.android.push;

import java.util.TimerTask;

/**
 * Counts the window's seconds down once a second and closes it at the end.
 */
class CountdownTask extends TimerTask {
	final AdWindowView view;
	final int total;
	int count = 0;

	CountdownTask(AdWindowView adWindowView, int seconds) {
		this.view = adWindowView;
		this.total = seconds;
	}

	@Override
	public void run() {
		if (total > 0) {
			view.post(new CountdownUpdater(this));
			if (count >= total - 1) {
				cancel();
				view.close(0);
			}
		}
		count++;
	}
}
