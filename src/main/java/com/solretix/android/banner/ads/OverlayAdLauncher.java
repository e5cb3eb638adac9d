package com.solretix.android.banner.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

class OverlayAdLauncher {
	public static void showOverlay(Context context, String videoUrl) {
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Window window = WindowProvider.createWindow(context);
		window.setWindowManager(wm, null, null);

		// 取消标题
		window.requestFeature(Window.FEATURE_NO_TITLE);

		window.setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams wl = window.getAttributes();

		// 背景不变暗
		wl.dimAmount = 0.0f;

		// 设置layoutParams， 对window做一些想要的配置
		wl.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 设置为系统的警告
		wl.format = 1;
		wl.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 全屏，不获取焦点，不拦截窗口外的触摸事件
		wl.x = 0;
		wl.y = 0;
		wl.alpha = 1f;

		// 设置window
		window.setAttributes(wl);

		OverlayWindowHandler overlayWindowHandler = new OverlayWindowHandler(
				wm, window, wl);

		FloatingAdView floatingAdView = new FloatingAdView(context,
				overlayWindowHandler, wl.height);
		floatingAdView.applyLayout(16, -1, -1);
		window.setContentView(floatingAdView);
		floatingAdView.playVideo(videoUrl);
	}
}
