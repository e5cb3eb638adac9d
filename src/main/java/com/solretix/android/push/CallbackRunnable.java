package com.solretix.android.push;

class CallbackRunnable implements Runnable {
    final AdWindowView controller;

    CallbackRunnable(AdWindowView adWindowView) {
        this.controller = adWindowView;
    }

    @Override
    public void run() {
        controller.release();
    }
}
