package com.solretix.android.alert.ads;

class ReleaseTask implements Runnable {
    final AdWindowView view;

    ReleaseTask(AdWindowView adWindowView) {
        this.view = adWindowView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.release();
    }
}
