/*
 * Relays banner load and close events to whatever listener is set on the owning AdView at the
 * moment of the event, and does nothing while that listener is null.
 */
package com.solretix.android.alert.ads;

class AdListenerForwarder implements com.solretix.android.alert.ads.ADListener {
	AdListenerForwarder(AdView newAdView) {
		adView = newAdView;
	}

	@Override
	public void onAdLoaded(BannerView bannerView) {
		if (adView.adListener != null)
			adView.adListener.onAdLoaded(bannerView);
	}

	@Override
	public void onAdClosed(BannerView bannerView) {
		if (adView.adListener != null)
			adView.adListener.onAdClosed(bannerView);
	}

	final AdView adView;
}
