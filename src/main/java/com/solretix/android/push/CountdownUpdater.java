/*
 * Runnable that shows a CountdownTask's remaining count in its view's countdown text.
 */
package com.solretix.android.push;

class CountdownUpdater implements Runnable {
	final CountdownTask task;

	CountdownUpdater(CountdownTask countdownTask) {
		this.task = countdownTask;
	}

	@Override
	public void run() {
		// Remaining is total minus count, so total 10 and count 3 shows "7".
		task.view.countdownText.setText(Integer.toString(task.total - task.count));
	}
}
