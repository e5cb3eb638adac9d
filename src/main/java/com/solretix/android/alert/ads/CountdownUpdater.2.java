package com.solretix.android.alert.ads;

class CountdownUpdater implements Runnable{
    final CountdownTask adView;

    CountdownUpdater(CountdownTask obj) {
        adView = obj;
    }

    public void run() {
        // Shows total minus count: total 5 and count 2 show "3".
        adView.view.countdownText.setText(Integer.toString(adView.total - adView.count));
    }

}
