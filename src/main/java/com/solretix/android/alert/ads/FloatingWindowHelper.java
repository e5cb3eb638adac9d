package com.solretix.android.alert.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

class FloatingWindowHelper {
    public static void show(Context context, String results) {
        WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService("window");
        Window window = WindowProvider.create(context);
        window.setWindowManager(manager, null, null);
        window.requestFeature(1);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        // system alert window
        lp.type = 2003;
        lp.format = 1;
        lp.flags = 1064;
        lp.x = 0;
        lp.y = 0;
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        WindowHandler windowHandler = new WindowHandler(manager, window, lp);
        AdWindowView adWindowView = new AdWindowView(context, windowHandler, lp.height);
        adWindowView.updateLayout(16, -1, -1);
        window.setContentView(adWindowView);
        adWindowView.showMessage(results);
    }
}
