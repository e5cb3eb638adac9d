/*
 * Handles an ad click message. It stores the clicked AdInfo from the message's "adInfo" bundle
 * entry on the banner, and starts a StatsSubmitThread unless the banner is already closed. It then
 * sends message 1 to the status handler and acts on the ad's numeric click type: opening a
 * browser, handing off to IntentLauncher, or downloading the app through the banner.
 */
package com.solretix.android.alert.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

class ClickHandler extends Handler {
	ClickHandler(BannerView newAdView) {
		bannerView = newAdView;
	}

	public void handleMessage(Message msg) {
		bannerView.context = bannerView.getContext();
		bannerView.lastAd = (AdInfo) msg.getData().getSerializable("adInfo");

		// The closed flag stops a second stats submission. AdPlacementTask sets it back to false
		// when it places a first ad.
		if (!bannerView.closed) {
			bannerView.closed = true;
			new StatsSubmitThread(this).start();
		}

		bannerView.statusHandler.sendEmptyMessage(1);

		String clickOpType = bannerView.lastAd.getClickUrl();
		// A non-numeric click type throws from parseInt, and numbers without a case do nothing.
		switch (Integer.parseInt(bannerView.lastAd.getClickType())) {
		case 1:
			try {
				Intent default_intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the shared
				// appContext rather than from an Activity.
				default_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				default_intent.setAction(Intent.ACTION_VIEW);
				default_intent.setData(Uri.parse(clickOpType));
				default_intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				com.solretix.android.alert.ads.BannerView.appContext
						.startActivity(default_intent);
			} catch (Exception e) {
				// stock browser missing, let the system pick one
				Intent default_intent = new Intent();
				default_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				default_intent.setAction(Intent.ACTION_VIEW);
				default_intent.setData(Uri.parse(clickOpType));
				com.solretix.android.alert.ads.BannerView.appContext
						.startActivity(default_intent);
			}
			break;

		case 3:
			IntentLauncher.handleClickType3(bannerView.context, clickOpType);
			break;

		case 5:
			IntentLauncher.handleClickType5(bannerView.context, clickOpType);
			break;

		case 6:
			IntentLauncher.handleClickType6(bannerView.context, clickOpType);
			break;

		case 7:
			IntentLauncher.handleClickType7(bannerView.context, clickOpType);
			break;

		case 4: 
			// Type 4 expects "number#message", so "123#hi" gives number 123 and message hi.
			// Without a '#', the number stays empty and the banner's previous adMessage is reused.
			String clickOpTypes[] = clickOpType.split("#");
			String number = "";
			if (clickOpTypes.length > 1) {
				number += clickOpTypes[0];
				bannerView.adMessage = clickOpTypes[1];
			}
			IntentLauncher.handleClickType4(bannerView.context,
					bannerView.adMessage, number);
			break;
		case 8:
			bannerView.downloadApp(bannerView.lastAd);
			break;

		default:
			break;
		}
	}

	final BannerView bannerView;
}
