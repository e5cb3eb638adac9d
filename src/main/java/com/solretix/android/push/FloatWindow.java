/*
 * Shows a URL in a floating, unfocusable, transparent system-alert window. show builds the window
 * and its layout parameters and hands them to a WindowHandler. It then passes that handler to an
 * AdWindowView, which becomes the content view and receives the URL.
 */
package com.solretix.android.push;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

class FloatWindow {
	
	public static void show(Context context,String url){
		WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Window window = WindowUtil.createWindow(context);
		window.setWindowManager(windowManager, null, null);
		// requestFeature must run before setContentView, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.0f;
		layoutParams.type =  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The window takes no focus and is not touch-modal, so keys and touches outside the view
		// still reach whatever lies beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.alpha = 1;
		window.setAttributes(layoutParams);
		WindowHandler handler = new WindowHandler(windowManager, window, layoutParams);
		// show itself never adds the decor view to the window manager; WindowHandler adds it on
		// message 1 and removes it on message 2.
		AdWindowView windowView = new AdWindowView(context, handler, layoutParams.height);
		windowView.applyLayout(Gravity.CENTER_VERTICAL, -1, -1);
		window.setContentView(windowView);
		windowView.setVideoUrl(url);
	}
}
