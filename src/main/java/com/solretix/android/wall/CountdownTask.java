/*
 * A TimerTask that posts a CountdownUpdater to the AdVideoLayout on each run, and on the last run
 * cancels itself and calls dismissWithCode(0).
 */
package com.solretix.android.wall;

import java.util.TimerTask;

class CountdownTask extends TimerTask
{
	final AdVideoLayout handler;
	int tickCount;
	int maxTicks;

	CountdownTask(AdVideoLayout handler, int maxTicks)
	{
		this.tickCount = 0;
		this.handler = handler;
		this.maxTicks = maxTicks;
	}

	@Override
	public void run()
	{
		if (maxTicks > 0)
		{
			handler.post(new CountdownUpdater(this));
			// tickCount starts at 0, so with maxTicks 5 the dismissal happens on the fifth run. A
			// maxTicks of 0 or less never posts or dismisses.
			if (tickCount >= maxTicks-1)
			{
				cancel();
				handler.dismissWithCode(0);
			}
		}
		tickCount++;
	}
}
