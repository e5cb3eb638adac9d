package com.solretix.android.banner.ads;

public interface OnDownLoadListener {
	public void onDownloadStart(String filePath, AdData ad);

	void onDownloadComplete();
}
