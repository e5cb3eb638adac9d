package com.solretix.android.alert.ads;

class RefreshTask implements Runnable {
    final AdWindowView view;

    RefreshTask(AdWindowView adWindowView) {
        this.view = adWindowView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.release();
    }
}
