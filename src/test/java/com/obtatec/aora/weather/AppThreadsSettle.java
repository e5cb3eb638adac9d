/*
 * After every test it polls up to 2000 times, 10 ms apart, for app threads to go idle. It then
 * lets the run continue whether or not they did, so a test is never failed here.
 */
package com.obtatec.aora.weather;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Map;

/**
 * Lets no test end while a thread of the app's is still at work. What such a thread hands the main
 * thread after its test has ended would otherwise run in the next test's setup, against the ended
 * test's context; once the threads are idle, the next setup drops what they handed on.
 * Surefire runs it after every test (see pom.xml).
 */
public class AppThreadsSettle extends RunListener {

	/**
	 * Class-name prefixes that mark a stack frame as app code.
	 */
	static final String[] APP_PACKAGES = { "com.obtatec.", "com.base.", "com.solretix.", "com.baidu.", "com.isw." };

	@Override
	public void testFinished(Description description) throws InterruptedException {
		// 2000 × 10 ms caps the wait at about 20 seconds per test.
		for (int i = 0; i < 2000 && appAtWork(); i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * Whether another thread runs (or waits for a lock) in the app's code; one that sleeps or waits
	 * idle does not count.
	 */
	static boolean appAtWork() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = thread.getKey().getState();
			// The listener's own thread is skipped, and threads that are new, waiting or
			// timed-waiting never count, even inside app code.
			if (thread.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
				// Any frame counts, not only the top one, so a thread deep in library code called
				// from the app still counts as at work.
				for (StackTraceElement frame : thread.getValue()) {
					for (String app : APP_PACKAGES) {
						if (frame.getClassName().startsWith(app)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
