/*
 * Background thread that empties BannerView.recentAds into two comma-joined lists, one of ad ids
 * and one of location ids. It submits both lists through the banner as SHOW statistics.
 */
package com.solretix.android.alert.ads;

import com.solretix.android.alert.utill.SubmitType;

class ShowStatsThread extends Thread {

	// 展示统计线程
	ShowStatsThread(BannerView newBannerView) {
		bannerView = newBannerView;
	}

	public void run() {
		StringBuffer adIdList = new StringBuffer();
		StringBuffer locationids = new StringBuffer();

		for (int p = 0; p < BannerView.recentAds.size(); p++) {
			String adInfoData[] = (String[]) BannerView.recentAds.get(p);
			// Each id keeps a trailing comma, so ids 7 and 9 give "7,9,".
			adIdList.append(adInfoData[0]).append(",");
			locationids.append(adInfoData[1]).append(",");
		}

		// The list is cleared after reading so the same shows are not counted again.
		BannerView.recentAds.clear();
		bannerView.submitBannerInfo(bannerView.getContext(), adIdList
				.toString(), locationids.toString(), SubmitType.SHOW.getCode());
	}

	final BannerView bannerView;
}
