package com.solretix.android.alert.ads;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class BannerViewHandler extends Handler {

	BannerViewHandler(BannerView newAdView) {
		bannerView = newAdView;
	}

	public void handleMessage(Message handlemsg) {
		switch (handlemsg.what) {

		case 2:
			bannerView.show2();
			break;

		case 1:
			bannerView.stop();
			break;

		case 15:
			if (bannerView.currentView.textView != null) {
				bannerView.currentView.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				bannerView.currentView.textView.setFocusableInTouchMode(true);
				bannerView.currentView.textView.setFocusable(true);
				bannerView.currentView.textView.setMarqueeRepeatLimit(-1);
				bannerView.currentView.textView.requestFocus();
			}
			break;
		}
	}

	final BannerView bannerView;

}
