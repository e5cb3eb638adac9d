/*
 * Callbacks a BannerView makes when its ad loads or closes; BannerView.showAd fires onAdLoaded.
 */
package com.solretix.android.alert.ads;

public interface ADListener {
	void onAdLoaded(BannerView bannerView);
	void onAdClosed(BannerView bannerView);
}
