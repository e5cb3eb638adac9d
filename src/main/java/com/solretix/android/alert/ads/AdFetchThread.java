package com.solretix.android.alert.ads;

/**
 * 为调用者请求一条广告(AdView.requestAd(..., true))，交给RequestAdResultListener
 */
class AdFetchThread extends Thread {

	AdFetchThread(AdViewHandler newHandler) {
		handler = newHandler;
	}

	public void run() {
		Object ad = handler.adView.bannerView.fetchAd();
		if (handler.adView.resultListener != null) {
			handler.adView.resultListener.onResult(ad);
		}
	}

	final AdViewHandler handler;
}
