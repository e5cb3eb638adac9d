package com.solretix.android.banner.ads;

import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

final class OverlayWindowHandler extends Handler {
	final Window window;
	final WindowManager windowManager;
	final WindowManager.LayoutParams layoutParams;

	OverlayWindowHandler(WindowManager windowManager, Window window,
			WindowManager.LayoutParams layoutParams) {
		this.windowManager = windowManager;
		this.window = window;
		this.layoutParams = layoutParams;
	}

	@Override
	public void handleMessage(Message m) {
		switch (m.what) {
		case 1:
			this.windowManager.addView(this.window.getDecorView(),
					this.layoutParams);
			break;
		case 2:
			try {
				this.windowManager.removeView(this.window.getDecorView());
			} catch (Exception ex) {
			}
			break;
		}
	}
}
