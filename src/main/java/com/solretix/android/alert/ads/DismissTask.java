/*
 * Delayed action that sends the banner's AdInfo to its dismissHandler once the click animation
 * ends.
 */
package com.solretix.android.alert.ads;

class DismissTask extends Thread{
    final AdBannerView adView;

    DismissTask(AdBannerView obj) {
        adView = obj;
    }

    public void run() {
        adView.sendAdInfo(adView.dismissHandler);
    }

}
