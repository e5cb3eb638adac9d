/*
 * Touch listener for the banner's icon: every touch event sends an empty message with what 1 to
 * the banner's eventHandler. It returns false, so the event is not consumed.
 */
package com.solretix.android.alert.ads;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
    final AdBannerView adView;

    TouchForwarder(AdBannerView adview) {
        adView = adview;
    }

    public boolean onTouch(View v, MotionEvent e) {
        adView.eventHandler.sendEmptyMessage(1);
        return false;
    }

}
