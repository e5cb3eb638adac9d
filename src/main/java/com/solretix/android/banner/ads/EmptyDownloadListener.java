package com.solretix.android.banner.ads;

class EmptyDownloadListener implements OnDownLoadListener {
	final UpdateConfirmListener owner;

	EmptyDownloadListener(UpdateConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadSucceeded(String packageName, AdData adData) {
	}

	@Override
	public void onDownloadFailed() {
	}
}
