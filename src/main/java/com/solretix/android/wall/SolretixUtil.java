/*
 * Starts an update check on a new background thread, but only when the device reports a network
 * connection, and only after the test-mode check has run.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.os.Handler;

import com.solretix.android.adwall.util.DeviceInfo;

public class SolretixUtil
{
	static Handler handler = new UpdateDialogHandler();

	public static void checkUpdate(Context ctx)
	{
		if (DeviceInfo.isNetworkConnected(ctx))
		{
			DeviceInfo.checkTestMode(ctx);
			new UpdateCheckThread(ctx).start();
		}
	}
}
