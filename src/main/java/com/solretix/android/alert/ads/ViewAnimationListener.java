package com.solretix.android.alert.ads;

import android.view.animation.Animation;

final class ViewAnimationListener implements Animation.AnimationListener {
    final ViewAnimationTask task;

    ViewAnimationListener(ViewAnimationTask viewAnimationTask) {
        this.task = viewAnimationTask;
    }

    public void onAnimationStart(Animation aAnimation) {
    }

    public void onAnimationEnd(Animation aAnimation) {
    }

    public void onAnimationRepeat(Animation aAnimation) {
    }
}
