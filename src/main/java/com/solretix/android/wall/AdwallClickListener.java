/*
 * Opens MoreAdActivity when the ad wall entry is clicked. It reloads the cached page list. If the
 * cache has ads and no first-page answer is held, it clears visible and may start an AdListFetcher
 * once per day, but never in test mode or on an emulator. Whenever the network is up it stores
 * today's date under "rqadfile"/"getTime".
 */
package com.solretix.android.wall;

import android.content.Intent;
import android.view.View;

import com.solretix.android.adwall.util.DeviceInfo;

/***
 * 广告墙点击事件监听器
 */
class AdwallClickListener implements View.OnClickListener {

	final Adview adView;
	AdwallClickListener(Adview adview){
		adView = adview;
	}
	
	@Override
	public void onClick(View v) {
		adView.adList.clear();
		adView.adList = AdDatabase.loadAdInfos(Adview.appContext, "AdInfoMore");
		if (adView.adList.size() > 0 && adView.firstPageAnswer == null) {
			adView.lastRequestDate = DeviceInfo.getPref(Adview.appContext,
					"rqadfile", "getTime");
			if (DeviceInfo.isNetworkConnected(Adview.appContext)) {
				DeviceInfo.putPref(Adview.appContext,
						"rqadfile", "getTime", DeviceInfo.getDateString());
				// lastRequestDate was read before today's date was written, so this compares today
				// with the previous stored day, and only a day change starts a fetch.
				if (!DeviceInfo.getDateString().equals(adView.lastRequestDate)) {
					if (DeviceInfo.isTestMode() || DeviceInfo.isEmulator(Adview.appContext))
						;
					else {
						new AdListFetcher(adView).start();
					}
				}
			}
			adView.visible = false;
		} else {
			if (DeviceInfo.isNetworkConnected(Adview.appContext))
				DeviceInfo.putPref(Adview.appContext,
						"rqadfile", "getTime", DeviceInfo.getDateString());
		}
		adView.loading = false;
		// 打开广告墙
		Intent adsIntent = new Intent(Adview.appContext, MoreAdActivity.class);
		// The extras pass firstPageAnswer, adTitle and visible as "isfirst". visible is reset
		// right after being copied into the intent.
		adsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		adsIntent.putExtra("adparams", adView.firstPageAnswer);
		adsIntent.putExtra("ad_id", adView.adTitle);
		adsIntent.putExtra("isfirst", adView.visible);
		adView.visible = false;
		Adview.appContext.startActivity(adsIntent);
	}
	
}
