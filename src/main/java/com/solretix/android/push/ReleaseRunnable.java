/*
 * Packages a release call on the given AdWindowView as a Runnable that can be scheduled or posted.
 */
package com.solretix.android.push;

class ReleaseRunnable implements Runnable {
    final AdWindowView controller;

    ReleaseRunnable(AdWindowView adWindowView) {
        this.controller = adWindowView;
    }

    @Override
    public void run() {
        controller.release();
    }
}
