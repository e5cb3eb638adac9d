/*
 * Runnable wrapper around AdVideoLayout.release, for callers that take a task rather than a direct
 * call.
 */
package com.solretix.android.wall;

/**
 * Releases the overlay's player and views when it closes.
 */
class DismissTask implements Runnable {
	final AdVideoLayout layout;

	DismissTask(AdVideoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.release();
	}
}
