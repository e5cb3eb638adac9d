package com.solretix.android.banner.ads;

class CountdownUpdater implements Runnable {
	final CountdownTask task;

	CountdownUpdater(CountdownTask task) {
		this.task = task;
	}

	public void run() {
		this.task.adView.countText.setText(Integer.toString(task.total - task.elapsed));
	}
}
