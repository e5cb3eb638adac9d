package com.solretix.android.alert.ads;

class DownLoadListenerForwarder implements OnDownLoadListener {
	DownLoadListenerForwarder(AdView newAdView) {
		adView = newAdView;
	}

	@Override
	public void onDownloadFailed(AdInfo ad) {
		if (adView.downLoadListener != null)
			adView.downLoadListener.onDownloadFailed(ad);
	}

	@Override
	public void onDownloadFinished(String packageName, AdInfo ad) {
		if (adView.downLoadListener != null)
			adView.downLoadListener.onDownloadFinished(packageName, ad);
	}

	final AdView adView;
}
