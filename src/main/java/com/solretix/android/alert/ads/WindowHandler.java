/*
 * Shows and hides a Window's decor view directly through a WindowManager. Message what 1 adds the
 * view with the stored layout params, what 2 removes it, and other codes are ignored. Adding a
 * view that is already added throws, but errors on removal are swallowed.
 */
package com.solretix.android.alert.ads;

import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

final class WindowHandler extends Handler {
    final Window window;
    final WindowManager windowManager;
    final WindowManager.LayoutParams layoutParams;

    WindowHandler(WindowManager manager, Window win, WindowManager.LayoutParams params) {
        windowManager = manager;
        window = win;
        layoutParams = params;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                windowManager.addView(window.getDecorView(), layoutParams);
                break;

            case 2:
                try {
                    windowManager.removeView(window.getDecorView());
                } catch (Exception ex) {
                }
                break;
        }
    }

}
