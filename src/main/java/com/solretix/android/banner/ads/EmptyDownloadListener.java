package com.solretix.android.banner.ads;

class EmptyDownloadListener implements OnDownLoadListener {
	final AdDownloader owner;

	EmptyDownloadListener(AdDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadStart(String adUrl, AdData adData) {
	}

	@Override
	public void onDownloadComplete() {
	}
}
