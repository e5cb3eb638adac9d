package com.solretix.android.alert.ads;

import com.solretix.android.alert.utill.SubmitType;

class StatsSubmitThread extends Thread {
    final  ClickHandler owner;

    StatsSubmitThread(ClickHandler clickHandler) {
        this.owner = clickHandler;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (BannerView.recentAds.size() > 0) {
            StringBuffer bufferIds = new StringBuffer();
            StringBuffer bufferTypes = new StringBuffer();
            for (int i = 0; i < BannerView.recentAds.size(); i++) {
                bufferIds.append(((String[]) BannerView.recentAds.get(i))[0]).append(",");
                bufferTypes.append(((String[]) BannerView.recentAds.get(i))[1]).append(",");
            }
            BannerView.recentAds.clear();
            this.owner.bannerView.submitBannerInfo(this.owner.bannerView.getContext(), bufferIds.toString(), bufferTypes.toString(), SubmitType.SHOW.getCode());
        }
        try {
            Thread.sleep(50L);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        if (this.owner.bannerView.lastAd != null) {
            this.owner.bannerView.submitBannerInfo(BannerView.appContext, this.owner.bannerView.lastAd.getAdId(), this.owner.bannerView.lastAd.getAdType(), SubmitType.CLICK.getCode());
        }
    }
}
