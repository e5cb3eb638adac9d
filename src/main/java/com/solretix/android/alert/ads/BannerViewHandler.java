/*
 * Main-thread handler for a BannerView. Message 2 shows the banner, message 1 stops it, and
 * message 15, sent by AdPlacementTask, makes the current ad's subtitle scroll.
 */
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
			bannerView.show();
			break;

		case 1:
			bannerView.stop();
			break;

		case 15:
			// A marquee repeat limit of -1 repeats forever, and the text view must hold focus for
			// the marquee to run, hence the focus calls.
			if (bannerView.currentView.subtitleView != null) {
				bannerView.currentView.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				bannerView.currentView.subtitleView.setFocusableInTouchMode(true);
				bannerView.currentView.subtitleView.setFocusable(true);
				bannerView.currentView.subtitleView.setMarqueeRepeatLimit(-1);
				bannerView.currentView.subtitleView.requestFocus();
			}
			break;
		}
	}

	final BannerView bannerView;

}
