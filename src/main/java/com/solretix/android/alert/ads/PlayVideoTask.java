package com.solretix.android.alert.ads;

class PlayVideoTask implements Runnable {
    final AdWindowView view;
    final String text;

    PlayVideoTask(AdWindowView adWindowView, String results) {
        this.view = adWindowView;
        this.text = results;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.createPlayer();
        this.view.message = this.text;
        this.view.showPlayer();
        this.view.startPlay();
    }
}
