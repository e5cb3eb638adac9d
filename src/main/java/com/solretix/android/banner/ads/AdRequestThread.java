/*
 * Fetches one banner ad on a background thread and turns it into the next banner view. On success
 * it rotates the views, styles a fresh nextBannerView from the ad, records the display, may start
 * a batch report, and posts the visible switch to the main thread through AdUpdateRunnable. A null
 * ad or any exception clears adView.requesting so another request can start.
 */
package com.solretix.android.banner.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solretix.android.banner.utill.DensityUtil;
import com.solretix.android.banner.utill.Utilities;

import java.util.ArrayList;

class AdRequestThread extends Thread {
	final AdView adView;

	AdRequestThread(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		try {
			Context context = adView.getContext();
			// Test mode or a test device picks the test path; both paths are appended to the same
			// host prefix.
			String submitUrl = (AdRequestBuilder.isTestMode(context) || Utilities.isTestDevice(context)) ? "/a/r/t/ban_ad_test.action"
					: "a/r/n/ban_ad.action";
			adView.lastAd = AdRequester.requestAds(context, adView.pending,
					"http://bn3d.adserver.example/adreq/" + submitUrl, "1");
			if (adView.lastAd != null) {
				synchronized (this) {
					// Read before the rotation below, so it is true when no banner was current
					// before this response.
					boolean first = adView.bannerView == null;
					int vis = AdView.getInitialVisibility(adView);
					// The view built from the previous response becomes current before
					// nextBannerView is rebuilt from this one.
					adView.bannerView = adView.nextBannerView;
					adView.nextBannerView = new AdBannerView(adView.lastAd,
							context, adView.clickHandler,
							adView.responseHandler);
					adView.nextBannerView
							.setBackgroundColor(adView.lastAd
									.getBackgroundColor());
					adView.nextBannerView.setNameColor(adView.lastAd
							.getTitleColor());
					adView.nextBannerView.setDescColor(adView.lastAd
							.getTextColor());
					adView.nextBannerView.setAlpha(adView.lastAd
							.getAlpha());
					adView.nextBannerView.setVisibility(vis);
					if (adView.lastAd != null) {
						AdView.adHeight = DensityUtil.dpToPx(context, 50);
					} else {
						AdView.adHeight = 0;
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							AdView.adHeight);
					adView.nextBannerView.setLayoutParams(params);
					if (adView.listener != null
							&& !"200008".equals(adView.lastAd.getAdSize())) {
						adView.listener.onReceiveAd(adView);
					}
					AdView.pendingAds.add(new String[] {
							adView.lastAd.getExtra(), adView.lastAd.getAdId() });
					long lastTime = Utilities.getLong(context, "submitData",
							"submitTime");
					int subTime = Utilities.getInt(context, "winadparams",
							"synuptime");
					long betweenTime = System.currentTimeMillis() - lastTime;
					System.out.println(subTime + "  " + betweenTime);
					// Stored before AdCache.getRecords is read below, so any report started here
					// reads the records after this display is added.
					AdCache.addRecord(context,
							adView.lastAd.getAdId(),
							adView.lastAd.getExtra(),
							Utilities.getCurrentDate());
					// With synuptime 5 the threshold is 5*60*1000 = 300000 ms: a submitTime 6
					// minutes (360000 ms) ago triggers a report, one 4 minutes ago does not.
					if (betweenTime > subTime * 60 * 1000) {
						System.out.println("上报展示");
						StringBuffer showParam = new StringBuffer();
						ArrayList<ConfigBean> adCaches = AdCache
								.getRecords(context);
						new ReportSubmitThread(this, context, adCaches,
								showParam).start();
					}

					// Android views must be changed on the UI thread, hence the post.
					AdView.mainHandler.post(new AdUpdateRunnable(this,
							vis, first));

				}
			} else {
				AdView.adHeight = 0;
				if (adView.listener != null)
					try {
						adView.listener.onFailedToReceiveAd(adView);
					} catch (Exception e) {
						Log.w("BannerAd",
								"Unhandled exception raised in your AdListener.onFailedToReceiveAd.",
								e);
					}
				// requesting is cleared here on the failure paths; AdUpdateRunnable clears it after a success.
				adView.requesting = false;
			}
		} catch (Exception e) {
			Log.e("BannerAd", "Unhandled exception requesting a fresh ad.", e);
			adView.requesting = false;
		}
	}

}
