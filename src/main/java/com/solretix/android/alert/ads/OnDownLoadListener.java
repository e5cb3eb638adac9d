package com.solretix.android.alert.ads;

public interface OnDownLoadListener {
	public void onDownloadStarted(AdInfo ad);
	public void onDownloadFinished(String urlString, AdInfo ad);
}
