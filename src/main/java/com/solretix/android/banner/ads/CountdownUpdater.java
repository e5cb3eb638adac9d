package com.solretix.android.banner.ads;

class CountdownUpdater implements Runnable {
	final CountdownTask task;

	CountdownUpdater(CountdownTask task) {
		this.task = task;
	}

	public void run() {
		this.task.view.countText.setText(Integer.toString(task.totalSeconds - task.elapsed));
	}
}
