package com.solretix.android.banner.ads;

public interface OnDownLoadListener {
	public void onDownloadStart(String filePath, AdInfo ad);

	void onDownloadComplete();
}
