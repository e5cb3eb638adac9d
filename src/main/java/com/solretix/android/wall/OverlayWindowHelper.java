/*
 * Builds a window bound to the application's WindowManager and typed as a system alert, so it is
 * not tied to an activity. The flags make it full screen, let touches outside it pass to other
 * windows and keep it from taking key focus. Its background is transparent and nothing behind it
 * is dimmed. The manager, window and params go into a WindowViewHandler that the AdVideoLayout
 * receives, and playback then starts.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

class OverlayWindowHelper {

    public static void show(Context context, String videoUrl) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        Window window = WindowProvider.getWindow(context);
        window.setWindowManager(windowManager, null, null);

        // requestFeature must come before setContentView, which is why it is called here, before
        // the content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        params.y = 0;
        params.alpha = 1.0f;
        window.setAttributes(params);

        WindowViewHandler handler = new WindowViewHandler(windowManager, window, params);
        AdVideoLayout layout = new AdVideoLayout(context, handler, params.height);
        layout.applyLayout(Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        window.setContentView(layout);

        layout.playVideo(videoUrl);
    }
}
