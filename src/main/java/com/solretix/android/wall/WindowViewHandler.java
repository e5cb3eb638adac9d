/*
 * Attaches and detaches a window's decor view on the handler's thread. Message 1 adds
 * window.getDecorView() to windowManager with the stored layout params, and message 2 removes it.
 * Removal exceptions, such as for a view that is not attached, are swallowed so message 2 can be
 * sent more than once, and other codes are ignored.
 */
package com.solretix.android.wall;

import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

final class WindowViewHandler extends Handler
{
	final WindowManager windowManager;
	final Window window;
	final WindowManager.LayoutParams layoutParams;

	WindowViewHandler(WindowManager windowManager, Window window,
			WindowManager.LayoutParams layoutParams)
	{
		this.windowManager = windowManager;
		this.window = window;
		this.layoutParams = layoutParams;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				windowManager.addView(window.getDecorView(), layoutParams);
				break;
			case 2:
				try
				{
					windowManager.removeView(window.getDecorView());
				}
				catch (Exception e)
				{
				}
				break;
		}
	}

}
